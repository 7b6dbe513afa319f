package com.norvanex.modulebase.beans;

/**
 * A book on the reading shelf: its title and its address.
 */
public class BookShelf {
    private String title;
    private String url;
    private long time;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
