/*
 * Base class of default callbacks for a WebViewProvider's page events: permission requests, script
 * alerts and confirms, progress, titles, custom views and page closing. Subclasses override only
 * the events they need.
 */
package app.webview.api;

import android.view.View;

import browser.api.OriginPermissionHandler;
import browser.api.JsResult2;

public class WebChromeClient2 {
    public interface ClientCallback{
        void onCustomViewHidden();
    }
    public View getTopView() {
        return null;
    }

    public void onPermissionRequest(String origin, OriginPermissionHandler callback) {

    }

    public boolean onJsAlert(WebViewProvider v, String url, String val, JsResult2 jsResult) {
        // Unlike onJsConfirm, the default alert handler cancels the JsResult2 before returning
        // false, while onJsConfirm leaves its result untouched.
        jsResult.cancel();
        return false;

    }

    public boolean onJsConfirm(WebViewProvider v, String url, String val, JsResult2 jsResult) {
        return false;

    }

    public void onProgressChanged(WebViewProvider webView, int newProgress) {

    }

    public void onReceivedTitle(WebViewProvider webView, String title) {
    }

    public void onShowCustomView(View view, ClientCallback callback) {
    }

    public void onPageClosed() {
    }
}
