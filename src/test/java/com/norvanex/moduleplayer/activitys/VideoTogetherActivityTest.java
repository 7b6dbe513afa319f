package com.norvanex.moduleplayer.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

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

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import app.db.BrowserDbHelper;
import app.db.DatabaseManager;
import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.util.ActivityLauncher;
import app.util.HashUtils;
import start.Screens;

/** D8: a together-play link makes the signed-in user the room owner only when its sign matches. */
@RunWith(RobolectricTestRunner.class)
public class VideoTogetherActivityTest {
    private static final String URL = "http://127.0.0.1/clip.mpg";

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app, app.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
        BrowserSettings.migrateFromPrefs(app);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 0));
        BookmarkPrefs.setString("UserPreference_loginmsg", "{\"key\":\"k1\",\"id\":\"7\"}");
    }

    @After
    public void tearDown() {
        BookmarkPrefs.setString("UserPreference_loginmsg", "");
        BrowserDbHelper helper = ReflectionHelpers.getStaticField(BrowserDbHelper.class, "instance");
        if (helper != null) helper.close();
        ReflectionHelpers.setStaticField(BrowserDbHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }

    private VideoTogetherActivity open(String sign) {
        Uri link = Uri.parse("yjv://vip:8888/together?userid=7&sign=" + sign + "&url=" + Uri.encode(URL));
        return Robolectric.buildActivity(VideoTogetherActivity.class,
                new Intent(Intent.ACTION_VIEW, link)).create().get();
    }

    @Test
    public void ownerOnlyWhenSignIsHashOfUserKeyAndUrl() {
        assertTrue(open(HashUtils.md5("k1" + URL)).isOwner);
        assertFalse(open(HashUtils.md5("k2" + URL)).isOwner);
    }

    /** D8: the share screen's "watch" button opens the room with its link in the "url" extra; the room is joined. */
    @Test
    public void linkFromTheShareScreenOpensTheRoomAndJoinsIt() throws Exception {
        AtomicReference<String> join = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/Together/getroom", exchange -> {
            join.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            BrowserSettings.setString("MYUSESERVICEv2", "http://127.0.0.1:" + server.getAddress().getPort() + "/api");
            ActivityLauncher.startVideoTogetherActivity(Robolectric.buildActivity(Activity.class).setup().get(),
                    "yjv://vip:8888/together?userid=7&sign=x&url=" + Uri.encode(URL));
            VideoTogetherActivity room = Screens.openStarted();
            Screens.settle(() -> join.get() != null, 5000);
            assertFalse(room.isFinishing());
            assertTrue(join.get(), join.get().contains("userid=7") && join.get().contains("url=" + Uri.encode(URL)));
        } finally {
            server.stop(0);
        }
    }

    /** A room link without a userid opens and resumes. */
    @Test
    public void linkWithoutUserIdOpensTheRoom() {
        BrowserSettings.setString("MYUSESERVICEv2", "http://127.0.0.1:9/api");
        Uri link = Uri.parse("yjv://vip:8888/together?sign=x&url=" + Uri.encode(URL));
        VideoTogetherActivity room = Robolectric.buildActivity(VideoTogetherActivity.class,
                new Intent(Intent.ACTION_VIEW, link)).setup().get();
        assertFalse(room.isFinishing());
    }

    /** A plain video address in the "url" extra is played as it is. */
    @Test
    public void plainAddressInUrlExtraIsPlayed() {
        BrowserSettings.setString("MYUSESERVICEv2", "http://127.0.0.1:9/api");
        VideoTogetherActivity room = Robolectric.buildActivity(VideoTogetherActivity.class,
                new Intent().putExtra("url", URL)).setup().get();
        assertEquals(URL, room.videoUrl);
    }

    /** Opened with no address, the screen shows its tip and goes through resume, pause and destroy. */
    @Test
    public void openedWithoutAddressResumesPausesAndCloses() {
        BrowserSettings.setString("MYUSESERVICEv2", "http://127.0.0.1:9/api");
        Robolectric.buildActivity(VideoTogetherActivity.class, new Intent()).setup().pause().stop().destroy();
    }
}
