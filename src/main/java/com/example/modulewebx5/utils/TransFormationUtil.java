/*
 * Adapts X5 (Tencent smtt) web types to the browser's engine-neutral interfaces, so code such as
 * BrowserWebViewClient and WebPermissionPrompter can work with X5 views. Most methods wrap their
 * argument in an anonymous object whose methods forward to it when called. getCustomResonse goes
 * the other way and builds a new X5 response from a neutral one. The class is a lazily created
 * singleton with no other state, so wrappers can be made for any view in any order.
 */
package com.example.modulewebx5.utils;

import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.norvanex.modulewebbase.YjWebSettings;
import com.norvanex.modulewebbase.WebSettingsBridge;
import com.norvanex.modulewebbase.custom.CustSslErrorHandler;
import com.norvanex.modulewebbase.custom.CustWebViewChromeClient;
import com.norvanex.modulewebbase.impls.JsPromptResult;
import com.norvanex.modulewebbase.impls.JsResult;
import com.norvanex.modulewebbase.impls.PermissionCallBack;
import com.norvanex.modulewebbase.impls.WebResourceRequestBase;
import com.norvanex.modulewebbase.impls.WebResourceResponseBase;
import com.norvanex.modulewebbase.impls.YjHitTestResult;
import com.norvanex.modulewebbase.impls.YjWebBackForwardList;

import java.util.Map;

import browser.api.CancellableAction;
import browser.api.CancellableResult;
import browser.api.RequestUtils;
import browser.api.WebRequest;

public class TransFormationUtil {

    private static TransFormationUtil mInstance;

    /**
     * Lazily creates the single instance on first use.
     */
    public static TransFormationUtil getInstance() {
        if (mInstance == null) {
            mInstance = new TransFormationUtil();
        }
        return mInstance;
    }

    /**
     * Wraps an X5 request as a WebResourceRequestBase. Each getter reads origin when called, so
     * values come from the live request at that moment.
     */
    public WebResourceRequestBase getCustomQequest(WebResourceRequest origin) {
        WebResourceRequestBase customOtherRequestOrigin = new WebResourceRequestBase() {
            @Override
            public Uri getUrl() {
                return origin.getUrl();
            }

            @Override
            public boolean isForMainFrame() {
                return origin.isForMainFrame();
            }

            @Override
            public boolean isRedirect() {
                return origin.isRedirect();
            }

            @Override
            public boolean hasGesture() {
                return origin.hasGesture();
            }

            @Override
            public String getMethod() {
                return origin.getMethod();
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return origin.getRequestHeaders();
            }
        };
        return customOtherRequestOrigin;
    }

    /**
     * The same request as getCustomQequest, in the form BrowserWebViewClient takes.
     */
    public WebRequest getCustomWebRequest(WebResourceRequest origin) {
        // Forwards the same six getters as getCustomQequest and adds getSource.
        return new WebRequest() {
            @Override
            public Uri getUrl() {
                return origin.getUrl();
            }

            @Override
            public boolean isForMainFrame() {
                return origin.isForMainFrame();
            }

            @Override
            public boolean isRedirect() {
                return origin.isRedirect();
            }

            @Override
            public boolean hasGesture() {
                return origin.hasGesture();
            }

            @Override
            public String getMethod() {
                return origin.getMethod();
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return origin.getRequestHeaders();
            }

            @Override
            public String getSource() {
                // Computed by RequestUtils from this wrapper itself, so it sees the same URL,
                // headers and flags as the other getters.
                return RequestUtils.parseSource(this);
            }
        };
    }

    /**
     * Builds an X5 response from the neutral one's MIME type, encoding, data stream and headers. A
     * null origin yields null.
     */
    public WebResourceResponse getCustomResonse(WebResourceResponseBase origin) {
        WebResourceResponse webResourceResponse = null;
        if (origin != null) {
            webResourceResponse = new WebResourceResponse(origin.getMimeType(),
                    origin.getEncoding(), origin.getData());
            webResourceResponse.setResponseHeaders(origin.getResponseHeaders());
        }
        return webResourceResponse;
    }

