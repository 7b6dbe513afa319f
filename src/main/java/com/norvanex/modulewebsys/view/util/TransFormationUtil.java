/*
 * Adapts android.webkit objects to the module's own WebView interfaces, so callers above the
 * engine layer work with one set of types. Most methods wrap their argument in an anonymous class
 * whose methods call the captured platform object when invoked, so nothing is copied.
 * getCustomResonse goes the other way and builds a platform WebResourceResponse from the module's
 * response. getInstance lazily creates one shared instance, which holds no state.
 */
package com.norvanex.modulewebsys.view.util;

import android.net.Uri;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.norvanex.modulewebbase.YjWebSettings;
import com.norvanex.modulewebbase.custom.CustSslErrorHandler;
import com.norvanex.modulewebbase.custom.CustWebViewChromeClient;
import com.norvanex.modulewebbase.impls.JsPromptResult;
import com.norvanex.modulewebbase.impls.JsResult;
import com.norvanex.modulewebbase.impls.WebResourceRequestBase;
import com.norvanex.modulewebbase.impls.WebResourceResponseBase;
import com.norvanex.modulewebbase.impls.YjHitTestResult;
import com.norvanex.modulewebbase.impls.YjWebBackForwardList;

import java.util.Map;

public class TransFormationUtil {
    private static TransFormationUtil mInstance;

    /**
     * Creates the instance on the first call and returns the same object afterwards.
     */
    public static TransFormationUtil getInstance() {
        if (mInstance == null) {
            mInstance = new TransFormationUtil();
        }
        return mInstance;
    }

    /**
     * Every getter reads the captured request when it is called, so passing null fails only on the
     * first method call, with a NullPointerException, not when wrapping.
     */
    public WebResourceRequestBase getCustomQequest(final WebResourceRequest webResourceRequest) {
        return new WebResourceRequestBase() {
            @Override
            public Uri getUrl() {
                return webResourceRequest.getUrl();
            }

            @Override
            public boolean isForMainFrame() {
                return webResourceRequest.isForMainFrame();
            }

            @Override
            public boolean isRedirect() {
                return webResourceRequest.isRedirect();
            }

            @Override
            public boolean hasGesture() {
                return webResourceRequest.hasGesture();
            }

            @Override
            public String getMethod() {
                return webResourceRequest.getMethod();
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return webResourceRequest.getRequestHeaders();
            }
        };
    }

    /**
     * A null response gives null. Otherwise only the MIME type, encoding and data stream are
     * passed to the three-argument WebResourceResponse constructor.
     */
    public WebResourceResponse getCustomResonse(final WebResourceResponseBase webResourceResponseBase) {
        if (webResourceResponseBase != null) {
            return new WebResourceResponse(webResourceResponseBase.getMimeType(), webResourceResponseBase.getEncoding(), webResourceResponseBase.getData());
        } else {
            return null;
        }
    }

    public YjWebBackForwardList getCustomWebBackForwardList(final WebBackForwardList webBackForwardList) {
        return new YjWebBackForwardList() {
        };
    }

