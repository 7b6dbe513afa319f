/*
 * Keeps a prepared web view ready for a tab and swaps it in on navigation. initialize must run
 * first: it stores the tab, handlers and JS interface and builds the first current web view.
 * loadUrl attaches current to the tab and loads the URL, or hands it to a stored new-window
 * message; 50 ms later prepareNextWebView makes a new current, taken from the static list when it
 * holds more than one entry or built fresh. destroyWebView tears a web view down and also
 * schedules preparation, while restoreWebView builds a separate view from saved state. A lock and
 * the pending flag stop preparation from running twice for one load.
 */
package com.norvanex.modulewebsys.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.norvanex.modulefunc.activitys.BaseApplication;

import browser.api.WebTab;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import app.prefs.UaPrefs;
import app.util.BrowserConfig;
import app.util.HashUtils;
import app.util.UrlUtils;
import app.util.WebUtils;

import app.database.dao.FeatureGate;

import com.norvanex.modulewebbase.BrowserWebViewClient;
import com.norvanex.modulewebbase.WebPermissionPrompter;

public class WebViewPool {


    // 存放WebView实例的池
    private static List<SysInerWebView> webViewPool = new ArrayList<>();
    // 最大池大小
    private static int maxPoolSize = 5;
    /**
     * Tab, handlers and JS interface are stored by initialize and reused for every web view this
     * pool builds.
     */
    private WebPermissionPrompter chromeHandler;
    private BrowserWebViewClient clientHandler;
    private com.norvanex.modulewebbase.WebDownloadListener downloadHandler;
    private WebTab host;
    private Object jsInterface;
    /**
     * Held by loadUrl, restoreWebView, destroyWebView and prepareNextWebView around their changes
     * to current and the tab's children.
     */
    Lock lock = new ReentrantLock();

    /**
     * Incremented each time a web view is taken from the list.
     */
    private int createdCount = 0;
    Context context;
    /**
     * Web view the next loadUrl attaches and loads; prepareNextWebView replaces it after each
     * load.
     */
    private volatile SysInerWebView current = null;
    /**
     * True gives each web view a SysWebViewClient, false an InterceptingWebViewClient.
     */
    private boolean useDefaultClient;

    public WebViewPool(Context context, boolean useDefaultClient) {
        this.context = context;
        this.useDefaultClient = useDefaultClient;
    }

    // 预创建下一个WebView实例
    private synchronized void prepareNextWebView() {
        // After loadUrl resets pending to false, only the first preparation does work; later ones
        // see pending true and return.
        lock.lock();
        if (pending) {
            lock.unlock();
            return;
        }

        pending = true;
        // Takes the oldest listed web view only when more than one is listed, and gives it the
        // same listener, clients, settings and interface a new one gets.
        if (webViewPool.size() > 1) {
            SysInerWebView webView = webViewPool.get(0);
            webViewPool.remove(0);
            webView.setStatus_indongjiewithmusic(false);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setDownloadListener(new WebDownloadListener(host, downloadHandler));
            webView.setWebChromeClient(new SysWebChromeClient(host, webView, chromeHandler));
            webView.setWebViewClient(useDefaultClient ? new SysWebViewClient(host, webView, clientHandler) : new InterceptingWebViewClient(host, webView, clientHandler));
            webView.addJavascriptInterface(jsInterface, "JSInterface");
            current = webView;
            applyCookieSettings(current);
            ++createdCount;
        } else {
            // Otherwise builds a fresh web view with the same setup.
            SysInerWebView webView = new SysInerWebView(host, context, null);
            webView.setDownloadListener(new WebDownloadListener(host, downloadHandler));
            webView.setWebChromeClient(new SysWebChromeClient(host, webView, chromeHandler));
            webView.setWebViewClient(useDefaultClient ? new SysWebViewClient(host, webView, clientHandler) : new InterceptingWebViewClient(host, webView, clientHandler));
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setStatus_indongjiewithmusic(false);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.addJavascriptInterface(jsInterface, "JSInterface");
            current = webView;
            applyCookieSettings(current);
        }

        // 加载新URL前清理当前WebView

        if (current.getParent() != null) {
            // Detaches the new current from any parent so loadUrl can add it to the tab.
            ViewGroup parent = (ViewGroup) current.getParent();
            parent.removeView(current);  // 从父视图移除
        }

        lock.unlock();
    }

