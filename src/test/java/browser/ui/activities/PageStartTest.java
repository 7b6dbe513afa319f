package browser.ui.activities;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.norvanex.modulebase.globalvariable.ReplaceRules;
import com.norvanex.modulebase.views.progress.AnimatedProgressBar;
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
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.bookmark.HistoryPanelTest;
import app.util.BrowserConfig;
import cn.vellanex.MainActivity;
import start.Taps;
import start.UserSteps;

/** What the shell does as the tab's page starts and finishes loading (the test plays the WebView's part). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PageStartTest.TitledWebView.class)
public class PageStartTest {
    /**
     * Robolectric's WebView gives its address as its title; a device's gives the page's title once it has read it.
     * Robolectric's WebView hands its frame and drawing to a provider that keeps no frame and paints nothing (and
     * skips drawing); a device's takes the frame its parent lays it out at and paints the page (here: its background,
     * with text on it).
     */
    @Implements(WebView.class)
    public static class TitledWebView extends ShadowWebView {
        @RealObject WebView real;
        String title;
        int background;

        @Implementation
        protected String getTitle() {
            return title != null ? title : super.getTitle();
        }

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            return reflector(Frame.class, real).setFrame(left, top, right, bottom);
        }

        void paint(int pageBackground) {
            background = pageBackground;
            real.setWillNotDraw(false);
        }

        @Implementation
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(background);
            Paint text = new Paint();
            text.setColor(Color.LTGRAY);
            canvas.drawRect(30, 30, 90, 50, text);
        }
    }

    @ForType(View.class)
    interface Frame {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }

    private HttpServer server;
    private String base;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Taps.serve("<html><head><title>Weather</title></head><body>rain</body></html>");
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        activity = UserSteps.startPastGuide();
    }

    @After
    public void tearDown() {
        UserSteps.closeShell(activity);
        server.stop(0);
        BrowserConfig.getInstance().setPopupBlocked(false);
    }

    @Test
    public void aGreasyForkPageOpensOnTheReplacementHost() throws Exception {
        // Set by the app once Google could not be reached (its suggestions or search).
        BrowserConfig.getInstance().setPopupBlocked(true);
        WebView page = UserSteps.openTab(activity, "https://greasyfork.org/scripts/1");
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://greasyfork.org/scripts/1", null);
        String mirror = "https://" + ReplaceRules.greasyHost + "/scripts/1";
        HistoryPanelTest.waitFor(() -> mirror.equals(shadowOf(page).getLastLoadedUrl()));
    }

    @Test
    public void theBarShowsTheFinishedPagesTitle() throws Exception {
        WebView page = UserSteps.openTab(activity, base + "/weather");
        String html = new String(new URL(base + "/weather").openStream().readAllBytes(), StandardCharsets.UTF_8);
        ((TitledWebView) Shadow.extract(page)).title = html.replaceAll("(?s).*<title>(.*)</title>.*", "$1");
        shadowOf(page).getWebViewClient().onPageStarted(page, base + "/weather", null);
        shadowOf(page).getWebViewClient().onPageFinished(page, base + "/weather");
        HistoryPanelTest.waitFor(() -> Taps.text("Weather") != null);
    }

    @Test
    public void theShownBarsProgressLineFollowsTheLoadingPage() throws Exception {
        WebView page = UserSteps.openTab(activity, base + "/weather");
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 50);
        HistoryPanelTest.waitFor(() -> {
            View bar = UserSteps.find(activity, "apb_top") != null ? UserSteps.find(activity, "apb_top") : UserSteps.find(activity, "apb_top2");
            return bar != null && ((AnimatedProgressBar) bar).getProgress() == 50;
        });
    }

    @Test
    public void aDarkPageTurnsTheV8BarsIconsWhite() throws Exception {
        WebView page = UserSteps.openTab(activity, base + "/night");
        ((TitledWebView) Shadow.extract(page)).paint(Color.rgb(18, 18, 24));
        shadowOf(page).getWebViewClient().onPageFinished(page, base + "/night");
        ImageView menu = (ImageView) UserSteps.find(activity, "ib_menu");
        HistoryPanelTest.waitFor(() -> new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP).equals(menu.getColorFilter()));
    }
}
