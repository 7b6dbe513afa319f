package com.example.moduledatabase.sql.model;

import java.io.Serializable;

/**
 * One home-screen icon row: id, title bean (stored as JSON in TITLE), URL and DATE.
 */
public class LauncherIconBean implements Serializable {
    private int id;
    private LauncherIconTitleBean title;
    private String url;
    private String date;

    public int getId() {
        return id;
    }

    public LauncherIconBean setId(int id) {
        this.id = id;
        return this;
    }

    public LauncherIconTitleBean getTitle() {
        return title;
    }

    public LauncherIconBean setTitle(LauncherIconTitleBean title) {
        this.title = title;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public LauncherIconBean setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getDate() {
        return date;
    }

    public LauncherIconBean setDate(String date) {
        this.date = date;
        return this;
    }
}
