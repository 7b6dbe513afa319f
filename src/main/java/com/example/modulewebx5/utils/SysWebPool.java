/*
 * Keeps one X5WebView ready so a page can appear at once, and recycles closed views for reuse.
 * init builds the first prepared view and stores the parent and the shared clients. addweb
 * attaches the prepared view to the parent YjWebView and loads the URL, or hands the view to a
 * pending new-window message. It then posts preparedNextWeb 50 ms later to make the next view.
 * removeWebView detaches a view and either parks it in the static available list or destroys it,
 * then also posts preparedNextWeb. The kucun flag records whether a prepared view is waiting, and
 * init must run before addweb, addwebcache or removeWebView because they use the stored parent and
 * clients.
 */
package com.example.modulewebx5.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.moduledatabase.sp.UserPreferenceUa;
import app.database.dao.FeatureGate;
import com.example.modulewebx5.views.X5DownloadListener;
import com.example.modulewebx5.views.X5OriginWebViewClient;
import com.example.modulewebx5.views.X5WebChromeClient;
import com.example.modulewebx5.views.X5WebView;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import app.util.HashUtils;
import com.norvanex.modulebase.utils.UrlUtils;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.AppAllUseUtil;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulewebbase.WebDownloadListener;
import com.norvanex.modulewebbase.HomeView;
import com.norvanex.modulewebbase.BrowserWebViewClient;
import com.norvanex.modulewebbase.WebPermissionPrompter;
import com.norvanex.modulewebbase.YjWebSettings;

