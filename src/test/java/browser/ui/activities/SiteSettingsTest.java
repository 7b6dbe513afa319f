package browser.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;

import com.norvanex.modulemain.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.bookmark.HistoryPanelTest;
import app.database.dao.HistoryDao;
import app.db.BrowserDbHelper;
import app.db.DatabaseManager;
import browser.ui.activities.settle.SinglePowerActivity;
import cn.vellanex.MainActivity;
import start.Screens;
import start.UserSteps;

/** 网页设置 (menu 45) for the page's site: its switches for the history and the long-press menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SiteSettingsTest {
    private HttpServer server;
    private int port;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] out = "<a href=\"b.html\">b</a>".getBytes();
            exchange.getResponseHeaders().add("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        port = server.getAddress().getPort();
        activity = UserSteps.startPastGuide();
    }

    @After
    public void tearDown() {
        UserSteps.closeShell(activity);
        server.stop(0);
        if (BrowserDbHelper.instance != null) BrowserDbHelper.instance.close();
        BrowserDbHelper.instance = null;
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }

    /** Opens the address in a new tab; finished, the WebView tells its client, as Android does. */
    private WebView open(String url, boolean finish) {
        WebView page = UserSteps.openTab(activity, url);
        if (finish) shadowOf(page).getWebViewClient().onPageFinished(page, url);
        return page;
    }

    /** On a page of the site, 网页设置 from the menu, and a tap on the row's switch. */
    private WebView switchOn(int row) throws Exception {
        WebView page = open("http://127.0.0.1:" + port + "/a.html", false);
        UserSteps.tapMenuItem(activity, 45);
        SinglePowerActivity settings = Screens.openStarted();
        Screens.tapRow(settings.listView, row);
        return page;
    }

    @Test
    public void aSiteWhoseVisitsAreNotKeptLeavesNoneInTheHistory() throws Exception {
        switchOn(442);
        open("http://127.0.0.1:" + port + "/b.html?x=1", true);
        open("http://127.0.0.1:" + port + "/a.html?y=2", true);
        // Another site's visit, recorded after them.
        open("http://localhost:" + port + "/c.html", true);
        HistoryPanelTest.waitFor(() -> visits().contains("http://localhost:" + port + "/c.html"));
        assertEquals(List.of("http://localhost:" + port + "/c.html"), visits());
    }

    private static List<String> visits() {
        List<String> urls = new ArrayList<>();
        Cursor cursor = HistoryDao.queryActiveHistory();
        while (cursor.moveToNext()) urls.add(cursor.getString(cursor.getColumnIndex("URL")));
        cursor.close();
        return urls;
    }

    @Test
    public void aSiteWithItsLongPressMenuBlockedShowsNone() throws Exception {
        WebView page = switchOn(504);
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://127.0.0.1:" + port + "/b.html"));
        // Robolectric's WebView answers performLongClick itself; the press goes to the page's long-click listener as View does.
        View.OnLongClickListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "mListenerInfo"), "mOnLongClickListener");
        assertTrue(listener.onLongClick(page));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertNull(HistoryPanelTest.findText(activity.getWindow().getDecorView(), activity.getString(R.string.Main_MenuCopyLinkUrl)));
    }
}
