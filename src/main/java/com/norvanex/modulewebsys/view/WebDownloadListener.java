/*
 * Adapts the platform download callback to the module's download handler, passing each download
 * start on unchanged together with the tab it was built for.
 */
package com.norvanex.modulewebsys.view;

import android.webkit.DownloadListener;

import browser.api.WebTab;

public class WebDownloadListener implements DownloadListener {
    private WebTab host;
    private com.norvanex.modulewebbase.WebDownloadListener downloadHandler;

    public WebDownloadListener(WebTab host, com.norvanex.modulewebbase.WebDownloadListener downloadHandler) {
        this.host = host;
        this.downloadHandler = downloadHandler;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long size) {
       downloadHandler.onDownloadStart(host, url, userAgent, contentDisposition, mimetype, size );
    }
}
