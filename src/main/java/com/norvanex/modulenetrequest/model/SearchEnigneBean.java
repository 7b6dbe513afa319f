package com.norvanex.modulenetrequest.model;

public class SearchEnigneBean {
    private String iconUrl;
    public String url;
    private String name;
    public String icon;
    private String intro;
    private String title;
    public String urlpc;

    public String getIconUrl() {
        return iconUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getIntro() {
        return intro;
    }

    public String getTitle() {
        return title;
    }

    public SearchEnigneBean(String name, String url, String icon) {
        this.name = name;
        this.url = url;
        this.icon = icon;
    }
}
