/*
 * Chrome client for a preload web view that copies page titles into AiHelpView's search title
 * view. LoadUrlListener installs it next to LoadStateClient.
 */
package com.norvanex.modulerainai;

import android.text.TextUtils;

import app.webview.api.WebViewProvider;
import app.webview.api.WebChromeClient2;

import app.browser.nav.SubscribeWebView;

class TitleClient extends WebChromeClient2 {
    final LoadUrlListener loadUrlListener;
    final SubscribeWebView subscribeWebView;

    TitleClient(final LoadUrlListener loadUrlListener, final SubscribeWebView subscribeWebView) {
        this.loadUrlListener = loadUrlListener;
        this.subscribeWebView = subscribeWebView;
    }

    @Override
    public void onReceivedTitle(WebViewProvider view, String title) {
        super.onReceivedTitle(view, title);
        // The text is updated only when the title view exists, this web view is still the search
        // web view, and the title is non-empty. A blank title or one from a replaced view
        // therefore never overwrites the text.
        if (AiHelpView.getSearchTitleView(loadUrlListener.aiHelpView) != null &&
                AiHelpView.getSearchWebView(loadUrlListener.aiHelpView) == subscribeWebView &&
                !TextUtils.isEmpty(title)) {
            AiHelpView.getSearchTitleView(loadUrlListener.aiHelpView).setText(title);
        }
    }
}
