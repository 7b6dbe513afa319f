/*
 * Prepares a freshly delivered web view for one page of a NewV2View pager when onReady is called.
 * It configures settings, builds the page URL from the bean, starts loading and marks the view as
 * loaded. It then installs a TouchListener, a WebClientImpl and a UrlClientImpl, all of which
 * receive this object to reach the pager view, the bean and the page index. Those clients compare
 * pageIndex with the pager's current item so that they act only for the visible page.
 */
package com.example.modulewebExposed.views;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.norvanex.modulebase.beans.SettleBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.beans.NewsV2Bean;

import browser.ExtendedWebView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import feed.FeedActivity;
import app.browser.nav.SubscribeWebView;
import app.prefs.BookmarkPrefs;
import app.util.BrowserConfig;
import app.util.DeviceUtils;
import app.util.WebUtils;

import com.norvanex.modulewebbase.WebSettingsBridge;

import app.analytics.Analytics;

class PageInitializer implements SubscribeWebView.TabSessionCallback {
    final NewV2View newV2View;
    final NewsV2Bean bean;
    /**
     * This is the page's position in newV2View.viewPager, which the clients check against
     * getCurrentItem().
     */
    final int pageIndex;

    PageInitializer(final NewV2View newV2View, final NewsV2Bean bean, final int i) {
        this.newV2View = newV2View;
        this.bean = bean;
        this.pageIndex = i;
    }

    @Override
    public void onReady(final SubscribeWebView subscribeWebView) {
        // A view that arrives after NewV2View is no longer alive is destroyed instead of loaded;
        // even if destroy throws, nothing else runs.
        if (!newV2View.isAlive()) {
            try {
                subscribeWebView.destroy();
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        View contentView = subscribeWebView.getView();
        subscribeWebView.addJavascriptInterface(newV2View.getJsInterface(), "YjStorage");
        if (BaseApplication.getAppContext().getNightModeParent()) {
            subscribeWebView.setBackgroundColor(Color.TRANSPARENT);
            // Without forced dark rendering the page stays hidden; in night mode
            // WebClientImpl.onProgressChanged makes it visible once progress passes 80.
            if (!WebUtils.isForceDarkEnabled()) {
                subscribeWebView.getView().setVisibility(View.GONE);
            }
        }
        if (contentView instanceof ExtendedWebView) {
            ((ExtendedWebView) contentView).setOverScrollByCallBack(new OverScrollCallback(this));
        }
        try {
            if (newV2View.context instanceof FeedActivity) {
                subscribeWebView.getSettings().setTextZoom(90);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = this.bean.getUrl();
        WebSettingsBridge webSettingsBridge = subscribeWebView.getSettings();
        if (webSettingsBridge != null) {
            try {
                // Baidu pages get a MIUI browser user agent when enabled or within a week of registration
                if (url.contains("m.baidu.com")) {
                    SettleBean settleBean = BrowserConfig.getInstance().getSettleBean();
                    if (settleBean != null) {
                        boolean enable = settleBean.isUsexiaomi2();
                        // With no stored REGISTERTIME, the default of -1 makes the difference far
                        // larger than the limit, so only the setting can turn the change on.
                        long registerTime = BookmarkPrefs.getLong("REGISTERTIME", -1L);
                        boolean withinWeek = System.currentTimeMillis() - registerTime < 604800000L;
                        if (enable || withinWeek) {
                            String ua = webSettingsBridge.getUserAgentString();
                            // The fallback string is used only when the engine reports no agent;
                            // the suffix is appended either way.
                            if (TextUtils.isEmpty(ua)) {
                                ua = "Mozilla/5.0 (Linux; U; Android 13; zh-cn; 2201123C Build/TKQ1.220807.001) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/100.0.4896.127 Mobile Safari/537.36";
                            }
                            ua = ua + " XiaoMi/MiuiBrowser/17.2.79 swan-mibrowser";
                            webSettingsBridge.setUserAgentString(ua);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // These settings run even when the agent block above throws, since its catch comes
            // before them.
            webSettingsBridge.setSupportZoom(false);
            // JavaScript is on for these pages, as scripts are injected on progress.
            webSettingsBridge.setJavaScriptEnabled(true);
        }

        try {
            if (!TextUtils.isEmpty(newV2View.searchQuery)) {
                try {
                    boolean internalNetwork = DeviceUtils.isInternalNetwork(newV2View.context);
                    // The event is logged before formatting, so its key is the URL pattern, not
                    // the finished search URL.
                    if (!internalNetwork && !DeviceUtils.isOfficialBuild()) {
                        Map<String, Object> msg = new HashMap<>();
                        msg.put("key", url);
                        Analytics.logEvent(newV2View.context, "viewv2", msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                url = String.format(url, URLEncoder.encode(newV2View.searchQuery));
            }
        } catch (Exception e) {
        }

        subscribeWebView.loadUrl(url);
        newV2View.loadedWebs.put(subscribeWebView, true);
        if ((newV2View.ribbonVisible && DeviceUtils.isDebugMode()) || BaseApplication.getAppContext().getNightModeParent()) {
            // The system web view used here draws no loading animation of its own, so there is
            // nothing to switch off (the full browser calls setLoadingEnabled(false) here).
        }

        // When DeviceUtils.isEnabled() is true, the touch listener goes on getRealView() instead
        // of getView().
        contentView = subscribeWebView.getView();
        if (DeviceUtils.isEnabled()) {
            contentView = subscribeWebView.getRealView();
        }
        contentView.setOnTouchListener(new TouchListener(this, subscribeWebView));
        // The clients are set last, after loadUrl; each one receives this object and the same
        // SubscribeWebView.
        subscribeWebView.setWebChromeClient(new WebClientImpl(this, subscribeWebView));
        subscribeWebView.setWebViewClient(new UrlClientImpl(this, subscribeWebView));
    }
}
