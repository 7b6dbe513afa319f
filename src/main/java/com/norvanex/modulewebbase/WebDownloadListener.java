package com.norvanex.modulewebbase;

import browser.WebTab;

/**
 * Called when a tab starts a download, along with its metadata.
 */
public interface WebDownloadListener {
    void onDownloadStart(WebTab tab, String url, String info, String contb,
                         String mimetype, long contentLength);
}
