package com.norvanex.moduleuser.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.UserSteps.find;
import static start.UserSteps.tap;

import android.content.Intent;
import android.widget.EditText;

import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulemain.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import app.db.BrowserDbHelper;
import app.db.DatabaseManager;
import app.prefs.BrowserSettings;
import browser.ui.activities.SettingsActivity;
import browser.ui.activities.settle.SearchSettleActivity;
import cn.vellanex.MainActivity;
import start.Taps;
import start.UserSteps;

/**
 * Q1, Q2: a hot-search chip for typed words opens its page; the words are then a recent search,
 * shown on the search page, whose tap searches them; the search settings' default engine row
 * switches the engine.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchPageTest {
    private MainActivity activity;
    private final String engine = SettingsCache.getInstance().getSearchUrlPrefix();

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(activity);
        SettingsCache.getInstance().setSearchUrlPrefix(engine, false);
        newDatabase();
    }

    /** The database and the recent searches stay in statics; the next user starts with none. */
    private static void newDatabase() {
        if (BrowserDbHelper.instance != null) BrowserDbHelper.instance.close();
        BrowserDbHelper.instance = null;
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        com.norvanex.moduleuser.utils.SearchHistoryManager.getInstance().releaseInstance();
    }

    private static void waitForText(String text) throws InterruptedException {
        for (int i = 0; i < 100 && Taps.text(text) == null; i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertNotNull(Taps.text(text));
    }

    /** The address bar opens the search page; the tapped text's action closes it. */
    private ActivityController<SearchActivity> openSearch() {
        tap(find(activity, "returnHomeTabBtn"));
        Intent search = shadowOf(activity.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(SearchActivity.class, search).setup();
    }

    @Test
    public void aHotSearchChipOpensItsPageAndTheWordsComeBackAsARecentSearch() throws Exception {
        newDatabase();
        activity = UserSteps.startPastGuide();
        BrowserSettings.setString("MYUSESERVICEv2", Taps.ownApi());
        ActivityController<SearchActivity> page = openSearch();
        // The page first fills the box from the clipboard; the user types over it.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        ((EditText) find(page.get(), "UrlText")).setText("下雨");
        waitForText("天气预报");
        Taps.tap("天气预报");
        page.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertEquals("https://www.bing.com/search?q=%E5%A4%A9%E6%B0%94", activity.webTab.getUrl());

        page = openSearch();
        waitForText("下雨");
        Taps.tap("下雨");
        page.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.webTab.getUrl(), activity.webTab.getUrl().contains("%E4%B8%8B%E9%9B%A8"));
    }

    @Test
    public void theSearchSettingsDefaultEngineRowSwitchesTheEngine() throws Exception {
        activity = UserSteps.startPastGuide();
        Robolectric.buildActivity(SettingsActivity.class, new Intent(activity, SettingsActivity.class)).setup();
        Taps.tap(activity.getString(R.string.search_settle));
        Intent next = shadowOf(activity.getApplication()).getNextStartedActivity();
        SearchSettleActivity settings = Robolectric.buildActivity(SearchSettleActivity.class, next).setup().get();
        Taps.tap(settings.getString(R.string.default_search_engine));
        waitForText("必应");
        Taps.tap("必应");
        assertEquals("http://cn.bing.com/search?q=%s", SettingsCache.getInstance().getSearchUrlPrefix());
    }
}
