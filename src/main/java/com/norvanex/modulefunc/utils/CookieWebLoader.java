/*
 * Reads the cookies a page sets by loading it in a 500 by 500 px system WebView inserted at the
 * back of the current activity's content view. loadCookies attaches the view if no view with the
 * webassis id is there, installs a client and loads the url. When the page finishes, the client
 * hands the cookie string to the callback and then calls destroyWebView. The singleton holds one
 * WebView, so overlapping calls share it and the most recent client replaces the earlier one.
 */
package com.norvanex.modulefunc.utils;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.norvanex.modulebase.R;
import com.norvanex.modulefunc.syswebview.SysWebView;

public class CookieWebLoader {

    private static CookieWebLoader instance;
    private SysWebView webView;

    public synchronized static CookieWebLoader getInstance() {
        if (instance == null) {
            instance = new CookieWebLoader();
        }
        return instance;
    }

    /**
     * 释放资源，防止内存泄漏
     */
    public void destroyWebView(Context context) {
        try {
            // Does nothing when the view has no parent; the Context must be the Activity whose
            // content view holds it.
            if (webView != null && webView.getParent() != null) {
                ((ViewGroup) ((Activity) context).findViewById(android.R.id.content)).removeView(webView);
                webView.setWebViewClient(null);
                webView.stopLoading();
                webView.destroy();
                // Cleared so the next loadCookies creates a new WebView.
                webView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadCookies(Context context, final String url, final CookieCallback callback) {
        try {
            // The cast throws, and the catch below swallows it, unless context is an Activity.
            ViewGroup decorView = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
            if (decorView != null) {
                if (webView == null) {
                    webView = new SysWebView(context);
                }
                // Adding only when no webassis view exists avoids attaching the same view twice;
                // index 0 places it behind the content's other children.
                if (decorView.findViewById(R.id.webassis) == null) {
                    webView.setId(R.id.webassis);
                    LinearLayout.LayoutParams x = new LinearLayout.LayoutParams(500, 500);
                    webView.setLayoutParams(x);
                    decorView.addView(webView, 0);
                }
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String href) {
                        try {
                            CookieManager cookieManager = CookieManager.getInstance();
                            // Cookies are read for the finished href, which can differ from the
                            // requested url after redirects; getCookie returns null when no
                            // cookies are stored.
                            String cookies = cookieManager.getCookie(href);
                            callback.onCookieReceived(cookies); // 将 cookies 通过回调返回
                            super.onPageFinished(view, href);
                            //释放webview
                            destroyWebView(context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                webView.loadUrl(url); // 加载目标 URL
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface CookieCallback {
        void onCookieReceived(String cookies);
    }
}
