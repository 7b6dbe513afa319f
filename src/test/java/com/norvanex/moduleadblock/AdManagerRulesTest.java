package com.norvanex.moduleadblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.norvanex.moduleadblock.ad.AdManager;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;

/**
 * The rule engine (AdManager) on a subscribed rule list imported through importRules.
 */
@RunWith(RobolectricTestRunner.class)
public class AdManagerRulesTest {

    private static final String RULES = "[Adblock Plus 2.0]\n"
            + "! ||comment.example^\n"
            + "||ads.example.com^\n"
            + "@@||ads.example.com/allowed/\n"
            + "@@||safe.site^$document\n"
            + "||tracker.example^$third-party\n"
            + "news.site##.ad-banner\n"
            + "##.sponsor\n"
            + "news.site#@#.sponsor\n";

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // AdManager reads its strings and folders through BaseApplication.getAppContext().
        BaseApplication base = new BaseApplication();
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, base, "attachBaseContext",
                ClassParameter.from(Context.class, app));
        ReflectionHelpers.setStaticField(BaseApplication.class, "mAppContext", base);
        MMKV.initialize(app, app.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
        ReflectionHelpers.setStaticField(MmkvPrefs.class, "store", null);
        BrowserSettings.migrateFromPrefs(app);
        assertTrue(AdManager.INSTANCE.importRules("test-list.txt", "", RULES, false));
    }

    @Test
    public void subscribedRuleBlocksRequestExceptOnWhitelistedSite() {
        assertNotNull(AdManager.INSTANCE.findRule("https://cdn.ads.example.com/banner.js", "https://news.site/index.html"));
        assertNull(AdManager.INSTANCE.findRule("https://cdn.ads.example.com/banner.js", "https://safe.site/page"));
        assertNull(AdManager.INSTANCE.findRule("https://news.site/logo.png", "https://news.site/index.html"));
    }

    @Test
    public void commentsExceptionsOptionsAndElementHiding() {
        assertNull(AdManager.INSTANCE.findRule("https://comment.example/x.js", "https://news.site/"));
        assertNull(AdManager.INSTANCE.findRule("https://ads.example.com/allowed/x.js", "https://news.site/"));
        assertNotNull(AdManager.INSTANCE.findRule("https://tracker.example/t.gif", "https://news.site/"));
        assertNull(AdManager.INSTANCE.findRule("https://tracker.example/t.gif", "https://tracker.example/"));
        assertEquals("[\".ad-banner\"]", AdManager.INSTANCE.getHideSelectorsJson("https://news.site/a"));
        assertEquals("[\".sponsor\"]", AdManager.INSTANCE.getHideSelectorsJson("https://other.site/"));
    }

    @Test
    public void endAnchoredRuleBlocksTheUrlItEndsWith() {
        assertTrue(AdManager.INSTANCE.importRules("end-list.txt", "", "[Adblock Plus 2.0]\n||popup.example/pop.js|\n", false));
        assertNotNull(AdManager.INSTANCE.findRule("https://popup.example/pop.js", "https://news.site/"));
        assertNull(AdManager.INSTANCE.findRule("https://popup.example/pop.js?x=1", "https://news.site/"));
    }
}