    public YjWebBackForwardList getCustomWebBackForwardList(WebBackForwardList origin) {
        YjWebBackForwardList customOtherRequestOrigin = new YjWebBackForwardList() {

        };
        return customOtherRequestOrigin;
    }

    /**
     * Wraps X5 settings as YjWebSettings. Most setters and getters forward directly to settings.
     * setForceDark, setAllowFileAccess, setSavePassword and setAppCacheEnabled have empty bodies
     * and change nothing.
     */
    public YjWebSettings getCustomYjWebSettings(WebSettings settings) {
        YjWebSettings settings2 = new YjWebSettings() {
            @Override
            public void setForceDark(int forceDarkOn) {

            }

            @Override
            public void setSupportZoom(boolean b) {
                settings.setSupportZoom(b);
            }

            @Override
            public void setMediaPlaybackRequiresUserGesture(boolean b) {
                settings.setMediaPlaybackRequiresUserGesture(b);
            }

            @Override
            public void setBuiltInZoomControls(boolean b) {
                settings.setBuiltInZoomControls(b);
            }

            @Override
            public void setAllowFileAccess(boolean b) {

            }

            @Override
            public void setSavePassword(boolean b) {

            }

            @Override
            public void setTextZoom(int textzoom) {
                settings.setTextZoom(textzoom);
            }

            @Override
            public void setSupportMultipleWindows(boolean b) {
                settings.setSupportMultipleWindows(b);
            }

            @Override
            public boolean getLoadsImagesAutomatically() {
                return settings.getLoadsImagesAutomatically();
            }

            @Override
            public void setLoadsImagesAutomatically(boolean b) {
                settings.setLoadsImagesAutomatically(b);
            }

            @Override
            public void setJavaScriptEnabled(boolean b) {
                settings.setJavaScriptEnabled(b);
            }

            // Empty, so the app cache part of incognito has no effect on X5 views.
            @Override
            public void setAppCacheEnabled(boolean b) {

            }

            @Override
            public void setDatabaseEnabled(boolean b) {
                settings.setDatabaseEnabled(b);
            }

            @Override
            public void setDomStorageEnabled(boolean b) {
                settings.setDomStorageEnabled(b);
            }

            @Override
            public void setAllowUniversalAccessFromFileURLs(boolean b) {
                settings.setAllowFileAccessFromFileURLs(b);
            }

            @Override
            public void setAllowFileAccessFromFileURLs(boolean b) {
                settings.setAllowFileAccessFromFileURLs(b);
            }

            @Override
            public void setJavaScriptCanOpenWindowsAutomatically(boolean b) {
                settings.setJavaScriptCanOpenWindowsAutomatically(b);
            }

            @Override
            public String getUserAgentString() {
                return settings.getUserAgentString();
            }

            @Override
            public void setUserAgentString(String s) {
                settings.setUserAgentString(s);
            }

            @Override
            public void setCacheMode(int i) {
                settings.setCacheMode(i);
            }

            @Override
            public void setMixedContentMode(int mode) {
                settings.setMixedContentMode(mode);
            }
        };
        return settings2;
    }

    /**
     * The X5 counterpart of WebRequestConverter.createSettings: zoom controls, file access and
     * window opening are ignored, and setForceDark does nothing, as in getCustomYjWebSettings.
     */
    public WebSettingsBridge getSettingsBridge(WebSettings settings) {
        // A new bridge is made on each call. It holds only the settings reference, so several
        // bridges over the same settings all change the same object.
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
            }

            @Override
            public void setUserAgentString(String agent) {
                settings.setUserAgentString(agent);
            }

            @Override
            public boolean isJavaScriptEnabled() {
                // X5 names this getter getJavaScriptEnabled; the bridge exposes it as
                // isJavaScriptEnabled.
                return settings.getJavaScriptEnabled();
            }

