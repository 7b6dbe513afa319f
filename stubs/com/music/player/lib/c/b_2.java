// Stand-in for the music player library (com.music.player.lib): player event listener
// (state changes, prepared, track started, invalid path, progress ticks).
package com.music.player.lib.c;

public interface b_2 {
    /** The player state changed (see com.music.player.lib.d.b_2 STATE_*); message may be null. */
    void J1(int playerState, String message);

    /** The current track is prepared; total length in ms. */
    void x1(long totalDurtion);

    /** A track starts playing. */
    void h(com.music.player.lib.a.a musicInfo, int position);

    /** The track's path could not be played. */
    void N(com.music.player.lib.a.a musicInfo, int position);

    /** Progress tick (about twice a second while playing): lengths in ms, buffer in percent. */
    void r1(long totalDurtion, long currentDurtion, long alarmResidueDurtion, int bufferProgress);
}
