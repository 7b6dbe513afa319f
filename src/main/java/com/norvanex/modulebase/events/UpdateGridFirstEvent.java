/*
 * Defines an event that carries one flag, fromNight.
 */
package com.norvanex.modulebase.events;

public class UpdateGridFirstEvent {
    boolean fromNight;

    public boolean isFromNight() {
        return fromNight;
    }

    public UpdateGridFirstEvent(boolean fromNight) {
        this.fromNight = fromNight;
    }

    /**
     * Same as calling the other constructor with false.
     */
    public UpdateGridFirstEvent() {
        fromNight = false;
    }
}
