/*
 * Builds a WebView with fixed settings at construction and routes its page and request callbacks
 * through an optional PageEvent hook. Each constructor calls initWebViewSettings, which installs a
 * chrome client that drops JavaScript alerts and stores received titles. It also installs a web
 * client that tells the hook when a page finishes and lets it answer resource requests first. When
 * the hook returns null, or none is set, requests fall through to the shared
 * WebViewCacheInterceptorInst.
 */
package com.norvanex.modulefunc.syswebview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvanex.modulebase.views.baseWeb.LollipopFixedWebView;
import com.norvanex.modulefunc.cachewebviewlib.WebViewCacheInterceptorInst;

public class BaseWebView extends LollipopFixedWebView {

    /**
     * Last title passed to onReceivedTitle; it starts empty, so getTitle skips it until a title
     * arrives.
     */
    String title = "";

    public BaseWebView(Context context) {
        super(context);
        initWebViewSettings();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebViewSettings();
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebViewSettings();
    }

    @Override
    public String getTitle() {
        if (!TextUtils.isEmpty(super.getTitle())) {
            return super.getTitle();
        }
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        return this.getUrl();
    }

    /**
     * It is a non-static inner class, so every instance is bound to an enclosing BaseWebView and
     * subclasses must be created with one.
     */
    public abstract class PageEvent {
        abstract void onPageFinished2(WebView view, String url);

        /**
         * A returned response is served in place of the request; null passes the request on to the
         * cache interceptor.
         */
        abstract WebResourceResponse interceptRequest2(WebResourceRequest view);
    }

    public void initWebViewSettings() {
        WebSettings webSetting = getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setDatabaseEnabled(true);
        //支持File协议
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setNeedInitialFocus(true);
        webSetting.setDefaultTextEncodingName("utf-8");
        webSetting.setDefaultFontSize(16);
        webSetting.setMinimumFontSize(12);
        webSetting.setGeolocationEnabled(false);
        webSetting.setDomStorageEnabled(true);
        BaseWebChromeClient webChromeClient = new BaseWebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Cancelling and returning true drops every alert without showing a dialog, so the
                // page's alert call returns at once.
                result.cancel();
                return true;
            }

            // Stores the title that getTitle falls back to; the cast holds because this client is
            // only installed on a BaseWebView.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                ((BaseWebView) view).setTitle(title);
                super.onReceivedTitle(view, title);
            }
        };

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // False lets the WebView load every navigation itself.
                return false;

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mEvent != null) {
                    mEvent.onPageFinished2(view, url);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // WebView calls this off the main thread for each resource; the hook is asked
                // first, and the cache interceptor only handles what the hook leaves as null.
                if (mEvent != null) {
                    WebResourceResponse webResourceResponse = mEvent.interceptRequest2(request);
                    if (webResourceResponse == null) {
                        return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
                    }
                    return webResourceResponse;

                } else {
                    return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
                }
            }
        };
        setWebChromeClient(webChromeClient);
        setWebViewClient(webViewClient);
    }

    /**
     * Set through setEvent, which a subclass may call from an overriding initWebViewSettings
     * during construction.
     */
    private PageEvent mEvent;

    public void loadJs(String js) {
        // Scripts run only when called on the main thread; calls from other threads do nothing,
        // and the script's result is discarded.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            evaluateJavascript(js, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
        }
    }

    public void setEvent(PageEvent event) {
        this.mEvent = event;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
