package com.norvanex.modulemovie.ui.likedouyin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulenetrequest.model.YjSearchResultBean;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.prefs.BrowserSettings;

/**
 * D11: the short-video feed plays the video it was opened on, and paging near the end of the list
 * brings the next videos from the feed's server.
 */
@RunWith(RobolectricTestRunner.class)
public class TikTokActivityTest {
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/Video/recommend", exchange -> {
            byte[] out = ("{\"code\":1,\"data\":[" + video("v3") + "," + video("v4") + "]}").getBytes(StandardCharsets.UTF_8);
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
        for (String name : new String[]{"v1", "v2", "v3", "v4"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/" + name + ".mp4"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String video(String name) {
        return "{\"title\":\"" + name + "\",\"url\":\"" + base + "/" + name + ".mp4\",\"bottom\":\"author\"}";
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    private static String playing(TikTokActivity activity) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "videoView"), "mUrl");
    }

    /** Opens the screen as the news list does on a tapped header video (v1, v2), at {@code index}. */
    private TikTokActivity openOnHeaderVideo(int index) throws InterruptedException {
        ArrayList<YjSearchResultBean> header = new ArrayList<>();
        for (String name : new String[]{"v1", "v2"}) {
            YjSearchResultBean bean = new YjSearchResultBean();
            bean.setTitle(name);
            bean.setUrl(base + "/" + name + ".mp4");
            header.add(bean);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TikTokActivity.class)
                .putExtra("VIDEOSLIST", header).putExtra("INDEX", index).putExtra("POSITION", 0);
        TikTokActivity activity = Robolectric.buildActivity(TikTokActivity.class, intent).setup().get();
        String first = base + "/v" + (index + 1) + ".mp4";
        waitFor(() -> first.equals(playing(activity)));
        return activity;
    }

    /** The user swipes to page {@code position} and lets go. */
    private static void swipeTo(TikTokActivity activity, int position) {
        RecyclerView pages = ReflectionHelpers.getField(activity, "recyclerView");
        ViewPagerLayoutManager layout = (ViewPagerLayoutManager) pages.getLayoutManager();
        pages.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        layout.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    @Test
    public void playsTheChosenVideoAndPagesIntoTheServersFeed() throws Exception {
        TikTokActivity activity = openOnHeaderVideo(0);
        assertEquals(base + "/v1.mp4", playing(activity));

        // The user swipes to the second video: it plays, and the feed loads the next page.
        swipeTo(activity, 1);
        List<YjSearchResultBean> videos = ReflectionHelpers.getField(activity, "videos");
        waitFor(() -> videos.size() == 4);
        assertEquals(base + "/v2.mp4", playing(activity));
        assertEquals(4, videos.size());
        assertEquals(base + "/v3.mp4", videos.get(2).getUrl());
    }

    @Test
    public void scrollingBackToTheFirstVideoPlaysIt() throws Exception {
        // Opened on the second header video.
        TikTokActivity activity = openOnHeaderVideo(1);
        assertEquals(base + "/v2.mp4", playing(activity));

        // The user swipes back to the first video: it plays.
        swipeTo(activity, 0);
        waitFor(() -> (base + "/v1.mp4").equals(playing(activity)));
        assertEquals(base + "/v1.mp4", playing(activity));
    }

    @Test
    public void anEmptyFeedStopsScrollingWithoutACrash() {
        RecyclerView pages = new RecyclerView(RuntimeEnvironment.getApplication());
        ViewPagerLayoutManager layout = new ViewPagerLayoutManager(RuntimeEnvironment.getApplication(), RecyclerView.VERTICAL);
        pages.setLayoutManager(layout);
        layout.onScrollStateChanged(RecyclerView.SCROLL_STATE_DRAGGING);
        layout.onScrollStateChanged(RecyclerView.SCROLL_STATE_SETTLING);
        layout.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(0, layout.getChildCount());
    }
}
