package com.norvanex.modulebase.events;

public class XiutanFromVipcode {
    private String title;
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
