package com.norvanex.modulebase.events;

/**
 * Asks the page's video view to remove the floating player; closed tells whether the player was
 * closed by the user.
 */
public class RemovePlayViewEvent {
    private boolean closed;
    private boolean notshow;

    public RemovePlayViewEvent(boolean closed) {
        this.closed = closed;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isNotshow() {
        return notshow;
    }
}
