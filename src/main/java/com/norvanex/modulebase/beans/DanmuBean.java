package com.norvanex.modulebase.beans;

public class DanmuBean {
    private String content;
    private int id;

    public String getContent() {
        return content;
    }

    public int getId() {
        return id;
    }
}
