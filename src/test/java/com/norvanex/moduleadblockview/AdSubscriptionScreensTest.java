package com.norvanex.moduleadblockview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.example.moduledatabase.sp.UserPreferenceDefault;
import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.v3.TipDialog;
import com.norvanex.moduleadblock.AdBlocker;
import com.norvanex.moduleadblock.ad.AdManager;
import com.norvanex.moduleadblockview.fragment.AdSettingsFragment;
import com.norvanex.modulebase.beans.AdRuleBeans;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulebase.utils.AppAllUseUtil;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;

import static org.robolectric.Shadows.shadowOf;

/**
 * A2: a rule list imported through the subscription screen is stored and its rules block.
 * A7: the settings page's blocking switch turns the engine's switch off. The engine AdBlocker
 * counts and blocks by the enabled subscriptions.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSubscriptionScreensTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app, app.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
        ReflectionHelpers.setStaticField(MmkvPrefs.class, "store", null);
        BrowserSettings.migrateFromPrefs(app);
        // The settings switch saves through UserPreferenceDefault, which the browser opens when its
        // web views start.
        UserPreferenceDefault.ensureIntializePreference(app);
        BrowserSettings.setString("blockruleV2", "");
        ((List<?>) ReflectionHelpers.getField(AdManager.INSTANCE, "ruleFileList")).clear();
        AdManager.INSTANCE.invalidateCaches();
    }

    @After
    public void tearDown() throws InterruptedException {
        // Block hits are written to the history on a pool thread; let them land before the next test.
        ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(GeekThreadPools.class, "NORMAL_POOL");
        for (int i = 0; i < 100 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Thread.sleep(20);
        }
        // The switch's rule fetch shows a wait dialog; it is closed here, not in a later test's window.
        TipDialog.dismiss();
    }

    @Test
    public void localRuleListImportedOnScreenIsStoredAndBlocks() throws Exception {
        File list = new File(RuntimeEnvironment.getApplication().getCacheDir(), "my-list.txt");
        try (FileWriter w = new FileWriter(list)) {
            w.write("[Adblock Plus 2.0]\n||ads.example.com^\n");
        }
        AdDingyueSettleActivity activity = Robolectric.buildActivity(AdDingyueSettleActivity.class).setup().get();
        assertEquals(0, activity.rules.size());

        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(list)));
        // The copy and the import run on a worker thread; the list reloads on the UI thread.
        for (int i = 0; i < 100 && activity.rules.isEmpty(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ArrayList<AdRuleBeans> stored = AdManager.INSTANCE.loadSubscriptions();
        assertEquals(1, stored.size());
        assertEquals("my-list.txt", stored.get(0).getName());
        assertEquals(1, ((ListView) activity.findViewById(R.id.mylist)).getAdapter().getCount());
        assertNotNull(AdManager.INSTANCE.findRule("https://cdn.ads.example.com/a.js", "https://news.site/"));
        assertNull(AdManager.INSTANCE.findRule("https://news.site/logo.png", "https://news.site/"));
    }

    /** Waits, running the screen's posted work, until the list shows this many subscriptions. */
    private static void waitForRules(AdDingyueSettleActivity activity, int count) throws Exception {
        for (int i = 0; i < 150 && activity.rules.size() != count; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, activity.rules.size());
    }

    @Test
    public void aListImportedAfterOneIsDeletedKeepsTheOthersAndItsRulesBlock() throws Exception {
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String name = ex.getRequestURI().getPath().substring(1, 2);
            byte[] out = ("! Title: List " + name + "\n||" + name + ".example.com^\n").getBytes();
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        AdDingyueSettleActivity activity = Robolectric.buildActivity(AdDingyueSettleActivity.class).setup().get();
        try {
            for (String list : new String[]{"a.txt", "b.txt"}) {
                activity.findViewById(R.id.fab_add).performClick();
                start.Taps.tap(activity.getString(R.string.from_net));
                start.Taps.type("http://127.0.0.1:" + server.getAddress().getPort() + "/" + list);
                start.Taps.tap(activity.getString(R.string.sure));
                waitForRules(activity, list.equals("a.txt") ? 1 : 2);
            }
        } finally {
            server.stop(0);
        }
        View row = start.Taps.text("List a");
        while (row.findViewById(R.id.iv_more) == null) row = (View) row.getParent();
        row.findViewById(R.id.iv_more).performClick();
        start.Taps.tap(activity.getString(com.norvanex.modulebase.R.string.ad_subscription_item_delete));
        waitForRules(activity, 1);

        File list = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mine.txt");
        try (FileWriter w = new FileWriter(list)) {
            w.write("! Title: Mine\n||ads.mine.org^\n");
        }
        activity.findViewById(R.id.fab_add).performClick();
        start.Taps.tap(activity.getString(R.string.form_local));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(list)));
        waitForRules(activity, 2);

        assertNotNull(start.Taps.text("List b"));
        assertNotNull(start.Taps.text("Mine"));
        assertNotNull(AdManager.INSTANCE.findRule("https://ads.mine.org/x.js", "https://news.site/"));
        assertNotNull(AdManager.INSTANCE.findRule("https://b.example.com/x.js", "https://news.site/"));
        assertNull(AdManager.INSTANCE.findRule("https://a.example.com/x.js", "https://news.site/"));
    }

    @Test
    public void blockerCountsEnabledSubscriptionsAndBlocksByThem() {
        assertTrue(AdManager.INSTANCE.importRules("two.txt", "", "||ads.example.com^\n||track.example.net^\n", false));
        AdBlocker blocker = AdBlocker.getInstance();
        assertEquals(2, blocker.getRulekNum());
        assertTrue(blocker.isAd("https://news.site/", "news.site", "https://ads.example.com/x.js"));
        assertFalse(blocker.isAd("https://news.site/", "news.site", "https://news.site/logo.png"));
    }

    @Test
    public void blockingSwitchOnSettingsPageTurnsEngineOff() throws Exception {
        // With few rules loaded the switch fetches the rule lists again from the own server's stand-in.
        app.prefs.BrowserSettings.setString("MYUSESERVICEv2", start.Taps.ownApi());
        AppAllUseUtil.getInstance().setOpenadblock(true);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AdSettingsFragment page = (AdSettingsFragment) activity.getSupportFragmentManager().getFragments().get(0);
        ListView rows = page.getView().findViewById(R.id.mylist);
        ArrayList<SettleActivityBean> items = ReflectionHelpers.getField(page, "mDetails");
        int switchRow = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getPos() == 5) switchRow = i;
        }
        assertTrue(AdBlocker.getInstance().isOpne());

        rows.performItemClick(null, switchRow, switchRow);

        assertFalse(AdBlocker.getInstance().isOpne());
        // The answer closes the wait dialog and refreshes the screen's pages, those not built yet too.
        for (int i = 0; i < 250 && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}
