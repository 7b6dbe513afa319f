package browser.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulemain.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.db.BrowserDbHelper;
import app.db.DatabaseManager;
import browser.utils.ResideUtil;
import cn.vellanex.MainActivity;
import start.Taps;
import start.UserSteps;

/**
 * Pages loaded in the tab (the test plays the WebView's part) give the bar their titles, and the
 * side menu's history lists each visit with its title; in incognito no visit is recorded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HistoryVisitTest.TitledWebView.class)
public class HistoryVisitTest {
    /** Robolectric's WebView gives its address as its title; a device's gives the page's title once it has read it. */
    @Implements(WebView.class)
    public static class TitledWebView extends ShadowWebView {
        String title;

        @Implementation
        protected String getTitle() {
            return title != null ? title : super.getTitle();
        }
    }

    private HttpServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring(1);
            byte[] out = ("<html><head><title>Page " + name + "</title></head><body>" + name + "</body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        UserSteps.closeShell(activity);
        if (BrowserDbHelper.instance != null) BrowserDbHelper.instance.close();
        BrowserDbHelper.instance = null;
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.call());
    }

    /** Opens the page in a tab and plays the WebView: it fetches the page and calls the tab's clients as Android does. */
    private void load(String name) throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
        WebView page = UserSteps.openTab(activity, url);
        assertEquals(url, page.getUrl());
        Matcher title = Pattern.compile("<title>(.*)</title>").matcher(
                new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(title.find());
        ((TitledWebView) Shadow.extract(page)).title = title.group(1);
        shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
        shadowOf(page).getWebViewClient().doUpdateVisitedHistory(page, url, false);
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, title.group(1));
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        ShadowLooper.idleMainLooper();
    }

    /** Opens the side menu and taps its entry with this name in the list with this id. */
    private void tapMenu(int list, String name) throws Exception {
        UserSteps.tap(UserSteps.find(activity, "ib_menu"));
        RecyclerView grid = ResideUtil.getInstance(activity).getMenuView().findViewById(list);
        waitFor(() -> {
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
            grid.layout(0, 0, 1080, grid.getMeasuredHeight());
            return withText(grid, name) != null;
        });
        View entry = withText(grid, name);
        while (!entry.hasOnClickListeners()) entry = (View) entry.getParent();
        entry.performClick();
    }

    private View history() {
        return UserSteps.find(activity, "vp_history");
    }

    private static TextView withText(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void loadedPagesShowTheirTitlesAndAreListedInTheHistory() throws Exception {
        activity = UserSteps.startPastGuide();
        load("One");
        assertNotNull(Taps.text("Page One"));
        load("Two");
        assertNotNull(Taps.text("Page Two"));

        tapMenu(R.id.mcrv_quick, activity.getString(R.string.hisotry));
        waitFor(() -> history() != null && withText(history(), "Page One") != null && withText(history(), "Page Two") != null);
    }

    @Test
    public void inIncognitoAPageIsNotRecorded() throws Exception {
        activity = UserSteps.startPastGuide();
        tapMenu(R.id.pagemenu, activity.getString(R.string.ignore_mode));
        Taps.tap(activity.getString(R.string.wuhen));
        waitFor(() -> BaseApplication.getAppContext().isOpenIncognitog() > 0);
        load("One");
        assertNotNull(Taps.text("Page One"));

        tapMenu(R.id.mcrv_quick, activity.getString(R.string.hisotry));
        waitFor(() -> Taps.text(activity.getString(R.string.history_empty_web)) != null);
    }
}
