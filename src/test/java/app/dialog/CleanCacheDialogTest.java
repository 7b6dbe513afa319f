package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.geek.thread.GeekThreadPools;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulemain.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ThreadPoolExecutor;

import app.database.dao.HistoryDao;
import app.db.BrowserDbHelper;
import app.db.DatabaseManager;
import app.db.SearchHistoryDao;
import cn.vellanex.MainActivity;
import start.Taps;
import start.UserSteps;

/**
 * C2: clearing browsing data from the menu (menu code 12) removes what was chosen, only that; the
 * web cache cleared is cleared in the open pages' engines too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CleanCacheDialogTest {
    private MainActivity activity;

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(activity);
        if (BrowserDbHelper.instance != null) BrowserDbHelper.instance.close();
        BrowserDbHelper.instance = null;
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }

    private static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(GeekThreadPools.class, "NORMAL_POOL");
        for (int i = 0; i < 200 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theChosenHistoryAndSearchesAreClearedAndTheCookiesKept() throws Exception {
        activity = UserSteps.startPastGuide();
        HistoryDao.insertHistory("Page", "https://example.org/page", "");
        SearchHistoryDao.saveSearch("robolectric");
        CookieManager.getInstance().setCookie("https://example.org", "session=1");

        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "12"));
        ShadowLooper.idleMainLooper();
        Taps.tap(activity.getString(R.string.cl3));
        Taps.tap(activity.getString(R.string.cl4));
        settle();
        UserSteps.find(activity, "btn_clear").performClick();
        Taps.tap(activity.getString(android.R.string.ok));
        settle();

        try (Cursor history = HistoryDao.queryActiveHistory()) {
            assertEquals(0, history.getCount());
        }
        assertTrue(SearchHistoryDao.getRecentSearches().isEmpty());
        assertEquals("session=1", CookieManager.getInstance().getCookie("https://example.org"));
    }

    @Test
    public void theWebCacheClearedIsClearedInTheOpenPagesEngine() throws Exception {
        activity = UserSteps.startPastGuide();
        WebView page = UserSteps.openTab(activity, "https://example.org/page");

        // 网页缓存 is chosen by default.
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "12"));
        ShadowLooper.idleMainLooper();
        settle();
        UserSteps.find(activity, "btn_clear").performClick();
        Taps.tap(activity.getString(android.R.string.ok));
        settle();

        assertTrue(shadowOf(page).wasClearCacheCalled());
        assertTrue(shadowOf(page).didClearCacheIncludeDiskFiles());
    }
}
