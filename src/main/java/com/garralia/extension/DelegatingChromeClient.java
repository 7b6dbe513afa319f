package com.garralia.extension;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

public class DelegatingChromeClient extends android.webkit.WebChromeClient {

    /**
     * Handler that receives each callback; while it is null, every override calls the
     * WebChromeClient base implementation instead.
     */
    private WebChromeClient delegate;

    /**
     * Takes effect on the next callback; passing null restores the base behavior.
     */
    public void setDelegate(WebChromeClient delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onCloseWindow(android.webkit.WebView window) {
        if (delegate != null) delegate.onCloseWindow(window);
        else super.onCloseWindow(window);
    }

    @Override
    public boolean onConsoleMessage(android.webkit.ConsoleMessage consoleMessage) {
        if (delegate != null)
            return delegate.onConsoleMessage(consoleMessage);
        else
            return super.onConsoleMessage(consoleMessage);
    }

    /**
     * Without a delegate the base returns false, so the WebView opens no new window and resultMsg
     * is not used.
     */
    @Override
    public boolean onCreateWindow(
            android.webkit.WebView view,
            boolean isDialog,
            boolean isUserGesture,
            Message resultMsg) {
        if (delegate != null)
            return delegate.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        else
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(
            String origin, android.webkit.GeolocationPermissions.Callback callback) {
        if (delegate != null) delegate.onGeolocationPermissionsShowPrompt(origin, callback);
        else super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onHideCustomView() {
        if (delegate != null) delegate.onHideCustomView();
        else super.onHideCustomView();
    }

    /**
     * A false return from the base lets the WebView show its own dialog; a delegate that returns
     * true must confirm or cancel result itself.
     */
    @Override
    public boolean onJsAlert(
            android.webkit.WebView view, String url, String message, final JsResult result) {
        if (delegate != null) return delegate.onJsAlert(view, url, message, result);
        else return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(
            android.webkit.WebView view, String url, String message, JsResult result) {
        if (delegate != null) return delegate.onJsConfirm(view, url, message, result);
        else return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(
            android.webkit.WebView view,
            String url, String message,
            String defaultValue,
            JsPromptResult result) {
        if (delegate != null)
            return delegate.onJsPrompt(view, url, message, defaultValue, result);
        else
            return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onPermissionRequest(android.webkit.PermissionRequest request) {
        if (delegate != null) delegate.onPermissionRequest(request);
        else super.onPermissionRequest(request);
    }

    @Override
    public void onPermissionRequestCanceled(android.webkit.PermissionRequest request) {
        if (delegate != null) delegate.onPermissionRequestCanceled(request);
        else super.onPermissionRequestCanceled(request);
    }

    /**
     * Runs on every progress step, so injection may be requested many times for one page load; the
     * delegate is always told first.
     */
    @Override
    public void onProgressChanged(android.webkit.WebView view, int newProgress) {
        if (delegate != null) delegate.onProgressChanged(view, newProgress);
        else super.onProgressChanged(view, newProgress);
        // Exceptions here are only logged, so a failed injection never affects the progress
        // callback that already reached the delegate.
        try {
            String url = view.getUrl();
            // getWebViewClient exists only from API 26, hence the version check; a null URL or a
            // different client type skips injection.
            if (Build.VERSION.SDK_INT>=26 && url!=null && view.getWebViewClient() instanceof ExtensionWebViewClient){
                ((ExtensionWebViewClient)view.getWebViewClient()).injectScripts(view, url);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onReceivedIcon(android.webkit.WebView view, Bitmap icon) {
        if (delegate != null) delegate.onReceivedIcon(view, icon);
        else super.onReceivedIcon(view, icon);
    }

    @Override
    public void onReceivedTitle(android.webkit.WebView view, String title) {
        // A null title makes startsWith throw; the catch logs it and the null title is still
        // forwarded below.
        try {
            if (title.startsWith("127.0.0.1")) {
                title = "moz-extension://";
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        if (delegate != null) delegate.onReceivedTitle(view, title);
        else super.onReceivedTitle(view, title);
    }

    @Override
    public void onReceivedTouchIconUrl(
            android.webkit.WebView view, String url, boolean precomposed) {
        if (delegate != null) delegate.onReceivedTouchIconUrl(view, url, precomposed);
        else super.onReceivedTouchIconUrl(view, url, precomposed);
    }

    @Override
    public void onRequestFocus(android.webkit.WebView view) {
        if (delegate != null) delegate.onRequestFocus(view);
        else super.onRequestFocus(view);
    }

    @Override
    public void onShowCustomView(
            View view, android.webkit.WebChromeClient.CustomViewCallback callback) {
        if (delegate != null) delegate.onShowCustomView(view, callback);
        else super.onShowCustomView(view, callback);
    }

    /**
     * Without a delegate the base returns false, meaning this client will never call
     * filePathCallback.
     */
    @Override
    public boolean onShowFileChooser(
            android.webkit.WebView webView,
            ValueCallback<Uri[]> filePathCallback,
            android.webkit.WebChromeClient.FileChooserParams fileChooserParams) {
        if (delegate != null)
            return delegate.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        else
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }
}
