package app.browser.nav;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.norvanex.modulewebsys.view.SysWebViewWrapper;

import java.util.HashMap;

import app.core.CoreType;
import app.webview.api.WebViewClient2;
import app.webview.api.WebChromeClient2;
import app.webview.api.WebViewProvider;
import browser.api.WebViewHistory;

/**
 * A system web view used outside the tabs: subscription window, page previews, the home page
 * and side panels. The callback gets the web view once it has been created.
 */
public class SubscribeWebView extends SysWebViewWrapper {
    public static boolean isNative = true;
    boolean paused;
    boolean loaded;

    public interface TabSessionCallback {
        void onReady(SubscribeWebView webView);
    }

    /**
     * The flags and the tag choose an engine and a pool in the full browser; only the system web
     * view is used here, so they are accepted and not read.
     */
    public SubscribeWebView(Context context, Object o, TabSessionCallback callback, boolean x5, boolean b, String tag) {
        super(context, wrapper -> callback.onReady((SubscribeWebView) wrapper));
    }

    public SubscribeWebView(Context context, Object o, TabSessionCallback callback, boolean x5, boolean b) {
        this(context, o, callback, x5, b, null);
    }

    public SubscribeWebView(Context context, Object o, TabSessionCallback callback, boolean x5) {
        this(context, o, callback, x5, false, null);
    }

    public SubscribeWebView(Context context, Object o, TabSessionCallback callback) {
        this(context, o, callback, false, false, null);
    }

    @Override
    public View getContentView() {
        return getView();
    }

    public WebViewProvider getWebView() {
        return this;
    }

    public View getTouchTarget() {
        return getView();
    }

    public View getRealView() {
        return getView();
    }

    public int getEngineType() {
        return CoreType.SYSWEBVIEW.getState();
    }

    public boolean isReady() {
        return getView() != null;
    }

    public String getCurrentUrl() {
        return getUrl();
    }

    /** The page url is the key the page's intents are opened under. */
    public String getSessionKey() {
        return getUrl();
    }

    public int getWebScrollY() {
        return getScrollY();
    }

    public void setViewClient(WebViewClient2 client) {
        setWebViewClient(client);
    }

    public void setChromeClient(WebChromeClient2 client) {
        setWebChromeClient(client);
    }

    public void setHistoryListener(WebViewHistory history) {
        setHistoryCallback(history);
    }

    public void loadUrlWithHeaders(String url, HashMap<String, String> headers) {
        loadWithHeaders(url, headers);
    }

    public void evaluateJs(String js, ValueCallback<String> callback) {
        evaluateJavascript(js, callback);
    }

    public void evaluateJavascript(String js) {
        evaluateJavascript(js, null);
    }

    public void runScript(String js) {
        evaluateJavascript(js, null);
    }

    /** Applies the home page layout script. */
    public void applyLayout(String js, ValueCallback<String> callback) {
        evaluateJavascript(js, callback);
    }

    public boolean captureScreenshot(BitmapCallback callback) {
        return setDownloadCallback(callback);
    }

    public void reloadPage() {
        reload();
    }

    public void refresh() {
        reload();
    }

    public void destroyWebView() {
        destroy();
    }

    public void pause() {
        paused = true;
        onPause();
    }

    public void resume() {
        paused = false;
        onResume();
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setLightMode(boolean light) {
        setDayOrNight(light);
    }

    public void setDarkMode(boolean dark) {
        setDayOrNight(!dark);
    }

    public void hideWebView() {
        getView().setVisibility(View.GONE);
    }

    public void setBackgroundColor(int color) {
        getView().setBackgroundColor(color);
    }

    public void setPageBackgroundColor(int color) {
        getView().setBackgroundColor(color);
    }

    public void setOverScroll(int mode) {
        getView().setOverScrollMode(mode);
    }

    public void setScrollBarStyle(int style) {
        getView().setScrollBarStyle(style);
    }

    public void clearFormData() {
        ((WebView) getView()).clearFormData();
    }

    public void removeAllViews() {
        ((ViewGroup) getView()).removeAllViews();
    }

    private app.search.JsBridge bridge;

    /** The page bridge set by a light app for its web view; null for other web views. */
    public app.search.JsBridge getBridge() {
        return bridge;
    }

    /** Adds the bridge to the page as "JSInterface", like the extension pages. */
    public void setBridge(app.search.JsBridge bridge) {
        this.bridge = bridge;
        addJavascriptInterface(new custom.JsBridge(bridge), "JSInterface");
    }

    /** The light app's refresh: with import mode the cache is cleared so the reload comes from the network. */
    public void setImportMode(boolean importMode) {
        if (importMode) {
            clearCache();
        }
    }

    /** Asks the home screen to show this page in its floating view. */
    public void showFloating() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.norvanex.modulebase.events.HomeActivityEvent(
                com.norvanex.modulebase.events.HomeActivityEvent.Type.FLOATVIEW, getUrl()));
    }
}
