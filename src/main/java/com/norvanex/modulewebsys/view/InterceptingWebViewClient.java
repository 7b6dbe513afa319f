/*
 * Web view client that first offers each resource request to the listener inherited from
 * SysWebViewClient and returns a copy of any response it gives. Otherwise, when either of two
 * SettingsCache modes is on, it hands the URL and headers to the tab's activity for resource
 * sniffing and returns null so the web view loads the request itself.
 */
package com.norvanex.modulewebsys.view;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import app.download.task.ResourceRequest;
import browser.api.BrowserActivity;
import browser.api.WebTab;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulewebbase.BrowserWebViewClient;
import app.webview.WebRequestConverter;

public class InterceptingWebViewClient extends SysWebViewClient {


    public InterceptingWebViewClient(WebTab host, SysInerWebView webView, BrowserWebViewClient clientHandler ) {
        super(host, webView,clientHandler);
    }



    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if(request == null ) return null;
        // A non-null result is rebuilt from only its MIME type, encoding and data stream, so any
        // status or headers it carried are not passed on.
        WebResourceResponse result = listener.shouldInterceptRequest(tab,WebRequestConverter.getInstance().createRequest(request));

            if(result != null){
                return new WebResourceResponse(result.getMimeType(), result.getEncoding(), result.getData());
            }

        // Failures here, such as a tab context that is not a BrowserActivity, are printed and do
        // not stop the load.
        try {
            if (SettingsCache.getInstance().isTouchMode() || SettingsCache.getInstance().isInsteadMode()) {
                    ((BrowserActivity)tab.getContext()).sniffResource(request.getUrl().toString(), false, request.getRequestHeaders(), ResourceRequest.ParseMode.XIUTAN,null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return null;
    }

}
