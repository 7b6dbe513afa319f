package com.norvanex.modulemovie.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.moduledatabase.sp.UserPreferenceDefault;
import com.norvanex.modulemovie.R;
import com.norvanex.moduleplayer.sysplayer.SuperPlayerView;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.prefs.BrowserSettings;
import start.Screens;
import start.Taps;
import start.UserSteps;

/**
 * D9: a video page's address typed into the video tool opens the parse screen; the page is loaded
 * through the parse address the own API lists, the video that page plays is listed, and the one the
 * user picks plays; when the last episode ends, "next" stays on it. A line list that can't be
 * fetched is reported and the loading tip closes. A search with nothing typed asks for a name or
 * address; a film found by name on the own API's stand-in lists the episode of its page.
 */
@RunWith(RobolectricTestRunner.class)
public class SeeVipActivityTest {
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        reply("/api/Vip/apilist", "[{\"name\":\"line one\",\"url\":\"" + base + "/jx?url=\"}]", "application/json");
        reply("/media/ep1.m3u8", "#EXTM3U\n#EXTINF:120.0,\nseg1.ts\n#EXTINF:90.0,\nseg2.ts\n#EXT-X-ENDLIST\n", "application/vnd.apple.mpegurl");
        Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app, app.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
        BrowserSettings.migrateFromPrefs(app);
        UserPreferenceDefault.ensureIntializePreference(app);
        BrowserSettings.setString("MYUSESERVICEv2", base + "/api");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void reply(String path, String body, String type) {
        server.createContext(path, exchange -> {
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", type);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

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
    public void aPagesVideoIsFoundThroughTheParseAddressAndPlays() throws Exception {
        playAPagesVideo();
    }

    /** Types a video page's address into the video tool, lets the parse page find its video, and picks it: it plays. */
    private SeeVipActivity playAPagesVideo() throws Exception {
        String page = base + "/show/1.html";
        LightVipCode tool = Robolectric.buildActivity(LightVipCode.class).setup().get();
        ((EditText) tool.findViewById(R.id.et_content)).setText(page);
        tool.findViewById(R.id.tv_search).performClick();
        Intent open = shadowOf(tool).getNextStartedActivity();
        assertEquals(SeeVipActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(page, open.getStringExtra("url"));

        SeeVipActivity activity = Robolectric.buildActivity(SeeVipActivity.class, open).setup().get();
        List<WebView> sniffers = ReflectionHelpers.getField(activity, "sniffWebViews");
        waitFor(() -> !sniffers.isEmpty());
        assertEquals(base + "/jx?url=" + page, shadowOf(sniffers.get(0)).getLastLoadedUrl());

        // The parse page asks for its video, as its web view reports each request.
        WebViewClient client = ReflectionHelpers.getField(activity, "sniffClient");
        client.shouldInterceptRequest(sniffers.get(0), request(base + "/media/ep1.m3u8"));
        GridView found = activity.findViewById(R.id.mv_lists);
        waitFor(() -> found.getAdapter().getCount() == 1);
        assertEquals(1, found.getAdapter().getCount());

        found.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(base + "/media/ep1.m3u8", ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "player"), "mUrl"));
        return activity;
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void afterTheLastEpisodeEndsTheNextButtonStaysOnIt() throws Exception {
        SeeVipActivity activity = playAPagesVideo();
        // The player reports the end of the address's only episode.
        ((SuperPlayerView) ReflectionHelpers.getField(activity, "player")).onCompletion();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.go_next_fail), ShadowToast.getTextOfLatestToast());

        UserSteps.tap(activity.findViewById(R.id.tv_next));
        assertEquals("链接一", ((TextView) activity.findViewById(R.id.et_tip)).getText().toString());
    }

    @Test
    public void aFailedLineListIsReportedAndTheLoadingTipCloses() throws Exception {
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            BrowserSettings.setString("MYUSESERVICEv2", "http://127.0.0.1:" + closed.getLocalPort() + "/api");
        }
        LightVipCode tool = Robolectric.buildActivity(LightVipCode.class).setup().get();
        ((EditText) tool.findViewById(R.id.et_content)).setText(base + "/show/1.html");
        tool.findViewById(R.id.tv_search).performClick();
        SeeVipActivity activity = Robolectric.buildActivity(SeeVipActivity.class, shadowOf(tool).getNextStartedActivity()).setup().get();
        String failed = activity.getString(R.string.loading_failed);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertNull(Taps.text("Loading..."));
    }

    @Test
    public void aFilmFoundByNameListsItsEpisode() throws Exception {
        BrowserSettings.setString("MYUSESERVICEv2", Taps.ownApi());
        LightVipCode tool = Robolectric.buildActivity(LightVipCode.class).setup().get();
        tool.findViewById(R.id.tv_search).performClick();
        assertEquals("请输入影片名或视频地址", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((EditText) tool.findViewById(R.id.et_content)).setText("大雄兔");
        tool.findViewById(R.id.tv_search).performClick();
        ListView films = tool.findViewById(R.id.lv_all);
        waitFor(() -> films.getAdapter() != null && films.getAdapter().getCount() == 1);
        films.performItemClick(null, 0, 0);

        SeePreActivity film = Screens.openStarted();
        GridView series = film.findViewById(R.id.gv_series);
        waitFor(() -> series.getAdapter() != null && Screens.texts(film).contains("正片"));
        assertEquals(1, series.getAdapter().getCount());
        assertTrue(Screens.texts(series).contains("正片"));
    }
}
