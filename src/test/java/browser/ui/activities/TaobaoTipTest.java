package browser.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulemain.R;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import app.prefs.BrowserSettings;
import cn.vellanex.MainActivity;
import start.UserSteps;

/**
 * N7: a page's link into the shopping app asks first, then opens the coupon link the coupon
 * server (on this machine) gives for it.
 */
@RunWith(RobolectricTestRunner.class)
public class TaobaoTipTest {
    private HttpServer server;
    private volatile String asked;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/coupon", exchange -> {
            asked = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8");
            byte[] out = "{\"data\":{\"shareUrl\":\"https://s.click.example/coupon?id=7\"}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        EventBus.getDefault().unregister(activity);
    }

    private WebView pageOpening() throws Exception {
        activity = UserSteps.startPastGuide();
        BrowserSettings.setString("COUPONSERVER", "http://127.0.0.1:" + server.getAddress().getPort() + "/coupon");
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, "https://shop.example/item/7"));
        ShadowLooper.idleMainLooper();
        return find(activity.getWindow().getDecorView());
    }

    private static WebView find(View view) {
        if (view instanceof WebView && ((WebView) view).getUrl() != null) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView w = find(((ViewGroup) view).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.performClick();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void aShoppingAppLinkAsksThenOpensItsCouponLink() throws Exception {
        WebView page = pageOpening();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tbopen://m.shop.example/item?id=7");
        ShadowLooper.idleMainLooper();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertTrue(click(tip.getWindow().getDecorView(), activity.getString(android.R.string.ok)));

        Intent opened = null;
        for (int i = 0; i < 100 && opened == null; i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
            opened = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("url=tbopen://m.shop.example/item?id=7", asked);
        assertEquals("https://s.click.example/coupon?id=7", opened.getDataString());
    }

    @Test
    public void withCouponDetectionOffTheLinkIsNotLookedUp() throws Exception {
        WebView page = pageOpening();
        SettingsCache.getInstance().setYouHuiMode(false);
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tbopen://m.shop.example/item?id=7");
        ShadowLooper.idleMainLooper();
        SettingsCache.getInstance().setYouHuiMode(true);
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals(null, asked);
    }
}
