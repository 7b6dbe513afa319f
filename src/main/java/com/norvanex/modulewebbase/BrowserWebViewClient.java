package com.norvanex.modulewebbase;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.webkit.WebResourceResponse;

import com.example.moduledatabase.sql.model.AutoFillBean;
import com.example.moduledatabase.sql.model.JSFromNetBean;
import com.norvanex.modulebase.globalvariable.Constants;
import com.norvanex.modulebase.globalvariable.GlobalConstants;
import com.example.moduledatabase.task.SaveHistoryTask;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.SettingsCache;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

import app.adblock.AdBlockManager;
import app.database.dao.AutoFillDao;
import app.prefs.BookmarkPrefs;
import app.util.BrowserConfig;
import app.util.UrlUtils;
import app.webview.api.PendingCallback;
import browser.api.BrowserActivity;
import browser.api.BrowserView;
import browser.api.HttpAuthCallback;
import browser.api.WebRequest;
import browser.api.WebTab;

/**
 * What the browser does with the page events of a tab's web views; the engine clients
 * (SysWebViewClient, InterceptingWebViewClient) add the owning tab and forward here. Page start and
 * finish are told to the tab, and to the activity when the tab is the one shown; a finished page is
 * recorded in the history.
 */
public class BrowserWebViewClient {
    private final Activity activity;
    // The page the tab is on (requests are checked off the UI thread, where the view can't be asked).
    private volatile String pageUrl;

    public BrowserWebViewClient(Activity activity) {
        this.activity = activity;
    }

    private boolean isCurrent(WebTab tab) {
        return activity instanceof BrowserActivity && ((BrowserActivity) activity).getCurrentTab() == tab;
    }

    public void onLoadResource(WebTab tab, String url) {
    }

    public void onPageStarted(WebTab tab, String url, Bitmap favicon) {
        pageUrl = url;
        tab.notifyPageStarted();
        // Element hiding: the script asks the page's bridge for its site's selectors (getAdblockElement).
        if (blocksOn(url)) {
            tab.loadJs(AdBlockManager.getInstance().getHideElementScript());
        }
        if (isCurrent(tab)) {
            ((BrowserActivity) activity).setCurrentUrl(url);
        }
    }

    public void onPageFinished(WebTab tab, String url) {
        tab.notifyPageFinished(url);
        // The page function the menu's image mode calls.
        tab.loadJs(GlobalConstants.IMG_LIST_SCRIPT);
        // The login capture: a form's submit saves the login (onSubmitForm), the page's own host's
        // saved logins fill the page; another site's logins are not handed to it.
        String host = UrlUtils.getHostWithPort(url);
        ArrayList<AutoFillBean> fills = new ArrayList<>();
        for (AutoFillBean bean : AutoFillDao.getAll()) {
            if (!"auto_fill_passwd".equals(bean.getAuto_fill_type()) || host.equals(bean.getHost())) fills.add(bean);
        }
        tab.loadJs(Constants.NOTIFYJS.replace("#CURRENTPWARR#", BrowserConfig.getInstance().getGson().toJson(fills).replace("\\", "\\\\")));
        // A finished network page is a visit, kept in the history unless browsing incognito or on a
        // site whose visits the shell is told not to keep (网页设置).
        if (URLUtil.isNetworkUrl(url) && BaseApplication.getAppContext().isOpenIncognitog() == 0
                && !(activity instanceof browser.ui.activities.HomeActivity && ((browser.ui.activities.HomeActivity) activity).noHistoryHosts.contains(UrlUtils.getHost2(url)))) {
            new Thread(new SaveHistoryTask(activity, tab.getTitle(), url, url)).start();
        }
        // The script manager's scripts that are on (its list, each row's run switch) run on the
        // pages their condition matches: none, or one of its comma-separated patterns, as the
        // video page runs its scripts.
        for (JSFromNetBean script : new ArrayList<>(SettingsCache.getInstance().getJsCache())) {
            if (url != null && BookmarkPrefs.getBoolean("js" + script.getMd5(), true) && matches(script.getJscondition(), url)) {
                tab.loadJs(TextUtils.isEmpty(script.getDealedContent()) ? script.getJsconttent() : script.getDealedContent());
            }
        }
        if (isCurrent(tab)) {
            ((BrowserActivity) activity).updatePageInfo(tab.getTitle(), tab.getOriginalUrl(), url);
            ((BrowserActivity) activity).onPageReady();
        }
    }

