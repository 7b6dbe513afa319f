// Stand-in for the music player library (com.music.player.lib): the callback of the player set-up.
package com.music.player.lib.c;

public interface MusicInitializeCallBack {
    void onSuccess();
}
