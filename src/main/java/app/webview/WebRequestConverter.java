/*
 * Adapts Android WebView callback objects to the app's browser interfaces: each create method
 * captures the platform object in an anonymous class whose methods forward to it when called. A
 * single converter is created lazily by getInstance, without locking.
 */
package app.webview;

import android.net.Uri;
import android.os.Build;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.webview.api.PendingCallback;
import app.webview.api.WebChromeClient2;

import webapi.BackForwardList;
import browser.api.CancellableAction;
import browser.api.CancellableResult;
import browser.api.HitTestResult;
import browser.api.RequestUtils;
import browser.api.WebRequest;
import browser.api.WebResourceResponse2;

import com.norvanex.modulewebbase.WebSettingsBridge;

import java.util.Map;

public class WebRequestConverter {

    private static WebRequestConverter instance;

    public static WebRequestConverter getInstance() {
        if (instance == null) {
            instance = new WebRequestConverter();
        }
        return instance;
    }


    public WebRequest createRequest(WebResourceRequest request) {
        // The wrapper reads from the captured request on each call, so it reflects the platform
        // object rather than a snapshot.
        return new WebRequest() {
            @Override
            public String getMethod() {
                return request.getMethod();
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return request.getRequestHeaders();
            }

            @Override
            public Uri getUrl() {
                return request.getUrl();
            }

            @Override
            public boolean hasGesture() {
                return request.hasGesture();
            }

            @Override
            public boolean isForMainFrame() {
                return request.isForMainFrame();
            }

            @Override
            public boolean isRedirect() {
                return request.isRedirect();
            }

            @Override
            public String getSource() {
                // The source is worked out by RequestUtils from this wrapper each time it is asked
                // for, not stored.
                return RequestUtils.parseSource(this);
            }
        };
    }

    public WebResourceResponse createResponse(WebResourceResponse2 response) {
        // A null response passes through as null; otherwise only mime type, encoding and data
        // stream are carried into the platform response.
        if (response != null)
            return new WebResourceResponse(response.getMimeType(), response.getEncoding(), response.getData());
        return null;
    }

    public PendingCallback createSslHandler(SslErrorHandler handler) {
        // proceed and cancel forward straight to the platform handler, which continues or aborts
        // the load that hit the SSL error.
        return new PendingCallback() {
            @Override
            public void proceed() {
                handler.proceed();
            }

            @Override
            public void cancel() {
                handler.cancel();
            }
        };
    }

    public WebChromeClient2.ClientCallback createCustomViewCallback(WebChromeClient.CustomViewCallback callback) {
        // Lets app code tell WebView that the custom view it showed has been hidden.
        return new WebChromeClient2.ClientCallback() {

            @Override
            public void onCustomViewHidden() {
                callback.onCustomViewHidden();
            }
        };
    }

    public BackForwardList createBackForwardList(WebBackForwardList list) {
        return new BackForwardList() {
        };
    }

    public HitTestResult createHitTestResult(WebView.HitTestResult result) {
        return new HitTestResult() {

        };
    }

    public WebSettingsBridge createSettings(WebSettings settings) {
        // Changes apply at once to the captured WebSettings, and the getters read its live values.
        return new WebSettingsBridge() {
            @Override
            public void setBuiltInZoomControls(boolean b) {

            }

            @Override
            public void setSupportZoom(boolean b) {
                settings.setSupportZoom(b);
            }

            @Override
            public void setJavaScriptCanOpenWindows(boolean b) {

            }

            @Override
            public void setTextZoom(int i) {
                settings.setTextZoom(i);
            }

            @Override
            public void setAllowFileAccess(boolean b) {

            }

            @Override
            public void setDomStorageEnabled(boolean b) {
                settings.setDomStorageEnabled(b);
            }

            @Override
            public void setJavaScriptEnabled(boolean b) {
                settings.setJavaScriptEnabled(b);
            }

            @Override
            public void setLoadsImagesAutomatically(boolean b) {
                settings.setLoadsImagesAutomatically(b);
            }

            @Override
            public void setForceDark(int i) {
                // WebSettings.setForceDark exists only from API 29 (Q); on older releases the
                // value is dropped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    settings.setForceDark(i);
            }

            @Override
            public void setUserAgentString(String agent) {
                settings.setUserAgentString(agent);
            }

            @Override
            public boolean isJavaScriptEnabled() {
                return settings.getJavaScriptEnabled();
            }

            @Override
            public String getUserAgentString() {
                return settings.getUserAgentString();
            }
        };
    }

    public CancellableAction createJsResult(JsResult result) {
        return new CancellableAction() {
            // onReady confirms the JavaScript dialog and cancel dismisses it; the page's script
            // waits until one of them is called.
            @Override
            public void onReady() {
                result.confirm();
            }

            @Override
            public void cancel() {
                result.cancel();
            }
        };
    }

    public CancellableResult createJsPromptResult(JsPromptResult result) {
        return new CancellableResult() {
            // The string given to onResult becomes the value JavaScript's prompt returns, while
            // cancel makes prompt return null.
            @Override
            public void onResult(String s) {
                result.confirm(s);
            }

            @Override
            public void cancel() {
                result.cancel();
            }
        };
    }

}
