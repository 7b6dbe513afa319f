/*
 * Base class of default hooks for a WebViewProvider's page loading; each method is empty or
 * returns a neutral value, so subclasses override only what they handle.
 */
package app.webview.api;

import android.graphics.Bitmap;

import browser.api.WebRequest;
import browser.api.WebResourceResponse2;

public class WebViewClient2 {
    public void onReceivedTitle(WebViewProvider webView, String title) {
    }

    public void onPageStarted(WebViewProvider webView, String title, Bitmap favicon) {
    }

    public boolean shouldOverrideKeyEvent(WebViewProvider view, WebRequest webRequest, boolean x) {
        // Returns the passed flag unchanged, so the default decision is whatever the caller
        // supplied.
        return x;
    }

    public void onReceivedError(WebViewProvider webView, int error, CharSequence msg) {

    }

    public boolean shouldOverrideUrl(WebViewProvider webView) {

        return false;
    }

    public WebResourceResponse2 shouldInterceptRequest(WebViewProvider webView, WebRequest webRequest) {
    return null;   }
}