    /**
     * Only main-frame errors arrive here; the failed URL is kept on the tab.
     */
    public void onReceivedError(WebTab tab, int errorCode, String description, String failingUrl) {
        tab.setErrorUrl(failingUrl);
        if (tab instanceof com.norvanex.modulewebbase.utils.YjWebViewBase) {
            ((com.norvanex.modulewebbase.utils.YjWebViewBase) tab).addErrorInfo(description, String.valueOf(errorCode));
        }
    }

    /**
     * No credentials are asked for here, so the request stays unanswered.
     */
    public void onReceivedHttpAuthRequest(BrowserView view, HttpAuthCallback callback, String host, String realm) {
    }

    public void onReceivedHttpError(WebTab tab, int statusCode, String reasonPhrase) {
    }

    /**
     * A certificate error stops the load.
     */
    public void onReceivedSslError(WebTab tab, PendingCallback handler, SslError error) {
        handler.cancel();
    }

    public void onRenderProcessGone(WebTab tab) {
    }

    public void onScaleChanged(String url, float oldScale, float newScale) {
    }

    /**
     * Null lets the WebView load the request itself; a request that an ad-block rule matches gets
     * an empty answer, unless blocking is off or the page's site is whitelisted.
     */
    public WebResourceResponse shouldInterceptRequest(WebTab tab, WebRequest request) {
        String page = pageUrl;
        if (request.getUrl() == null || !blocksOn(page) || !AdBlockManager.getInstance().shouldBlockRequest(page,
                UrlUtils.getHost2(page), request.getUrl().toString(), false, false, null, null)) {
            return null;
        }
        return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
    }

    private static boolean matches(String condition, String url) {
        if (TextUtils.isEmpty(condition)) return true;
        // A pattern is a glob (@match/@include): "*" is any run of characters, the rest literal; the
        // ".*" of a host the script editor stored (".*example.com.*") reads as "*".
        for (String pattern : condition.split(",")) {
            StringBuilder regex = new StringBuilder();
            for (String part : pattern.trim().replace(".*", "*").split("\\*", -1)) {
                regex.append(regex.length() == 0 ? "" : ".*").append(Pattern.quote(part));
            }
            if (Pattern.compile(regex.toString()).matcher(url).matches()) return true;
        }
        return false;
    }

    /** Ad blocking is on and the page's site is not whitelisted. */
    private static boolean blocksOn(String page) {
        AdBlockManager adBlock = AdBlockManager.getInstance();
        return page != null && adBlock.isConfigEnabled() && !adBlock.isExemptHost(UrlUtils.getHost2(page));
    }

    /**
     * Web URLs stay in the page; other schemes (intent:, tel:, market: ...) go to the activity to
     * be opened outside.
     */
    public boolean shouldOverrideUrlLoading(BrowserView view, WebTab tab, WebRequest request) {
        String url = request.getUrl() == null ? null : request.getUrl().toString();
        if (TextUtils.isEmpty(url) || URLUtil.isNetworkUrl(url) || URLUtil.isAboutUrl(url)
                || URLUtil.isFileUrl(url) || URLUtil.isDataUrl(url) || URLUtil.isJavaScriptUrl(url)) {
            return false;
        }
        if (activity instanceof BrowserActivity) {
            ((BrowserActivity) activity).openExternal(url);
        }
        return true;
    }
}
