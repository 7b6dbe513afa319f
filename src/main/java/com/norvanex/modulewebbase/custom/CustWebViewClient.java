package com.norvanex.modulewebbase.custom;

import android.graphics.Bitmap;

import com.norvanex.modulewebbase.impls.WebResourceRequestBase;
import com.norvanex.modulewebbase.impls.WebResourceResponseBase;

/**
 * Engine-neutral web view client of an inner web view. By default nothing happens, the engine
 * keeps its own url handling (the given default value is returned) and no request is intercepted.
 */
public class CustWebViewClient {

    public void onPageStarted(CustInnerWebViewImpl webView, String url, Bitmap favicon) {
    }

    public void onPageFinished(CustInnerWebViewImpl webView, String url) {
    }

    public boolean shouldOverrideUrlLoading(CustInnerWebViewImpl webView, WebResourceRequestBase request, boolean defaultValue) {
        return defaultValue;
    }

    public WebResourceResponseBase shouldInterceptRequest(CustInnerWebViewImpl webView, WebResourceRequestBase request) {
        return null;
    }
}
