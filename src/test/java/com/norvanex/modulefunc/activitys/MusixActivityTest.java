package com.norvanex.modulefunc.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.db.BrowserDbHelper;
import app.db.DatabaseManager;
import start.Screens;
import start.Taps;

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

    @Test
    public void swipingAwayASongBeforeThePlayingOneKeepsThePlayingOneHighlighted() throws Exception {
        MusixActivity music = openWithSongs("a", "b", "c");
        ListView list = music.findViewById(R.id.lv_like);
        // The user plays the second row's song.
        String second = rowTitle(list, 1).getText().toString();
        Taps.tap(second);
        TextView title = music.findViewById(R.id.tv_name);
        assertTrue(Screens.settle(() -> second.contentEquals(title.getText()), 3000));
        // The user swipes the first row away: a flick to the left from its name.
        String first = rowTitle(list, 0).getText().toString();
        swipeLeft(list, 0, list.getWidth() * 7 / 10, 10, 10, 20);
        // The row slides out frame by frame as the screen is drawn.
        assertGoneOnceDrawn(music, first);
        // The playing song, now the first row, stays the highlighted one.
        ShadowLooper.idleMainLooper();
        assertEquals(second, rowTitle(list, 0).getText().toString());
        assertEquals(0xFF2196F3, rowTitle(list, 0).getCurrentTextColor());
        assertTrue(rowTitle(list, 1).getCurrentTextColor() != 0xFF2196F3);
    }

    @Test
    public void aQuickShortFlickSwipesTheSongAway() throws Exception {
        MusixActivity music = openWithSongs("a", "b");
        ListView list = music.findViewById(R.id.lv_like);
        // The second song, not the one playing, whose name the player bar shows.
        String second = rowTitle(list, 1).getText().toString();
        // A fast flick to the left over a fifth of the row, the finger lifted before half the width.
        swipeLeft(list, 1, list.getWidth() * 6 / 10, list.getWidth() * 4 / 10, 3, 10);
        assertGoneOnceDrawn(music, second);
    }

    @Test
    public void reopenedWhileALocalFilePlaysTheListHighlightsThatFile() throws Exception {
        MusixActivity music = openWithSongs("a", "b");
        TextView title = music.findViewById(R.id.tv_name);
        assertTrue(Screens.settle(() -> title.getText().length() > 0, 3000));
        String playing = title.getText().toString();
        // The user leaves with back and keeps the music playing in the background...
        music.findViewById(R.id.iv_back).performClick();
        Taps.tap(music.getString(R.string.back_play));
        // ...then opens the music list again from the home page.
        MusixActivity again = open();
        ListView list = again.findViewById(R.id.lv_like);
        assertTrue(Screens.settle(() -> list.getChildCount() == 2, 3000));
        for (int i = 0; i < 2; i++) {
            TextView row = rowTitle(list, i);
            assertEquals(row.getText().toString(), playing.contentEquals(row.getText()), row.getCurrentTextColor() == 0xFF2196F3);
        }
    }

    /** Puts these audio files in the music folder and opens the list, which starts playing the first row. */
    private MusixActivity openWithSongs(String... names) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (String name : names) {
            File song = new File(StorageUtil.getMusicDir(), name + ".mp3");
            assertTrue(song.createNewFile());
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        MusixActivity music = open();
        ListView list = music.findViewById(R.id.lv_like);
        assertTrue(Screens.settle(() -> list.getChildCount() == names.length
                && com.music.player.lib.d.MusicPlayerManager.getInstance().isPlaying(), 3000));
        return music;
    }

    /** A finger on this row moves left from fromX to toX in even steps, stepMillis apart, and lifts a step later. */
    private static void swipeLeft(ListView list, int position, int fromX, int toX, int steps, int stepMillis) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        int y = row.getTop() + row.getHeight() / 2;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= steps; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + i * stepMillis, MotionEvent.ACTION_MOVE, fromX - i * (fromX - toX) / steps, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + (steps + 1) * stepMillis, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** Draws the screen frame by frame (up to 5 s), as a swiped row slides out, until this text is gone from it. */
    private static void assertGoneOnceDrawn(MusixActivity music, String text) throws InterruptedException {
        View screen = music.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Screens.settle(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            screen.draw(new Canvas(frame));
            return !Screens.texts(music).contains(text);
        }, 5000);
        assertFalse(Screens.texts(music), Screens.texts(music).contains(text));
    }

    private static TextView rowTitle(ListView list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.tv_title);
    }
}
