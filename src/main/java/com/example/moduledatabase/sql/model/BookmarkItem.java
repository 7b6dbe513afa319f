package com.example.moduledatabase.sql.model;

/**
 * Title and address of one launcher icon row.
 */
public class BookmarkItem {
    private String title;
    private String url;

    public BookmarkItem() {
    }

    public BookmarkItem(String title, String url) {
        this.title = title;
        this.url = url;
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
}
