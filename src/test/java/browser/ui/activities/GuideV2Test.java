package browser.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulemain.R;

import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;

import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** S19: the first-run guide stores its choices where the browser reads them. */
@RunWith(RobolectricTestRunner.class)
public class GuideV2Test {

    @Before
    public void setUp() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app, app.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
        BrowserSettings.migrateFromPrefs(app);
        BookmarkPrefs.migrateFromPrefs(app);
    }

    @Test
    public void gestureSwitchIsStoredAndDismissEndsTheGuide() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        controller.setup();
        MmkvPrefs.putInt("GOBACKMODEv2", 0);
        MmkvPrefs.putBoolean("SHOWGUIDEv2", true);

        GuideV2 guide = new GuideV2(activity);
        guide.display();
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper();

        SwitchCompat gestures = root.findViewById(R.id.sw_gestures);
        assertFalse(gestures.isChecked());
        gestures.setChecked(true);
        assertEquals(1, BrowserSettings.getGoBackMode());
        assertTrue(SettingsCache.getInstance().isGestureEnabled());

        guide.dismiss();
        assertFalse(MmkvPrefs.getBoolean("SHOWGUIDEv2", true));
    }
}
