package com.norvanex.modulebase.events;

public class SearchVipEvent {
    private String keyword;

    public String getKeyword() {
        return keyword;
    }
}
