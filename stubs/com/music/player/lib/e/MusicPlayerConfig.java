// Stand-in for the music player library (com.music.player.lib): player configuration - the
// default alarm code and play mode code.
package com.music.player.lib.e;

public class MusicPlayerConfig {
    private int alarmModel;
    private int playModel;

    public static MusicPlayerConfig Build() {
        return new MusicPlayerConfig();
    }

    /** Alarm code, as com.music.player.lib.d.MusicPlayerManager.setPlayerAlarmModel(int) takes it. */
    public MusicPlayerConfig setDefaultAlarmModel(int alarmModel) {
        this.alarmModel = alarmModel;
        return this;
    }

    /** Play mode code, as com.music.player.lib.d.MusicPlayerManager.setPlayerModel(int) takes it. */
    public MusicPlayerConfig setDefaultPlayModel(int playModel) {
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
