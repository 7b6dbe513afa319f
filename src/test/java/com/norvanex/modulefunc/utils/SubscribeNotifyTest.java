package com.norvanex.modulefunc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import app.browser.nav.SubscribeWebView;
import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.util.WebUtils;
import cn.vellanex.MainActivity;

/**
 * C9: closing the subscription window asks the own API for news of the subscribed sites; each
 * update becomes a notification (once), and tapping it opens that site's subscription page.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscribeNotifyTest {
    private HttpServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/Subscribe/count", exchange -> {
            byte[] out = ("{\"code\":1,\"data\":{\"subscribed\":true,\"count\":1,\"nitifyData\":[{\"id\":5,\"url\":\"k5\","
                    + "\"title\":\"Site updated\",\"content\":\"A new post\",\"weburl\":\"http://127.0.0.1/\"}]}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        BrowserSettings.setString("MYUSESERVICEv2", "http://127.0.0.1:" + server.getAddress().getPort() + "/api");
        BookmarkPrefs.setString("UserPreference_loginmsg", "{\"key\":\"k1\",\"token\":\"t1\"}");
    }

    @After
    public void tearDown() {
        BookmarkPrefs.setString("UserPreference_loginmsg", "");
        SubscribeWindow.getInstance(controller.get()).destroyViews();
        EventBus.getDefault().unregister(controller.get());
        server.stop(0);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    @Test
    public void aSubscribedSitesUpdateIsNotifiedAndOpensItsPage() throws Exception {
        MainActivity activity = controller.get();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        // The menu's subscription action opens the window; closing it checks for updates.
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "62"));
        shadowOf(Looper.getMainLooper()).idle();
        SubscribeWindow window = SubscribeWindow.getInstance(activity);
        window.dismissDialog();
        waitFor(() -> notifications.size() > 0);

        assertEquals(1, notifications.size());
        Notification shown = notifications.getNotification(5);
        assertEquals("Site updated", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new post", shown.extras.getString(Notification.EXTRA_TEXT));

        // The same update is not notified a second time.
        ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        window.showDialog(false);
        shadowOf(Looper.getMainLooper()).idle();
        window.dismissDialog();
        waitFor(() -> false);
        assertEquals(0, notifications.size());

        // Tapping the notification brings the browser back on that site's subscription page.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(WebUtils.previewUrlPrefix + "k5", tap.getDataString());
        controller.newIntent(tap);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("k5", ReflectionHelpers.getField(window, "md5"));
        assertTrue(window.isDialogShowing());
    }

    @Test
    public void aPageWhoseCertificateFailsIsCancelledInTheWindow() {
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "62"));
        shadowOf(Looper.getMainLooper()).idle();
        SubscribeWebView tab = ReflectionHelpers.getField(SubscribeWindow.getInstance(controller.get()), "webView");
        WebView view = (WebView) tab.getWebView().getView();
        StringBuilder answer = new StringBuilder();
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answer.append("proceed");
            }

            @Override
            public void cancel() {
                answer.append("cancel");
            }
        };
        shadowOf(view).getWebViewClient().onReceivedSslError(view, handler,
                new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://127.0.0.1/"));
        assertTrue(answer.toString(), answer.toString().startsWith("cancel"));
    }
}
