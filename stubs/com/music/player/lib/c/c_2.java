// Stand-in for the music player library (com.music.player.lib): told, on the main thread, which
// track starts playing.
package com.music.player.lib.c;

public interface c_2 {
    void h(com.music.player.lib.a.a musicInfo, int position);
}
