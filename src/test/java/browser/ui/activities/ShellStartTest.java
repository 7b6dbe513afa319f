package browser.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulefunc.utils.HuLianFloatingManager;
import com.norvanex.modulemain.ExternalUrlDispatchActivity;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import app.bookmark.HistoryPanelTest;
import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;
import browser.utils.ResideUtil;
import cn.vellanex.MainActivity;
import start.Taps;
import start.UserSteps;

/**
 * The shell's start: a link from outside opens once and shows, the tabs left open are offered
 * again at the next start, and the colourful widget's news and shop buttons open their screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShellStartTest.ScriptKeepsThePage.class)
public class ShellStartTest {
    /** A device's WebView runs a javascript: address in its page and keeps the page's address; Robolectric's takes it as the address. */
    @Implements(WebView.class)
    public static class ScriptKeepsThePage extends ShadowWebView {
        @Implementation
        protected void loadUrl(String url) {
            if (!url.startsWith("javascript:")) super.loadUrl(url);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Taps.serve("<html><body>page</body></html>");
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // A new user goes through the guide once; the starts below are later ones.
        leave(UserSteps.startPastGuide());
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }

    @After
    public void tearDown() {
        leave(activity);
        server.stop(0);
        BrowserSettings.setString("destoryurlv2", "");
    }

    private static void leave(MainActivity shell) {
        EventBus.getDefault().unregister(shell);
        ResideUtil.release();
        HuLianFloatingManager.getInstance(shell).release();
    }

    private List<String> tabUrls() {
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < activity.getTabManager().size(); i++) urls.add(activity.getTabManager().getTab(i).getUrl());
        return urls;
    }

    @Test
    public void aLinkFromOutsideOpensOnceAndShowsThePage() throws Exception {
        String url = base + "/page";
        Robolectric.buildActivity(ExternalUrlDispatchActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).create();
        activity = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        HistoryPanelTest.waitFor(() -> url.equals(activity.webTab.getUrl()));
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(activity.isHomeVisible());
        assertEquals(1, tabUrls().stream().filter(url::equals).count());
    }

    @Test
    public void theTabsLeftOpenAreOfferedAtTheNextStart() throws Exception {
        ActivityController<MainActivity> shell = Robolectric.buildActivity(MainActivity.class).setup();
        activity = shell.get();
        // Three tabs: the home tab and two pages opened one after the other.
        for (String page : new String[]{"/one", "/two"}) {
            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, base + page));
            ShadowLooper.idleMainLooper();
        }
        shell.pause().stop();
        HistoryPanelTest.waitFor(() -> MmkvPrefs.getString("destoryurlv2", "").contains("/two"));
        shell.destroy();
        leave(activity);

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HistoryPanelTest.waitFor(() -> Taps.text(activity.getString(com.norvanex.modulemain.R.string.last_no_error)) != null);
        Taps.tap(activity.getString(com.norvanex.modulemain.R.string.revovery));
        HistoryPanelTest.waitFor(() -> tabUrls().containsAll(List.of(base + "/one", base + "/two")));
    }

    @Test
    public void theColourfulWidgetsNewsAndShopButtonsOpenTheirScreens() throws Exception {
        ActivityController<MainActivity> shell = Robolectric.buildActivity(MainActivity.class, new Intent("screen_news").setClass(app, MainActivity.class)).setup();
        activity = shell.get();
        ShadowLooper.idleMainLooper();
        assertEquals("com.norvanex.modulenews.NewsV2Activity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        shell.newIntent(new Intent("screen_shop").setClass(app, MainActivity.class));
        ShadowLooper.idleMainLooper();
        Intent shop = shadowOf(app).getNextStartedActivity();
        assertEquals("com.norvanex.modulecommon.activitys.LightApp", shop.getComponent().getClassName());
        assertTrue(shop.getStringExtra("url").endsWith("/index.php/m/"));
    }
}
