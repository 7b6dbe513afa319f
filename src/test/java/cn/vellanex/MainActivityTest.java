package cn.vellanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.UserSteps.find;
import static start.UserSteps.tap;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.moduleuser.ui.activitys.SearchActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.browser.DownloadDialog;
import app.readaloud.ReadAloudPanel;
import app.search.JsBridge;
import browser.utils.DownloadUtil;
import start.UserSteps;

/**
 * S1, S2, S4, H1: the launcher starts on the home page (search box and icons) past the first-run
 * guide; the address bar opens the search page whose address loads in the tab; the tab button
 * shows the tab list; the requests menus and bars post and a page script's calls reach the browser.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private MainActivity activity;

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(activity);
        // An open download sheet holds the download snackbar back; the downloader keeps this activity.
        if (DownloadDialog.instance != null) DownloadDialog.instance.dismiss();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        DownloadUtil.release();
    }

    @Test
    public void theHomePageShowsItsSearchBoxAndIconsPastTheGuide() {
        activity = UserSteps.startPastGuide();
        assertTrue(activity.isHomeVisible());
        assertTrue(find(activity, "homepage_tx") instanceof EditText);
        assertTrue(((GridView) find(activity, "sc_app")).getChildCount() > 0);
        assertEquals(1, activity.getTabCount());
    }

    @Test
    public void anAddressTypedInTheAddressBarLoadsInTheTab() {
        activity = UserSteps.startPastGuide();
        tap(find(activity, "returnHomeTabBtn"));
        Intent search = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());

        ActivityController<SearchActivity> page = Robolectric.buildActivity(SearchActivity.class, search).setup();
        ((EditText) find(page.get(), "UrlText")).setText("https://example.org/typed");
        find(page.get(), "iv_go_search").performClick();
        // The page finished itself; Android destroys it (it leaves the event bus).
        page.pause().stop().destroy();
        ShadowLooper.idleMainLooper();

        assertFalse(activity.isHomeVisible());
        assertEquals("https://example.org/typed", activity.webTab.getUrl());
    }

    @Test
    public void theTabButtonShowsTheTabList() {
        activity = UserSteps.startPastGuide();
        tap(find(activity, "mNewTabButton"));
        assertNotNull(find(activity, "rl_webview"));
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) find(activity, "rl_webview")).getAdapter().getItemCount());
    }

    @Test
    public void postedRequestsDriveTheTabs() {
        activity = UserSteps.startPastGuide();
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, "https://example.org/"));
        ShadowLooper.idleMainLooper();
        assertEquals(2, activity.getTabCount());

        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.SELECTPAGE, "0"));
        ShadowLooper.idleMainLooper();
        assertEquals(0, activity.getTabManager().getCurrentIndex());

        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DELETETAB, "1"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, activity.getTabCount());
    }

    @Test
    public void aPageScriptsDownloadAndReadAloudCallsReachTheBrowser() {
        activity = UserSteps.startPastGuide();
        JsBridge bridge = new JsBridge(activity);
        bridge.download("https://example.org/files/report.zip", "report.zip");
        ShadowLooper.idleMainLooper();
        assertTrue(DownloadDialog.getInstance(activity).isShowing());

        ReadAloudPanel.releaseInstance();
        bridge.executeCommand("[\"First sentence.\"]");
        ShadowLooper.idleMainLooper();
        assertTrue(ReadAloudPanel.hasInstance());
    }
}
