/*
 * Adapts X5 WebViewClient callbacks to a BrowserWebViewClient, so the browser logic sees project
 * and platform types instead of X5 ones. Each override swaps the X5 WebView argument for the
 * YjWebView or the X5WebView controller held here and converts requests, SSL handlers and
 * responses, mostly through TransFormationUtil. A page start first lets the controller settle its
 * video, and request interception falls back to the video sniffer when the delegate returns
 * nothing. Several callbacks are no-ops here.
 */
package com.example.modulewebx5.views;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.KeyEvent;

import com.example.modulewebx5.utils.TransFormationUtil;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.norvanex.modulebase.sniffer.models.DetectedVideoInfo;
import com.norvanex.modulefunc.utils.AppAllUseUtil;
import com.norvanex.modulewebbase.BrowserWebViewClient;
import com.norvanex.modulewebbase.impls.HomeActivityImpl;
import browser.api.HttpAuthCallback;
import browser.api.RequestUtils;
import browser.api.WebRequest;

import custom.YjWebView;

import java.util.HashMap;
import java.util.Map;

/*
 *  X5OriginWebViewClient 回调处理（使用X5监听）
 */
public class X5OriginWebViewClient extends WebViewClient {



    /**
     * Passed to most delegate calls as the page's view.
     */
    private YjWebView mWebView;

    private BrowserWebViewClient mWebViewClient;

    /**
     * Controller that receives video settling and scale updates and is the view passed for auth
     * and URL overrides.
     */
    private X5WebView mCtrolWeb;

    private String currentTitle = "";

    private Map<String, Boolean> loadedUrls =new HashMap<>();

    public X5OriginWebViewClient(YjWebView webView, X5WebView mctrolWeb,  BrowserWebViewClient webViewClient) {
        this.mWebView = webView;
        this.mWebViewClient = webViewClient;
        this.mCtrolWeb = mctrolWeb;
    }


    @Override
    public void onFormResubmission(WebView webView, Message message, Message message1) {

    }

    @Override
    public void doUpdateVisitedHistory(WebView webView, String s, boolean b) {

    }


    @Override
    public boolean onRenderProcessGone(WebView webView, WebViewClient.RenderProcessGoneDetail   renderProcessGoneDetail) {
        // Only a render process that did not crash is forwarded and reported handled with true; a
        // crash or missing detail returns false.
        if (renderProcessGoneDetail!=null&&!renderProcessGoneDetail.didCrash()) {
			mWebViewClient.onRenderProcessGone(mWebView);
            return true;
        }
        return false;
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView webView, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public void onUnhandledKeyEvent(WebView webView, KeyEvent keyEvent) {

    }


    @Override
    public void onReceivedError(WebView webView, WebResourceRequest  webResourceRequest, WebResourceError  webResourceError) {
        // Only main-frame errors reach the delegate; failed subresources are dropped.
        if (webResourceRequest.isForMainFrame()) {
            mWebViewClient.onReceivedError(mWebView, webResourceError.getErrorCode(), webResourceError.getDescription().toString(), webResourceRequest.getUrl().toString());

        }
    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest   webResourceRequest,   WebResourceResponse  webResourceResponse) {
        String msg = webResourceResponse.getReasonPhrase();
        // The status code and reason phrase both come from the response.
        mWebViewClient.onReceivedHttpError(mWebView, webResourceResponse.getStatusCode(), msg);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler httpAuthHandler, String host, String realm) {
        // Exposes the X5 handler's stored-credential check and proceed through the project's
        // callback type.
        HttpAuthCallback authHandler = new HttpAuthCallback() {
            @Override
            public boolean isUsernamePasswordUsable() {
                return httpAuthHandler.useHttpAuthUsernamePassword();
            }

            @Override
            public void proceed(String username, String password) {
                httpAuthHandler.proceed(username, password);
            }
        };
        mWebViewClient.onReceivedHttpAuthRequest(mCtrolWeb, authHandler, host, realm);
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest  webResourceRequest) {
        return mWebViewClient.shouldOverrideUrlLoading(mCtrolWeb, mWebView,new TransFormationUtil().getCustomWebRequest(webResourceRequest));
    }



    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String s) {
        // This overload has only a URL, so the request reports not main frame, no redirect, no
        // gesture, and null method and headers.
        return mWebViewClient.shouldOverrideUrlLoading(mCtrolWeb, mWebView, new WebRequest() {
            @Override
            public Uri getUrl() {
                return  Uri.parse(s);
            }

            @Override
            public boolean isForMainFrame() {
                return false;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return null;
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return null;
            }

            @Override
            public String getSource() {
                // The source is derived from this request itself.
                return RequestUtils.parseSource(this);
            }
        });
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler     sslErrorHandler, SslError  sslError) {
        // The delegate gets only the converted handler; the SslError is replaced by null.
        mWebViewClient.onReceivedSslError(mWebView,new TransFormationUtil().getCustomSslErrorHandler(sslErrorHandler),null);
    }

    @Override
    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
        // Lets the controller handle its video before the delegate hears of the new page.
        mCtrolWeb.dealVideoSettle();
        mWebViewClient.onPageStarted(mWebView, s, bitmap);
    }

    @Override
    public void onLoadResource(WebView webView, String s) {
        mWebViewClient.onLoadResource(mWebView, s);
    }


    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest  webResourceRequest) {
        // A null request is not intercepted.
        if(webResourceRequest==null){
            return null;
        }
        android.webkit.WebResourceResponse webResourceResponse= mWebViewClient.shouldInterceptRequest(mWebView, TransFormationUtil.getInstance().getCustomWebRequest(webResourceRequest));
        // Only MIME type, encoding and data are copied into the X5 response.
        if(webResourceResponse!=null){
            return new WebResourceResponse(webResourceResponse.getMimeType(), webResourceResponse.getEncoding(), webResourceResponse.getData());
        }
        try {
            // With no response from the delegate, the URL and headers go to the hosting activity's
            // sniffer when either setting is on; if the context is not a HomeActivityImpl the cast
            // throws and is caught below.
            if (AppAllUseUtil.getInstance().isOpenvideoSniffer()||AppAllUseUtil.getInstance().isInsteadwebplayer()) {
                ((HomeActivityImpl) mWebView.getContext()).sniffer(webResourceRequest.getUrl().toString(), false, webResourceRequest.getRequestHeaders(), DetectedVideoInfo.OriginType.XIUTAN,null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Null lets X5 load the request itself.
        return null;
    }



    // 不在客户端实现，备用
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
        return super.shouldInterceptRequest(webView, s);
    }

    // 不在客户端实现，备用
    @Override
    public void onReceivedLoginRequest(WebView webView, String realm, String account, String args) {

    }


    @Override
    public void onPageFinished(WebView webView, String s) {
        mWebViewClient.onPageFinished(mWebView, s);
    }

    @Override
    public void onScaleChanged(WebView webView, float oldScale, float newScale) {
        // The controller keeps the new scale; the delegate gets the page URL instead of a view.
        mCtrolWeb.setScale(newScale);
        mWebViewClient.onScaleChanged(webView.getUrl() , oldScale, newScale);

    }

}
