package browser.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulemovie.ui.activitys.ReadFullscreenActivity;
import com.norvanex.moduleuser.ui.activitys.SearchActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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
import java.util.HashMap;
import java.util.Map;

import app.bookmark.HistoryPanelTest;
import app.prefs.BookmarkPrefs;
import app.search.results.SniffVideoPanel;
import browser.view.FindBarManager;
import cn.vellanex.MainActivity;
import start.UserSteps;

/** The shell's bars: find in page, typed commands in the address bar, the bottom bar's videos button, the V8 bar in a wider window. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShellBarsTest.FindingWebView.class)
public class ShellBarsTest {
    /** Robolectric's WebView searches nothing; this one keeps what it was asked to find and whom to tell. */
    @Implements(WebView.class)
    public static class FindingWebView extends ShadowWebView {
        String query;
        WebView.FindListener listener;

        @Implementation
        protected void findAllAsync(String find) {
            query = find;
        }

        @Implementation
        protected void setFindListener(WebView.FindListener findListener) {
            listener = findListener;
        }
    }

    private HttpServer server;
    private String base;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] out = (path.endsWith(".m3u8") ? "#EXTM3U\n#EXTINF:10,\nseg.ts\n" : path.endsWith(".mp4") ? "video" : "rain and sun and rain").getBytes();
            exchange.getResponseHeaders().add("Content-Type", path.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : path.endsWith(".mp4") ? "video/mp4" : "text/html");
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        activity = UserSteps.startPastGuide();
    }

    @After
    public void tearDown() {
        FindBarManager.getInstance(activity).release();
        SniffVideoPanel.getInstance(activity).releaseAll();
        UserSteps.closeShell(activity);
        server.stop(0);
        SettingsCache.getInstance().setAutoSmallMode(0);
    }

    private WebView open(String path) {
        return UserSteps.openTab(activity, base + path);
    }

    @Test
    public void theFindBarAsksThePageAndShowsItsCount() throws Exception {
        WebView page = open("/weather");
        String text = new String(new URL(base + "/weather").openStream().readAllBytes());
        FindingWebView web = Shadow.extract(page);
        UserSteps.tapMenuItem(activity, 46);
        EditText words = (EditText) UserSteps.find(activity, "find_value");
        assertNotNull(words);
        for (String word : new String[]{"rain", "sun", "snow"}) {
            words.setText(word);
            assertEquals(word, web.query);
            int found = text.split(word, -1).length - 1;
            web.listener.onFindResultReceived(0, found, true);
            assertEquals(found == 0 ? "0/0" : "1/" + found, ((TextView) UserSteps.find(activity, "tv_num")).getText().toString());
        }
    }

    @Test
    public void theV8BarTakesAWiderWindow() {
        // The window laid out again at a phone's width (as a resized window is): the new user's bar
        // (V8) puts its search bar back in its row above the buttons.
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 2400);
        ShadowLooper.idleMainLooper();
        assertEquals(UserSteps.find(activity, "search_bar_container"), UserSteps.find(activity, "bottom_search_bar").getParent());
    }

    @Test
    public void theAddressBarOpensTheSearchPageAfterReaderModeFromTheMenu() throws Exception {
        open("/weather");
        // 阅读模式 (6) opens the reader and leaves the side menu open; the user comes back.
        UserSteps.tapMenuItem(activity, 6);
        Intent reader = shadowOf(activity.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(ReadFullscreenActivity.class, reader).setup().get().onBackPressed();
        UserSteps.tap(UserSteps.find(activity, "returnHomeTabBtn"));
        assertNull(UserSteps.find(activity, "find_value"));
        assertEquals(SearchActivity.class.getName(), shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theForumsCodeTypedInTheAddressBarOpensTheForum() {
        UserSteps.tap(UserSteps.find(activity, "returnHomeTabBtn"));
        Intent search = shadowOf(activity.getApplication()).getNextStartedActivity();
        ActivityController<SearchActivity> page = Robolectric.buildActivity(SearchActivity.class, search).setup();
        ((EditText) UserSteps.find(page.get(), "UrlText")).setText("yjdl://abc");
        UserSteps.find(page.get(), "iv_go_search").performClick();
        page.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertEquals("com.norvanex.luntan.DuoLaActivity", shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("yjdl://abc", BookmarkPrefs.getString("duolaInfo", ""));
    }

    /** A request the page makes, as the WebView reports it. */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    @Test
    public void theVideosButtonOpensThePanelWithThePagesVideos() throws Exception {
        // The video settings' choice that keeps the page's videos in the bar's button (no small window).
        SettingsCache.getInstance().setAutoSmallMode(2);
        WebView page = open("/watch");
        String[] videos = {base + "/a.mp4", base + "/b.mp4", base + "/live.m3u8"};
        for (String url : videos) shadowOf(page).getWebViewClient().shouldInterceptRequest(page, request(url));
        HistoryPanelTest.waitFor(() -> activity.getInputHistory().getUpdateInputs().size() == 3);
        BookmarkPrefs.setBoolean("GUANYINGMOSHIXIEYI", true);
        // The new user's bar (V8) shows its videos button.
        HistoryPanelTest.waitFor(() -> UserSteps.find(activity, "iv_video") != null);
        UserSteps.tap(UserSteps.find(activity, "iv_video"));
        SniffVideoPanel panel = SniffVideoPanel.getInstance(activity);
        HistoryPanelTest.waitFor(panel::isDialogShowing);
        GridView list = ReflectionHelpers.getField(panel, "gridView");
        assertEquals(3, list.getAdapter().getCount());
    }
}
