package com.norvanex.modulebase.events;

/**
 * Carries the text or address the search screen opens with; a() reads it.
 */
public class SearchActivityEvent {
    private final String url;

    public SearchActivityEvent(String url) {
        this.url = url;
    }

    public String a() {
        return url;
    }
}
