package com.norvanex.modulewebbase.custom;

/**
 * Engine-neutral download listener of an inner web view.
 */
public interface CustDownloadListener {

    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
