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

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.prefs.BrowserSettings;

@RunWith(RobolectricTestRunner.class)
public class CloudApiClientTest {

    private HttpServer server;
    private String reply;
    private final AtomicReference<String> request = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/User/e_phone_send", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            request.set(exchange.getRequestMethod() + " " + body);
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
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
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void sendSmsCodePostsThePhoneAndHandsBackTheServerMessage() throws Exception {
        reply = "{\"code\":1,\"msg\":\"code sent\",\"data\":\"\"}";
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Object> result = new AtomicReference<>();
        CloudApiClient.getInstance().sendSmsCode("enc+phone", data -> {
            result.set(data);
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("POST phone=enc%2Bphone", request.get());
        assertEquals("code sent", result.get());
    }

    @Test
    public void aRefusalWithoutItsOwnHandlerEndsInOnFailure2() throws Exception {
        reply = "{\"code\":-1,\"msg\":\"too often\"}";
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<String> outcome = new AtomicReference<>();
        CloudApiClient.getInstance().sendSmsCode("p", new CloudApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                outcome.set("success");
                done.countDown();
            }

            @Override
            public void onFailure2() {
                outcome.set("failure");
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("failure", outcome.get());
    }
}
