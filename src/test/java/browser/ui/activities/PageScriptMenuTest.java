package browser.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.ValueCallback;
import android.webkit.WebView;


import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulefunc.views.photosort.PhotoSortrActivity;
import com.norvanex.modulemain.R;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.prefs.BrowserSettings;
import cn.vellanex.MainActivity;
import start.UserSteps;

/**
 * The menu items that run scripts in the page: image mode (59) asks the page for its images and
 * shows them in the image viewer; Devtools (65) loads its script into the page, and a second tap
 * turns it off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageScriptMenuTest.PageScripts.class)
public class PageScriptMenuTest {
    private static final String PAGE = "https://example.org/article";
    private MainActivity activity;
    private WebView page;

    /** Keeps every script the web views are given (the tab's own sniffing runs one every 2 s). */
    @Implements(WebView.class)
    public static class PageScripts extends ShadowWebView {
        static final List<String> run = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            run.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    @After
    public void tearDown() {
        UserSteps.closeShell(activity);
    }

    private void waitFor(BooleanSupplier state) throws Exception {
        boolean reached = false;
        for (int i = 0; i < 200 && !(reached = state.getAsBoolean()); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(25, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertTrue(reached);
    }

    /** A new user's tab on a finished page. */
    private void openPage() {
        PageScripts.run.clear();
        activity = UserSteps.startPastGuide();
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, PAGE));
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        page = (WebView) activity.webTab.getCurrentChild();
        shadowOf(page).getWebViewClient().onPageFinished(page, PAGE);
    }

    @Test
    public void imageModeShowsThePagesImagesInTheViewer() throws Exception {
        openPage();
        // The finished page got the function the item calls.
        assertTrue(PageScripts.run.stream().anyMatch(js -> js.startsWith("window.vellanexBuildImgList_jdichih=function")));
        UserSteps.tapMenuItem(activity, 59);
        assertTrue(PageScripts.run.contains("javascript:vellanexBuildImgList_jdichih()"));

        // The page's part: the function hands its image addresses to the bridge.
        String[] images = {"https://example.org/a.png", "https://cdn.example.org/b.jpg"};
        ((custom.JsBridge) shadowOf(page).getJavascriptInterface("JSInterface"))
                .sendImgLists("[\"https://example.org/a.png\",\"https://cdn.example.org/b.jpg\"]");
        Intent[] viewer = new Intent[1];
        waitFor(() -> (viewer[0] = shadowOf(activity).getNextStartedActivity()) != null
                && PhotoSortrActivity.class.getName().equals(viewer[0].getComponent().getClassName()));
        assertArrayEquals(images, viewer[0].getStringArrayExtra("imgurl"));
        assertEquals(PAGE, viewer[0].getStringExtra("refer"));
    }

    @Test
    public void devtoolsLoadTheirScriptIntoThePageAndASecondTapTurnsThemOff() throws Exception {
        String script = "window.devtoolsLoaded=1;";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cdp.js", exchange -> {
            byte[] out = script.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        try {
            openPage();
            BrowserSettings.setString("DEVTOOLSERVER", "http://127.0.0.1:" + server.getAddress().getPort() + "/cdp.js");
            UserSteps.tapMenuItem(activity, 65);
            waitFor(() -> PageScripts.run.contains(script));
            assertEquals(activity.getString(R.string.devtool_open), ShadowToast.getTextOfLatestToast());

            UserSteps.tapMenuItem(activity, 65);
            assertEquals(activity.getString(R.string.devtools_closed), ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop(0);
        }
    }
}
