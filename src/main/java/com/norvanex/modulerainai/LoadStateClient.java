/*
 * Web view client that tracks the load state of a preloaded page and records it on AiHelpView
 * through the preload flags. LoadUrlListener creates one for each web view it sets up. Every
 * callback first checks that this web view is still the preload web view and that its URL still
 * equals the preload URL, so callbacks from a replaced preload leave the flags alone.
 */
package com.norvanex.modulerainai;

import android.text.TextUtils;

import app.webview.api.WebViewProvider;
import app.webview.api.WebViewClient2;

import browser.api.WebRequest;

import app.browser.nav.SubscribeWebView;

import java.util.Objects;

class LoadStateClient extends WebViewClient2 {
    final LoadUrlListener loadUrlListener;
    final SubscribeWebView subscribeWebView;

    LoadStateClient(final LoadUrlListener loadUrlListener, final SubscribeWebView subscribeWebView) {
        this.loadUrlListener = loadUrlListener;
        this.subscribeWebView = subscribeWebView;
    }

    @Override
    public void onReceivedTitle(WebViewProvider view, String title) {
        super.onReceivedTitle(view, title);
        // A title arriving counts as a finished load. Example: if the preload URL has changed from
        // A to B, a title for A's view fails the URL check and changes nothing.
        if (AiHelpView.getPreloadWebView(loadUrlListener.aiHelpView) == subscribeWebView &&
                TextUtils.equals(loadUrlListener.url, AiHelpView.getPreloadUrl(loadUrlListener.aiHelpView))) {
            AiHelpView.setPreloadPageLoaded(loadUrlListener.aiHelpView, true);
        }
    }

    @Override
    public void onPageStarted(WebViewProvider view, String url, android.graphics.Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (AiHelpView.getPreloadWebView(loadUrlListener.aiHelpView) == subscribeWebView &&
                TextUtils.equals(loadUrlListener.url, AiHelpView.getPreloadUrl(loadUrlListener.aiHelpView))) {
            // A new start clears both flags so the outcome of an earlier attempt does not carry
            // over.
            AiHelpView.setPreloadPageLoaded(loadUrlListener.aiHelpView, false);
            AiHelpView.setPreloadPageLoadFailed(loadUrlListener.aiHelpView, false);
        }
    }

    @Override
    public void onReceivedError(WebViewProvider view, int errorCode, CharSequence description) {
        if (AiHelpView.getPreloadWebView(loadUrlListener.aiHelpView) == subscribeWebView &&
                TextUtils.equals(loadUrlListener.url, AiHelpView.getPreloadUrl(loadUrlListener.aiHelpView))) {
            // An error sets failed and clears loaded, the reverse of a title arrival.
            AiHelpView.setPreloadPageLoaded(loadUrlListener.aiHelpView, false);
            AiHelpView.setPreloadPageLoadFailed(loadUrlListener.aiHelpView, true);
            Objects.toString(description);
        }
    }

    /**
     * False lets every request through in the preload view; this client never reroutes requests
     * the way NavigationClient does.
     */
    @Override
    public boolean shouldOverrideKeyEvent(WebViewProvider view, WebRequest request, boolean redirect) {
        return false;
    }
}
