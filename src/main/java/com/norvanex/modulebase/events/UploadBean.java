package com.norvanex.modulebase.events;

public class UploadBean {
    private String fileurl;
    private String url;

    public String getFileurl() {
        return fileurl;
    }

    public String getUrl() {
        return url;
    }
}
