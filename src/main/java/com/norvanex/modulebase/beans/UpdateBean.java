package com.norvanex.modulebase.beans;

public class UpdateBean {
    private String url;
    private String content;
    private String versionCode;
    private String versionName;
    private String subtitle;
    private int icon;
    private String title;

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
