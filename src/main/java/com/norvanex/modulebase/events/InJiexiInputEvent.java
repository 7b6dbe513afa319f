package com.norvanex.modulebase.events;

/**
 * Posted while a download address is being resolved ("jiexi"): getUrl() is the address, getProgress() the
 * progress shown on the matching rows.
 */
public class InJiexiInputEvent {
    private String url;
    private int type;
    private int progress;

    public int getProgress() {
        return progress;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
