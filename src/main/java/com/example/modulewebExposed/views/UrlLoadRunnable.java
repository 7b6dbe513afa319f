/*
 * UrlClientImpl posts this to the UI thread to open a tapped link through NewV2View.openUrl with
 * the source web view's session key; any failure is printed and dropped.
 */
package com.example.modulewebExposed.views;

import browser.api.WebRequest;

class UrlLoadRunnable implements Runnable {
    final WebRequest request;
    final UrlClientImpl urlClientImpl;

    UrlLoadRunnable(final UrlClientImpl urlClientImpl, final WebRequest request) {
        this.urlClientImpl = urlClientImpl;
        this.request = request;
    }

    @Override
    public void run() {
        try {
            urlClientImpl.pageInitializer.newV2View.openUrl(request.getUrl().toString(), urlClientImpl.webView.getSessionKey());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
