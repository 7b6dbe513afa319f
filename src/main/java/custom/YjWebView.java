package custom;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.norvanex.modulewebbase.BrowserWebViewClient;
import com.norvanex.modulewebbase.HomeView;
import com.norvanex.modulewebbase.WebDownloadListener;
import com.norvanex.modulewebbase.WebPermissionPrompter;
import com.norvanex.modulewebbase.WebSettingsBridge;
import com.norvanex.modulewebbase.utils.YjWebViewBase;
import com.norvanex.modulewebsys.view.SysInerWebView;
import com.norvanex.modulewebsys.view.WebViewPool;

import browser.api.BrowserActivity;
import browser.api.BrowserView;
import browser.api.WebTab;

import app.core.CoreType;
import app.search2.UrlFormatter;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

/**
 * A browser tab: a YjWebViewBase whose children are the pages of the tab, the top child being the
 * page shown. Web pages are made with the tab's core; the system WebView ones come from a
 * WebViewPool bound to this tab. Going back first goes back inside the page, then drops the top
 * page (kept in removedViews, so going forward can bring it back).
 */
public class YjWebView extends YjWebViewBase {
    private int core;
    private final String key = UUID.randomUUID().toString();
    private final Object jsInterface;
    private WebViewPool sysPool;
    private boolean loading = false;
    private String errorUrl;

    public YjWebView(Context context, int core, Object jsInterface) {
        super(context);
        this.core = core;
        this.jsInterface = jsInterface;
        initWebView(context);
    }

    private WebViewPool getSysPool() {
        if (sysPool == null) {
            Activity activity = (Activity) mContext;
            sysPool = new WebViewPool(mContext, true);
            sysPool.initialize(this, new WebPermissionPrompter(activity), new BrowserWebViewClient(activity),
                    new TabDownloadListener(activity), jsInterface);
        }
        return sysPool;
    }

    @Override
    public void setCore(int core) {
        this.core = core;
    }

    /**
     * The core new pages of this tab are made with.
     */
    @Override
    public int getCoreTag() {
        return core;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean checkIsWeb() {
        if (getChildCount() == 0) {
            return false;
        }
        int childCore = getCurrentChild().getCore();
        return childCore != CoreType.HOMEVIEW.getState() && childCore != CoreType.YJSEARCHVIEW.getState();
    }

    @Override
    public void addWeb(String url) {
        addWeb(url, null);
    }

    /**
     * Puts a new page on top of the tab and loads url into it (the home view for the built-in
     * home page). Any page the user went back from
     * can no longer be reached by going forward.
     */
    @Override
    public Object addWeb(String url, Map<String, String> headers) {
        removedViews.clear();
        mExtra = "";
        if ("file:///android_asset/pages/homepage.html".equals(url)) {
            // The built-in home page is the native home view, not a page.
            addHomeView();
        } else {
            getSysPool().loadUrl(url, headers);
        }
        return getCurrentChild();
    }

    @Override
    public Object addCallBackWeb(String url, WebTab.TabCallback tabCallback, boolean b) {
        Object web = addWeb(url, null);
        if (tabCallback != null) {
            tabCallback.onTabReady(this);
        }
        return web;
    }

    @Override
    public void addHomeView() {
        addView(new HomeView(mContext));
    }

    /**
     * A search from the app's own search box: the text is looked up with the current engine, or
     * at the results address its caller kept for it (the AI search's).
     */
    @Override
    public void addYjSearchView(String query) {
        String results = com.norvanex.modulefunc.utils.SettingsCache.getInstance().getHeaderMap().get(query);
        addWeb(results != null ? results : UrlFormatter.fixUrl(query));
    }

    @Override
    public String getUrl() {
        if (!TextUtils.isEmpty(mExtra)) {
            return mExtra;
        }
        return getCurrentChild().getUrl();
    }

    @Override
    public String getRealUrl() {
        return getCurrentChild().getRealUrl();
    }

    @Override
    public WebSettingsBridge getSettings() {
        if (!checkIsWeb()) {
            return null;
        }
        return getCurrentChild().getMySetting();
    }

    @Override
    public String getUA() {
        return checkIsWeb() ? getCurrentChild().getUserAgentString() : null;
    }

    @Override
    public void reload() {
        getCurrentChild().reload();
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void notifyPageStarted() {
        loading = true;
    }

    @Override
    public void notifyPageFinished(String mUrl) {
        loading = false;
    }

    @Override
    public void setErrorUrl(String errorurl) {
        this.errorUrl = errorurl;
    }

    @Override
    public String getErrorUrl() {
        return errorUrl;
    }

    @Override
    public boolean canGoBack() {
        return getCurrentChild().canGoBack() || getChildCount() > 1;
    }

    @Override
    public void goBack() {
        View top = getCurrentView();
        if (top instanceof WebView && ((WebView) top).canGoBack()) {
            ((WebView) top).goBack();
        } else if (getChildCount() > 1) {
            removeView(top);
            removedViews.add(top);
        }
    }

    @Override
    public boolean canGoForward() {
        return !removedViews.isEmpty() || getCurrentChild().canWebGoForward();
    }

    @Override
    public void goForward() {
        if (!removedViews.isEmpty()) {
            addView((View) removedViews.remove(removedViews.size() - 1));
        } else {
            getCurrentChild().goForward();
        }
    }

    @Override
    public ArrayList<BrowserView> getViewList() {
        ArrayList<BrowserView> views = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BrowserView) {
                views.add((BrowserView) getChildAt(i));
            }
        }
        return views;
    }

