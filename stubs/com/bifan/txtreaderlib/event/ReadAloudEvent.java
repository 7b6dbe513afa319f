// Stand-in for com.bifan.txtreaderlib (txt reader library, not served): read-aloud progress event
// (EventBus). Actions: READ_ALOUD_START (charIndex = start of the part being spoken, inside the
// string given to play), READ_ALOUD_END, ERROR_TIP (no usable TTS engine).
package com.bifan.txtreaderlib.event;

public class ReadAloudEvent {
    public enum Status {STOP, PLAY, PAUSE, NEXT}

    private final String action;
    private final int charIndex;

    public ReadAloudEvent(String action, int charIndex) {
        this.action = action;
        this.charIndex = charIndex;
    }

    public String getAction() {
        return action;
    }

    public int getCharIndex() {
        return charIndex;
    }
}
