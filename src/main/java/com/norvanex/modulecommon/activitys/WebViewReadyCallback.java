/*
 * Receives the engine once it is ready and completes the load that MiniProgramLoader put off. It
 * stores the engine on the LightApp and puts its view alone in contentFrame. It then attaches a
 * BrowserTab with the LightApp as both host and listener, and installs the bridge before loadUrl
 * so the first page already has it.
 */
package com.norvanex.modulecommon.activitys;

import android.widget.FrameLayout;

import com.norvanex.modulefunc.activitys.BaseApplication;

import app.search.JsBridge;
import browser.api.BrowserTab;
import app.browser.nav.SubscribeWebView;

class WebViewReadyCallback implements SubscribeWebView.TabSessionCallback {
    final MiniProgramLoader loader;

    WebViewReadyCallback(MiniProgramLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onReady(SubscribeWebView sWebView) {
        loader.lightApp.webView = sWebView;
        sWebView.setNightMode(!BaseApplication.getAppContext().isNightMode());
        loader.lightApp.contentFrame.removeAllViews();
        loader.lightApp.contentFrame.addView(loader.lightApp.webView.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        new BrowserTab(loader.lightApp, loader.lightApp.webView, loader.lightApp).attach();
        // The light app is the host of its page's bridge.
        sWebView.setBridge(new JsBridge(loader.lightApp));
        loader.lightApp.webView.loadUrl(loader.program.getUrl());
        loader.lightApp.setTitleLabel(loader.program.getName());
    }
}
