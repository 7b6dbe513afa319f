package com.norvanex.modulewebbase.custom;

/**
 * Engine-neutral SSL error handler: the page load either goes on or is cancelled.
 */
public interface CustSslErrorHandler extends app.webview.api.PendingCallback {

    void proceed();

    void cancel();
}
