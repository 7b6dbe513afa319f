package com.norvanex.modulemain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsIntent;

import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.prefs.BookmarkPrefs;

import static org.robolectric.Shadows.shadowOf;

/**
 * S3: an external link is forwarded to the main screen in a new task, and a custom-tab request to
 * the custom tab screen with the caller's flags; the dispatcher finishes at once.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalUrlDispatchActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app, app.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
        BookmarkPrefs.migrateFromPrefs(app);
    }

    private Intent dispatch(Intent in) {
        ActivityController<ExternalUrlDispatchActivity> c = Robolectric.buildActivity(ExternalUrlDispatchActivity.class, in).create();
        assertTrue(c.get().isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void viewLinkGoesToMainScreenInNewTask() {
        Intent in = ExternalUrlDispatchActivity.createViewIntent(app, "https://example.org/a");
        in.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        Intent out = dispatch(in);
        assertEquals("cn.vellanex.MainActivity", out.getComponent().getClassName());
        assertEquals(Uri.parse("https://example.org/a"), out.getData());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, out.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
    }

    @Test
    public void customTabRequestGoesToCustomTabUnlessTurnedOff() {
        Intent in = ExternalUrlDispatchActivity.createViewIntent(app, "https://example.org/b");
        Bundle session = new Bundle();
        session.putBinder(CustomTabsIntent.EXTRA_SESSION, null);
        in.putExtras(session);
        assertEquals("browser.ui.activities.CustomTabDemoActivity", dispatch(in).getComponent().getClassName());

        BookmarkPrefs.setBoolean("CUSTOMTAB", false);
        assertEquals("cn.vellanex.MainActivity", dispatch(in).getComponent().getClassName());
    }
}
