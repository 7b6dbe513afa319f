package browser.ui.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.norvanex.modulebase.beans.VellaNexCrxBean;
import com.norvanex.modulebase.events.HomeActivityEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import browser.utils.ResideUtil;
import browser.utils.VellaNexCrxUtil;
import cn.vellanex.MainActivity;
import start.UserSteps;

/**
 * An extension's messages between a tab's page and the extension's background page (the yujiancrx
 * script): what one side hands to its JSInterface reaches the other side's receiving function.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ExtensionMessagesTest.Scripts.class)
public class ExtensionMessagesTest {
    private static final String PAGE = "https://example.org/article";
    private static final String BACKGROUND = "http://127.0.0.1:1/_generated_background_page.html";
    private MainActivity activity;
    private WebView tab;
    private WebView background;
    private VellaNexCrxBean bean;

    /** Keeps the scripts each web view is given and the address it loads; the page answers document.title. */
    @Implements(WebView.class)
    public static class Scripts extends ShadowWebView {
        static final Map<WebView, List<String>> run = new IdentityHashMap<>();
        static final Map<String, WebView> loaded = new java.util.HashMap<>();
        @RealObject
        WebView view;

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            run.computeIfAbsent(view, v -> new ArrayList<>()).add(script);
            if ("document.title".equals(script)) callback.onReceiveValue("\"Article\"");
            super.evaluateJavascript(script, callback);
        }

        @Implementation
        @Override
        protected void loadUrl(String url) {
            loaded.put(url, view);
            super.loadUrl(url);
        }
    }

    /** A tab on a page, and an installed extension's background page as CrxWebViewLaunchTask makes it. */
    @Before
    public void setUp() {
        activity = UserSteps.startPastGuide();
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, PAGE));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        tab = (WebView) activity.webTab.getCurrentChild();
        bean = new VellaNexCrxBean();
        bean.setID("demo");
        bean.setName("Demo");
        bean.setLocalStatus(1);
        bean.setPath("/extensions/demo");
        VellaNexCrxBean.BrowserActionBean action = new VellaNexCrxBean.BrowserActionBean();
        action.setDefault_popup("popup.html");
        bean.setBrowser_action(action);
        com.norvanex.modulebase.globalvariable.BaseApplication.getAppContext().getCrxList().add(bean);
        new CrxWebViewLaunchTask(activity, bean, "zh", "{}", "{}", "", BACKGROUND).run();
        background = Scripts.loaded.get(BACKGROUND);
    }

    @After
    public void tearDown() {
        UserSteps.closeShell(activity);
        VellaNexCrxUtil.getInstance().release();
        browser.view.JsWindowUtil.getInstance(activity).destory();
        Scripts.run.clear();
        Scripts.loaded.clear();
    }

    private static custom.JsBridge bridge(WebView view) {
        return (custom.JsBridge) shadowOf(view).getJavascriptInterface("JSInterface");
    }

    private static boolean received(WebView view, String script) {
        ShadowLooper.idleMainLooper();
        return Scripts.run.getOrDefault(view, new ArrayList<>()).contains(script);
    }

    @Test
    public void thePagesPortAndMessagesReachTheBackgroundPage() {
        // runtime.connect, port.postMessage, runtime.sendMessage and an answer to tabs.sendMessage.
        bridge(tab).portConnect("demo-port", "", 7, null);
        assertTrue(received(background, "javascript:onVellaNexKjCrxCreatePort(\"demo-port\",7,\"\")"));
        bridge(tab).postMessage("{\"a\":1}", "demo-port", "", 7, null);
        assertTrue(received(background, "javascript:onVellaNexKjCrxOnConnect(\"{\\\"a\\\":1}\",\"demo-port\",7)"));
        bridge(tab).postMessage("{\"b\":2}", "-99999", "", 0, null);
        assertTrue(received(background, "javascript:onVellaNexKjCrxonMessage(\"{\\\"b\\\":2}\",-1,1000)"));
        bridge(tab).sendResponse("\"ok\"", 5, null);
        assertTrue(received(background, "javascript:onVellaNexKjCrxonTabCallBack(\"\\\"ok\\\"\",5)"));
    }

    @Test
    public void theBackgroundPagesMessagesAndScriptsReachTheTab() {
        int id = 1000 + activity.tabManager.indexOfTab(activity.webTab);
        // tabs.sendMessage to the tab's content scripts.
        bridge(background).tabSendMsg(id, "{\"c\":3}", 9, null);
        assertTrue(received(tab, "javascript:if(window.yujiancrxlist){for(item in yujiancrxlist){yujiancrxlist[item].funcs.onVellaNexKjCrxonMessage(\"{\\\"c\\\":3}\",9," + id + ")}}"));
        // tabs.executeScript: the script runs in the tab and its result goes to the caller's callback.
        bridge(background).insertJs(id, "document.title", "id42");
        assertTrue(received(tab, "document.title"));
        assertTrue(received(background, "var yjvhuvrvirfun = yujiancrx.tabs.scriptCallBack['id42'];if(yjvhuvrvirfun){yjvhuvrvirfun([\"Article\"]);delete  yujiancrx.tabs.scriptCallBack['id42']}"));
        // tabs.reload.
        int reloads = shadowOf(tab).getReloadInvocations();
        bridge(background).postNativeMsg("reload", null);
        assertTrue(shadowOf(tab).getReloadInvocations() > reloads);
    }

    /** The old side menu asks the page on opening whether it has inputs (ResideOldUtil.refreshMenu); the page answers. */
    @Test
    public void theOldMenuFillsTheSavedInputsOfAPageWithInputs() throws Exception {
        String host = app.util.UrlUtils.getHostAndPath(PAGE);
        app.prefs.BookmarkPrefs.setString(host + "inputs", new app.util.DesCipher(host + "moujiji").encryptToHex("[\"me\"]"));
        app.prefs.MmkvPrefs.putBoolean("RESIDEMODE", true);
        try {
            ResideUtil.release();
            bridge(tab).checkHaveInput();
            assertTrue(Scripts.run.get(tab).stream().anyMatch(js -> js.startsWith("javascript:try {var arr=[\"me\"];")));
        } finally {
            app.prefs.MmkvPrefs.putBoolean("RESIDEMODE", false);
            app.prefs.BookmarkPrefs.removeKey(host + "inputs");
        }
    }

    @Test
    public void theBackgroundPagesMessagesReachItsPopupAndThePopupClosesItself() throws Exception {
        // The extension list's row opens the popup: a frame in the background page.
        browser.view.JsWindowUtil.getInstance(activity).loadAndShow(null);
        app.bookmark.HistoryPanelTest.waitFor(() -> start.Taps.text("Demo") != null);
        android.view.View row = start.Taps.text("Demo");
        while (!row.hasOnClickListeners()) row = (android.view.View) row.getParent();
        row.performClick();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertTrue(background.isShown() && Scripts.run.get(background).stream().anyMatch(js -> js.contains("iframe.src = \"" + bean.getBaseUrl("popup.html"))));
        // port.postMessage from the background page to the popup's port.
        bridge(background).postMessage("{\"d\":4}", "demo-port", "", 3, null);
        assertTrue(Scripts.run.get(background).stream().anyMatch(js -> js.contains(".contentWindow.onVellaNexKjCrxOnConnect(\"{\\\"d\\\":4}\",\"demo-port\",3)")));
        // The popup's window.close.
        bridge(background).postNativeMsg("close", "pop");
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertTrue(background.getParent() == null);
    }
}
