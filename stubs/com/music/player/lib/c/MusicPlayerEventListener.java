// Stand-in for the music player library (com.music.player.lib): player event listener
// (state changes, prepared, track started, invalid path, progress ticks).
package com.music.player.lib.c;

public interface MusicPlayerEventListener {
    /** The player state changed (see com.music.player.lib.d.MusicPlayerManager STATE_*); message may be null. */
    void onMusicPlayerState(int playerState, String message);

    /** The current track is prepared; total length in ms. */
    void onPrepared(long totalDurtion);

    /** A track starts playing. */
    void onPlayMusicOnInfo(com.music.player.lib.a.BaseAudioInfo musicInfo, int position);

    /** The track's path could not be played. */
    void onMusicPathInvalid(com.music.player.lib.a.BaseAudioInfo musicInfo, int position);

    /** Progress tick (about twice a second while playing): lengths in ms, buffer in percent. */
    void onTaskRuntime(long totalDurtion, long currentDurtion, long alarmResidueDurtion, int bufferProgress);
}
