package com.example.moduledatabase.sql.model;

/**
 * One open tab reported by another device.
 */
public class HuLianTabBeam {
    private String title;
    private String url;
    private String favIconUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFavIconUrl() {
        return favIconUrl;
    }

    public void setFavIconUrl(String favIconUrl) {
        this.favIconUrl = favIconUrl;
    }
}