    @Override
    public void clearHistory() {
        getCurrentChild().clearHistory();
    }

    /**
     * Saves the page shown: its WebView state (kept under WEBVIEW_CHROMIUM_STATE by the WebView)
     * and its url. A tab showing no web page saves nothing.
     */
    @Override
    public void saveState(Bundle outState) {
        if (!checkIsWeb()) {
            return;
        }
        getCurrentChild().saveMyState(outState);
        outState.putString("url", getCurrentChild().getUrl());
    }

    /**
     * A state saved by saveState gets a new page of its own; a state with only a "cache" string
     * (the page's url saved by an earlier session) loads that url in the page shown.
     */
    @Override
    public void restoreState(Bundle state) {
        if (state.containsKey("WEBVIEW_CHROMIUM_STATE")) {
            getSysPool().restoreWebView(state);
        } else if (!TextUtils.isEmpty(state.getString("cache"))) {
            String url = state.getString("cache");
            if (checkIsWeb()) {
                getCurrentChild().loadUrl(url);
            } else {
                addWeb(url);
            }
        }
    }

    @Override
    public void addwebcache(Bundle bundle) {
        getSysPool().restoreWebView(bundle);
    }

    @Override
    public void setScale(float scale) {
        getCurrentChild().setScale(scale);
    }

    @Override
    public float getScale() {
        return getCurrentChild().getScale();
    }

    @Override
    public void loadJs(String js) {
        getCurrentChild().loadJs(js);
    }

    @Override
    public String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    /**
     * The url set with setDalyLoad, which stands for the page until the tab is loaded.
     */
    @Override
    public String getDalyLoad() {
        return mExtra;
    }

    @Override
    public String getDalyLoadTitle() {
        return mExtra_title;
    }

    /**
     * Destroys every page of the tab; system WebView pages go back through the pool.
     */
    @Override
    public void destroy() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof SysInerWebView && sysPool != null) {
                sysPool.destroyWebView(this, (SysInerWebView) child);
            } else {
                removeViewAt(i);
                if (child instanceof BrowserView) {
                    ((BrowserView) child).destory();
                }
            }
        }
        removedViews.clear();
    }

    /**
     * Hands a download a page started to the activity, with the file name worked out from the
     * url, the content disposition and the mime type.
     */
    private static class TabDownloadListener implements WebDownloadListener {
        private final Activity activity;

        TabDownloadListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onDownloadStart(WebTab tab, String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            if (activity instanceof BrowserActivity) {
                String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
                ((BrowserActivity) activity).onDownloadRequested(tab.getTitle(), url, userAgent,
                        CookieManager.getInstance().getCookie(url), contentLength, fileName, mimetype, false);
            }
        }
    }
}
