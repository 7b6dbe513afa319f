package browser.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly.base.CustomButton;
import com.norvanex.modulemain.R;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;

import app.bookmark.HistoryPanelTest;
import app.prefs.BookmarkPrefs;
import browser.ui.activities.settle.StyleSettleActivity;
import browser.utils.BottomViewUtil;
import cn.vellanex.MainActivity;
import com.tencent.mmkv.ShadowMMKV;
import start.Screens;
import start.Taps;
import start.UserSteps;

/** What the bars show after a screen's request to the shell: the bookmark star, the videos button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShellRequestsTest {
    private HttpServer server;
    private String base;
    private MainActivity activity;
    private StyleSettleActivity style;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean video = exchange.getRequestURI().getPath().endsWith(".mp4");
            byte[] out = (video ? "video" : "rain").getBytes();
            exchange.getResponseHeaders().add("Content-Type", video ? "video/mp4" : "text/html");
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
        if (style != null) BottomViewUtil.getInstance(style, false).destory();
        UserSteps.closeShell(activity);
        server.stop(0);
        // The bar style and the bookmark settings chosen here are stored settings.
        ShadowMMKV.reset();
        EventBus.getDefault().removeAllStickyEvents();
    }

    private WebView open(String path) {
        return UserSteps.openTab(activity, base + path);
    }

    /** The shown view with this id name in any window. */
    private static View inWindows(String idName) {
        for (View root : Taps.windows()) {
            View found = root.findViewById(root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()));
            if (found != null && found.isShown()) return found;
        }
        return null;
    }

    private static CustomButton button(ViewGroup view, int tag) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof CustomButton && ((CustomButton) child).getTagId() == tag) return (CustomButton) child;
            if (child instanceof ViewGroup && button((ViewGroup) child, tag) != null) return button((ViewGroup) child, tag);
        }
        return null;
    }

    @Test
    public void theBarsStarLightsOnceThePageIsBookmarked() throws Exception {
        open("/weather");
        // The user's own bar, saved with the bookmark star first, taken in the bar style sheet.
        app.prefs.BrowserSettings.setString("BOTTOMVIEWv4", "[47,26,-2,4,9]");
        BookmarkPrefs.setBoolean("UserPreference_cbtonet", false);
        style = Robolectric.buildActivity(StyleSettleActivity.class).setup().get();
        Screens.tapRow(style.listView, 311);
        UserSteps.tap(inWindows("ll_999"));
        UserSteps.tap(inWindows("tv_inow"));
        CustomButton star = button(activity.findViewById(R.id.fl_bottom_bar), 47);
        assertNotNull(star);
        assertEquals(false, ReflectionHelpers.getField(star, "active"));

        UserSteps.tap(star);
        HistoryPanelTest.waitFor(() -> inWindows("ml_sure") != null);
        ((EditText) inWindows("et_title")).setText("Weather");
        UserSteps.tap(inWindows("ml_sure"));
        HistoryPanelTest.waitFor(() -> ReflectionHelpers.<Boolean>getField(star, "active"));
    }
}
