package com.norvanex.modulefunc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.menu.UserSession;
import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;

/** C7: the session check against the app's own API stores the fresh user record, or reports an invalid session. */
@RunWith(RobolectricTestRunner.class)
public class UserUtilsTest {

    private HttpServer server;
    private volatile String reply;
    private volatile String requestBody;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app, app.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
        BrowserSettings.migrateFromPrefs(app);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/User/checkvalidityv8", exchange -> {
            requestBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        BrowserSettings.setString("MYUSESERVICEv2", "http://127.0.0.1:" + server.getAddress().getPort() + "/api");
        BookmarkPrefs.setLoginMsgOnly("{\"token\":\"tok1\",\"nickname\":\"Old\"}");
    }

    @After
    public void tearDown() {
        server.stop(0);
        BookmarkPrefs.setLoginMsgOnly("");
    }

    private String refresh() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        String[] outcome = new String[1];
        UserUtils.getInstance().refreshUserInfo(new UserUtils.UserInfoListener() {
            @Override
            public void onInvalid() {
                outcome[0] = "invalid";
                done.countDown();
            }

            @Override
            public void onSuccess(Object o) {
                outcome[0] = "success";
                done.countDown();
            }

            @Override
            public void onMessage(String str) {
                outcome[0] = "message:" + str;
                done.countDown();
            }
        }, UserSession.getCurrentUser());
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return outcome[0];
    }

    @Test
    public void freshRecordIsStoredAndRefusalReportsInvalidSession() throws Exception {
        reply = "{\"code\":1,\"msg\":\"ok\",\"data\":{\"token\":\"tok1\",\"nickname\":\"New\"}}";
        assertEquals("success", refresh());
        assertEquals("cookie=tok1", requestBody);
        assertEquals("New", UserSession.getCurrentUser().getNickname());

        reply = "{\"code\":-1,\"msg\":\"expired\"}";
        assertEquals("invalid", refresh());
        // The stored record is left to the caller (the profile screen signs out on onInvalid).
        assertEquals("New", UserSession.getCurrentUser().getNickname());
    }
}
