/*
 * Fades one audio stream's volume in ten steps on the calling thread, through a single shared
 * instance. setStreamType picks the stream and snapshots its level into savedVolume. duckVolume
 * and restoreVolume stop any running fade by raising cancelled, wait until fading clears, then
 * fade between level 1 and savedVolume. Each step sleeps 100 ms, so a call blocks for about a
 * second.
 */
package app.audio.fade;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.bifan.txtreaderlib.R;
import com.norvanex.modulebase.globalvariable.BaseApplication;

public class VolumeFader {
    /**
     * Static, so one snapshot is shared, and it is refreshed only when no fade is running.
     */
    private static int savedVolume;
    public static VolumeFader instance;
    private AudioManager audioManager;
    private int streamType;
    private final int fadeDuration;
    private final int fadeStep;
    private boolean fading;
    private boolean cancelled;

    private VolumeFader() {
        this.fadeDuration = 1000;
        this.fadeStep = 100;
        this.fading = false;
        this.cancelled = false;
        Context context = BaseApplication.getAppContext();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Synchronized, so concurrent first calls still create one instance, which fetches the audio
     * service from the application context.
     */
    public static synchronized VolumeFader getInstance() {
        if (instance == null) {
            instance = new VolumeFader();
        }
        return instance;
    }

    private void saveVolume() {
        VolumeFader.savedVolume = audioManager.getStreamVolume(this.streamType);
    }

    /**
     * Plays a bundled raw sound once and releases the player on completion; any exception from
     * creating or starting it is swallowed.
     */
    public static void playSilentSound(Context context) {
        try {
            MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.silent_sound);
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            mediaPlayer.start();
        } catch (Exception ignored) {
        }
    }

    /**
     * The cast truncates, so a step value of 3.7 sets level 3.
     */
    private void applyVolume(float volume) {
        this.audioManager.setStreamVolume(this.streamType, (int) volume, 8);
    }

    /**
     * The loop runs while volume lies between start and target inclusive, which is when the
     * product is at most zero. Example: 1 to 6 gives step 0.5, so eleven values 1, 1.5 … 6 are
     * applied, 6.5 ends it. Another caller setting cancelled stops it after the current sleep.
     */
    private void fadeVolume(float startVolume, float targetVolume) {
        int step_count = 10;
        fading = true;
        cancelled = false;
        float volume_step = (targetVolume - startVolume) / (float) step_count;
        float volume = startVolume;
        while ((volume - targetVolume) * (volume - startVolume) <= 0.0f && !this.cancelled) {
            applyVolume(volume);
            try {
                Thread.sleep(100);
            } catch (Exception ignored) {
            }
            // Equal start and target volumes would otherwise never leave the loop
            if (volume_step == 0.0f) {
                break;
            }
            volume += volume_step;
        }
        fading = false;
        cancelled = false;
    }

    /**
     * Polls every 10 ms until a running fade ends, fades from level 1 to savedVolume, then sets
     * savedVolume exactly in case the steps stop short.
     */
    public void duckVolume() {
        if (!fading) {
            saveVolume();
        } else {
            cancelled = true;
        }
        while (fading) {
            try {
                Thread.sleep(10L);
            } catch (Exception ignored) {
            }
        }
        cancelled = false;
        fadeVolume(1.0f, savedVolume);
        applyVolume(savedVolume);
    }

    /**
     * Same handshake with 100 ms polls, fading from savedVolume toward level 1 but still finishing
     * at savedVolume.
     */
    public void restoreVolume() {
        if (!fading) {
            saveVolume();
        } else {
            cancelled = true;
        }
        while (fading) {
            try {
                Thread.sleep(100L);
            } catch (Exception ignored) {
            }
        }
        cancelled = false;
        fadeVolume(savedVolume, 1.0f);
        applyVolume(savedVolume);
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
        saveVolume();
    }
}
