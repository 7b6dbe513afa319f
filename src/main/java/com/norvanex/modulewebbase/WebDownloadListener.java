/*
 * Callback for a web tab starting a download, carrying its URL, mimetype and content length.
 */
package com.norvanex.modulewebbase;

import browser.api.WebTab;

public interface WebDownloadListener {
    void onDownloadStart(WebTab tab, String url, String info, String contb,
                         String mimetype, long contentLength);
}
