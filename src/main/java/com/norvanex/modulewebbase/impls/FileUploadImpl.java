package com.norvanex.modulewebbase.impls;

import android.net.Uri;
import android.webkit.ValueCallback;

import com.norvanex.modulewebbase.custom.CustInnerWebViewImpl;

/**
 * An activity that takes the files a page's file chooser asks for: it keeps the callback that
 * receives the chosen Uris for the inner web view that asked.
 */
public interface FileUploadImpl {
    void setUploadMessages(CustInnerWebViewImpl webView, ValueCallback<Uri[]> callback);
}
