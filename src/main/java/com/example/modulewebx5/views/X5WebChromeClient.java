/*
 * Adapts X5 WebChromeClient callbacks to a WebPermissionPrompter, passing the YjWebView in place
 * of the X5 WebView. JavaScript dialogs, geolocation, WebRTC, file choosers and custom views are
 * converted to platform or project types, either by TransFormationUtil or by anonymous wrappers
 * that forward each call to the X5 object. Titles are forwarded only for the view whose key
 * matches the controller's, and hiding a custom view asks the delegate to refresh.
 */
package com.example.modulewebx5.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;

import com.example.modulewebx5.utils.TransFormationUtil;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.norvanex.modulewebbase.WebPermissionPrompter;

import custom.YjWebView;

public class X5WebChromeClient extends WebChromeClient {



    private YjWebView mWebView;

    /**
     * Its getWebkey is compared with mWebView's key to gate title updates.
     */
    private X5WebView mCtrolWeb;

    private WebPermissionPrompter mWebChromeClient;

    public X5WebChromeClient(YjWebView webView,X5WebView mctrolWeb, WebPermissionPrompter webChromeClient) {
        this.mWebView = webView;
        this.mWebChromeClient = webChromeClient;
        this.mCtrolWeb=mctrolWeb;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        return null;
    }

    @Override
    public View getVideoLoadingProgressView() {
        return null;
    }


    @Override
    public boolean onJsAlert(WebView webView, String url, String message, JsResult  jsResult) {
        // The delegate's boolean tells X5 whether the dialog was handled here.
        return mWebChromeClient.showPopupAlert(mWebView, url, message, TransFormationUtil.getInstance().getCancellableAction(jsResult));
    }

    @Override
    public boolean onJsConfirm(WebView webView, String url, String message, JsResult  jsResult) {
        // Confirm dialogs go to showClipboardPrompt with a cancellable wrapper of the X5 result.
        return mWebChromeClient.showClipboardPrompt(mWebView, url, message, TransFormationUtil.getInstance().getCancellableAction(jsResult));
    }

    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
        return mWebChromeClient.showInputPrompt(mWebView, url, message, defaultValue, TransFormationUtil.getInstance().getCancellableResult(jsPromptResult));
    }

    @Override
    public boolean onJsBeforeUnload(WebView webView, String url, String message, JsResult jsResult) {
        // Returning false leaves before-unload dialogs unhandled by this client.
        return false;
    }


    @Override
    public void onGeolocationPermissionsShowPrompt(String s, GeolocationPermissionsCallback geolocationPermissionsCallback) {
        mWebChromeClient.handlePermissionRequest(mWebView,s,TransFormationUtil.getInstance().geGeolocationPermissionsCallback(geolocationPermissionsCallback));
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {

    }


    @Override
    public void onPermissionRequest(PermissionRequest  permissionRequest) {
        // Wraps the X5 request as an android.webkit.PermissionRequest whose origin, resources,
        // grant and deny each call through to it.
        mWebChromeClient.handleWebRtcPermission(mWebView,new android.webkit.PermissionRequest() {

            @Override
            public Uri getOrigin() {
                return permissionRequest.getOrigin();
            }

            @Override
            public String[] getResources() {
                return permissionRequest.getResources();
            }

            @Override
            public void grant(String[] strings) {
                permissionRequest.grant(strings);
            }

            @Override
            public void deny() {
                permissionRequest.deny();
            }
        });
    }

    @Override
    public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
        // The delegate receives the Message as given and decides whether a window is created.
        return mWebChromeClient.handleNewWindow(mWebView,isDialog,isUserGesture,message);
    }

    @Override
    public void onProgressChanged(WebView webView, int i) {
        mWebChromeClient.onProgressChanged(mWebView,i);
    }

    @Override
    public void onReceivedTitle(WebView webView, String s) {
        // Titles from a view whose key differs from the controller's key are ignored.
        if(mCtrolWeb.getWebkey() == mWebView.getKey()) {
            mWebChromeClient.onTitleReceived(mWebView, s);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams  fileChooserParams) {
        // Null params stay null; otherwise each getter reads the X5 params only when called.
        return mWebChromeClient.onShowFileChooser(mWebView,valueCallback,fileChooserParams==null?null:new android.webkit.WebChromeClient.FileChooserParams(){


            @Override
            public int getMode() {
                return fileChooserParams.getMode();
            }

            @Override
            public String[] getAcceptTypes() {
                return fileChooserParams.getAcceptTypes();
            }

            @Override
            public boolean isCaptureEnabled() {
                return fileChooserParams.isCaptureEnabled();
            }

            @Override
            public CharSequence getTitle() {
                return fileChooserParams.getTitle();
            }

            @Override
            public String getFilenameHint() {
                return fileChooserParams.getFilenameHint();
            }

            @Override
            public Intent createIntent() {
                return fileChooserParams.createIntent();
            }
        });
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback  customViewCallback) {
      // The X5 callback is converted to the type the delegate expects.
      mWebChromeClient.onShowCustomView(view, TransFormationUtil.getInstance().getCustomViewCallback(customViewCallback));
    }

    @Override
    public void onHideCustomView() {
     // Hiding is reported to the delegate as a refresh.
     mWebChromeClient.refresh();
    }

}
