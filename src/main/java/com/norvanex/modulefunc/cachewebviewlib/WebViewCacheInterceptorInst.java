package com.norvanex.modulefunc.cachewebviewlib;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

/**
 * The one WebViewCacheInterceptor of the process. Until init has run every request is left to
 * the WebView (null).
 */
public class WebViewCacheInterceptorInst {
    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();

    private WebViewCacheInterceptor interceptor;

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    public void init(WebViewCacheInterceptor.Builder builder) {
        interceptor = new WebViewCacheInterceptor(builder);
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        return interceptor == null ? null : interceptor.interceptRequest(request);
    }

    public WebResourceResponse interceptRequestAll(WebResourceRequest request) {
        return interceptor == null ? null : interceptor.interceptRequestAll(request);
    }

    public WebResourceResponse interceptRequestAll(String url) {
        return interceptor == null ? null : interceptor.interceptRequestAll(url);
    }

    public void clearCache() {
        if (interceptor != null) {
            interceptor.clearCache();
        }
    }
}
