package com.garralia.extension;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.extension.model.ExtensionInfo;

/**
 * WebViewClient of extension-aware WebViews: extension resources (chrome-extension://,
 * moz-extension:// and the 127.0.0.1 ports) are answered by the interceptor, a page of a tab gets
 * the bridge and the content scripts of the extensions whose patterns match it, and every other
 * callback goes to the delegate the page's owner set. A null info means all loaded extensions.
 */
public class ExtensionWebViewClient extends WebViewClient {

    private final ScriptInjector scriptInjector;
    private final ExtensionResourceInterceptor interceptor;
    private final ExtensionInfo info;
    private final boolean injectContentScripts;
    private WebViewClient delegate;
    private final int tabId;
    private final boolean background;

    public ExtensionWebViewClient(ScriptInjector scriptInjector, ExtensionResourceInterceptor interceptor,
                                  ExtensionInfo info, boolean injectContentScripts, WebViewClient delegate, int tabId) {
        this(scriptInjector, interceptor, info, injectContentScripts, delegate, tabId, false);
    }

    public ExtensionWebViewClient(ScriptInjector scriptInjector, ExtensionResourceInterceptor interceptor,
                                  ExtensionInfo info, boolean injectContentScripts, WebViewClient delegate, int tabId,
                                  boolean background) {
        this.scriptInjector = scriptInjector;
        this.interceptor = interceptor;
        this.info = info;
        this.injectContentScripts = injectContentScripts;
        this.delegate = delegate;
        this.tabId = tabId;
        this.background = background;
    }

    public void setDelegate(WebViewClient delegate) {
        this.delegate = delegate;
    }

    public int getTabId() {
        return tabId;
    }

    public boolean isBackground() {
        return background;
    }

    /**
     * Puts the bridge and the matching content scripts into the page. Called as the page loads;
     * the injected code guards itself against running twice in one document.
     */
    public void injectScripts(WebView view, String url) {
        if (!injectContentScripts || scriptInjector == null || url == null) return;
        if (info != null) {
            scriptInjector.injectBridge(view, view.getContext(), info);
            scriptInjector.injectScripts(view, info, url);
            return;
        }
        for (ExtensionInfo ext : ExtensionManager.getInstance().getRepository().getExtensions()) {
            scriptInjector.injectBridge(view, view.getContext(), ext);
            scriptInjector.injectScripts(view, ext, url);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (interceptor != null) {
            WebResourceResponse response = interceptor.shouldInterceptRequest(view, request);
            if (response != null) return response;
        }
        if (delegate != null) return delegate.shouldInterceptRequest(view, request);
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (delegate != null) return delegate.shouldOverrideUrlLoading(view, request);
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (delegate != null) delegate.onPageStarted(view, url, favicon);
        else super.onPageStarted(view, url, favicon);
        injectScripts(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (delegate != null) delegate.onPageFinished(view, url);
        else super.onPageFinished(view, url);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        if (delegate != null) delegate.doUpdateVisitedHistory(view, url, isReload);
        else super.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, android.webkit.WebResourceError error) {
        if (delegate != null) delegate.onReceivedError(view, request, error);
        else super.onReceivedError(view, request, error);
    }

    @Override
    public boolean onRenderProcessGone(WebView view, android.webkit.RenderProcessGoneDetail detail) {
        if (delegate != null) return delegate.onRenderProcessGone(view, detail);
        return super.onRenderProcessGone(view, detail);
    }
}
