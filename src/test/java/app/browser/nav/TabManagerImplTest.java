package app.browser.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.example.modulewebExposed.beans.UrlBean;
import com.google.gson.Gson;
import com.norvanex.modulewebsys.view.SysInerWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import app.core.CoreType;
import app.database.dao.FeatureGate;
import app.prefs.MmkvPrefs;
import browser.api.WebTab;

@RunWith(RobolectricTestRunner.class)
public class TabManagerImplTest {
    private TestBrowserActivity activity;
    private TabManagerImpl manager;

    @Before
    public void setUp() throws Exception {
        TestBrowserActivity.prepareApp();
        activity = Robolectric.buildActivity(TestBrowserActivity.class).create().get();
        manager = new TabManagerImpl(activity);
        activity.tabs = manager;
    }

    private static SysInerWebView page(WebTab tab) {
        return (SysInerWebView) tab.getCurrentChild();
    }

    private WebTab emptyTab() {
        return manager.createTab(activity, "", -1, tab -> { }, true);
    }

    @Test
    public void typedUrlOpensInANewTabOnTheSystemWebView() {
        AtomicReference<WebTab> ready = new AtomicReference<>();
        WebTab tab = manager.createTab(activity, "https://example.com/a", -1, ready::set, false);

        assertSame(tab, ready.get());
        assertEquals(1, manager.size());
        assertEquals(CoreType.SYSWEBVIEW.getState(), tab.getCoreTag());
        assertTrue(tab.checkIsWeb());
        assertEquals("https://example.com/a", shadowOf(page(tab)).getLastLoadedUrl());
    }

    /**
     * Start-up restore: the tab that was current gets its page again, the others only remember
     * their url until they are shown.
     */
    @Test
    public void savedSessionIsRestoredWithOnlyTheCurrentTabLoaded() {
        String json = new Gson().toJson(Arrays.asList(
                new UrlBean("https://example.com/one", "One", 1L),
                new UrlBean("https://example.com/two", "Two", 2L)));
        MmkvPrefs.putInt("destoryurlindex", 1);
        AtomicReference<Boolean> done = new AtomicReference<>(false);

        new PreloadRunnable(manager, json, activity, false, tab -> done.set(true)).run();
        shadowOf(activity.getMainLooper()).idle();

        assertEquals(2, manager.size());
        assertTrue(done.get());
        WebTab first = manager.getTab(0);
        WebTab second = manager.getTab(1);
        assertFalse(first.checkIsWeb());
        assertEquals("https://example.com/one", first.getUrl());
        assertTrue(second.checkIsWeb());
        assertEquals("https://example.com/two", shadowOf(page(second)).getLastLoadedUrl());
    }

    /**
     * Closing the current tab moves to its right neighbour, or to the left one when it was last.
     */
    @Test
    public void closingTheCurrentTabSelectsItsNeighbour() {
        WebTab a = emptyTab();
        WebTab b = emptyTab();
        WebTab c = emptyTab();

        manager.switchToTab(2);
        assertTrue(manager.closeTab(2));
        assertSame(b, manager.getCurrentTab());

        manager.switchToTab(0);
        assertTrue(manager.closeTab(0));
        assertSame(b, manager.getCurrentTab());
        assertEquals(1, manager.size());
        assertFalse(manager.hasTabAt(1));
    }

    @Test
    public void userAgentIsAppliedToEveryTabAndDesktopModeUsesTheDesktopAgent() {
        WebTab tab = manager.createTab(activity, "https://example.com/", -1, t -> { }, false);
        manager.applyUserAgent("TestAgent/1.0");
        assertEquals("TestAgent/1.0", page(tab).getSettings().getUserAgentString());

        FeatureGate.setMode(FeatureGate.UA_MODE_PC);
        WebTab desktop = manager.createTab(activity, "https://example.org/", -1, t -> { }, false);
        assertEquals(FeatureGate.PC_USER_AGENT, page(desktop).getSettings().getUserAgentString());
    }
}
