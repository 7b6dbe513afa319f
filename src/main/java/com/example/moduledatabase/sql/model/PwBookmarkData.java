package com.example.moduledatabase.sql.model;

import java.util.List;

/**
 * Bookmark backup file: the key and the bookmark tree.
 */
public class PwBookmarkData {
    private String bookKey;
    private List<BookGeckoBean> bookmarks;

    public String getBookKey() {
        return bookKey;
    }

    public void setBookKey(String bookKey) {
        this.bookKey = bookKey;
    }

    public List<BookGeckoBean> getBookmarks() {
        return bookmarks;
    }

    public void setBookmarks(List<BookGeckoBean> bookmarks) {
        this.bookmarks = bookmarks;
    }
}