    /**
     * Setters with a body forward straight to the captured WebSettings, so a change through this
     * wrapper takes effect on the WebView that owns those settings.
     */
    public YjWebSettings getCustomYjWebSettings(final WebSettings middleWebSettings) {
        return new YjWebSettings() {

            @Override
            public void setSupportZoom(boolean support) {
                middleWebSettings.setSupportZoom(support);
            }

            @Override
            public void setMediaPlaybackRequiresUserGesture(boolean require) {
                middleWebSettings.setMediaPlaybackRequiresUserGesture(require);
            }

            @Override
            public void setBuiltInZoomControls(boolean enabled) {
            }

            @Override
            public void setAllowFileAccess(boolean allow) {
            }

            @Override
            public void setSavePassword(boolean save) {
            }

            @Override
            public void setTextZoom(int textZoom) {
                middleWebSettings.setTextZoom(textZoom);
            }

            @Override
            public void setSupportMultipleWindows(boolean support) {
                middleWebSettings.setSupportMultipleWindows(support);
            }

            @Override
            public boolean getLoadsImagesAutomatically() {
                return middleWebSettings.getLoadsImagesAutomatically();
            }

            @Override
            public void setLoadsImagesAutomatically(boolean flag) {
                middleWebSettings.setLoadsImagesAutomatically(flag);
            }

            @Override
            public void setJavaScriptEnabled(boolean b) {
                middleWebSettings.setJavaScriptEnabled(b);
            }

            @Override
            public void setAppCacheEnabled(boolean flag) {
            }

            @Override
            public void setDatabaseEnabled(boolean flag) {
            }

            @Override
            public void setDomStorageEnabled(boolean flag) {

            }

            @Override
            public void setAllowUniversalAccessFromFileURLs(boolean flag) {
            }

            @Override
            public void setAllowFileAccessFromFileURLs(boolean flag) {
            }

            @Override
            public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {

            }

            // Reads the live value from the platform settings; setAgent in SysWebPool compares
            // against this value before writing.
            @Override
            public String getUserAgentString() {
                return middleWebSettings.getUserAgentString();
            }

            @Override
            public void setUserAgentString(String ua) {
                middleWebSettings.setUserAgentString(ua);
            }

            @Override
            public void setCacheMode(int mode) {
                middleWebSettings.setCacheMode(mode);
            }


            @Override
            public void setMixedContentMode(int mode) {
                middleWebSettings.setMixedContentMode(mode);
            }


            // WebSettings.setForceDark exists only from API 29, so on older devices the call is
            // skipped.
            @Override
            public void setForceDark(int forceDarkOn) {
                if (Build.VERSION.SDK_INT >= 29)
                    middleWebSettings.setForceDark(forceDarkOn);
            }
        };
    }


    /**
     * Type and extra are read from the platform hit test result on each call.
     */
    public YjHitTestResult getCustomYjHitTestResult(final WebView.HitTestResult middleHitTestResult) {
        return new YjHitTestResult() {
            @Override
            public int getType() {
                return middleHitTestResult.getType();
            }

            @Override
            public String getExtra() {
                return middleHitTestResult.getExtra();
            }
        };
    }

    /**
     * The page's alert or confirm dialog waits until confirm or cancel reaches the platform
     * result, so the caller must call one of them exactly once.
     */
    public JsResult getJsResult(final android.webkit.JsResult jsResult) {
        return new JsResult() {

            @Override
            public void cancel() {
                jsResult.cancel();
            }

            @Override
            public void confirm() {
                jsResult.confirm();
            }
        };
    }

    /**
     * Calling onCustomViewHidden tells WebView that the full-screen custom view was dismissed.
     */
    public CustWebViewChromeClient.CustomViewCallback getCustomViewCallback(final WebChromeClient.CustomViewCallback customViewCallback) {
        return new CustWebViewChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                customViewCallback.onCustomViewHidden();
            }
        };
    }

    /**
     * The text passed to confirm becomes the return value of the page's prompt; cancel makes the
     * prompt return null.
     */
    public JsPromptResult getPromptResult(final android.webkit.JsPromptResult apJsPromptResult) {
        return new JsPromptResult() {

            @Override
            public void cancel() {
                apJsPromptResult.cancel();
            }

            @Override
            public void confirm(String text) {
                apJsPromptResult.confirm(text);
            }
        };
    }

    /**
     * proceed continues loading despite the certificate error, and cancel stops the load; the
     * decision goes straight to the platform handler.
     */
    public CustSslErrorHandler getCustomSslErrorHandler(final SslErrorHandler sslErrorHandler) {
        return new CustSslErrorHandler() {

            @Override
            public void proceed() {
                sslErrorHandler.proceed();
            }

            @Override
            public void cancel() {
                sslErrorHandler.cancel();
            }
        };
    }
}
