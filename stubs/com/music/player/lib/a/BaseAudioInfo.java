// Stand-in for the music player library (com.music.player.lib), which no registry serves: one
// track of the play list.
package com.music.player.lib.a;

public class BaseAudioInfo {
    private long audioId;
    private String audioName;
    private String audioPath;
    private String audioCover;

    public long getAudioId() {
        return audioId;
    }

    public void setAudioId(long audioId) {
        this.audioId = audioId;
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    /** A local file path or a URL. */
    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getAudioCover() {
        return audioCover;
    }

    public void setAudioCover(String audioCover) {
        this.audioCover = audioCover;
    }
}
