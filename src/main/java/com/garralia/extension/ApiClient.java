package com.garralia.extension;

import android.webkit.WebView;

/**
 * Holds the WebView of the running extension background page, attached when the background host
 * loads it and detached when the host releases it.
 */
public class ApiClient {
    private static ApiClient instance;
    private WebView webView;

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public void attachWebView(WebView webView) {
        this.webView = webView;
    }

    public void detachWebView() {
        this.webView = null;
    }

    public WebView getWebView() {
        return webView;
    }
}
