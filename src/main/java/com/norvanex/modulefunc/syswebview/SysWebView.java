/*
 * Builds a WebView without a request hook and records the URL and host of the last loadUrl, so
 * they can be read from any thread. The boolean constructor uses initWebViewSettings2 and the
 * others use initWebViewSettings. Both routines install a chrome client that cancels every alert,
 * confirm and prompt and stores received titles for getTitle. They also install a web client that
 * keeps the default navigation handling. The two differ only in zoom settings and in the order the
 * clients are set.
 */
package com.norvanex.modulefunc.syswebview;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvanex.modulebase.views.baseWeb.LollipopFixedWebView;

import java.net.URL;

public class SysWebView extends LollipopFixedWebView {
    /**
     * Title from onReceivedTitle; getTitle uses it when the WebView reports none.
     */
    String title = "";

    /**
     * Copies of the last loadUrl argument and its host. Only loadUrl writes them, so navigations
     * not started through it leave them unchanged.
     */
    private String mUrl = "";

    private String mHost = "";


    public SysWebView(Context context) {
        super(context);
        initWebViewSettings();
    }

    /**
     * The boolean's value is never read; passing any value selects initWebViewSettings2.
     */
    public SysWebView(Context context, boolean i) {
        super(context);
        initWebViewSettings2();
    }

    public SysWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebViewSettings();
    }

    public SysWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebViewSettings();
    }

    public String getHost() {
        return mHost;
    }

    @Override
    public String getUrl() {
        try {
            // On the main thread the WebView's own URL is returned; from other threads, or if that
            // call throws, the URL recorded by loadUrl is returned.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                return super.getUrl();
            }
        } catch (Exception xe) {

        }
        return mUrl;
    }

    @Override
    public void loadUrl(String url) {
        try {
            mUrl = url;
            mHost = new URL(url).getHost();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.loadUrl(url);
    }


    @Override
    public String getTitle() {
        // Tries the native title, then the stored title, then getUrl, which off the main thread
        // yields mUrl.
        if (!TextUtils.isEmpty(super.getTitle())) {
            return super.getTitle();
        }
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        return this.getUrl();
    }


    public void initWebViewSettings() {
        WebSettings webSetting = getSettings();
        webSetting.setJavaScriptEnabled(true);
        // setBuiltInZoomControls is called twice in this routine; the later false call is the one
        // in effect, while setSupportZoom turns zoom on.
        webSetting.setBuiltInZoomControls(true);
        webSetting.setSavePassword(true);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAllowFileAccess(true);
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
        webSetting.setGeolocationEnabled(true);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Delegating to the default keeps WebView's own navigation handling.
                return super.shouldOverrideUrlLoading(view, request);
            }
        });


        //浏览器界面处理
        setWebChromeClient(new BaseWebChromeClient() {

            // Alerts, confirms and prompts are all cancelled without a dialog, so in the page
            // confirm yields false and prompt yields null.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                result.cancel();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

                result.cancel();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {

                result.cancel();
                return true;
            }

            // Stores the title for getTitle; the cast holds because this client is only set on a
            // SysWebView.
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                ((SysWebView) webView).setTitle(s);
                super.onReceivedTitle(webView, s);
            }
        });


    }

    /**
     * Same settings as initWebViewSettings except that setSupportZoom and the second zoom-controls
     * call are absent, so the built-in zoom controls stay enabled. The chrome client is set before
     * the web client here.
     */
    public void initWebViewSettings2() {
        WebSettings webSetting = getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setSavePassword(true);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAllowFileAccess(true);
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
        webSetting.setGeolocationEnabled(true);
        webSetting.setDomStorageEnabled(true);
        //浏览器界面处理
        setWebChromeClient(new BaseWebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                result.cancel();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

                result.cancel();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {

                result.cancel();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                ((SysWebView) webView).setTitle(s);
                super.onReceivedTitle(webView, s);
            }
        });

        setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
    }

    public void loadJs(String js) {
        // Scripts run only when called on the main thread; from other threads nothing happens, and
        // the result is discarded either way.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            evaluateJavascript(js, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
        }
    }

    /**
     * Called by the chrome client when a title arrives; getTitle reads it as its second choice.
     */
    public void setTitle(String title) {
        this.title = title;
    }
}
