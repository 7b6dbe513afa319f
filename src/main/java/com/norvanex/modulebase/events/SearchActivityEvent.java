package com.norvanex.modulebase.events;

/**
 * Carries the text or address the search screen opens with; getUrl() reads it.
 */
public class SearchActivityEvent {
    private final String url;

    public SearchActivityEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
