package com.norvanex.modulecommon.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvanex.modulecommon.R;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;

/**
 * D7: the video handed to the cast panel reaches the cast service with the user's key. D8: the
 * watch-together panel makes the room link for a video, and the link opens the room screen.
 */
@RunWith(RobolectricTestRunner.class)
public class VipActivityTest {
    private HttpServer server;
    private final List<String> posted = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/Dlan/getPlace", exchange -> reply(exchange, "{\"url\":\"http://127.0.0.1/tv/7\"}"));
        server.createContext("/api/Together/set", exchange -> {
            posted.add(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "utf-8"));
            reply(exchange, "{\"code\":1,\"msg\":\"success\",\"userid\":\"7\"}");
        });
        server.createContext("/api/Dlan/set", exchange -> {
            posted.add(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "utf-8"));
            reply(exchange, "{\"code\":1,\"msg\":\"success\"}");
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app, app.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
        BrowserSettings.migrateFromPrefs(app);
        BrowserSettings.setString("MYUSESERVICEv2", "http://127.0.0.1:" + server.getAddress().getPort() + "/api");
        BookmarkPrefs.setString("UserPreference_loginmsg", "{\"key\":\"k1\",\"id\":\"7\"}");
    }

    @After
    public void tearDown() {
        BookmarkPrefs.setString("UserPreference_loginmsg", "");
        server.stop(0);
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, String body) throws java.io.IOException {
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void castPanelSendsThePlayingVideoToTheCastService() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VipActivity.class)
                .putExtra("dlanurl", "http://127.0.0.1/movie.m3u8");
        VipActivity activity = Robolectric.buildActivity(VipActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Object panel = ReflectionHelpers.getField(activity, "dlanPanel");
        ViewGroup root = ReflectionHelpers.getField(panel, "rootView");
        TextView place = root.findViewById(R.id.tv_url);
        waitFor(() -> place.getText().length() > 0);
        assertEquals("http://127.0.0.1/tv/7", place.getText().toString());

        root.findViewById(R.id.tv_ok).performClick();
        waitFor(() -> !posted.isEmpty());
        assertEquals(1, posted.size());
        String form = posted.get(0);
        assertEquals(true, form.contains("key=k1") && form.contains("url=http://127.0.0.1/movie.m3u8"));
    }

    @Test
    public void togetherPanelMakesTheRoomLinkThatOpensTheRoom() throws Exception {
        String video = "http://127.0.0.1/clip.mp4";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VipActivity.class).putExtra("togetherurl", video);
        VipActivity activity = Robolectric.buildActivity(VipActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup root = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "togetherDialog"), "rootView");
        waitFor(() -> root.findViewById(R.id.ll_root).getVisibility() == android.view.View.VISIBLE);
        assertEquals(true, posted.get(0).contains("key=k1") && posted.get(0).contains("url=" + video));
        String link = "yjv://vip:8888/together?userid=7&sign=" + app.util.HashUtils.md5("k1" + video)
                + "&url=" + java.net.URLEncoder.encode(video, "utf-8");
        assertEquals(link, activity.togetherUrl);
        String code = ((TextView) root.findViewById(R.id.tv_kouling)).getText().toString();
        assertEquals(true, code.contains(android.util.Base64.encodeToString(link.getBytes(), android.util.Base64.DEFAULT)));

        // Opening the link starts the room screen, which the manifest registers for it.
        root.findViewById(R.id.tv_see).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(link, open.getDataString());
        assertEquals("com.norvanex.moduleplayer.activitys.VideoTogetherActivity",
                activity.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        assertEquals("", activity.togetherUrl);
    }

    @Test
    public void withoutSignInTheCastPanelSendsNothing() throws Exception {
        BookmarkPrefs.setString("UserPreference_loginmsg", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VipActivity.class)
                .putExtra("dlanurl", "http://127.0.0.1/movie.m3u8");
        VipActivity activity = Robolectric.buildActivity(VipActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup root = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "dlanPanel"), "rootView");
        root.findViewById(R.id.tv_ok).performClick();
        waitFor(() -> false);
        assertEquals(0, posted.size());
        assertEquals(activity.getString(R.string.nologin), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** The about screen's donate row opens the membership screen by name, which answers "not a member". */
    @Test
    public void donateRowOpensMembershipThatAnswersNotAMember() throws Exception {
        browser.ui.activities.settle.AboutSettleActivity about = Robolectric.buildActivity(browser.ui.activities.settle.AboutSettleActivity.class).setup().get();
        start.Screens.tapRow(about.listView, 338);
        VipActivity vip = start.Screens.openStarted();
        org.junit.Assert.assertTrue(start.Screens.texts(vip).contains(vip.getString(com.norvanex.modulemain.R.string.you_are_not_vip)));
    }
}