    /**
     * Does nothing for an empty URL, so restoreWebView's call with "" leaves the user agent alone.
     * A value stored under "ua" plus the MD5 of the host marks the view single-UA and registers
     * the host with its key; in any mode other than 1 that value also becomes the user agent.
     * Otherwise a nonzero mode applies the global user agent when it differs. Exceptions are
     * printed and ignored.
     */
    private void applyUserAgent(final SysInerWebView webView, final String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                UaPrefs.init(context);
                String userAgent = FeatureGate.getUserAgent();
                int ua_id = FeatureGate.getUaMode();
                if (ua_id == 1) {
                    String host = UrlUtils.getHost2(url);
                    if (!TextUtils.isEmpty(UaPrefs.getString("ua" + HashUtils.md5(host), ""))) {
                        webView.setIsSingleUa(true);
                        BrowserConfig.getInstance().putRequestHeader(host, webView.getWebkey());
                    } else if (ua_id != 0 && !TextUtils.equals(webView.getMySetting().getUserAgentString(), userAgent)) {
                        webView.getMySetting().setUserAgentString(userAgent);
                    }
                } else {
                    String host = UrlUtils.getHost2(url);
                    String tmpUa = UaPrefs.getString("ua" + HashUtils.md5(host), "");
                    if (!TextUtils.isEmpty(tmpUa)) {
                        webView.setIsSingleUa(true);
                        BrowserConfig.getInstance().putRequestHeader(host, webView.getWebkey());
                        if (!TextUtils.equals(webView.getMySetting().getUserAgentString(), tmpUa)) {
                            webView.getMySetting().setUserAgentString(tmpUa);
                        }
                    } else if (ua_id != 0 && !TextUtils.equals(webView.getMySetting().getUserAgentString(), userAgent)) {
                        webView.getMySetting().setUserAgentString(userAgent);
                    }
                }
                // With force dark on, setDayOrNight receives the opposite of the app's night mode.
                if (WebUtils.isForceDarkEnabled()) {
                    webView.setDayOrNight(!BaseApplication.getAppContext().isNightMode());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True while current is prepared and not yet loaded; loadUrl clears it so the next preparation
     * can run.
     */
    private boolean pending = false;
    // 加载URL
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // Needs current and host from initialize; an empty or null URL skips the whole load.
        lock.lock();
        if ( !TextUtils.isEmpty(url)) {
            ViewParent vparent = current.getParent();
            if (vparent != null) {
                ViewGroup parent = (ViewGroup) vparent;
                parent.removeView(current);  // 从父视图移除
            }

            // 在这里检查 UA 并修改
            applyUserAgent(current, url);

            // Moving current from any old parent into the tab happens before any load or
            // transport.
            host.addView(current);
            current.addJavascriptInterface(jsInterface, "JSInterface");

            // The marker URL "createnewurl" loads nothing: current is flagged as a new page, set
            // into the application's stored new-window message, the message is sent, and the
            // stored message is cleared.
            if (TextUtils.equals("createnewurl", url)) {
                Message msg = (Message) BaseApplication.getAppContext().getNewPage();
                WebView.WebViewTransport webViewTransport = (WebView.WebViewTransport) msg.obj;
                SysInerWebView newPageView = current;
                current.setIsNewPage(true);
                webViewTransport.setWebView(newPageView);
                msg.sendToTarget();
                BaseApplication.getAppContext().seCreateNewPage(null);
            } else {
                if(additionalHttpHeaders==null) {
                    current.loadUrl(url);
                }else {
                    current.loadUrl(url, additionalHttpHeaders);
                }
            }
            // Clearing pending and preparing 50 ms later replaces current, so the next loadUrl
            // gets a different web view.
            pending = false;
            current.postDelayed(new Runnable() {
                @Override
                public void run() {
                    prepareNextWebView();
                }
            }, 50);

            lock.unlock();
        }

    }

    /**
     * Builds a new web view full-size inside the tab and restores it from the bundle; current is
     * not changed, so this view stays outside the pool's rotation. A null bundle does nothing.
     */
    public void restoreWebView(Bundle state) {
        lock.lock();
        if(state!=null){
            SysInerWebView  currentWebView =  new SysInerWebView(host, context,null);
            currentWebView.addJavascriptInterface(jsInterface, "JSInterface");
            host.addView(currentWebView,new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            currentWebView.setDownloadListener(new WebDownloadListener(host, downloadHandler));
            currentWebView.setWebChromeClient(new SysWebChromeClient(host, currentWebView, chromeHandler));
            currentWebView.setWebViewClient(useDefaultClient ? new SysWebViewClient(host, currentWebView, clientHandler) : new InterceptingWebViewClient(host, currentWebView, clientHandler));
            if(BaseApplication.getAppContext().isNightMode()){
                currentWebView.setDayOrNight(false);
            }
            currentWebView.setBackgroundColor(Color.TRANSPARENT);
            applyUserAgent(currentWebView,"");
            applyCookieSettings(currentWebView);
            currentWebView.restoreState(state);
        }
        lock.unlock();

    }

    public void applyCookieSettings(SysInerWebView sysInerWebView) {
        // Cookies, DOM storage and databases are turned off when isOpenIncognitog() returns 2, and
        // all cookies are then removed and flushed; the cookie switch is global in CookieManager,
        // so it affects every web view.
        boolean  isIncognito = BaseApplication.getAppContext().isOpenIncognitog()==2;
        final boolean acceptCookies = !isIncognito;
        WebSettings settings = sysInerWebView.getSettings();
        if (settings != null) {
            settings.setDomStorageEnabled(acceptCookies);
            settings.setDatabaseEnabled(acceptCookies);
        }
        CookieManager.getInstance().setAcceptCookie(acceptCookies);
        CookieManager.getInstance().setAcceptThirdPartyCookies(sysInerWebView, acceptCookies);
        if (isIncognito) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        }
    }

    /**
     * Must run before loadUrl, restoreWebView or destroyWebView, which use the stored tab and
     * handlers. Setting pending makes any preparation wait until the first loadUrl clears it.
     */
    public void initialize(WebTab host, WebPermissionPrompter chromeHandler, BrowserWebViewClient clientHandler, com.norvanex.modulewebbase.WebDownloadListener downloadHandler, Object jsInterface) {
        SysInerWebView currentWebView =  new SysInerWebView(host, context,null);
            this.chromeHandler = chromeHandler;
            this.clientHandler = clientHandler;
        this.downloadHandler = downloadHandler;
        currentWebView.setDownloadListener(new WebDownloadListener(host, downloadHandler));
        currentWebView.setWebChromeClient(new SysWebChromeClient(host, currentWebView, this.chromeHandler));
        currentWebView.setWebViewClient(useDefaultClient ? new SysWebViewClient(host, currentWebView, this.clientHandler) : new InterceptingWebViewClient(host, currentWebView, this.clientHandler));
        this.host = host;
        this.jsInterface = jsInterface;
        currentWebView.addJavascriptInterface(jsInterface , "JSInterface");
        currentWebView.setBackgroundColor(Color.TRANSPARENT);
        current = currentWebView;
        applyCookieSettings(current);
        pending = true;
    }

    // 销毁WebView并预创建下一个
    public void destroyWebView(WebTab host, SysInerWebView webView) {
        // Detaches the web view, clears its clients and JavaScript and destroys it, then posts
        // preparation on the stored tab rather than the host argument; that preparation does
        // nothing while pending is still true.
        lock.lock();
        TextUtils.isEmpty(webView.getWebkey());

        ViewParent vparent = webView.getParent();
        if (vparent != null) {
            ViewGroup parent = (ViewGroup) vparent;
            parent.removeView(webView);  // 从父视图移除
        }

         webView.setWebChromeClient(null);
         webView.setWebViewClient(null);
         webView.setDownloadListener(null);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.removeAllViews();

        webView.destroy();

        this.host.postDelayed(new Runnable() {
            @Override
            public void run() {
                prepareNextWebView();
            }
        }, 50);
        lock.unlock();
    }
}
