/*
 * Chrome client that forwards web view UI events to a WebPermissionPrompter, tagging each with the
 * owning tab. JS dialog results and the custom-view callback are wrapped through
 * WebRequestConverter before they reach the handler, and the handler's return values become the
 * client's answers. Console messages are swallowed, visited history and the geolocation hide
 * prompt are ignored, and the video poster and loading view stay null.
 */
package com.norvanex.modulewebsys.view;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import browser.api.GeoPermissionCallback;
import browser.api.WebTab;
import com.norvanex.modulewebbase.WebPermissionPrompter;
import app.webview.WebRequestConverter;

public class SysWebChromeClient extends WebChromeClient {

    private WebTab host;
    private WebPermissionPrompter chromeHandler;
    /**
     * Web view this client is attached to; its key is compared with the tab's to filter title
     * updates.
     */
    private SysInerWebView webView;


    public SysWebChromeClient(WebTab host, SysInerWebView webView, WebPermissionPrompter chromeHandler ) {
        super();

        this.host = host;
        this.chromeHandler = chromeHandler;
        this.webView = webView;
    }


    @Override
    public boolean onCreateWindow(final WebView view, final boolean isDialog, final boolean isUserGesture, final Message resultMsg) {
        // The platform gets the handler's answer, and the handler receives the result message
        // unchanged.
        return chromeHandler.handleNewWindow(host, isDialog, isUserGesture, resultMsg);
    }


    @Override
    public void onGeolocationPermissionsHidePrompt() {
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin,
                                                   GeolocationPermissions.Callback callback) {
        // The platform geolocation callback is wrapped in GeoPermissionCallback before it reaches
        // the handler.
        chromeHandler.handlePermissionRequest(host, origin, new GeoPermissionCallback(callback));
    }

    @Override
    public void onHideCustomView() {
        chromeHandler.refresh();
    }

    @Override
    public boolean onJsAlert(WebView view, String url,
                             String message, JsResult result) {
        return chromeHandler.showPopupAlert(host, url, message, WebRequestConverter.getInstance().createJsResult(result));
    }


    @Override
    public boolean onConsoleMessage(ConsoleMessage cm) {
        // Returning true marks every console message as handled, so the platform does not log it.
        return true;
    }


    @Override
    public boolean onJsConfirm(WebView view, String url,
                               String message, final JsResult result) {
        // A JS confirm goes to the handler's showClipboardPrompt with a wrapped result.
        return chromeHandler.showClipboardPrompt(host, url, message, WebRequestConverter.getInstance().createJsResult(result));
    }


    @Override
    public boolean onJsPrompt(WebView view, String url,
                              String message, String defaultValue, JsPromptResult result) {
        return chromeHandler.showInputPrompt(host, url, message, defaultValue, WebRequestConverter.getInstance().createJsPromptResult(result));
    }


    @Override
    public void getVisitedHistory(ValueCallback<String[]> callback) {
    }


    @Override
    public void onPermissionRequest(PermissionRequest request) {
        chromeHandler.handleWebRtcPermission(host, request);
    }

    @Override
    public void onProgressChanged(final WebView view, int newProgress) {
        chromeHandler.onProgressChanged(host, newProgress);
    }

    @Override
    public void onReceivedTitle(final WebView view, final String title) {
        // Titles reach the handler only while this web view's key equals the tab's key; titles
        // from any other web view are dropped.
        if (webView.getWebkey() == host.getKey())
            chromeHandler.onTitleReceived(host, title);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback webViewCallback) {
        chromeHandler.onShowCustomView(view, WebRequestConverter.getInstance().createCustomViewCallback(webViewCallback));
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            // Unlike the dialog results, the file path callback and chooser parameters go to the
            // handler unwrapped.
            return chromeHandler.onShowFileChooser(host, filePathCallback, fileChooserParams);
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // Returning null leaves the video poster to the platform default.
        return null;
    }

    @Override
    public View getVideoLoadingProgressView() {
        return null;
    }
}
