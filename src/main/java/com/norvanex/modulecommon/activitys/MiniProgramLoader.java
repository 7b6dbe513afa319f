/*
 * Applies a program to a LightApp: puts its name on the loading overlay, loads its URL into an
 * existing webView or creates a SubscribeWebView whose ready callback loads it later, then themes
 * the top bar. In day mode the program's top color picks the bar color, and its brightness picks
 * light or dark status bar icons; night mode uses the configured app color. Finally it clears the
 * activity's intent.
 */
package com.norvanex.modulecommon.activitys;

import android.graphics.Color;
import android.text.TextUtils;

import com.example.moduledatabase.sql.model.MiniProgramEvent;
import com.norvanex.modulefunc.activitys.BaseApplication;

import app.util.BrowserConfig;
import app.util.UrlUtils;
import app.browser.nav.SubscribeWebView;

class MiniProgramLoader implements Runnable {

    final LightApp lightApp;
    final MiniProgramEvent program;

    MiniProgramLoader(LightApp lightApp, MiniProgramEvent program) {
        this.lightApp = lightApp;
        this.program = program;
    }

    @Override
    public void run() {
        // Falls back to the URL's host when the name is empty, and stays empty when there is no
        // program.
        String displayName = "";
        if (program != null) {
            displayName = program.getName();
            if (TextUtils.isEmpty(displayName)) {
                displayName = UrlUtils.getHost2(program.getUrl());
            }
        }
        if (lightApp.loadingTitle != null && !TextUtils.isEmpty(displayName)) {
            lightApp.loadingTitle.setText(displayName);
        }
        if (lightApp.webView != null) {
            lightApp.webView.setNightMode(!BaseApplication.getAppContext().isNightMode());
            if (program != null) {
                lightApp.webView.loadUrl(program.getUrl());
                lightApp.setTitleLabel(program.getName());
            }
        } else {
            // A new engine is not ready yet, so the URL and title are applied later in
            // WebViewReadyCallback.onReady.
            lightApp.webView = new SubscribeWebView(lightApp.context, null,
                    new WebViewReadyCallback(this), lightApp.isFullscreenMode(), false);
        }
        int topColor = Color.WHITE;
        // A null program, a null color or an unparseable color all throw here and leave the color
        // white.
        try {
            topColor = Color.parseColor(program.getTopcoler());
        } catch (Exception e) {

        }

        int red = Color.red(topColor);
        int green = Color.green(topColor);
        int blue = Color.blue(topColor);
        // Weighted brightness on a 0 to 255 scale. For white it gives 255 × (0.299 + 0.578 +
        // 0.114) ≈ 252.7, which is at least 192, so dark status bar icons and black title text are
        // chosen.
        double brightness = red * 0.299d + green * 0.578d + blue * 0.114d;

        if (BaseApplication.getAppContext().isNightMode()) {
            lightApp.setThemeColor(BrowserConfig.getInstance().getColor());
            lightApp.applyTheme(false, BrowserConfig.getInstance().getColor());
        } else {
            lightApp.setThemeColor(topColor);
            if (brightness >= 192) {
                lightApp.applyTheme(true, topColor);
            } else {
                lightApp.applyTheme(false, topColor);
            }
        }
        // Afterwards getIntent returns null.
        lightApp.setIntent(null);
    }
}
