package com.norvanex.modulewebbase.custom;

import android.view.View;

import com.norvanex.modulewebbase.impls.YjGeolocationPermissions;
import com.norvanex.modulewebbase.impls.YjJsResult;

/**
 * Engine-neutral chrome client of an inner web view. Every callback does nothing by default; the
 * JavaScript dialog callbacks return false so the engine shows its own dialog.
 */
public class CustWebViewChromeClient {

    public interface CustomViewCallback extends app.webview.api.WebChromeClient2.ClientCallback {
        void onCustomViewHidden();
    }

    public void onShowCustomView(View view, CustomViewCallback callback) {
    }

    public void onHideCustomView() {
    }

    public void onProgressChanged(CustInnerWebViewImpl webView, int progress) {
    }

    public View getVideoLoadingProgressView() {
        return null;
    }

    public boolean onJsConfirm(CustInnerWebViewImpl webView, String url, String message, YjJsResult result) {
        return false;
    }

    public boolean onJsAlert(CustInnerWebViewImpl webView, String url, String message, YjJsResult result) {
        return false;
    }

    public void onReceivedTitle(CustInnerWebViewImpl webView, String title) {
    }

    public void onGeolocationPermissionsShowPrompt(String origin, YjGeolocationPermissions.Callback callback) {
    }
}
