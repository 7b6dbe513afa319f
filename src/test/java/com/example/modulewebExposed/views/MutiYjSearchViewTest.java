package com.example.modulewebExposed.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.ui.activitys.SearchActivity;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import app.browser.nav.TestBrowserActivity;
import app.prefs.BrowserSettings;
import app.search.SearchApi;
import app.urls.ApiUrls;
import browser.api.WebTab;
import cn.vellanex.MainActivity;

/**
 * Q3: with the in-app engine chosen, a search typed into the search box shows the in-app results
 * page in the tab (the own API's results, from a local server), and tapping a result opens it in
 * the tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MutiYjSearchViewTest {
    private HttpServer server;
    private MainActivity main;
    private String resultUrl;
    private String api;
    private String engine;

    @Before
    public void setUp() throws Exception {
        TestBrowserActivity.prepareApp();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        resultUrl = base + "/guide";
        server.createContext("/index.php/api/Search/getv3", exchange -> {
            byte[] body = ("{\"success\":1,\"result\":[{\"title\":\"Hello guide\",\"url\":\"" + resultUrl
                    + "\",\"introduction\":\"A page about hello\",\"icon\":\"\",\"imgurl\":\"\",\"bottom\":\"guide\"}]}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        api = ApiUrls.getApiBaseUrl();
        engine = BrowserSettings.getEngine();
        BrowserSettings.setString("MYUSESERVICEv2", base + "/index.php/api");
        BrowserSettings.setEngine("yjsearch://go?q=%s");
    }

    @After
    public void tearDown() {
        server.stop(0);
        BrowserSettings.setString("MYUSESERVICEv2", api);
        BrowserSettings.setEngine(engine);
        if (main != null) EventBus.getDefault().unregister(main);
    }

    @Test
    public void aTypedSearchShowsTheInAppResultsAndAResultOpensInTheTab() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = new Intent().setComponent(new ComponentName(main, SearchActivity.class));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.search_bar_view).findViewById(R.id.UrlText)).setText("hello");
        search.findViewById(R.id.iv_go_search).performClick();

        WebTab tab = main.getTabManager().getCurrentTab();
        YjSearchView results = null;
        for (int tries = 0; tries < 200; tries++) {
            ShadowLooper.idleMainLooper(25, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (tab.getCurrentChild() instanceof MutiYjSearchView) {
                results = (YjSearchView) ((MutiYjSearchView) tab.getCurrentChild()).page;
                if (results.mList.getAdapter() != null && results.mResultLists.size() > 0) break;
            }
            Thread.sleep(25);
        }
        assertTrue(tab.getCurrentChild() instanceof MutiYjSearchView);
        assertEquals("yjsearch://go?q=hello", tab.getUrl());
        assertEquals("hello", tab.getCurrentChild().getTitle());

        TextView title = results.mList.getAdapter().getView(0, null, results.mList).findViewById(com.norvanex.modulesearch.R.id.tv_title);
        assertEquals("Hello guide", title.getText().toString());

        results.mList.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(tab.checkIsWeb());
        assertEquals(resultUrl, tab.getUrl());
        tab.goBack();
        assertTrue(tab.getCurrentChild() instanceof MutiYjSearchView);
    }

    @Test
    public void leavingTheBrowserReleasesTheHotNewsCookiePage() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The results page's hot-news block first loads the news site for its cookies, in the browser.
        SearchApi.getInstance().searchToutiaoCookieAware(main, "hello", "0", items -> { });
        ShadowLooper.idleMainLooper();
        WebView helper = main.findViewById(com.norvanex.modulebase.R.id.webassis);
        assertNotNull(helper);

        controller.pause().stop().destroy();
        assertTrue("the helper page outlives the browser", shadowOf(helper).wasDestroyCalled());
    }
}
