package browser.translate;

import static app.bookmark.HistoryPanelTest.findText;
import static app.bookmark.HistoryPanelTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.UserSteps.find;

import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.moduletraslate.ui.Translate;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import app.prefs.BookmarkPrefs;
import cn.vellanex.MainActivity;
import start.UserSteps;

/**
 * N3: the home page's translate icon opens the translator; a page asks for its translation and
 * the page's text goes to the translation service the user set (a server on this machine) and
 * comes back into the page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebTranslatorTest {
    private MainActivity activity;
    private HttpServer server;
    private final StringBuilder asked = new StringBuilder();

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(activity);
        server.stop(0);
    }

    /** Waits for the page to be asked to run a script containing part, then gives the page's answer. */
    private void pageAnswers(ShadowWebView page, String part, String answer) throws Exception {
        waitFor(() -> page.getLastEvaluatedJavascript() != null && page.getLastEvaluatedJavascript().contains(part));
        ValueCallback<String> callback = page.getLastEvaluatedJavascriptCallback();
        callback.onReceiveValue(answer);
    }

    @Test
    public void theTranslateIconOpensTheTranslatorAndAPageIsTranslated() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/chat/completions", exchange -> {
            asked.append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = ("{\"choices\":[{\"message\":{\"content\":" + JSONObject.quote("{\"translations\":[\"你好\"]}") + "}}]}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String site = "http://127.0.0.1:" + server.getAddress().getPort();
        activity = UserSteps.startPastGuide();

        ((View) findText(UserSteps.homeIcons(activity), activity.getString(com.norvanex.modulemain.R.string.hometranslate)).getParent()).performClick();
        waitFor(() -> true);
        assertEquals(Translate.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The user's own translation service (the custom engine's settings).
        BookmarkPrefs.setString("web_translate_engine", "custom-llm");
        BookmarkPrefs.setString("web_translate_custom_base_url", site);
        BookmarkPrefs.setString("web_translate_custom_api_key", "key");
        BookmarkPrefs.setString("web_translate_custom_model", "model");
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, site + "/page"));
        waitFor(() -> true);
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.OPEN_WEB_TRANSLATE));
        waitFor(() -> find(activity, "ll_transroot") != null);

        ShadowWebView page = shadowOf((WebView) activity.webTab.getCurrentChild());
        pageAnswers(page, "revert()", "0");
        pageAnswers(page, "window.__rainseeTranslate = {", "null");
        pageAnswers(page, "collect()", JSONObject.quote("[{\"id\":0,\"text\":\"Hello\"}]"));
        waitFor(() -> page.getLastEvaluatedJavascript().contains("apply("));
        assertTrue(page.getLastEvaluatedJavascript(), page.getLastEvaluatedJavascript().contains("apply({\"0\":\"你好\"})"));
        assertTrue(asked.toString(), asked.toString().contains("Hello") && asked.toString().contains("zh-CN"));
    }
}
