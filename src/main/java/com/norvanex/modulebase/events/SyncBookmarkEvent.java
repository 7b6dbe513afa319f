package com.norvanex.modulebase.events;

/**
 * Posted after a bookmark sync step; type tells which step finished.
 */
public class SyncBookmarkEvent {
    private final int type;

    public SyncBookmarkEvent(int type) {
        this.type = type;
    }
}
