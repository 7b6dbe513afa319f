package com.norvanex.moduletraslate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import com.norvanex.moduleuser.utils.ActivityNavigator;
import com.norvanex.moduletraslate.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import app.prefs.BookmarkPrefs;
import start.Screens;

/**
 * N3: the translate screen opens as ActivityNavigator.openTranslate opens it; its paste button fills
 * the input, and its translate button shows what the translation server (this machine's) answered.
 */
@RunWith(RobolectricTestRunner.class)
public class TranslateTest {

    @Test
    public void opensWithItsButtonsPastesTheClipboardAndShowsTheServersTranslation() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String[] asked = new String[2];
        server.createContext("/lightrans.php", exchange -> {
            asked[0] = exchange.getRequestURI().getQuery();
            asked[1] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] out = "早上好".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        try {
            ActivityNavigator.getInstance().openTranslate(Robolectric.buildActivity(Activity.class).setup().get());
            Translate translate = Screens.openStarted();
            assertTrue(Screens.texts(translate).contains(translate.getString(R.string.qing_trans)));

            ((ClipboardManager) translate.getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText("", "good morning"));
            translate.findViewById(R.id.bt_fy_copy).performClick();
            assertEquals("good morning", ((EditText) translate.findViewById(R.id.et_fy_name)).getText().toString());

            BookmarkPrefs.setString("TRANSLATESERVER", "http://127.0.0.1:" + server.getAddress().getPort() + "/lightrans.php");
            translate.findViewById(R.id.bt_fy_search).performClick();
            assertTrue(Screens.settle(() -> Screens.texts(translate).contains("早上好"), 5000));
            assertEquals("from=auto&to=zh", asked[0]);
            assertTrue(asked[1], asked[1].contains("good morning"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void anEmptyAnswerIsAskedForOnce() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicInteger asked = new AtomicInteger();
        server.createContext("/lightrans.php", exchange -> {
            asked.incrementAndGet();
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            ActivityNavigator.getInstance().openTranslate(Robolectric.buildActivity(Activity.class).setup().get());
            Translate translate = Screens.openStarted();
            BookmarkPrefs.setString("TRANSLATESERVER", "http://127.0.0.1:" + server.getAddress().getPort() + "/lightrans.php");
            ((EditText) translate.findViewById(R.id.et_fy_name)).setText("good morning");
            translate.findViewById(R.id.bt_fy_search).performClick();
            Screens.settle(() -> false, 2000);
            assertEquals(1, asked.get());
        } finally {
            server.stop(0);
        }
    }
}