import custom.YjWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SysWebPool {
    private static int maxSize = 5;
    /**
     * Static, so it is shared by every pool instance. removeWebView adds only while the size is
     * under 3, so it holds at most three parked views, and preparedNextWeb takes from the front
     * only when more than one is parked.
     */
    private static List<X5WebView> available = new ArrayList<X5WebView>();
    /**
     * Reentrant, so removeWebView can lock again when preparedNextWeb calls it while already
     * holding the lock.
     */
    Lock lock = new ReentrantLock();
    private int currentSize = 0;
    /**
     * Set by init and preparedNextWeb and shown by the next addweb.
     */
    private volatile X5WebView preparedView = null;
    /**
     * True while preparedView is ready and unused. init and preparedNextWeb set it; addweb and the
     * child-trimming branch clear it, so preparedNextWeb builds only after a view was used.
     */
    private boolean kucun = false;
    private YjWebView mParentweb;
    Context activity;
    private WebPermissionPrompter chromeClient;
    private BrowserWebViewClient webViewClient;
    private WebDownloadListener downloadListener;
    /**
     * Exposed as JSInterface on every view this pool creates or reuses.
     */
    private Object inJextJs;

    public SysWebPool(Context ma) {
        this.activity = ma;
    }


    /**
     * Builds the first prepared view and keeps the parent, clients and download listener that
     * every later view is wired with. It applies the incognito setting and sets kucun, so
     * preparedNextWeb does nothing until addweb has used this view.
     */
    public void init(YjWebView mainweb, WebPermissionPrompter mMWebChromeClient, BrowserWebViewClient mMWebViewClient, WebDownloadListener
            mMDownloadListener, Object localVellaNexObj) {


        X5WebView homeWebview = new X5WebView(mainweb, activity, null);
        chromeClient = mMWebChromeClient;
        webViewClient = mMWebViewClient;
        downloadListener = mMDownloadListener;
        mParentweb = mainweb;
        homeWebview.setDownloadListener(new X5DownloadListener(mainweb, mMDownloadListener));
        homeWebview.setWebChromeClient(new X5WebChromeClient(mainweb, homeWebview,
                chromeClient));
        homeWebview.setWebViewClient(new X5OriginWebViewClient(mainweb, homeWebview,
                webViewClient));
        // getSettingsExtension can be null, so pinch zoom and content caching are set only when it
        // exists.
        if (homeWebview.getSettingsExtension() != null) {
            homeWebview.getSettingsExtension().setForcePinchScaleEnabled(true);
            homeWebview.getSettingsExtension().setContentCacheEnable(true);
        }
        inJextJs = localVellaNexObj;
        homeWebview.addJavascriptInterface(inJextJs, "JSInterface");


        this.preparedView = homeWebview;

        incognito(preparedView);

        kucun = true;

    }

    /**
     * Chooses the user agent for a view from the URL's host. A per-host agent is stored under "ua"
     * plus the MD5 of the host. In UA mode 1 a found entry only marks the view as single-UA and
     * records the host. In other modes the entry is also written into the settings. With no entry,
     * the global agent is applied unless the mode is 0. An empty URL returns before anything
     * changes.
     */
    private void setAgent(X5WebView homeWebview, String url) {
        try {
            if (TextUtils.isEmpty(url))
                return;

            UserPreferenceUa.ensureIntializePreference(activity);
            String useragent = FeatureGate.getUserAgent();
            int selectOne = FeatureGate.getUaMode();
            boolean hassingle = false;
            //是否有单独ua
            if (selectOne == 1) {
                String host = UrlUtils.getHost(url);
                // An empty string back from read means the host has no agent of its own.
                String singleua = UserPreferenceUa.read("ua" + HashUtils.md5(host), "");
                if (!TextUtils.isEmpty(singleua)) {
                    homeWebview.setIsSingleUa(true);
                    AppAllUseUtil.getInstance().setCurrentSingleUa(host, homeWebview.getWebkey());
                    hassingle = true;
                }
            } else {
                UserPreferenceUa.ensureIntializePreference(activity);
                String host = UrlUtils.getHost(url);
                String singleua = UserPreferenceUa.read("ua" + HashUtils.md5(host), "");
                if (!TextUtils.isEmpty(singleua)) {
                    homeWebview.setIsSingleUa(true);
                    AppAllUseUtil.getInstance().setCurrentSingleUa(host, homeWebview.getWebkey());
                    // Written only when it differs from the current agent string.
                    if (!TextUtils.equals(homeWebview.getMySetting().getUserAgentString(), singleua))
                        homeWebview.getMySetting().setUserAgentString(singleua);
                    hassingle = true;
                }
            }
            if (!hassingle) {
                //不是默认
                if (selectOne != 0) {
                    if (!TextUtils.equals(homeWebview.getMySetting().getUserAgentString(), useragent))
                        homeWebview.getMySetting().setUserAgentString(useragent);
                }
            }
        } catch (Exception e) {
            // Any failure leaves the agent as it was and is only printed.
            e.printStackTrace();
        }


    }


    /**
     * Shows the prepared view for url. The view is detached from any old parent, added full size
     * to mParentweb and given its agent. It is then loaded, with headers when head is not null, or
     * for the marker "createnewurl" handed to a pending new-window request. An empty url only
     * locks and unlocks.
     */
    public void addweb(String url, Map<String, String> head) {

        lock.lock();
        if (!TextUtils.isEmpty(url)) {
            View myweb = this.preparedView;
            if (myweb.getParent() != null)
                ((ViewGroup) myweb.getParent()).removeView(myweb);


            setAgent(preparedView, url);
            mParentweb.addView(myweb, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            // A "#back" in the URL becomes a prefix of the view's webkey.
            if (url.contains("#back")) {
                preparedView.setWebkey("#back" + preparedView.getWebkey());
            }
            if (TextUtils.equals("createnewurl", url)) {

                // The message stored on the application for a new-window request. Setting this
                // view as its transport target and sending it makes the engine open the window
                // here; the stored message is then cleared so it is sent only once.
                Message resultMsg = (Message) BaseApplication.getAppContext().getNewPage();
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                WebView newWebView = preparedView;
                preparedView.setIsNewPage(true);
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                BaseApplication.getAppContext().seCreateNewPage(null);
            } else {
                if (head != null)
                    preparedView.loadUrl(url, head);
                else
                    preparedView.loadUrl(url);
            }


            // Marks the view as used, so the delayed preparedNextWeb builds or takes another
            // instead of returning early.
            this.kucun = false;
            myweb.postDelayed(new Runnable() {
                public void run() {
                    SysWebPool.this.preparedNextWeb();
                }
            }, 50L);


        }
        lock.unlock();
    }


    /**
     * Restores saved state from bundle into a new view added to mParentweb; a null bundle does
     * nothing. The view gets the same clients and interface as pooled views and a transparent
     * background. setDayOrNight(false) is applied when the app is in night mode. It does not
     * become preparedView, and kucun is unchanged.
     */
    public void addwebcache(Bundle bundle) {
        lock.lock();
        if (bundle != null) {
            X5WebView instance = new X5WebView(mParentweb, activity, null);

            instance.addJavascriptInterface(inJextJs, "JSInterface");

            this.mParentweb.addView(instance, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            instance.setDownloadListener(new X5DownloadListener(mParentweb, downloadListener));
            instance.setWebChromeClient(new X5WebChromeClient(mParentweb, instance, chromeClient));
            instance.setWebViewClient(new X5OriginWebViewClient(mParentweb, instance, webViewClient));

            instance.setBackgroundColor(Color.TRANSPARENT);
            // The empty URL makes setAgent return at once, so the view keeps its default agent.
            setAgent(instance, "");

            if (BaseApplication.getAppContext().isNightMode())
                instance.setDayOrNight(false);
            instance.addJavascriptInterface(inJextJs, "JSInterface");

            instance.restoreState(bundle);
        }
        lock.unlock();


    }

    /**
     * Applies the app's incognito choice to a view. DOM storage, database and cookie acceptance,
     * including third-party cookies for this view, follow one flag. CookieManager is a
     * process-wide singleton, so the cookie switch affects every view. When storage is turned off,
     * all stored cookies are removed and flushed as well.
     */
    public void incognito(X5WebView myweb) {

        boolean istext = BaseApplication.getAppContext().isOpenIncognitog() == 2;

        // mode 2 turns storage and cookies off
        if (istext)
            istext = false;
        else
            istext = true;

        // Settings are reached through the TransFormationUtil wrapper, and the null check guards
        // its result.
        YjWebSettings settings = TransFormationUtil.getInstance().getCustomYjWebSettings(myweb.getSettings());
        if (settings != null) {
            settings.setDomStorageEnabled(istext);
            settings.setDatabaseEnabled(istext);
            settings.setAppCacheEnabled(istext);
        }

        CookieManager.getInstance().setAcceptCookie(istext);
        CookieManager.getInstance().setAcceptThirdPartyCookies(myweb, istext);
        if (!istext) {
            // A null callback means no result is reported; flush then persists the emptied store.
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        }


    }

    /**
     * Prepares the next view after one was used, in one of three ways. It reuses the oldest parked
     * view when more than one is parked. Otherwise, when mParentweb has more than 10 children, it
     * frees the first X5WebView child and stops. Otherwise it builds a fresh view. It returns at
     * once while kucun is true, so several delayed calls still yield one view.
     */
    private synchronized void preparedNextWeb() {
        lock.lock();
        if (this.kucun) {
            lock.unlock();
            return;
        }

        this.kucun = true;

        // Example: with two parked views the first is taken and one stays; with one parked view a
        // fresh view is built instead.
        if (available.size() > 1) {

            X5WebView pooledView = available.get(0);
            available.remove(0);

            pooledView.setStatus_indongjiewithmusic(false);
            pooledView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            // Images were switched off when the view was parked; they come back on unless
            // SettingsCache reports a pause.
            pooledView.getSettings().setLoadsImagesAutomatically(!SettingsCache.getInstance().isPaused());
            pooledView.addJavascriptInterface(inJextJs, "JSInterface");
            pooledView.setDownloadListener(new X5DownloadListener(mParentweb, downloadListener));
            pooledView.setWebChromeClient(new X5WebChromeClient(mParentweb, pooledView, chromeClient));
            pooledView.setWebViewClient(new X5OriginWebViewClient(mParentweb, pooledView, webViewClient));
            preparedView = pooledView;
            incognito(preparedView);

            this.currentSize++;
        } else if (this.mParentweb.getChildCount() > 10) {

            try {
                // Child 1 is dropped first when it is a HomeView; any error here is printed and
                // trimming goes on.
                if (this.mParentweb.getChildAt(1).getClass() == HomeView.class)
                    this.mParentweb.removeViewAt(1);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            int childCount = this.mParentweb.getChildCount();

            // Only the first X5WebView child is released. removeWebView posts another
            // preparedNextWeb, and kucun is reset so that call builds a view instead of returning.
            for (int childIndex = 0; childIndex < childCount; ++childIndex) {
                if (this.mParentweb.getChildAt(childIndex).getClass() == X5WebView.class) {
                    this.removeWebView(this.mParentweb, (X5WebView) mParentweb.getChildAt(childIndex));
                    lock.unlock();
                    this.kucun = false;
                    return;
                }
            }


        } else {

            final X5WebView instance = new X5WebView(this.mParentweb, activity, null);
            if (instance.getSettingsExtension() != null) {
                instance.getSettingsExtension().setForcePinchScaleEnabled(true);
                instance.getSettingsExtension().setContentCacheEnable(true);
            }
            instance.setDownloadListener(new X5DownloadListener(mParentweb, downloadListener));
            instance.setWebChromeClient(new X5WebChromeClient(mParentweb, instance, chromeClient));
            instance.setWebViewClient(new X5OriginWebViewClient(mParentweb, instance, webViewClient));


            instance.setStatus_indongjiewithmusic(false);
            instance.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            instance.addJavascriptInterface(inJextJs, "JSInterface");
            this.preparedView = instance;

            incognito(preparedView);


        }

        // Leaves the prepared view without a parent before addweb adds it.
        if (preparedView.getParent() != null)
            ((ViewGroup) this.preparedView.getParent()).removeView(this.preparedView);


        lock.unlock();
    }


    /**
     * Takes a view out of parent and either parks it or destroys it. While fewer than three are
     * parked, it drops the chrome client, installs a one-shot client, stops loading, releases any
     * video player and loads about:blank. Otherwise it disables JavaScript and destroys the view.
     * Either way preparedNextWeb is posted 50 ms later.
     */
    public void removeWebView(ViewGroup parent, final X5WebView webView) {

        lock.lock();

        if (TextUtils.isEmpty(webView.getWebkey())) {


        }
        parent.removeView(webView);
        if (available.size() < 3) {
            webView.setWebChromeClient(null);
            webView.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    view.clearHistory();
                    view.setWebViewClient(null);
                }
            });
            // Images stay off while the view is parked; the reuse path turns them back on.
            webView.getSettings().setLoadsImagesAutomatically(false);
            webView.setVisibility(ViewGroup.VISIBLE);
            webView.stopLoading();
            webView.clearSslPreferences();
            // Both the player holder and the player inside it may be absent, so both are checked.
            if (webView.getVideoview() != null && webView.getVideoview().getVideoview() != null) {
                webView.getVideoview().getVideoview().release();
                webView.getVideoview().removePlayerView();
            }


            webView.setStatus_indongjiewithmusic(true);
            // When this blank page finishes, the one-shot client clears history and removes
            // itself, leaving the parked view empty.
            webView.loadUrl("about:blank");
            available.add(webView);

        } else {
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.getMySetting().setJavaScriptEnabled(false);
            webView.removeAllViews();
            webView.destroy();
        }

        mParentweb.postDelayed(new Runnable() {
            public void run() {
                SysWebPool.this.preparedNextWeb();
            }
        }, 50);


        lock.unlock();

    }


}
