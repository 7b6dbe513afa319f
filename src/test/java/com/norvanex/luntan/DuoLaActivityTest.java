package com.norvanex.luntan;

import static app.bookmark.HistoryPanelTest.findText;
import static app.bookmark.HistoryPanelTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

import app.db.BrowserDbHelper;
import app.db.DatabaseManager;
import app.prefs.BookmarkPrefs;

/**
 * N6: the forum screen asks for the user's code, signs in with it at its server and lists the
 * server's posts (the forum's host is this machine's server in the test).
 */
@RunWith(RobolectricTestRunner.class)
public class DuoLaActivityTest {
    private HttpServer server;
    private final List<String> asked = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        server.stop(0);
        BookmarkPrefs.setString("duolaInfo", "");
        BookmarkPrefs.setString("duolaUserInfo", "");
        if (BrowserDbHelper.instance != null) BrowserDbHelper.instance.close();
        BrowserDbHelper.instance = null;
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }

    private void serve(String path, String json) {
        server.createContext(path, exchange -> {
            asked.add(exchange.getRequestURI().toString());
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private static EditText findEdit(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the forum against this machine's server, whose one topic "Talk" has topicId, and signs in with a code. */
    private DuoLaActivity signInWithTopic(int topicId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app, app.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/api/wxuser/applogin", "{\"code\":1,\"data\":{\"scId\":5,\"token\":\"tk\",\"name\":\"Ann\",\"ads\":[],\"topics\":[{\"id\":" + topicId + ",\"name\":\"Talk\"}]}}");
        serve("/api/wxpost/getAppPosts", "{\"data\":{\"posts\":[{\"id\":7,\"createTime\":1700000000,"
                + "\"content\":\"Hello forum\",\"user\":{\"name\":\"Bob\"}}]}}");
        server.start();
        int port = server.getAddress().getPort();

        // What ActivityLauncher.startDuoLaActivity sends (the address bar's yujianopen://duolaxiaoquan).
        Intent intent = new Intent().setComponent(new ComponentName(app.getPackageName(), DuoLaActivity.class.getName()));
        // The forum's server is this machine's.
        BookmarkPrefs.setString("FORUMSERVER", "http://127.0.0.1:" + port + "/api/");
        ActivityController<DuoLaActivity> controller = Robolectric.buildActivity(DuoLaActivity.class, intent);
        DuoLaActivity activity = controller.get();
        controller.setup();

        View codeDialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        findEdit(codeDialog).setText("yjdl://abc");
        findText(codeDialog, activity.getString(com.norvanex.modulebase.R.string.sure)).performClick();
        return activity;
    }

    @Test
    public void theForumSignsInWithTheCodeAndListsItsServersPosts() throws Exception {
        DuoLaActivity activity = signInWithTopic(1);
        waitFor(() -> findText(activity.getWindow().getDecorView(), "Hello forum") != null);
        assertEquals("Ann", ((TextView) activity.findViewById(com.norvanex.modulefunc.R.id.tv_title)).getText().toString());
        assertTrue(asked.get(0), asked.get(0).contains("code=yjdl%3A%2F%2Fabc"));
        assertTrue(asked.get(1), asked.get(1).contains("scId=5"));
    }

    @Test
    public void aTopicTabListsThePostsOfItsTopicId() throws Exception {
        DuoLaActivity activity = signInWithTopic(12);
        waitFor(() -> findText(activity.getWindow().getDecorView(), "Talk") != null);

        // The "Talk" tab (the second, after "最近") asks for the posts of topic 12.
        int before = asked.size();
        findText(activity.getWindow().getDecorView(), "Talk").performClick();
        waitFor(() -> asked.stream().skip(before).anyMatch(url -> url.contains("toId=12")));
    }
}
