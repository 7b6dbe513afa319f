package com.norvanex.modulefunc.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.widget.SeekBar;

import com.norvanex.modulebase.utils.StorageUtil;
import com.norvanex.modulefunc.R;
import com.norvanex.moduleuser.utils.ActivityNavigator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import app.db.BrowserDbHelper;
import app.db.DatabaseManager;
import start.Screens;

/** D10: the music list opens from the home page's music icon (ActivityNavigator.openExtraPage, no extras). */
@RunWith(RobolectricTestRunner.class)
public class MusixActivityTest {

    @After
    public void tearDown() {
        com.music.player.lib.d.MusicPlayerManager.getInstance().unInitialize(null);
        BrowserDbHelper helper = ReflectionHelpers.getStaticField(BrowserDbHelper.class, "instance");
        if (helper != null) helper.close();
        ReflectionHelpers.setStaticField(BrowserDbHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }

    private MusixActivity open() throws Exception {
        ActivityNavigator.getInstance().openExtraPage(Robolectric.buildActivity(Activity.class).setup().get());
        MusixActivity music = Screens.openStarted();
        Screens.settle(() -> music.adapter != null, 5000);
        return music;
    }

    @Test
    public void withNoSongsTheListOpensWithTheNoSongsTip() throws Exception {
        MusixActivity music = open();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing() && Screens.texts(tip.getWindow().getDecorView()).contains(music.getString(R.string.nosong_in)));
    }

    @Test
    public void anAudioFileInTheMusicFolderIsListedAndPlayed() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File song = new File(StorageUtil.getMusicDir(), "song.mp3");
        assertTrue(song.createNewFile());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MusixActivity music = open();
        Screens.settle(() -> Screens.texts(music).contains("song"), 3000);
        assertTrue(Screens.texts(music), Screens.texts(music).contains(music.getString(R.string.local) + "song"));
        // D10: the listed file plays; the pause button pauses it.
        assertTrue(Screens.settle(() -> com.music.player.lib.d.MusicPlayerManager.getInstance().isPlaying(), 3000));
        music.findViewById(R.id.music_notice_def_btn_pause).performClick();
        assertFalse(com.music.player.lib.d.MusicPlayerManager.getInstance().isPlaying());
    }

    @Test
    public void progressBeforeTheLengthIsKnownShowsNone() throws Exception {
        MusixActivity music = open();
        // The player library reports progress with a total duration of 0 (a stream not yet prepared).
        music.onTaskRuntime(0, 0, 0, 0);
        Screens.settle(() -> false, 100);
        assertEquals(0, ((SeekBar) ReflectionHelpers.getField(music, "seekBar")).getProgress());
    }
}
