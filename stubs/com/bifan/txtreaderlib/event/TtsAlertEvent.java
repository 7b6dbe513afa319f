// Stand-in for com.bifan.txtreaderlib (txt reader library, not served): a short read-aloud notice
// (EventBus), e.g. the sleep timer's remaining time.
package com.bifan.txtreaderlib.event;

public class TtsAlertEvent {
    private final String message;

    public TtsAlertEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
