package com.norvanex.moduleadblockview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.geek.thread.GeekThreadPools;
import com.norvanex.moduleadblock.ad.AdManager;
import com.norvanex.moduleadblockview.fragment.AdHistoryFragment;
import com.norvanex.modulebase.beans.HostFromNetBean;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import app.adblock.AdBlockManager;
import app.db.BrowserDbHelper;
import app.db.DatabaseManager;
import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;
import app.rules.AdHistoryStore;

/**
 * The ad-block screens' paths into the engine: custom rules saved as the rule editor saves them,
 * element hiding, the site whitelist toggle and the block history list.
 */
@RunWith(RobolectricTestRunner.class)
public class AdBlockScreensTest {

    private static final String PAGE = "https://news.example.org/today";

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app, app.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
        // The settings store the engine reads on its pool threads is opened on this application.
        ReflectionHelpers.setStaticField(MmkvPrefs.class, "store", null);
        BrowserSettings.migrateFromPrefs(app);
        // The engine and the manager live once per JVM: rule lists other tests loaded and the
        // manager's host sets are dropped, so each test starts from no rules.
        ReflectionHelpers.setStaticField(AdBlockManager.class, "instance", null);
        ((List<?>) ReflectionHelpers.getField(AdManager.INSTANCE, "ruleFileList")).clear();
        AdManager.INSTANCE.invalidateCaches();
    }

    @After
    public void tearDown() throws InterruptedException {
        // Block hits are written to the history on a pool thread; let them land before the
        // database is dropped, or they end up in the next test's database.
        ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(GeekThreadPools.class, "NORMAL_POOL");
        for (int i = 0; i < 100 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Thread.sleep(20);
        }
        if (BrowserDbHelper.instance != null) {
            BrowserDbHelper.instance.close();
        }
        BrowserDbHelper.instance = null;
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }

    private boolean blocked(String requestUrl) {
        return AdBlockManager.getInstance().shouldBlockRequest(PAGE, "news.example.org", requestUrl,
                false, false, null, null);
    }

    private static String savedRules(AdBlockManager manager, int expected) {
        for (int i = 0; i < 50 && manager.getCustomRules().size() < expected; i++) {
            try {
                Thread.sleep(40);
            } catch (InterruptedException ignored) {
            }
        }
        return manager.getCustomRules().toString();
    }

    @Test
    public void customRulesSavedFromEditorBlockAndUnblock() {
        AdBlockManager manager = AdBlockManager.getInstance();
        // The editor saves its whole list, newline-joined, on every change.
        manager.updateCustomRules("||ads.example.com^\nnot a rule at all ##");
        assertTrue(blocked("https://ads.example.com/banner.js"));
        assertFalse(blocked("https://cdn.example.net/app.js"));
        // The rule file is written on a pool thread; the junk line parses to no rule and is dropped.
        assertEquals("[||ads.example.com^]", savedRules(manager, 1));

        // Removing the row from the list and saving again lifts the block.
        manager.updateCustomRules("||tracker.example.com^\nnews.example.org##.sponsored-box");
        assertFalse(blocked("https://ads.example.com/banner.js"));
        assertTrue(blocked("https://tracker.example.com/t.gif"));
        assertEquals("[||tracker.example.com^, news.example.org##.sponsored-box]", savedRules(manager, 2));

        // The element rule hides only on its own site (the selectors the page script receives).
        assertTrue(AdManager.INSTANCE.getHideSelectorsJson(PAGE).contains(".sponsored-box"));
        assertFalse(AdManager.INSTANCE.getHideSelectorsJson("https://other.example.com/").contains(".sponsored-box"));
    }

    @Test
    public void whitelistToggleKeepsDefaultHostsApart() {
        AdBlockManager manager = AdBlockManager.getInstance();
        ArrayList<HostFromNetBean> hosts = new ArrayList<>();
        HostFromNetBean trusted = new HostFromNetBean();
        trusted.setHost("--bank.example.com");
        hosts.add(trusted);
        manager.loadHostsFromNet(hosts);

        // A "--" host from the server list is whitelisted by default and cannot be removed.
        assertTrue(manager.isExemptHost("bank.example.com"));
        assertTrue(manager.isIgnoredHost("bank.example.com"));

        manager.addExemptHost("blog.example.org");
        assertTrue(manager.isExemptHost("blog.example.org"));
        assertFalse(manager.isIgnoredHost("blog.example.org"));
        manager.removeExemptHost("blog.example.org");
        assertFalse(manager.isExemptHost("blog.example.org"));
    }

    @Test
    public void historyListShowsRecordedHit() {
        new AdHistoryStore(RuntimeEnvironment.getApplication())
                .recordHit("||ads.example.com^", "example.org", PAGE, "https://ads.example.com/banner.js", 1);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AdHistoryFragment fragment = AdHistoryFragment.newInstance(false);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ListView list = fragment.getView().findViewById(R.id.mylist);
        assertTrue(list.getAdapter().getCount() >= 1);
        View row = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View candidate = list.getAdapter().getView(i, null, list);
            if ("example.org".equals(((TextView) candidate.findViewById(R.id.tv_history)).getText().toString())) row = candidate;
        }
        assertEquals("example.org", ((TextView) row.findViewById(R.id.tv_history)).getText().toString());
        assertEquals("https://ads.example.com/banner.js", ((TextView) row.findViewById(R.id.tv_path)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tv_rule)).getText().toString().endsWith("||ads.example.com^"));
    }
}
