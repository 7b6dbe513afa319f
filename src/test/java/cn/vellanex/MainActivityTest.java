package cn.vellanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.norvanex.modulebase.events.HomeActivityEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.browser.DownloadDialog;
import app.readaloud.ReadAloudPanel;
import app.search.JsBridge;

/**
 * S1: the launcher starts on the home page with one tab; the requests menus and bars post
 * (HomeActivityEvent) and a page script's calls (JsBridge) reach the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    private MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(activity);
    }

    @Test
    public void startsOnTheHomePageAndPostedRequestsDriveTheTabs() {
        start();
        assertTrue(activity.isHomeVisible());
        assertNotNull(activity.currentPage);
        assertEquals(1, activity.getTabCount());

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
        start();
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
