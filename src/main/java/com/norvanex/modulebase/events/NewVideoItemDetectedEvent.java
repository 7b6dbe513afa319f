/*
 * Defines an event that carries a single show flag.
 */
package com.norvanex.modulebase.events;

public class NewVideoItemDetectedEvent {
    boolean show;

    public boolean getShow() {
        return show;
    }

    public NewVideoItemDetectedEvent(boolean show) {
        this.show = show;
    }

    /**
     * Equivalent to passing false to the other constructor.
     */
    public NewVideoItemDetectedEvent() {
        show = false;
    }

}
