package com.example.moduledatabase.sql.model;

/**
 * One history row found by a search: id, title, URL and the DATE column.
 */
public class AboutHistoryItem {
    private long id;
    private String title;
    private String url;
    private String date;

    public AboutHistoryItem() {
    }

    public AboutHistoryItem(long id, String title, String url, String date) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.date = date;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
