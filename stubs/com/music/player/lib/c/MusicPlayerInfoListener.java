// Stand-in for the music player library (com.music.player.lib): told, on the main thread, which
// track starts playing.
package com.music.player.lib.c;

public interface MusicPlayerInfoListener {
    void onPlayMusicOnInfo(com.music.player.lib.a.BaseAudioInfo musicInfo, int position);
}
