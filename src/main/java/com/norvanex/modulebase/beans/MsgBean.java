package com.norvanex.modulebase.beans;

public class MsgBean {
    private String title;
    private String url;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public static class SeriesWrapper {
    }
}
