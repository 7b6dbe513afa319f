package com.norvanex.modulenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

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

/** N1: the news screen fetches its sources from the own API and shows the first one's page. */
@RunWith(RobolectricTestRunner.class)
public class NewsV2ActivityTest {

    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/Newso/newv2", exchange -> {
            String feed = "http://127.0.0.1:" + server.getAddress().getPort();
            byte[] out = ("{\"code\":1,\"data\":[{\"id\":1,\"name\":\"Tech\",\"url\":\"" + feed + "/tech\"},"
                    + "{\"id\":2,\"name\":\"Sport\",\"url\":\"" + feed + "/sport\"}]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app, app.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
        BrowserSettings.migrateFromPrefs(app);
        BrowserSettings.setString("MYUSESERVICEv2", base + "/api");
        BookmarkPrefs.setBoolean("NEWSXIEYI", true);
        BookmarkPrefs.setString("NEWV2LOCALCACHEv2", "");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void serverSourcesBecomeTabsAndTheFirstPageLoads() throws Exception {
        ActivityController<NewsV2Activity> controller = Robolectric.buildActivity(NewsV2Activity.class).setup();
        NewsV2Activity activity = controller.get();
        List<WebView> webs = pages(activity);
        assertTrue("no page was created", !webs.isEmpty());
        assertEquals(base + "/tech", shadowOf(webs.get(0)).getLastLoadedUrl());

        List<String> tabs = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), new ArrayList<>(), tabs);
        assertTrue(tabs.toString(), tabs.contains("Tech") && tabs.contains("Sport"));
        // The merged list is kept as the user's source order for the next start.
        String cache = BookmarkPrefs.getString("NEWV2LOCALCACHEv2", "");
        assertNotNull(cache);
        assertTrue(cache, cache.indexOf("Tech") >= 0 && cache.indexOf("Tech") < cache.indexOf("Sport"));
        controller.pause().stop().destroy();
    }

    @Test
    public void backStepsBackInThePageThenLeaves() throws Exception {
        ActivityController<NewsV2Activity> controller = Robolectric.buildActivity(NewsV2Activity.class).setup();
        NewsV2Activity activity = controller.get();
        List<WebView> webs = pages(activity);
        WebView web = webs.get(0);
        // The host commits the source page, then an article the page opens within itself.
        shadowOf(web).pushEntryToHistory(base + "/tech");
        shadowOf(web).pushEntryToHistory(base + "/tech/article");

        activity.onBackPressed();
        assertEquals(base + "/tech", web.getUrl());
        assertFalse("history did not shrink", web.canGoBack());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    /** The screen's page web views, once the first source's page is there (up to 5 s). */
    private static List<WebView> pages(NewsV2Activity activity) throws InterruptedException {
        List<WebView> webs = new ArrayList<>();
        for (int i = 0; i < 100 && webs.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            collect(activity.getWindow().getDecorView(), webs, new ArrayList<>());
        }
        return webs;
    }

    private static void collect(View view, List<WebView> webs, List<String> texts) {
        if (view instanceof WebView) webs.add((WebView) view);
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), webs, texts);
        }
    }
}
