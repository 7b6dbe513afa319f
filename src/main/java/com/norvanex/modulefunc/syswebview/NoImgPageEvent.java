/*
 * Blocks streaming media for NoImgWebView: requests whose file name is a stream URL get an empty
 * response, and all others fall through to the cache interceptor.
 */
package com.norvanex.modulefunc.syswebview;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import app.menu.AdBlockBase;
import app.util.FileUtils;
import app.util.VideoFormatUtils;

class NoImgPageEvent extends BaseWebView.PageEvent {
    final NoImgWebView webView;

    NoImgPageEvent(NoImgWebView webView) {
        // The qualified super call is needed because PageEvent is an inner class that must be
        // bound to an enclosing BaseWebView.
        webView.super();
        this.webView = webView;
    }

    @Override
    void onPageFinished2(WebView view, String url) {

    }

    @Override
    WebResourceResponse interceptRequest2(WebResourceRequest request) {
        //流媒体请求直接返回空响应
        String name = FileUtils.getFileName(request.getUrl().toString());
        if (VideoFormatUtils.isStreamUrl(name)) {
            return AdBlockBase.createEmptyResponse();
        }
        return null;
    }
}
