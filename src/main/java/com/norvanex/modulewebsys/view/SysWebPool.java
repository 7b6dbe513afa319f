/*
 * Keeps one prepared SysInerWebView ready so that a new page can be shown at once. init builds the
 * first view with the caller's clients and JavaScript object. addweb attaches that view to the
 * parent and loads the URL, or hands it to a pending new-window message, and 50 ms later
 * preparedNextWeb reuses or builds the next one. The clients and object given to init are stored
 * and reused for every later view, so init must run before addweb, addwebcache or removeWebView.
 * kucun records whether the prepared view is still unused, and the lock guards preparedView and
 * kucun across these calls.
 */
package com.norvanex.modulewebsys.view;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.example.moduledatabase.sp.UserPreferenceUa;
import com.example.moduledatabase.sql.UaCustomProviderWrapper;
import com.norvanex.modulebase.utils.Md5Util;
import com.norvanex.modulebase.utils.MyUtils;
import com.norvanex.modulebase.utils.UrlUtils;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.AppAllUseUtil;
import com.norvanex.modulewebbase.DownloadBaseListener;
import com.norvanex.modulewebbase.WebBaseClient;
import com.norvanex.modulewebbase.WebChromeBaseClient;
import com.norvanex.modulewebbase.impls.YjWebViewImpls;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SysWebPool {
    /**
     * Static, so it is shared by every pool; preparedNextWeb takes its first entry only while it
     * holds more than one view.
     */
    private static List<SysInerWebView> available = new ArrayList<>();
    private static int maxSize;
    Context activity;
    /**
     * Chosen in the constructor and read wherever a client is set: true installs SysWebViewClient,
     * false installs SysVideoReplaceWebViewClient.
     */
    private boolean isSingleCore;

    static {
        maxSize = 5;
    }

    Lock lock = new ReentrantLock();

    public SysWebPool(Context ma, boolean b) {
        activity = ma;
        isSingleCore = b;
    }

    /**
     * Must be called first, because the parent view, the three clients and the JavaScript object
     * stored here are reused for every view built later by addwebcache and preparedNextWeb.
     */
    public void init(YjWebViewImpls v, WebChromeBaseClient mWebChromeClient, WebBaseClient mWebViewClient, DownloadBaseListener mDownloadListener, Object inJavaScriptLocalVellaNexObj) {
        SysInerWebView webView = new SysInerWebView(v, activity,null);
       mParentweb=v;
        mMWebChromeClient1 = mWebChromeClient;
        mMWebViewClient1 = mWebViewClient;
        mMDownloadListener1 = mDownloadListener;
        inJextJs = inJavaScriptLocalVellaNexObj;
        webView.setDownloadListener(new SysDownloadListener(v,mDownloadListener));
        webView.setWebChromeClient(new SysWebChromeClient(v,webView, mWebChromeClient));
        webView.setWebViewClient(isSingleCore ? new SysWebViewClient(v, webView, mWebViewClient) : new SysVideoReplaceWebViewClient(v, webView, mWebViewClient));

        // The object is exposed to page scripts under the name "JSInterface"; addweb and
        // preparedNextWeb register it again under the same name.
        webView.addJavascriptInterface(inJavaScriptLocalVellaNexObj, "JSInterface");
        webView.setBackgroundColor(0);
        preparedView = webView;
        incognito(preparedView);
        // Marks the new view as prepared and unused, so a preparedNextWeb call returns early until
        // addweb has consumed this view.
        kucun=true;
    }

    private int currentSize = 0;
    private YjWebViewImpls mParentweb;
    private WebChromeBaseClient mMWebChromeClient1;
    private WebBaseClient mMWebViewClient1;
    private DownloadBaseListener mMDownloadListener1;
    private Object inJextJs;

    /**
     * Returns at once for an empty URL, so the call from addwebcache with "" changes neither the
     * user agent nor force dark.
     */
    private void setAgent(SysInerWebView webView, String url) {
        try {
            if (TextUtils.isEmpty(url))
                return;
            UserPreferenceUa.ensureIntializePreference(activity);
            String ua = UaCustomProviderWrapper.getSelectString();
            int selectOne = UaCustomProviderWrapper.getSelectOne();
            boolean isSingle = false;
            // When selectOne is 1, a user agent stored for the host under "ua" plus the MD5 of the
            // host only flags the view as single-UA; the stored string is not applied here, unlike
            // in the other branch.
            if (selectOne == 1) {
                String host = UrlUtils.getHost(url);
                String exits = UserPreferenceUa.read("ua" + Md5Util.MD5(host), "");
                if (!TextUtils.isEmpty(exits)) {
                    webView.setIsSingleUa(true);
                    AppAllUseUtil.getInstance().setCurrentSingleUa(host, webView.getWebkey());
                    isSingle = true;
                }
            } else {

                String host = UrlUtils.getHost(url);
                String exits = UserPreferenceUa.read( "ua" + Md5Util.MD5(host),"");
                if (!TextUtils.isEmpty(exits)) {
                    webView.setIsSingleUa(true);
                    AppAllUseUtil.getInstance().setCurrentSingleUa(host, webView.getWebkey());
                    // The user agent string is written only when it differs from the current one.
                    if (!TextUtils.equals(webView.getMySetting().getUserAgentString(), exits))
                        webView.getMySetting().setUserAgentString(exits);
                    isSingle = true;
                }

            }
            // With no per-host agent, the globally selected string is applied unless selectOne is
            // 0. For example, with selectOne 2 and nothing stored for the host, the agent becomes
            // getSelectString(); with selectOne 0 it stays unchanged.
            if (!isSingle) {
                if (selectOne != 0) {
                    if (!TextUtils.equals(webView.getMySetting().getUserAgentString(), ua)) {
                        webView.getMySetting().setUserAgentString(ua);
                    }
                }
            }
            // Force dark follows the app's night mode only when nativeNight() is true, and only on
            // API 29 or later, where WebSettings.setForceDark exists.
            if (MyUtils.nativeNight()) {
                if (BaseApplication.getAppContext().isNightMode()) {
                    if (Build.VERSION.SDK_INT >= 29)
                        webView.getSettings().setForceDark(WebSettings.FORCE_DARK_ON);
                } else {
                    if (Build.VERSION.SDK_INT >= 29)
                        webView.getSettings().setForceDark(WebSettings.FORCE_DARK_OFF);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty URL does nothing. Otherwise the prepared view is consumed, and a replacement is
     * scheduled 50 ms later on the view's message queue.
     */
    public void addweb(String url, Map<String, String> head) {
        lock.lock();

        if (!TextUtils.isEmpty(url)) {
            // A view can have only one parent, so addView would throw IllegalStateException if the
            // view were still attached elsewhere.
            if (preparedView.getParent() != null) {
                ((ViewGroup) preparedView.getParent()).removeView(preparedView);
            }
            setAgent(preparedView, url);
            mParentweb.addView(preparedView);
            preparedView.addJavascriptInterface(inJextJs, "JSInterface");
            // "createnewurl" is a marker value: instead of loading anything, the prepared view is
            // put into the WebViewTransport of the app's pending Message, sent to its target, and
            // the stored message is then cleared.
            if (TextUtils.equals("createnewurl", url)) {
                Message message = (Message) BaseApplication.getAppContext().getNewPage();
                WebView.WebViewTransport transport = (WebView.WebViewTransport) message.obj;
                WebView newWebView = preparedView;
                preparedView.setIsNewPage(true);
                transport.setWebView(newWebView);
                message.sendToTarget();
                BaseApplication.getAppContext().seCreateNewPage(null);
            } else {
                if (head != null)
                    preparedView.loadUrl(url, head);
                else
                    preparedView.loadUrl(url);
            }
            // Clearing the flag before scheduling preparedNextWeb is what lets that call build a
            // new prepared view instead of returning early.
            kucun=false;
            preparedView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    preparedNextWeb();
                }
            },50);
        }
        lock.unlock();
    }

    /**
     * Builds a new view with the same wiring as the prepared ones and restores its saved history
     * from the bundle. preparedView and kucun are left alone; a null bundle does nothing.
     */
    public void addwebcache(Bundle bundle) {
        lock.lock();
        if (bundle != null) {
            SysInerWebView webView = null;
                webView = new SysInerWebView(mParentweb, activity, null);

            webView.addJavascriptInterface(inJextJs, "JSInterface");
            mParentweb.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            webView.setDownloadListener(new SysDownloadListener(mParentweb, mMDownloadListener1));
            webView.setWebChromeClient(new SysWebChromeClient(mParentweb, webView, mMWebChromeClient1));
            webView.setWebViewClient(isSingleCore ? new SysWebViewClient(mParentweb, webView, mMWebViewClient1) : new SysVideoReplaceWebViewClient(mParentweb, webView, mMWebViewClient1));
            if (BaseApplication.getAppContext().isNightMode())
                webView.setDayOrNight(false);
            webView.setBackgroundColor(0);
            setAgent(webView, "");
            webView.restoreState(bundle);

        }
        lock.unlock();

    }

    /**
     * An isOpenIncognitog() value of 2 turns DOM storage, database and cookies off and deletes all
     * stored cookies; any other value turns them on. CookieManager is process-wide, so the cookie
     * setting reaches every WebView, not only this one.
     */
    public void incognito(SysInerWebView web) {
        boolean ab = BaseApplication.getAppContext().isOpenIncognitog() == 2 ? true : false;
        ab = !ab;
        WebSettings settings = web.getSettings();
        if (settings != null) {
            settings.setDomStorageEnabled(ab);
            settings.setDatabaseEnabled(ab);
        }
        CookieManager.getInstance().setAcceptCookie(ab);
        CookieManager.getInstance().setAcceptThirdPartyCookies(web, ab);
        if (!ab) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        }
    }


    /**
     * Volatile because it is written from posted runnables and read by addweb.
     */
    private volatile SysInerWebView preparedView = null;
    private boolean kucun =false;
    /**
     * Does nothing while the current prepared view is still unused. Otherwise it sets the flag
     * again and fills preparedView, either from the shared list or with a new view wired with the
     * stored clients.
     */
    private synchronized void preparedNextWeb() {
        lock.lock();
        if(kucun){
            lock.unlock();
            return;
        }
        kucun=true;
        if (available.size() > 1) {
            SysInerWebView webView = available.get(0);
            available.remove(0);
            webView.setStatus_indongjiewithmusic(false);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.setBackgroundColor(0);
            webView.setDownloadListener(new SysDownloadListener(mParentweb, mMDownloadListener1));
            webView.setWebChromeClient(new SysWebChromeClient(mParentweb, webView, mMWebChromeClient1));
            webView.setWebViewClient(isSingleCore ? new SysWebViewClient(mParentweb, webView, mMWebViewClient1) : new SysVideoReplaceWebViewClient(mParentweb, webView, mMWebViewClient1));
            webView.addJavascriptInterface(inJextJs, "JSInterface");
            preparedView = webView;
            incognito(preparedView);
            currentSize++;
        } else {

                SysInerWebView webView =new SysInerWebView(mParentweb, activity, null);

            webView.setDownloadListener(new SysDownloadListener(mParentweb, mMDownloadListener1));
            webView.setWebChromeClient(new SysWebChromeClient(mParentweb, webView, mMWebChromeClient1));
            webView.setWebViewClient(isSingleCore ? new SysWebViewClient(mParentweb, webView, mMWebViewClient1) : new SysVideoReplaceWebViewClient(mParentweb, webView, mMWebViewClient1));
            webView.setBackgroundColor(0);
            webView.setStatus_indongjiewithmusic(false);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.addJavascriptInterface(inJextJs, "JSInterface");
            preparedView = webView;
            incognito(preparedView);
        }
        // A reused view may still be attached to an old parent, so it is detached before addweb
        // adds it.
        if (preparedView.getParent() != null) {
            ((ViewGroup) preparedView.getParent()).removeView(preparedView);
        }
        lock.unlock();

    }

    /**
     * The view is detached and stripped of its clients, download listener and JavaScript before
     * destroy(). A new prepared view is then scheduled 50 ms later on mParentweb.
     */
    public void removeWebView(YjWebViewImpls view, SysInerWebView webView) {
        lock.lock();
        TextUtils.isEmpty(webView.getWebkey());
        ViewParent viewParent = webView.getParent();
        if (viewParent != null)
            ((ViewGroup) viewParent).removeView(webView);
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.setDownloadListener(null);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.removeAllViews();
        webView.destroy();
        mParentweb.postDelayed(new Runnable() {
            @Override
            public void run() {
                preparedNextWeb();
            }
        },50);
        lock.unlock();

    }
}
