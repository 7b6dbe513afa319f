package app.search;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.norvanex.modulebase.events.HomeHistoryBean;
import com.norvanex.modulenetrequest.R;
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
import java.util.ArrayList;
import java.util.List;

import app.prefs.BrowserSettings;
import app.util.BrowserConfig;

@RunWith(RobolectricTestRunner.class)
public class SearchApiSuggestTest {

    private HttpServer server;
    private final List<String> queries = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app, app.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
        BrowserSettings.migrateFromPrefs(app);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/su", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            byte[] body = "window.baidu.sug({q:\"ab\",p:false,s:[\"abc\",\"ab cd\"]});".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    // The suggestion server comes from R.string.serverurl; point it at the local server.
    private Context contextWithServer(String serverUrl) {
        Context app = RuntimeEnvironment.getApplication();
        Resources base = app.getResources();
        Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.serverurl ? serverUrl : super.getString(id);
            }
        };
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }

    @Test
    public void blockedGoogleUsesSuggestServerAndSplitsList() {
        BrowserConfig.getInstance().setPopupBlocked(true);
        Context context = contextWithServer("http://127.0.0.1:" + server.getAddress().getPort() + "/su?wd=");

        ArrayList<HomeHistoryBean> list = new SearchApi().fetchSuggestionsAuto(context, "a b");

        assertEquals("wd=a+b", queries.get(0));
        assertEquals(2, list.size());
        assertEquals("abc", list.get(0).name);
        assertEquals("ab cd", list.get(1).name);
    }
}
