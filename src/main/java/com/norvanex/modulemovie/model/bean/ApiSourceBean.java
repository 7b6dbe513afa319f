package com.norvanex.modulemovie.model.bean;

public class ApiSourceBean {
    private String name;
    private String url;
    private String id;

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setId(String id) {
        this.id = id;
    }
}
