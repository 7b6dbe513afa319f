/*
 * Adapts the platform WebView callbacks for one tab to a BrowserWebViewClient listener. It adds
 * the tab to each call and converts platform requests, SSL handlers and auth handlers into the
 * browser's own types. Page lifecycle, resource, error, scale and render-crash events are
 * forwarded as they arrive, while navigation and interception decisions come from the listener's
 * return values. When the listener serves no response for a request, cached settings decide
 * whether the request is also reported to the hosting activity for resource sniffing. The tab,
 * inner web view and listener are set at construction and shared by all callbacks.
 */
package com.norvanex.modulewebsys.view;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import browser.api.BrowserActivity;
import browser.api.HttpAuthCallback;
import browser.api.RequestUtils;
import browser.api.WebRequest;
import browser.api.WebTab;

import app.download.task.ResourceRequest;
import app.util.DeviceUtils;

import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulewebbase.BrowserWebViewClient;

import app.webview.WebRequestConverter;

import java.util.HashMap;
import java.util.Map;

public class SysWebViewClient extends WebViewClient {
    private String pendingUrl = "";
    private Map<String, Boolean> urlFlags = new HashMap<>();
    protected BrowserWebViewClient listener;
    protected WebTab tab;
    protected SysInerWebView webView;

    public SysWebViewClient(WebTab tab, SysInerWebView webView, BrowserWebViewClient listener) {
        this.tab = tab;
        this.listener = listener;
        this.webView = webView;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        listener.onLoadResource(tab, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        listener.onPageFinished(tab, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        listener.onPageStarted(tab, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only main-frame failures reach the listener, with code, description and URL; subresource
        // failures are dropped except for the debugging case below.
        if (request.isForMainFrame()) {
            listener.onReceivedError(tab, error.getErrorCode(), error.getDescription().toString(),
                    request.getUrl().toString());
        } else {
            try {
                //本地调试
                if (request.getUrl().toString().startsWith("https://devtoolcdn.vendor.example/remote/debug/fr")
                        && TextUtils.equals(error.getDescription().toString(), "net::ERR_BLOCKED_BY_CSP")) {
                    // The reload is throttled. Starting from lastReloadTime of -1, the first
                    // matching failure reloads because the difference exceeds 5000 ms; a second
                    // failure 3000 ms later is ignored, and one 6000 ms later reloads again.
                    if (System.currentTimeMillis() - lastReloadTime > 5000) {
                        view.reload();
                        lastReloadTime = System.currentTimeMillis();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Time in milliseconds of the last throttled reload; -1 until the first one.
     */
    long lastReloadTime = -1;

    @Override
    public void onReceivedHttpAuthRequest(final WebView view,
                                          final HttpAuthHandler handler, final String host, final String realm) {
        // Wraps the platform handler so the listener can supply credentials, or ask whether stored
        // ones are usable, through the browser's own callback type.
        HttpAuthCallback httpAuthCallback = new HttpAuthCallback() {
            @Override
            public void proceed(String userName, String password) {
                handler.proceed(userName, password);
            }

            @Override
            public boolean isUsernamePasswordUsable() {
                return handler.useHttpAuthUsernamePassword();
            }
        };
        // Passes the inner webView field, not the view argument of this callback.
        listener.onReceivedHttpAuthRequest(webView, httpAuthCallback, host, realm);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                    WebResourceResponse errorResponse) {
        // Only the status code and reason phrase are forwarded; the failed request itself is not
        // passed on.
        String error = errorResponse.getReasonPhrase();
        listener.onReceivedHttpError(tab, errorResponse.getStatusCode(), error);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The converted handler lets the listener decide whether to proceed past the error.
        listener.onReceivedSslError(tab, new WebRequestConverter().createSslHandler(handler), error);
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {

    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        listener.onRenderProcessGone(tab);
        // Returning true tells the WebView the crash was handled, so the app process is not
        // killed; the listener is left to deal with the dead renderer.
        return true;
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        // The inner view records the new scale itself; the listener gets the page URL with both
        // the old and new scale.
        webView.setScale(newScale);
        listener.onScaleChanged(view.getUrl(), oldScale, newScale);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (request == null) {
            return null;
        }
        WebResourceResponse response = listener.shouldInterceptRequest(tab, WebRequestConverter.getInstance().createRequest(request));
        // The listener's response is rebuilt from its MIME type, encoding and data stream only, so
        // any status code or headers it carried do not reach the WebView.
        if (response != null)
            return new WebResourceResponse(response.getMimeType(),
                    response.getEncoding(),
                    response.getData());
        // Sniffing runs only when the listener served nothing: always in touch mode, otherwise in
        // instead mode outside debug mode. Failures, such as a context that is not a
        // BrowserActivity, are printed and swallowed so loading continues.
        try {
            // Report the request to the hosting activity for resource sniffing
            if (SettingsCache.getInstance().isTouchMode()
                    || (!DeviceUtils.isDebugMode() && SettingsCache.getInstance().isInsteadMode())) {
                ((BrowserActivity) tab.getContext()).sniffResource(request.getUrl().toString(), false
                        , request.getRequestHeaders()
                        , ResourceRequest.ParseMode.XIUTAN, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning null lets the WebView fetch the resource itself.
        return null;
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        // Returning false leaves every key event to the WebView.
        return false;
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
    }


    /**
     * Wraps the legacy URL callback into a GET request without headers.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The URL-only callback carries no request details, so the wrapper reports a GET that is
        // not for the main frame, has no gesture, no headers and is not a redirect; getSource is
        // derived from this wrapper by RequestUtils.
        return listener.shouldOverrideUrlLoading(webView, tab, new WebRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return null;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public String getSource() {
                return RequestUtils.parseSource(this);
            }
        });
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The request-based callback converts the real request with a new converter instance.
        return listener.shouldOverrideUrlLoading(webView, tab, new WebRequestConverter().createRequest(request));
    }

    @Override
    public void onFormResubmission(final WebView view, final Message dontResend, final Message resend) {

    }

    @Override
    public void doUpdateVisitedHistory(final WebView view, final String url, final boolean isReLoad) {

    }

    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
        // The URL-only intercept variant uses the platform default, so only the request-based
        // variant above consults the listener.
        return super.shouldInterceptRequest(view, url);
    }

}
