/*
 * Session callback that mounts the main assistant web view once it is ready. It turns history off,
 * sets a transparent background, adds the view to AiHelpView with the content layout params, then
 * attaches NavigationClient and ChromeClient. Both clients keep this listener to reach the
 * AiHelpView.
 */
package com.norvanex.modulerainai;

import android.graphics.Color;
import android.widget.FrameLayout;

import app.browser.nav.SubscribeWebView;

class ViewReadyListener implements SubscribeWebView.TabSessionCallback {
    final AiHelpView aiHelpView;

    ViewReadyListener(final AiHelpView aiHelpView) {
        this.aiHelpView = aiHelpView;
    }

    @Override
    public void onReady(SubscribeWebView tab) {
        System.currentTimeMillis();
        System.currentTimeMillis();
        try {
            tab.setHistoryEnabled(false);
        } catch (Exception e) {
        }
        tab.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams params = AiHelpView.getContentLayoutParams(aiHelpView);
        // With no index the view is appended after existing children, unlike the preload view,
        // which LoadUrlListener inserts at index 0 beneath them.
        aiHelpView.addView(tab.getView(), params);
        System.currentTimeMillis();
        System.currentTimeMillis();
        tab.setWebViewClient(new NavigationClient(this));
        System.currentTimeMillis();
        tab.setWebChromeClient(new ChromeClient(this));
    }
}
