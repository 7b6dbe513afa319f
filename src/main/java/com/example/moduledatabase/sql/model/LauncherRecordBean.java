package com.example.moduledatabase.sql.model;

/**
 * One entry of the launcher change record: when an icon was added or removed.
 */
public class LauncherRecordBean {
    private long time;
    private String title;
    private String url;
    private String icon;
    private boolean added;

    public LauncherRecordBean() {
    }

    public LauncherRecordBean(long time, String title, String url, String icon, boolean added) {
        this.time = time;
        this.title = title;
        this.url = url;
        this.icon = icon;
        this.added = added;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }
}
