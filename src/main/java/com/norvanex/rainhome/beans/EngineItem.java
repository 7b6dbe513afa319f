package com.norvanex.rainhome.beans;

public class EngineItem {
    private String name;
    private String url;
    private String icon;
    private String intro;
    private String urlpc;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setUrlpc(String urlpc) {
        this.urlpc = urlpc;
    }
}
