package com.example.modulewebExposed.beans;

public class UrlBean {
    private String url;
    private long loadTime;
    private String title;
    private String extra;

    public String getUrl() {
        return url;
    }

    public long getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public String getTitle() {
        return title;
    }

    public String getExtra() {
        return extra;
    }

    public UrlBean(String url, String title, long loadTime) {
        this.url = url;
        this.title = title;
        this.loadTime = loadTime;
    }

    /** The path of the tab's saved snapshot image, kept in extra. */
    public String getSnapshotPath() {
        return extra;
    }

    public void setSnapshotPath(String extra) {
        this.extra = extra;
    }
}
