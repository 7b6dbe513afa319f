package browser.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static start.UserSteps.find;

import androidx.appcompat.widget.SwitchCompat;

import com.norvanex.modulefunc.utils.SettingsCache;
import com.tencent.mmkv.ShadowMMKV;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;
import cn.vellanex.MainActivity;

/** S19: a new user goes through the first-run guide by its buttons; the agreement and the choices are stored. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuideV2Test {

    @Test
    public void theGuideStoresTheGestureChoiceAndEndsOnItsLastButton() {
        ShadowMMKV.reset();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        MmkvPrefs.putInt("GOBACKMODEv2", 0);
        find(activity, "btn_next").performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(MmkvPrefs.getBoolean(BrowserSettings.themeOnceKey, true));
        find(activity, "btn_next").performClick();
        ShadowLooper.idleMainLooper();

        SwitchCompat gestures = (SwitchCompat) find(activity, "sw_gestures");
        assertFalse(gestures.isChecked());
        gestures.performClick();
        assertEquals(1, BrowserSettings.getGoBackMode());
        assertTrue(SettingsCache.getInstance().isGestureEnabled());

        find(activity, "btn_finish").performClick();
        ShadowLooper.idleMainLooper();
        assertNull(find(activity, "vp_guide"));
        assertFalse(MmkvPrefs.getBoolean("SHOWGUIDEv2", true));
        EventBus.getDefault().unregister(activity);
    }
}
