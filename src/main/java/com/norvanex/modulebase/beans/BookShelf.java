package com.norvanex.modulebase.beans;

/**
 * A book on the reading shelf; a() is its title and b() its address.
 */
public class BookShelf {
    private String title;
    private String url;
    private long time;

    public String a() {
        return title;
    }

    public String b() {
        return url;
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
