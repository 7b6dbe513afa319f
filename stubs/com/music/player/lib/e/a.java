// Stand-in for the music player library (com.music.player.lib): player configuration
// (MusicPlayerConfig) - the default alarm code and play mode code.
package com.music.player.lib.e;

public class a {
    private int alarmModel;
    private int playModel;

    public static a a() {
        return new a();
    }

    /** Alarm code, as com.music.player.lib.d.b_2.m(int) takes it. */
    public a d(int alarmModel) {
        this.alarmModel = alarmModel;
        return this;
    }

    /** Play mode code, as com.music.player.lib.d.b_2.i(int) takes it. */
    public a e(int playModel) {
        this.playModel = playModel;
        return this;
    }

    public int getAlarmModel() {
        return alarmModel;
    }

    public int getPlayModel() {
        return playModel;
    }
}
