package com.norvanex.modulebase.events;

public class BaiDuYunSearchBean {
    private String url;
    private String name;

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
}
