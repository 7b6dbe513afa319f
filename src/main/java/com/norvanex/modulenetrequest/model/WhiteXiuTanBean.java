package com.norvanex.modulenetrequest.model;

public class WhiteXiuTanBean {
    private String url;
    private String title;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
