package com.norvanex.modulenews;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.norvanex.moduleuser.utils.ActivityNavigator;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;

/** The short-video screen (the home page's video icon, ActivityNavigator.openXsp): one web page per source. */
@RunWith(RobolectricTestRunner.class)
public class XspV2ActivityTest {

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/Newso/xsp", exchange -> {
            String feed = "http://127.0.0.1:" + server.getAddress().getPort();
            byte[] out = ("{\"code\":1,\"data\":[{\"id\":1,\"name\":\"Clips\",\"url\":\"" + feed + "/clips\"},"
                    + "{\"id\":2,\"name\":\"Shorts\",\"url\":\"" + feed + "/shorts\"}]}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app, app.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
        BrowserSettings.migrateFromPrefs(app);
        BrowserSettings.setString("MYUSESERVICEv2", "http://127.0.0.1:" + server.getAddress().getPort() + "/api");
        BookmarkPrefs.setBoolean("VIDEOXIEYI", true);
        BookmarkPrefs.setString("DSPV2LOCALCACHE", "");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void leavingTheScreenPausesThePageAndComingBackResumesIt() throws Exception {
        ActivityNavigator.getInstance().openXsp(Robolectric.buildActivity(Activity.class).setup().get());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<XspV2Activity> controller = Robolectric.buildActivity(XspV2Activity.class, intent).setup();
        List<WebView> webs = pages(controller.get());
        assertFalse("no page was created", webs.isEmpty());
        WebView web = webs.get(0);
        assertFalse(shadowOf(web).wasOnPauseCalled());
        // The user goes to the home screen while a video plays: the page is paused...
        controller.pause().stop();
        assertTrue("the page plays on in the background", shadowOf(web).wasOnPauseCalled());
        // ...and runs again once the user is back.
        controller.restart().start().resume();
        assertTrue(shadowOf(web).wasOnResumeCalled());
        controller.pause().stop().destroy();
    }

    @Test
    public void aPageSeenBeforeLeavingRunsAgainWhenTheUserTurnsBackToIt() throws Exception {
        ActivityNavigator.getInstance().openXsp(Robolectric.buildActivity(Activity.class).setup().get());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<XspV2Activity> controller = Robolectric.buildActivity(XspV2Activity.class, intent).setup();
        XspV2Activity activity = controller.get();
        pages(activity);
        // The user swipes to the second source, back to the first, and leaves the screen.
        ViewPager pager = pager(activity.getWindow().getDecorView());
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        WebView second = pageOf(activity, "/shorts");
        controller.pause().stop();
        controller.restart().start().resume();
        // Back on the screen, the second source's page plays again once shown.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the page stays paused", shadowOf(second).wasOnResumeCalled());
        controller.pause().stop().destroy();
    }

    /** The screen's page web views, once the first source's page is there (up to 5 s). */
    private static List<WebView> pages(XspV2Activity activity) throws InterruptedException {
        List<WebView> webs = new ArrayList<>();
        for (int i = 0; i < 100 && webs.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            collect(activity.getWindow().getDecorView(), webs);
        }
        return webs;
    }

    /** The page web view that loaded this source's address. */
    private static WebView pageOf(XspV2Activity activity, String path) {
        List<WebView> webs = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), webs);
        for (WebView web : webs) {
            if (String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith(path)) return web;
        }
        throw new AssertionError("no page for " + path);
    }

    private static ViewPager pager(View view) {
        if (view instanceof ViewPager) return (ViewPager) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager found = pager(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collect(View view, List<WebView> webs) {
        if (view instanceof WebView) webs.add((WebView) view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), webs);
        }
    }
}
