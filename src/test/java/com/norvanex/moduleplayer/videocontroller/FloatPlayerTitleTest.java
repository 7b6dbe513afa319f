package com.norvanex.moduleplayer.videocontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.norvanex.moduleplayer.R;
import com.norvanex.moduleplayer.sysplayer.SuperPlayerView;
import com.norvanex.moduleplayer.videocontroller.component.GeckoWebFloatTitleView;
import com.norvanex.moduleplayer.videocontroller.component.GeckoWebTitleView;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.prefs.BookmarkPrefs;
import xyz.doikki.videoplayer.controller.IControlComponent;

/** D8: the floating player carries its own title bar, whose room button starts watch-together. */
@RunWith(RobolectricTestRunner.class)
public class FloatPlayerTitleTest {

    @After
    public void tearDown() {
        BookmarkPrefs.setString("UserPreference_loginmsg", "");
    }

    private static <T> T component(GeckoWebVideoController controller, Class<T> type) {
        for (IControlComponent c : controller.getmControlComponents().keySet()) {
            if (type.isInstance(c)) return type.cast(c);
        }
        return null;
    }

    @Test
    public void floatingPlayerShowsItsTitleBarAndStartsARoom() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MMKV.initialize(activity, activity.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
        BookmarkPrefs.setString("UserPreference_loginmsg", "{\"key\":\"k1\",\"id\":\"7\"}");
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        SuperPlayerView player = new SuperPlayerView(activity);
        activity.setContentView(player, new FrameLayout.LayoutParams(-1, -1));
        String url = "http://127.0.0.1/v.mp4";
        GeckoWebVideoController controller = new GeckoWebVideoController(activity);
        controller.addDefaultControlComponent("clip", false, url, "http://127.0.0.1/page");
        player.setVideoController(controller);
        player.setUrl(url);

        player.startTinyScreenInwindow();
        shadowOf(Looper.getMainLooper()).idle();
        GeckoWebFloatTitleView title = component(controller, GeckoWebFloatTitleView.class);
        assertTrue(title != null && component(controller, GeckoWebTitleView.class) == null);

        View room = title.findViewById(R.id.tv_room);
        assertEquals(View.VISIBLE, room.getVisibility());
        room.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.norvanex.moduleplayer.activitys.ToogetherPlayActivity", started.getComponent().getClassName());
        assertEquals(url, started.getStringExtra("togetherurl"));

        // Closing the floating window puts the player's own title bar back.
        title.findViewById(R.id.iv_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isTinyInScreen());
        assertTrue(component(controller, GeckoWebTitleView.class) != null && component(controller, GeckoWebFloatTitleView.class) == null);
    }

    /** A float that cannot open from full screen leaves the player showing, and full screen can be left. */
    @Test
    public void floatThatCannotOpenLeavesThePlayerShown() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MMKV.initialize(activity, activity.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        SuperPlayerView player = new SuperPlayerView(activity);
        activity.setContentView(player, new FrameLayout.LayoutParams(-1, -1));
        player.setUrl("http://127.0.0.1/v.mp4");

        player.startFullScreen();
        player.startTinyScreenInwindow();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isTinyScreen());
        player.stopFullScreen();
        assertEquals(1, player.getChildCount());
    }
}
