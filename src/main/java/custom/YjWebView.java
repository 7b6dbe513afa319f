package custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.example.modulewebx5.utils.SysWebPool;
import com.example.modulewebx5.views.X5WebView;
import com.example.modulewebExposed.views.MutiYjSearchView;
import com.norvanex.modulewebbase.BrowserWebViewClient;
import com.norvanex.modulewebbase.R;
import com.norvanex.modulewebbase.WebFloat;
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
import app.urls.ApiUrls;
import xyz.doikki.videoplayer.util.PlayerUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * A browser tab: a YjWebViewBase whose children are the pages of the tab, the top child being the
 * page shown. Web pages are made with the tab's core: the system WebView ones come from a
 * WebViewPool bound to this tab, the X5 ones (the tbssdk WebView, which runs on the system WebView
 * while the X5 core is not installed) from the X5 SysWebPool. Going back first goes back inside the page, then drops the top
 * page (kept in removedViews, so going forward can bring it back).
 */
public class YjWebView extends YjWebViewBase {
    private int core;
    private final Object jsInterface;
    private WebViewPool sysPool;
    private SysWebPool x5Pool;
    private WebFloat webFloat;
    private ViewGroup floatParent;
    private int floatIndex;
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

    private SysWebPool getX5Pool() {
        if (x5Pool == null) {
            Activity activity = (Activity) mContext;
            x5Pool = new SysWebPool(mContext);
            x5Pool.init(this, new WebPermissionPrompter(activity), new BrowserWebViewClient(activity),
                    new TabDownloadListener(activity), jsInterface);
        }
        return x5Pool;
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
        releaseRemovedViews();
        mExtra = "";
        if ("file:///android_asset/pages/homepage.html".equals(url)) {
            // The built-in home page is the native home view, not a page.
            addHomeView();
        } else if (core == CoreType.X5WEBVIEW.getState()) {
            getX5Pool().addweb(url, headers);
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
     * A search from the app's own search box ("yjsearch://go?q="): the in-app results page is put
     * on top of the tab, or the results address its caller kept for the text (the AI search's) opens.
     */
    @Override
    public void addYjSearchView(String query) {
        String results = com.norvanex.modulefunc.utils.SettingsCache.getInstance().getHeaderMap().get(query);
        if (results != null) {
            addWeb(results);
            return;
        }
        releaseRemovedViews();
        mExtra = "";
        addView(new MutiYjSearchView(this, mContext, query));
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
            addwebcache(state);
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
        if (core == CoreType.X5WEBVIEW.getState()) {
            getX5Pool().addwebcache(bundle);
        } else {
            getSysPool().restoreWebView(bundle);
        }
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

    /** Destroys every page of the tab, and those the user went back from. */
    @Override
    public void destroy() {
        if (webFloat != null) {
            // A tab closed while floating takes its window with it.
            ((WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).removeView(webFloat);
            webFloat = null;
        }
        for (int i = getChildCount() - 1; i >= 0; i--) {
            releasePage(getChildAt(i));
        }
        releaseRemovedViews();
    }

    /** Destroys the pages the user went back from, as destroy() does the tab's pages. */
    private void releaseRemovedViews() {
        for (Object removed : removedViews) {
            releasePage((View) removed);
        }
        removedViews.clear();
    }

    /**
     * Takes a page off the tab, if it is on it, and destroys it; system WebView pages go back
     * through the pool, X5 pages through theirs.
     */
    private void releasePage(View page) {
        if (page instanceof SysInerWebView && sysPool != null) {
            sysPool.destroyWebView(this, (SysInerWebView) page);
        } else if (page instanceof X5WebView && x5Pool != null) {
            x5Pool.removeWebView(this, (X5WebView) page);
        } else {
            removeView(page);
            if (page instanceof BrowserView) {
                ((BrowserView) page).destory();
            }
        }
    }

    /**
     * Moves the tab into a floating window over other apps (WebFloat), 8/9 of the screen wide and
     * half its height, as the page views of the first commit do (X5SysWebView); a tab showing no
     * web page opens the light page there. Closing the window puts the tab back where it was.
     */
    @Override
    public void startTinyScreen() {
        if (webFloat != null || !(getParent() instanceof ViewGroup)) {
            return;
        }
        final WindowManager windowManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = PlayerUtils.getScreenWidth(mContext, false) * 8 / 9;
        params.height = PlayerUtils.getScreenHeight(mContext, false) / 2;
        webFloat = new WebFloat(mContext, params, windowManager);
        webFloat.setCallback(new WebFloat.FloatCallback() {
            @Override
            public void onHide() {
                stopTinyScreen();
            }

            @Override
            public void onPositionChanged(int x, int y) {
                params.x = x;
                params.y = y;
                windowManager.updateViewLayout(webFloat, params);
            }
        });
        floatParent = (ViewGroup) getParent();
        floatIndex = floatParent.indexOfChild(this);
        floatParent.removeView(this);
        ((ViewGroup) webFloat.findViewById(R.id.gesture_layout)).addView(this, 0);
        windowManager.addView(webFloat, params);
        if (!checkIsWeb()) {
            addWeb(ApiUrls.getSolightUrl());
        }
    }

    @Override
    public boolean isTinyScreen() {
        return webFloat != null;
    }

    public void stopTinyScreen() {
        if (webFloat == null) {
            return;
        }
        WindowManager windowManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.removeView(webFloat);
        ((ViewGroup) webFloat.findViewById(R.id.gesture_layout)).removeView(this);
        floatParent.addView(this, Math.min(floatIndex, floatParent.getChildCount()));
        webFloat = null;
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
