package com.example.moduledatabase.sql.model;

/**
 * Plain icon fields sent to the server.
 */
public class LauncherIconBeanForUpload {
    private int id;
    private String title;
    private String url;
    private String img;

    public LauncherIconBeanForUpload() {
    }

    public LauncherIconBeanForUpload(int id, String title, String url, String img) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.img = img;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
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

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
