package cn.vellanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.file.CustomProcessFileStrategy;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulemain.BrowserApp;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;
import app.util.BrowserConfig;

/**
 * S1: the host creates the application named in the manifest, and BrowserApp.onCreate sets up
 * MMKV, then its background start-up configures OkDownload and applies the stored settings.
 */
@RunWith(RobolectricTestRunner.class)
public class MainAppStartTest {

    @Test
    public void startOpensStoresConfiguresDownloadsAndAppliesSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApp);
        assertSame(app, BrowserApp.getInstance());
        assertSame(app, BaseApplication.getAppContext());
        assertEquals(new File(app.getFilesDir(), "mmkv").getAbsolutePath(), MMKV.getRootDir());

        // The launcher opens the settings store; a stored choice is read back under its key.
        BrowserSettings.migrateFromPrefs(app);
        MmkvPrefs.putBoolean(BrowserSettings.reshKey, false);
        BookmarkPrefs.setString("homeurl", "https://example.org/");
        assertEquals("https://example.org/", MMKV.defaultMMKV().decodeString("homeurl"));
        BrowserConfig.getInstance().cacheEnabled = true;

        // The staged start-up sleeps 2.5 s before it configures downloads and applies settings;
        // an OkDownload set up earlier in this JVM is cleared so this start's own one is seen.
        ReflectionHelpers.setStaticField(OkDownload.class, "singleton", null);
        long deadline = System.currentTimeMillis() + 15000;
        while (ReflectionHelpers.getStaticField(OkDownload.class, "singleton") == null
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        Thread.sleep(500);
        assertTrue(OkDownload.with().processFileStrategy() instanceof CustomProcessFileStrategy);
        assertFalse(BrowserConfig.getInstance().cacheEnabled);
    }
}
