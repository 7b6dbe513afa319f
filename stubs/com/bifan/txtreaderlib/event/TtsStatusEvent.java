// Stand-in for com.bifan.txtreaderlib (txt reader library, not served): read-aloud state change
// (EventBus). NEXT means the service spoke everything it was given and wants more text.
package com.bifan.txtreaderlib.event;

public class TtsStatusEvent {
    private final ReadAloudEvent.Status status;

    public TtsStatusEvent(ReadAloudEvent.Status status) {
        this.status = status;
    }

    public ReadAloudEvent.Status getStatus() {
        return status;
    }
}
