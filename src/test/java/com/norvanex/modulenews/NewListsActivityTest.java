package com.norvanex.modulenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.moduledatabase.sp.UserPreferenceDefault;
import com.example.moduledatabase.utils.PrefsUtil;
import com.norvanex.modulenetrequest.model.YjSearchResultBean;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.prefs.BrowserSettings;
import app.util.HashUtils;

/**
 * N1: the news list reads the subscribed source's page from its server and lists its items; its
 * menu opens the subscription screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NewListsActivityTest {
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        String address = new JSONObject().put("origin", base).put("ct", base + "/news?p=%page").put("mo", "GET")
                .put("data", "").put("ua", "").put("icon", "").put("start", 1).toString();
        String rules = new JSONObject().put("item", "li.news").put("title", "class.t.0.text").put("url", "tag.a.0.href")
                .put("intro", "class.d.0.text").put("head", "").put("img", "").toString();
        String sources = new JSONObject().put("data", new org.json.JSONArray().put(new JSONObject().put("id", 1)
                .put("title", "Local").put("url", "URL$" + address).put("content", "JSOUP$" + rules)
                .put("introduction", "local news").put("after", "").put("time", 0))).toString();
        reply("/api/Searchso/index", sources);
        reply("/news", "<ul><li class='news'><a href='/a1'><span class='t'>First</span></a><p class='d'>one</p></li>"
                + "<li class='news'><a href='/a2'><span class='t'>Second</span></a><p class='d'>two</p></li></ul>");
        reply("/api/Video/recommend", "{\"code\":1,\"data\":[]}");
        Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app, app.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
        BrowserSettings.migrateFromPrefs(app);
        // The service address is read through UserPreferenceDefault, which the browser opens when
        // its web views start.
        UserPreferenceDefault.ensureIntializePreference(app);
        BrowserSettings.setString("MYUSESERVICEv2", base + "/api");
        // What the subscription screen stores for a subscribed source.
        PrefsUtil.putString(PrefsUtil.DINGYUE_KEY, "{" + HashUtils.md5(base) + "}");
    }

    @After
    public void tearDown() {
        PrefsUtil.putString(PrefsUtil.DINGYUE_KEY, "");
        server.stop(0);
    }

    private void reply(String path, String body) {
        server.createContext(path, exchange -> {
            // The news source has one page of items.
            String query = exchange.getRequestURI().getQuery();
            byte[] out = (query != null && query.startsWith("p=") && !query.equals("p=1") ? "<ul></ul>" : body).getBytes(StandardCharsets.UTF_8);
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

    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void listsTheSubscribedSourcesNewsAndOpensTheSubscriptions() throws Exception {
        NewListsActivity activity = Robolectric.buildActivity(NewListsActivity.class).setup().get();
        List<YjSearchResultBean> results = ReflectionHelpers.getField(activity, "results");
        waitFor(() -> results.size() == 2);
        assertEquals("First", results.get(0).getTitle());
        assertEquals(base + "/a2", results.get(1).getUrl());
        assertEquals("two", results.get(1).getIntroduction());
        View root = activity.getWindow().getDecorView();
        assertTrue(find(root, "Second") != null);

        activity.findViewById(R.id.iv_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        find(menu.getWindow().getDecorView(), activity.getString(R.string.dingyuemore)).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDingyueActivity.class.getName(), next.getComponent().getClassName());
    }
}
