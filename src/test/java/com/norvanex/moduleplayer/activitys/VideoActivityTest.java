package com.norvanex.moduleplayer.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.norvanex.moduleplayer.R;
import com.norvanex.moduleplayer.sysplayer.SuperPlayerView;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import app.db.BrowserDbHelper;
import app.db.DatabaseManager;
import app.prefs.BookmarkPrefs;

/**
 * D6: the player screen starts a video where it was last left, remembers where it is paused, and
 * plays on full screen and floating.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    // An .mpg address plays through the platform MediaPlayer, which Robolectric stands in for.
    private static final String URL = "http://127.0.0.1/clip.mpg";

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app, app.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void tearDown() {
        // The player looks up its history table, so the shared database handles are dropped.
        BrowserDbHelper helper = ReflectionHelpers.getStaticField(BrowserDbHelper.class, "instance");
        if (helper != null) helper.close();
        ReflectionHelpers.setStaticField(BrowserDbHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }

    @Test
    public void resumesAtSavedPositionAndSavesPausePosition() {
        BookmarkPrefs.setLong(URL, 5000);
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class,
                new Intent().putExtra("url", URL)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        SuperPlayerView player = controller.get().findViewById(R.id.qs);
        assertEquals(5000, player.getCurrentPosition());

        // Plays on past the first two seconds, in which a pause is not recorded.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        long position = player.getCurrentPosition();
        controller.pause();

        assertEquals(8000, position);
        assertEquals(position, BookmarkPrefs.getLong(URL, 0));
    }

    @Test
    public void fullScreenAndFloatingPlayKeepThePosition() {
        BookmarkPrefs.setLong(URL, 5000);
        // What the app's player choice sends (ActivityLauncher.startVideoActivity); the controls'
        // full-screen button then takes the player full screen.
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class,
                new Intent().putExtra("url", URL).putExtra("name", "clip").putExtra("full", false)).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        SuperPlayerView player = controller.get().findViewById(R.id.qs);
        player.findViewById(R.id.fullscreen).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(player.isFullScreen());
        assertTrue(player.isPlaying());
        assertTrue(player.getCurrentPosition() >= 6000 && player.getCurrentPosition() < 6500);
        controller.pause().stop().destroy();

        // The floating player (ActivityNavigator.playVideoSmall), with the overlay permission given,
        // floats over the home screen it goes back to.
        ShadowSettings.setCanDrawOverlays(true);
        controller = Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra("url", URL).putExtra("small", true)).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        player = controller.get().findViewById(R.id.qs);
        assertTrue(player.isTinyScreen());
        assertTrue(player.getCurrentPosition() >= 6000 && player.getCurrentPosition() < 6500);
        assertEquals("cn.vellanex.MainActivity", shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    @Test
    public void theTitleIsTheNameOrTheAddressOfTheVideoPlayed() {
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class,
                new Intent().putExtra("url", URL).putExtra("name", "clip")).setup();
        // The next video is handed to the open player screen.
        controller.newIntent(new Intent().putExtra("url", URL).putExtra("name", "second"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("second", ((TextView) controller.get().findViewById(R.id.qs).findViewById(R.id.tv_title)).getText().toString());
        controller.pause().stop().destroy();

        // With no name, the address is shown, as it is when it can't be decoded.
        String address = "http://127.0.0.1/100%.mpg";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(address), new ShadowMediaPlayer.MediaInfo(60000, 0));
        controller = Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra("url", address)).setup();
        assertEquals(address, ((TextView) controller.get().findViewById(R.id.qs).findViewById(R.id.tv_title)).getText().toString());
        controller.pause().stop().destroy();
    }
}
