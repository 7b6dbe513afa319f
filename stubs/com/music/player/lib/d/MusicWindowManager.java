// Stand-in for the music player library (com.music.player.lib): the mini-player window manager.
// No floating window is drawn; it keeps the track it was last given.
package com.music.player.lib.d;

public class MusicWindowManager {
    private static final MusicWindowManager INSTANCE = new MusicWindowManager();

    private com.music.player.lib.a.BaseAudioInfo current;

    public static MusicWindowManager getInstance() {
        return INSTANCE;
    }

    public void setCurrent(com.music.player.lib.a.BaseAudioInfo musicInfo) {
        this.current = musicInfo;
    }

    public com.music.player.lib.a.BaseAudioInfo getCurrent() {
        return current;
    }
}