            @Override
            public String getUserAgentString() {
                return settings.getUserAgentString();
            }
        };
    }

    /**
     * Returns null for a null hit result, so callers check one value. Otherwise type and extra are
     * read from the X5 result each time they are asked for.
     */
    public YjHitTestResult getCustomYjHitTestResult(WebView.HitTestResult hitTestResult) {
        if (hitTestResult == null) {
            return null;
        }
        YjHitTestResult customYjHitTestResult = new YjHitTestResult() {
            @Override
            public int getType() {
                return hitTestResult.getType();
            }

            @Override
            public String getExtra() {
                return hitTestResult.getExtra();
            }
        };

        return customYjHitTestResult;
    }

    /**
     * The X5 counterparts of WebRequestConverter.createJsResult and createJsPromptResult, in the
     * form WebPermissionPrompter takes.
     */
    public CancellableAction getCancellableAction(com.tencent.smtt.export.external.interfaces.JsResult origin) {
        // onReady confirms the dialog and cancel dismisses it. Each goes straight to the X5
        // JsResult, whose page script waits until one of them is called.
        return new CancellableAction() {
            @Override
            public void onReady() {
                origin.confirm();
            }

            @Override
            public void cancel() {
                origin.cancel();
            }
        };
    }

    public CancellableResult getCancellableResult(com.tencent.smtt.export.external.interfaces.JsPromptResult origin) {
        return new CancellableResult() {
            @Override
            public void onResult(String s) {
                // The string passed to onResult becomes the value that the page's prompt call
                // returns.
                origin.confirm(s);
            }

            @Override
            public void cancel() {
                origin.cancel();
            }
        };
    }

    /**
     * Forwards the same way as getCancellableAction, but as the JsResult type other code takes.
     */
    public JsResult getJsResult(com.tencent.smtt.export.external.interfaces.JsResult origin) {
        JsResult customYjHitTestResult = new JsResult() {
            @Override
            public void cancel() {
                origin.cancel();
            }

            @Override
            public void confirm() {
                origin.confirm();
            }
        };
        return customYjHitTestResult;
    }

    public CustWebViewChromeClient.CustomViewCallback
    getCustomViewCallback(IX5WebChromeClient.CustomViewCallback customViewCallback) {
        // onCustomViewHidden tells X5 that the full-screen custom view has been closed.
        CustWebViewChromeClient.CustomViewCallback customViewCallback2 = new CustWebViewChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                customViewCallback.onCustomViewHidden();
            }
        };
        return customViewCallback2;
    }

    /**
     * cancel makes the page's prompt return null; confirm hands result back as the entered text.
     */
    public JsPromptResult getPromptResult(com.tencent.smtt.export.external.interfaces.JsPromptResult origin) {
        JsPromptResult customPromptResult = new JsPromptResult() {
            @Override
            public void cancel() {
                origin.cancel();
            }

            @Override
            public void confirm(String result) {
                origin.confirm(result);
            }
        };
        return customPromptResult;
    }

    public PermissionCallBack geGeolocationPermissionsCallback(GeolocationPermissionsCallback geolocationPermissionsCallback) {
        // Passes origin, allow and retain through unchanged; retain true asks the engine to
        // remember the decision for that origin.
        PermissionCallBack permissionCallBack = new PermissionCallBack() {

            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                geolocationPermissionsCallback.invoke(origin, allow, retain);
            }
        };
        return permissionCallBack;
    }

    public CustSslErrorHandler getCustomSslErrorHandler(SslErrorHandler sslErrorHandler) {
        // proceed continues loading despite the certificate error and cancel stops the load. The
        // choice is left to whoever receives this wrapper.
        CustSslErrorHandler custSslErrorHandler = new CustSslErrorHandler() {
            @Override
            public void proceed() {
                sslErrorHandler.proceed();
            }

            @Override
            public void cancel() {
                sslErrorHandler.cancel();
            }
        };
        return custSslErrorHandler;
    }
}
