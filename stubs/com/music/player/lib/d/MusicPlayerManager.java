// Stand-in for the music player library (com.music.player.lib), which no registry serves: the
// process-wide music list player, built on android.media.MediaPlayer. It plays a list of tracks
// (files or URLs) in one of four modes, moves on when a track completes, can stop after a sleep
// time, and reports progress to its listeners.
package com.music.player.lib.d;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.music.player.lib.a.BaseAudioInfo;
import com.music.player.lib.c.MusicPlayerInfoListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class MusicPlayerManager {

    /** Play mode codes. */
    public static final int MODEL_LOOP = 0;
    public static final int MODEL_SINGLE = 1;
    public static final int MODEL_ORDER = 2;
    public static final int MODEL_RANDOM = 3;

    /** Player states reported through onMusicPlayerState. */
    public static final int STATE_RESET = 0;
    public static final int STATE_PREPARE = 1;
    public static final int STATE_START = 2;
    public static final int STATE_PAUSE = 3;
    public static final int STATE_STOP = 4;
    public static final int STATE_ERROR = 5;

    private static final MusicPlayerManager INSTANCE = new MusicPlayerManager();
    /** Alarm code to minutes: 0 and 1 mean no sleep time. */
    private static final int[] ALARM_MINUTES = {0, 0, 10, 15, 30, 60};

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<com.music.player.lib.c.MusicPlayerEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final Random random = new Random();
    private Context appContext;
    private MusicPlayerInfoListener infoListener;
    private List<BaseAudioInfo> playList = new ArrayList<>();
    private int index = -1;
    private MediaPlayer player;
    private boolean prepared;
    private int bufferProgress;
    private int playModel = MODEL_LOOP;
    private long alarmEndAt;
    private boolean notificationEnable;
    private boolean lockScreenEnable;
    private String playerActivityName;
    private String lockActivityName;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (player != null && prepared) {
                long now = SystemClock.elapsedRealtime();
                if (alarmEndAt > 0 && now >= alarmEndAt) {
                    alarmEndAt = 0;
                    pause();
                }
                long residue = alarmEndAt > 0 ? alarmEndAt - now : 0;
                long total = player.getDuration();
                long current = player.getCurrentPosition();
                for (com.music.player.lib.c.MusicPlayerEventListener l : eventListeners) {
                    l.onTaskRuntime(total, current, residue, bufferProgress);
                }
            }
            if (isPlaying()) {
                main.postDelayed(this, 500);
            }
        }
    };

    private MusicPlayerManager() {
    }

    public static MusicPlayerManager getInstance() {
        return INSTANCE;
    }

    // ---- set-up (chained) ----

    public MusicPlayerManager init(Context context) {
        this.appContext = context.getApplicationContext();
        return this;
    }

    /** Applies the configuration's play mode and alarm. */
    public MusicPlayerManager setMusicPlayerConfig(com.music.player.lib.e.MusicPlayerConfig config) {
        setPlayerModel(config.getPlayModel());
        setPlayerAlarmModel(config.getAlarmModel());
        return this;
    }

    /** Whether the player may show a notification (none is drawn by this stand-in). */
    public MusicPlayerManager setNotificationEnable(boolean enable) {
        this.notificationEnable = enable;
        return this;
    }

    /** Whether the player may show over the lock screen (not drawn by this stand-in). */
    public MusicPlayerManager setLockForeground(boolean enable) {
        this.lockScreenEnable = enable;
        return this;
    }

    /** Class name of the activity that shows the player. */
    public MusicPlayerManager setPlayerActivityName(String activityClassName) {
        this.playerActivityName = activityClassName;
        return this;
    }

    /** Class name of the lock-screen activity, or null for none. */
    public MusicPlayerManager setLockActivityName(String activityClassName) {
        this.lockActivityName = activityClassName;
        return this;
    }

    public MusicPlayerManager setPlayInfoListener(MusicPlayerInfoListener listener) {
        this.infoListener = listener;
        return this;
    }

    /** Finishes set-up and reports success on the main thread. */
    public void initialize(Context context, final com.music.player.lib.c.MusicInitializeCallBack callback) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    public void addOnPlayerEventListener(com.music.player.lib.c.MusicPlayerEventListener listener) {
        if (!eventListeners.contains(listener)) {
            eventListeners.add(listener);
        }
    }

    // ---- list and playback ----

    /** Plays the list from the given position. */
    public void startPlayMusic(List<BaseAudioInfo> list, int position) {
        this.playList = new ArrayList<>(list);
        startPlayMusic(position);
    }

    /** Replaces the list without interrupting the current track. */
    public void updateMusicPlayerData(List<BaseAudioInfo> list, int position) {
        this.playList = new ArrayList<>(list);
        this.index = position;
    }

    /** Plays the track at the position of the current list; a position past the end does nothing. */
    public void startPlayMusic(int position) {
        if (position < 0) {
            throw new IndexOutOfBoundsException("start play index must > 0");
        }
        if (position >= playList.size()) {
            return;
        }
        index = position;
        final BaseAudioInfo info = playList.get(position);
        releasePlayer();
        prepared = false;
        bufferProgress = 0;
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer m) {
                if (player != mp) {
                    return;
                }
                prepared = true;
                for (com.music.player.lib.c.MusicPlayerEventListener l : eventListeners) {
                    l.onPrepared(m.getDuration());
                }
                start();
                for (com.music.player.lib.c.MusicPlayerEventListener l : eventListeners) {
                    l.onPlayMusicOnInfo(info, index);
                }
                if (infoListener != null) {
                    infoListener.onPlayMusicOnInfo(info, index);
                }
            }
        });
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer m, int percent) {
                bufferProgress = percent;
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer m) {
                if (player == mp) {
                    playNextAfterCompletion();
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer m, int what, int extra) {
                if (player == mp) {
                    prepared = false;
                    notifyState(STATE_ERROR, "MediaPlayer error " + what + "/" + extra);
                }
                return true;
            }
        });
        try {
            mp.setDataSource(info.getAudioPath());
            notifyState(STATE_PREPARE, null);
            mp.prepareAsync();
        } catch (Exception e) {
            for (com.music.player.lib.c.MusicPlayerEventListener l : eventListeners) {
                l.onMusicPathInvalid(info, position);
            }
            notifyState(STATE_ERROR, e.getMessage());
        }
    }

    private void playNextAfterCompletion() {
        int size = playList.size();
        if (size == 0) {
            return;
        }
        switch (playModel) {
            case MODEL_SINGLE:
                startPlayMusic(index);
                break;
            case MODEL_RANDOM:
                startPlayMusic(random.nextInt(size));
                break;
            case MODEL_ORDER:
                if (index + 1 < size) {
                    startPlayMusic(index + 1);
                } else {
                    notifyState(STATE_STOP, null);
                }
                break;
            default:
                startPlayMusic((index + 1) % size);
                break;
        }
    }

    private void start() {
        player.start();
        notifyState(STATE_START, null);
        main.removeCallbacks(ticker);
        main.post(ticker);
    }

    public boolean isPlaying() {
        try {
            return player != null && prepared && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            notifyState(STATE_PAUSE, null);
        }
    }

    /** Resumes the current track, or starts the track at the current position. */
    public void play() {
        if (player != null && prepared) {
            start();
        } else if (index >= 0 && index < playList.size()) {
            startPlayMusic(index);
        }
    }

    public void seekTo(long millis) {
        if (player != null && prepared) {
            player.seekTo((int) millis);
        }
    }

    /** Length of the current track in ms (0 before it is prepared). */
    public long getDuration() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    /** Id of the current track, or -1 when there is none. */
    public long getCurrentPlayerID() {
        return index >= 0 && index < playList.size() ? playList.get(index).getAudioId() : -1;
    }

    /** Play mode code: 0 loop, 1 single, 2 in order, 3 random. */
    public int getPlayerModel() {
        return playModel;
    }

    public void setPlayerModel(int model) {
        this.playModel = model;
    }

    /** Sleep time code: 0/1 none, 2..5 stop after 10, 15, 30, 60 minutes. */
    public void setPlayerAlarmModel(int alarmModel) {
        int minutes = alarmModel >= 0 && alarmModel < ALARM_MINUTES.length ? ALARM_MINUTES[alarmModel] : 0;
        alarmEndAt = minutes > 0 ? SystemClock.elapsedRealtime() + minutes * 60_000L : 0;
    }

    // ---- shut-down ----

    /** Stops playback and drops the foreground notification state. */
    public void stopServiceForeground() {
        onStop();
        notificationEnable = false;
    }

    /** Stops playback and frees the MediaPlayer. */
    public void onStop() {
        main.removeCallbacks(ticker);
        boolean had = player != null;
        releasePlayer();
        if (had) {
            notifyState(STATE_STOP, null);
        }
    }

    /** Removes every listener. */
    public void removeAllPlayerListener() {
        eventListeners.clear();
        infoListener = null;
    }

    /** Detaches the player from the activity and forgets the list. */
    public void unInitialize(Activity activity) {
        onStop();
        playList = new ArrayList<>();
        index = -1;
        alarmEndAt = 0;
    }

    private void releasePlayer() {
        if (player != null) {
            MediaPlayer old = player;
            player = null;
            prepared = false;
            try {
                old.stop();
            } catch (IllegalStateException ignored) {
                // never started
            }
            old.release();
        }
    }

    private void notifyState(int state, String message) {
        for (com.music.player.lib.c.MusicPlayerEventListener l : eventListeners) {
            l.onMusicPlayerState(state, message);
        }
    }
}
