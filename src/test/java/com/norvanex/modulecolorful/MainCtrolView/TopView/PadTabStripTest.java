package com.norvanex.modulecolorful.MainCtrolView.TopView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulemain.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.bookmark.HistoryPanelTest;
import app.prefs.BookmarkPrefs;
import browser.ui.activities.settle.StyleSettleActivity;
import cn.vellanex.MainActivity;
import dao.BookmarkDao;
import start.Screens;
import start.Taps;
import start.UserSteps;

/** The pad head's tab strip: one entry per open tab, tapping one switches to that tab; its buttons act on the tab shown. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PadTabStripTest {
    private MainActivity activity;

    @After
    public void tearDown() {
        UserSteps.closeShell(activity);
    }

    @Test
    public void thePadHeadsTabStripShowsTheOpenTabsAndATapSwitchesToOne() throws Exception {
        activity = UserSteps.startPastGuide();
        StyleSettleActivity style = Robolectric.buildActivity(StyleSettleActivity.class).setup().get();
        Screens.tapRow(style.listView, 312);
        // The pad head's new tab button.
        UserSteps.tap(UserSteps.find(activity, "iv_doadd"));
        HistoryPanelTest.waitFor(() -> activity.getTabManager().size() == 2);
        RecyclerView strip = (RecyclerView) UserSteps.find(activity, "rv_muti");
        assertEquals(2, strip.getAdapter().getItemCount());
        assertEquals(1, activity.getTabManager().getCurrentIndex());
        // The strip scrolled back to its first entry, which shows the first tab's title.
        strip.scrollToPosition(0);
        strip.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        strip.layout(0, 0, 1000, strip.getMeasuredHeight());
        View first = strip.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(activity.getTabManager().getTab(0).getTitle(), ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        UserSteps.tap(first.findViewById(R.id.ml_root));
        assertEquals(0, activity.getTabManager().getCurrentIndex());
    }

    /** Pad mode turned on, then a new start: the pad head's + opens a second tab and its strip lists both. */
    @Test
    public void aStartInPadModeWiresThePadHeadsNewTabButtonAndStrip() throws Exception {
        activity = UserSteps.startPastGuide();
        StyleSettleActivity style = Robolectric.buildActivity(StyleSettleActivity.class).setup().get();
        Screens.tapRow(style.listView, 312);
        UserSteps.closeShell(activity);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserSteps.tap(UserSteps.find(activity, "iv_doadd"));
        HistoryPanelTest.waitFor(() -> activity.getTabManager().size() == 2);
        assertEquals(2, ((RecyclerView) UserSteps.find(activity, "rv_muti")).getAdapter().getItemCount());
    }

    /** Pad mode turned on: the page area starts below the pad head, so the home page's top edge is at or below the head's bottom edge. */
    @Test
    public void inPadModeTheHomePageStartsBelowThePadHead() throws Exception {
        activity = UserSteps.startPastGuide();
        StyleSettleActivity style = Robolectric.buildActivity(StyleSettleActivity.class).setup().get();
        Screens.tapRow(style.listView, 312);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View head = activity.bottomBar.getView();
        int[] headAt = new int[2], homeAt = new int[2];
        head.getLocationInWindow(headAt);
        activity.getHomeView().getLocationInWindow(homeAt);
        assertTrue(head.isShown() && head.getHeight() > 0);
        assertTrue(homeAt[1] >= headAt[1] + head.getHeight());
    }

    /** The pad head's back button goes back in the tab, to the page before (it opened the bookmarks). */
    @Test
    @Config(qualifiers = "large")
    public void thePadHeadsBackButtonGoesBackInTheTab() throws Exception {
        WebView page = padHeadOverTwoPages();
        UserSteps.tap(UserSteps.find(activity, "iv_goback"));
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertEquals("https://example.org/a", page.getOriginalUrl());
    }

    /** The pad head's refresh button reloads the page shown (it went forward in the tab's history). */
    @Test
    @Config(qualifiers = "large")
    public void thePadHeadsRefreshButtonReloadsThePage() throws Exception {
        WebView page = padHeadOverTwoPages();
        UserSteps.tap(UserSteps.find(activity, "iv_fresh"));
        // Reloaded (the page's own reload loads it twice).
        assertTrue(shadowOf(page).getReloadInvocations() > 0);
        assertEquals("https://example.org/b", page.getOriginalUrl());
    }

    /** The pad head's star bookmarks the page shown through the bookmark sheet (it went back in the tab). */
    @Test
    @Config(qualifiers = "large")
    public void thePadHeadsStarBookmarksThePage() throws Exception {
        WebView page = padHeadOverTwoPages();
        // Sending new bookmarks to the cloud is off, so no login is asked for.
        BookmarkPrefs.setBoolean("UserPreference_cbtonet", false);
        UserSteps.tap(UserSteps.find(activity, "iv_collect"));
        HistoryPanelTest.waitFor(() -> inWindows("ml_sure") != null);
        UserSteps.tap(inWindows("ml_sure"));
        HistoryPanelTest.waitFor(() -> BookmarkDao.existsUrl("https://example.org/b"));
        assertEquals(0, shadowOf(page).getGoBackInvocations());
    }

    private static View inWindows(String idName) {
        for (View root : Taps.windows()) {
            View found = root.findViewById(root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()));
            if (found != null && found.isShown()) return found;
        }
        return null;
    }

    /** Pad mode on a large screen and a tab where a link on page a led to page b (the test plays the WebView). */
    private WebView padHeadOverTwoPages() throws Exception {
        activity = UserSteps.startPastGuide();
        StyleSettleActivity style = Robolectric.buildActivity(StyleSettleActivity.class).setup().get();
        Screens.tapRow(style.listView, 312);
        WebView page = UserSteps.openTab(activity, "https://example.org/a");
        loaded(page, "https://example.org/a");
        page.loadUrl("https://example.org/b");
        loaded(page, "https://example.org/b");
        ShadowLooper.idleMainLooper();
        return page;
    }

    /** The page at url has loaded: it enters the WebView's history and the tab's client hears of it. */
    private static void loaded(WebView page, String url) {
        shadowOf(page).pushEntryToHistory(url);
        shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
    }
}
