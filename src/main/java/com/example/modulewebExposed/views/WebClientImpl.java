/*
 * Handles page-level browser events for one pager page: permission requests, full-screen custom
 * views and load progress. Its behaviour depends on the host activity type, checked with
 * instanceof on every call, and on whether pageIndex matches the pager's current item.
 */
package com.example.modulewebExposed.views;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.example.modulewebExposed.FullScreenAcitivity;
import com.norvanex.modulebase.events.PowerBean;
import com.norvanex.modulebase.views.PermissionChoiceDialog;
import com.norvanex.modulefunc.activitys.BaseApplication;

import browser.api.BrowserActivity;
import browser.api.OriginPermissionHandler;

import app.browser.nav.SubscribeWebView;
import app.util.UrlUtils;
import app.util.WebUtils;
import android.webkit.ValueCallback;
import app.webview.api.WebChromeClient2;
import app.webview.api.WebViewProvider;

import app.permissions.PermissionManager;

class WebClientImpl extends WebChromeClient2 {

    final PageInitializer pageInitializer;
    final SubscribeWebView webView;

    WebClientImpl(final PageInitializer pageInitializer, final SubscribeWebView webView) {
        this.pageInitializer = pageInitializer;
        this.webView = webView;
    }

    @Override
    public void onPermissionRequest(String url, OriginPermissionHandler handler) {
        // If host parsing fails below, the full URL is used as the host.
        String host = url;
        try {
            // Only the page currently shown may ask for permissions
            if (pageInitializer.pageIndex != pageInitializer.newV2View.viewPager.getCurrentItem()) {
                handler.onOriginPermission(url, false, false);
                return;
            }
        } catch (Exception e) {
            // If the visibility check itself throws, the request is not refused here and goes on
            // to the stored-status path.
            e.printStackTrace();
        }
        try {
            host = UrlUtils.getHost2(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A stored refusal or grant answers at once; any other status opens
        // PermissionChoiceDialog, and its ChoiceCallback answers later.
        if (PermissionManager.getAudioStatus(host) == PowerBean.Status.deny) {
            handler.onOriginPermission(url, false, false);
        } else if (PermissionManager.getAudioStatus(host) == PowerBean.Status.allow) {
            handler.onOriginPermission(url, true, false);
            // A grant also requests location permission from the activity, as ChoiceCallback does.
            WebUtils.requestLocationPermission((Activity) pageInitializer.newV2View.context);
        } else {
            PermissionChoiceDialog.show((Activity) pageInitializer.newV2View.context, host, new ChoiceCallback(this, handler, url, host));
        }
    }

    @Override
    public void onPageClosed() {
        // Leaves full screen in the same way onShowCustomView entered it; in any other context
        // nothing happens.
        if (pageInitializer.newV2View.context instanceof FullScreenAcitivity) {
            ((FullScreenAcitivity) pageInitializer.newV2View.context).exitFullScreen();
        } else if (pageInitializer.newV2View.context instanceof BrowserActivity) {
            ((BrowserActivity) pageInitializer.newV2View.context).setCustomView(null, null);
        }
    }

    @Override
    public void onProgressChanged(WebViewProvider webview, int progress) {
        if (pageInitializer.pageIndex == pageInitializer.newV2View.viewPager.getCurrentItem()) {
            NewV2View.ActionListener listener = pageInitializer.newV2View.listener;
            // Progress 100 is held back here; UrlClientImpl.onReceivedTitle reports it instead.
            if (listener != null && progress != 100) {
                listener.onPageSwitched(progress);
            }
        }

        // This runs on every progress callback, so the script may be evaluated many times per
        // load, and only inside a BrowserActivity; its result is ignored.
        String js = pageInitializer.newV2View.buildScript();
        if (!TextUtils.isEmpty(js)) {
            if (pageInitializer.newV2View.context instanceof BrowserActivity)
                webview.evaluateJavascript(js, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                });
        }

        if (BaseApplication.getAppContext().getNightModeParent()) {
            // This is applied on each callback while night mode is on; past 80, the view hidden in
            // PageInitializer is shown.
            webview.setDayOrNight(false);
            if (progress > 80) {
                webView.getView().setVisibility(View.VISIBLE);
            }
        }

        // This applies to every page, not only the visible one.
        if (progress > 80) {
            pageInitializer.newV2View.hideSearchLoading();
        }
    }

    @Override
    public void onShowCustomView(View view, ClientCallback callback) {
        // FullScreenAcitivity gets this web view before entering full screen; any other context
        // does nothing with the view or the callback.
        if (pageInitializer.newV2View.context instanceof FullScreenAcitivity) {
            ((FullScreenAcitivity) pageInitializer.newV2View.context).webView = webView;
            ((FullScreenAcitivity) pageInitializer.newV2View.context).enterFullScreen(view, callback);
        } else if (pageInitializer.newV2View.context instanceof BrowserActivity) {
            ((BrowserActivity) pageInitializer.newV2View.context).setCustomView(view, callback);
        }
    }
}
