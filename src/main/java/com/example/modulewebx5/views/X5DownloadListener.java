/*
 * Forwards X5 download starts to a WebDownloadListener, adding the YjWebView given at construction
 * as the source view; the download arguments pass through unchanged.
 */
package com.example.modulewebx5.views;

import com.tencent.smtt.sdk.DownloadListener;
import com.norvanex.modulewebbase.WebDownloadListener;

import custom.YjWebView;

public class X5DownloadListener implements DownloadListener {


    private YjWebView mWebView;

    private WebDownloadListener mdownloadListener;

    public X5DownloadListener(YjWebView webView,WebDownloadListener mdownloadListener) {
        this.mWebView = webView;
        this.mdownloadListener=mdownloadListener;
    }


    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {


        // The listener given to the constructor must be non-null.
        mdownloadListener.onDownloadStart(mWebView,url,userAgent,contentDisposition,mimeType,contentLength);
    }





}
