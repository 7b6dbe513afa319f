package com.norvanex.modulefunc.beans;

public class BooknMarkBean {
    private String detailJson;

    public String getDetailJson() {
        return detailJson;
    }
}
