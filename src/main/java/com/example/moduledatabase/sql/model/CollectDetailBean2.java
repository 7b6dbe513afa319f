package com.example.moduledatabase.sql.model;

/**
 * Older JSON shape of a collect detail.
 */
public class CollectDetailBean2 {
    private String title;
    private String url;
    private String folder;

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

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }
}
