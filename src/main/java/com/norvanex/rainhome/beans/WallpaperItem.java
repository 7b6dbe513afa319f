package com.norvanex.rainhome.beans;

public class WallpaperItem {
    private String url;
    private String title;
    private String copyright;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }
}
