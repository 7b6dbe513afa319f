package com.norvanex.modulechat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.norvanex.modulebase.utils.IntentUtil;
import com.norvanex.modulechat.R;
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
import java.util.concurrent.atomic.AtomicReference;

import app.prefs.BrowserSettings;
import start.Screens;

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
        server.createContext("/public/distin.php", exchange -> reply(exchange, "text/plain", "1"));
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

    /** N5: the assistant opens as IntentUtil.goChat opens it; tapping a sample prompt streams the answer in. */
    @Test
    public void samplePromptOfTheOpenedAssistantGetsTheStreamedAnswer() throws Exception {
        IntentUtil.goChat(Robolectric.buildActivity(Activity.class).setup().get());
        ChatActivity activity = Screens.openStarted();
        Screens.settle(() -> activity.messageAdapter != null, 5000);
        TextView prompt = activity.findViewById(R.id.tv_chat1);
        assertTrue(Screens.texts(activity).contains(prompt.getText()));

        prompt.performClick();

        Screens.settle(() -> activity.messages.size() == 2 && "Hello".equals(activity.messages.get(1).getContent()), 5000);
        assertEquals("Hello", activity.messages.get(1).getContent());
        assertTrue(chatRequest.get(), chatRequest.get().contains(
                "{\"role\":\"user\",\"content\":\"" + prompt.getText() + "\"}"));
    }
}
