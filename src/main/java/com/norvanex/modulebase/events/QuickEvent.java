package com.norvanex.modulebase.events;

/**
 * Posted by a quick action in the search preview; type tells which action.
 */
public class QuickEvent {
    private final int type;

    public QuickEvent(int type) {
        this.type = type;
    }
}
