package com.norvanex.moduleplayer.videocontroller;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import com.norvanex.moduleplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import start.UserSteps;

@RunWith(RobolectricTestRunner.class)
public class TogetherControllerTest {

    @Test
    public void titleBarTogglesDecideDanmuAndSync() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        TogetherController controller = new TogetherController(activity);
        controller.addDefaultControlComponent("room", false, "http://example.com/v.mp4");
        assertTrue(controller.getshouldDanMu());
        assertTrue(controller.getShouldSyr());
        // On screen, as in the player.
        activity.setContentView(controller);
        ShadowLooper.idleMainLooper();

        UserSteps.tap(controller.findViewById(R.id.tv_toggle_danmu));
        assertFalse(controller.getshouldDanMu());
        assertTrue(controller.getShouldSyr());

        UserSteps.tap(controller.findViewById(R.id.tv_toggle_sync));
        assertFalse(controller.getShouldSyr());
    }
}
