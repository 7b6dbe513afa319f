// Stand-in for the music player library (com.music.player.lib): the mini-player window manager.
// No floating window is drawn; it keeps the track it was last given.
package com.music.player.lib.d;

public class e_2 {
    private static final e_2 INSTANCE = new e_2();

    private com.music.player.lib.a.a current;

    public static e_2 e() {
        return INSTANCE;
    }

    public void g(com.music.player.lib.a.a musicInfo) {
        this.current = musicInfo;
    }

    public com.music.player.lib.a.a getCurrent() {
        return current;
    }
}
