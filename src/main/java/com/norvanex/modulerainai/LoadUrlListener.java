/*
 * Session callback that sets up a hidden preload web view once it is ready and starts loading the
 * stored URL. The view is inserted at index 0 with AiHelpView's content layout. LoadStateClient
 * tracks its load state and TitleClient feeds the search title.
 */
package com.norvanex.modulerainai;

import android.view.View;
import android.widget.FrameLayout;

import app.browser.nav.SubscribeWebView;

class LoadUrlListener implements SubscribeWebView.TabSessionCallback {
    final AiHelpView aiHelpView;
    final String url;

    LoadUrlListener(final AiHelpView aiHelpView, final String url) {
        this.aiHelpView = aiHelpView;
        this.url = url;
    }

    @Override
    public void onReady(SubscribeWebView subscribeWebView) {
        // History is disabled on a best-effort basis: any exception is ignored and setup
        // continues.
        try {
            subscribeWebView.setHistoryEnabled(false);
        } catch (Exception e) {
        }
        FrameLayout.LayoutParams params = AiHelpView.getContentLayoutParams(aiHelpView);
        View view = subscribeWebView.getView();
        view.setVisibility(View.INVISIBLE);
        aiHelpView.addView(view, 0, params);
        // The clients are attached before loadUrl so they see the first page-start callback of
        // this load.
        subscribeWebView.setWebViewClient(new LoadStateClient(this, subscribeWebView));
        subscribeWebView.setWebChromeClient(new TitleClient(this, subscribeWebView));
        subscribeWebView.loadUrl(url);
    }
}
