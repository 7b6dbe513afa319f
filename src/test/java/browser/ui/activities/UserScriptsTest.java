package browser.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.norvanex.modulefunc.utils.HuLianFloatingManager;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.moduleuser.ui.activitys.SupportJSActivity;
import com.norvanex.moduleuser.ui.view.JsEditDialog;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import app.bookmark.HistoryPanelTest;
import app.database.dao.MySptDao;
import app.db.BrowserDbHelper;
import app.db.DatabaseManager;
import app.prefs.BrowserSettings;
import browser.utils.ResideUtil;
import cn.vellanex.MainActivity;
import start.Taps;
import start.UserSteps;

/**
 * User scripts: opened from a page (a .user.js address, or the script manager's online install,
 * which marks the address "#user.js") they are installed; stored ones fill the menu's plug card
 * when the browser starts and run on the pages their @match names.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserScriptsTest {
    private static final String SCRIPT = "// ==UserScript==\n// @name %s\n// @version 1.0\n"
            + "// @match https://*.example.com/*\n// ==/UserScript==\nwindow.demoRan = 1;";
    private MainActivity activity;
    private MainActivity restarted;

    @After
    public void tearDown() {
        for (MainActivity a : new MainActivity[]{activity, restarted}) {
            if (a != null) EventBus.getDefault().unregister(a);
        }
        ResideUtil.release();
        HuLianFloatingManager.getInstance(activity).release();
        if (JsEditDialog.instance != null) JsEditDialog.instance.clearInstance();
        SettingsCache.getInstance().getJsCache().clear();
        if (BrowserDbHelper.instance != null) BrowserDbHelper.instance.close();
        BrowserDbHelper.instance = null;
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }

    private static String names() {
        return MySptDao.getAllParsed().stream().map(b -> b.getDetail().getJsname()).sorted().collect(Collectors.joining(","));
    }

    /** The host's part: the tab's page starts loading url. */
    private void pageStarted(String url) {
        WebView page = (WebView) activity.webTab.getCurrentChild();
        shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
    }

    /** The host's part for the restarted browser's tab: url finished loading; the last script the page got. */
    private String pageFinished(String url) {
        restarted.navigateTo(url);
        WebView page = (WebView) restarted.webTab.getCurrentChild();
        page.evaluateJavascript("", null);
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    @Test
    public void scriptsOpenedFromAPageOrTheManagersOnlineInstallAreInstalled() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] out = (path.contains("noname") ? "// ==UserScript==\n// ==/UserScript==\nx();"
                    : String.format(SCRIPT, path.contains("demo") ? "Demo" : "Second")).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            activity = UserSteps.startPastGuide();
            activity.navigateTo(base + "/demo.user.js");
            pageStarted(base + "/demo.user.js");
            HistoryPanelTest.waitFor(() -> names().equals("Demo1.0"));

            // The script manager's online install: the typed address gets "#user.js".
            SupportJSActivity manager = Robolectric.buildActivity(SupportJSActivity.class,
                    new Intent(activity, SupportJSActivity.class)).setup().get();
            UserSteps.find(manager, "iv_more").performClick();
            Taps.tap(manager.getString(com.norvanex.moduleuser.R.string.crx_tip5));
            Taps.type(base + "/second.js");
            Taps.tap(manager.getString(com.norvanex.moduleuser.R.string.sure));
            pageStarted(base + "/second.js#user.js");
            HistoryPanelTest.waitFor(() -> names().equals("Demo1.0,Second1.0"));

            // Without a name the dialog stays open for one and stores nothing.
            pageStarted(base + "/noname.user.js");
            HistoryPanelTest.waitFor(() -> JsEditDialog.instance != null && JsEditDialog.instance.getContentText().equals("// ==UserScript==\n// ==/UserScript==\nx();"));
            assertTrue(JsEditDialog.instance.dialog.isShown());
            assertEquals("Demo1.0,Second1.0", names());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void storedScriptsFillThePlugCardAtStartAndRunOnTheirMatchPages() throws Exception {
        activity = UserSteps.startPastGuide();
        JsEditDialog install = JsEditDialog.getInstance(activity);
        install.show();
        install.showWithData(String.format(SCRIPT, "Demo"), "Demo1.0", "", "intro", "https://site/demo.user.js", "https://*.example.com/*");
        install.saveBean();

        // The browser started again (a new process: the first shell's side menu is gone), with the own server's script list.
        ResideUtil.release();
        BrowserSettings.setString("MYUSESERVICEv2", Taps.ownApi());
        restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        HistoryPanelTest.waitFor(() -> restarted.pageScripts.size() == 1);
        UserSteps.tap(UserSteps.find(restarted, "ib_menu"));
        HistoryPanelTest.waitFor(() -> ResideUtil.getInstance(restarted).getMenuView().findViewById(com.norvanex.modulemain.R.id.cl_plug_more) != null);

        assertTrue(pageFinished("https://www.example.com/a").contains("window.demoRan = 1;"));
        assertFalse(pageFinished("https://other.org/").contains("demoRan"));
    }
}
