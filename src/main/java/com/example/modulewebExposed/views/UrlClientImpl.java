/*
 * Follows loading and navigation for one pager page. A received title reports completion for the
 * visible page, and http links are handed to NewV2View once the page has been touched. Other
 * schemes go to an intent opener.
 */
package com.example.modulewebExposed.views;

import android.app.Activity;
import android.text.TextUtils;

import app.browser.nav.SubscribeWebView;
import app.webview.api.WebViewClient2;
import app.webview.api.WebViewProvider;

import browser.api.WebRequest;

import com.norvanex.modulewebbase.utils.BrowserUrlUtils;

class UrlClientImpl extends WebViewClient2 {

    final PageInitializer pageInitializer;
    final SubscribeWebView webView;

    UrlClientImpl(final PageInitializer pageInitializer, final SubscribeWebView webView) {
        this.pageInitializer = pageInitializer;
        this.webView = webView;
    }

    @Override
    public void onReceivedTitle(WebViewProvider view, String title) {
        super.onReceivedTitle(view, title);
        // Only the visible page preloads its neighbour and reports 100;
        // WebClientImpl.onProgressChanged never sends 100, so completion arrives here.
        if (pageInitializer.pageIndex == pageInitializer.newV2View.viewPager.getCurrentItem()) {
            pageInitializer.newV2View.preloadNext(pageInitializer.pageIndex);
            NewV2View.ActionListener listener = pageInitializer.newV2View.listener;
            if (listener != null) {
                listener.onPageSwitched(100);
            }
        }

    }

    @Override
    public boolean shouldOverrideKeyEvent(WebViewProvider webViewProvider, WebRequest request, boolean byBackForward) {
        // This matches both http and https.
        if (request.getUrl() != null && !TextUtils.isEmpty(request.getUrl().toString())
                && request.getUrl().toString().startsWith("http")) {
            // Links are opened by the view once the user has touched this page
            if (pageInitializer.newV2View.webFlags.containsKey(webView)) {
                ((Activity) pageInitializer.newV2View.context).runOnUiThread(new UrlLoadRunnable(this, request));
                return true;
            }
            // Before any touch, the web view loads http URLs itself.
            return false;
        }
        // Other schemes are never loaded in the page; they go to the intent opener along with this
        // view's session key.
        BrowserUrlUtils.openIntentUrl(request.getUrl().toString(), pageInitializer.newV2View.context, webView.getSessionKey());
        return true;
    }

}
