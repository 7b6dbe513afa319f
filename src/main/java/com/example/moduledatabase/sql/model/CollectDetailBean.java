package com.example.moduledatabase.sql.model;

/**
 * Parsed DATA of a collect: the collect_type id it belongs to (-1 for none), folder, URL and title.
 */
public class CollectDetailBean {
    private int type;
    private String folder;
    private String url;
    private String title;

    public CollectDetailBean() {
    }

    public CollectDetailBean(int type, String folder, String url) {
        this.type = type;
        this.folder = folder;
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
