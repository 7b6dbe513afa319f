package com.norvanex.modulechat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.norvanex.modulechat.beans.ChatMessage;
import com.norvanex.modulechat.beans.ContentBean;
import com.sun.net.httpserver.HttpExchange;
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

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import app.prefs.BrowserSettings;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    private HttpServer server;
    private final AtomicReference<String> chatRequest = new AtomicReference<>();

    private static void reply(HttpExchange exchange, String type, String body) throws IOException {
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/chat/useBaidu", exchange -> {
            chatRequest.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply(exchange, "text/event-stream",
                    "data: {\"choices\":[{\"delta\":{\"content\":\"Hel\"}}]}\n\n"
                            + "data: {\"choices\":[{\"delta\":{\"content\":\"lo\"}}]}\n\n");
        });
        server.createContext("/api/Chat/checkGptResult", exchange -> reply(exchange, "text/plain", "1"));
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
    public void streamedChunksFillTheAnswerWithTheSameTime() throws Exception {
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
        long deadline = System.currentTimeMillis() + 5000;
        while (activity.messageAdapter == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ChatMessage answer = new ChatMessage(0, "ai", "", true);
        activity.messages.add(answer);
        ArrayList<ContentBean> context = new ArrayList<>();
        context.add(new ContentBean("user", "hi"));

        activity.startStreaming(context, answer.getTime());

        deadline = System.currentTimeMillis() + 5000;
        while (!"Hello".equals(answer.getContent()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("Hello", answer.getContent());
        assertTrue(chatRequest.get(), chatRequest.get().contains("{\"role\":\"user\",\"content\":\"hi\"}"));
    }
}
