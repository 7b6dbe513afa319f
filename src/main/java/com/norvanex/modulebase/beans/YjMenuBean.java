package com.norvanex.modulebase.beans;

public class YjMenuBean {
    private String text;
    private int id;

    public void setText(String text) {
        this.text = text;
    }

    public void setId(int id) {
        this.id = id;
    }
}
