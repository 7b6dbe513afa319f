package com.norvanex.modulebase.events;

public class SearchInputEvent {
    private String keyword;
    private String url;
    private String text;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setText(String text) {
        this.text = text;
    }
}
