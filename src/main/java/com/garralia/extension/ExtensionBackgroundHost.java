/*
 * Hosts an extension's background page or scripts in a hidden 1x1 WebView and wires that WebView
 * to native bridges. loadExtension stores the extension info and configures the WebView with its
 * clients and JavaScript interfaces. It then loads HTML from buildPageHtml under the extension's
 * own scheme and registers the shared DispatchCallback with the router once. release reverses
 * this: it unregisters the listener, cancels HTTP bridge work, and detaches and destroys the
 * WebView. The static accessors let DispatchCallback and EvaluateJsRunnable read this host's
 * state; the WebView is null until loadExtension creates it and again after release.
 */
package com.garralia.extension;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Matcher;

public class ExtensionBackgroundHost {

    private Context context;
    private ExtensionApiRouter dispatcher;
    private WebView webView;
    private File extensionDir;
    private ScriptInjector resourceRegistry;
    private app.extension.model.ExtensionInfo extensionInfo;
    private HttpBridge httpBridge;
    /**
     * Prevents registering the listener twice when loadExtension runs again, as after a renderer
     * crash; release clears it.
     */
    private boolean listenerAdded;
    /**
     * A single listener instance per host, so the removeListener call in release matches what
     * addListener registered.
     */
    private final DispatchCallback listener = new DispatchCallback(this);

    public ExtensionBackgroundHost(Context context, ExtensionApiRouter dispatcher, File extensionDir, ScriptInjector resourceRegistry) {
        this.context = context;
        this.dispatcher = dispatcher;
        this.extensionDir = extensionDir;
        this.resourceRegistry = resourceRegistry;
    }

    static Context getContext(ExtensionBackgroundHost host) {
        return host.context;
    }

    static app.extension.model.ExtensionInfo getExtensionInfo(ExtensionBackgroundHost host) {
        return host.extensionInfo;
    }

    static ExtensionApiRouter getDispatcher(ExtensionBackgroundHost host) {
        return host.dispatcher;
    }

    static WebView getWebView(ExtensionBackgroundHost host) {
        return host.webView;
    }

    public void loadExtension(app.extension.model.ExtensionInfo ext) {

        // Stored before the early return, so DispatchCallback can read the extension info even
        // when no WebView is created.
        this.extensionInfo = ext;

        // If no background page/scripts, don't attempt to host
        if (ext.backgroundScripts.isEmpty() && ext.backgroundPage == null) {
            return;
        }

        // WebView must be created on the UI thread.
        webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Keep the WebView hidden, attached at 1x1 to the activity's content view
        webView.setVisibility(View.INVISIBLE);
        // The WebView is attached only when the context is an Activity; DispatchCallback makes the
        // same Activity assumption.
        if (context instanceof android.app.Activity) {
            android.view.ViewGroup vg = (android.view.ViewGroup) ((android.app.Activity) context).findViewById(android.R.id.content);
            if (vg != null) vg.addView(webView, new android.view.ViewGroup.LayoutParams(1, 1));
        }

        ApiClient.getInstance().attachWebView(webView);

        // Helper to handle resource interception
        ExtensionResourceInterceptor interceptor = new ExtensionResourceInterceptor(context, extensionDir, resourceRegistry);

        webView.setWebViewClient(new ExtensionWebViewClient(resourceRegistry, interceptor, ext, false, null, -1, true) {

            private boolean injected = false;

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // Background renderer crashed or was killed; the WebView cannot be reused, so
                // release it and host the page in a fresh one
                if (view == webView) {
                    // Only the current WebView triggers a reload, and a stale one is ignored.
                    // Releasing first unregisters the listener and clears listenerAdded, so the
                    // reload registers it again.
                    ExtensionBackgroundHost.this.release();
                    ExtensionBackgroundHost.this.loadExtension(ext);
                }
                // Returning true tells WebView the crash was handled, so the app process is not
                // killed with it.
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Console output of the background page is swallowed
                return true;
            }
        });

        // The page sees these objects as window.AndroidBridge and window.NativeHttpBridge, and
        // they are added before the load below so the first page already has them.
        webView.addJavascriptInterface(new MessageBridge(context, webView, dispatcher), "AndroidBridge");
        httpBridge = new HttpBridge(webView);
        webView.addJavascriptInterface(httpBridge, "NativeHttpBridge");

        String scheme = ext.isFirefox() ? "moz-extension://" : "chrome-extension://";
        String baseUrl = scheme + ext.id + "/";

        String pageDataHtml = buildPageHtml(ext);
        webView.loadDataWithBaseURL(baseUrl, pageDataHtml, "text/html", "utf-8", null);

        if (!listenerAdded) {
            dispatcher.addListener(listener);
            listenerAdded = true;
        }
    }

    /**
     * Builds three script blocks plus an importScripts stub: the registry's config script, the
     * guarded bridge script, and the asset extension_background_http.js. With a background page,
     * they are injected after the first <head> tag, else after the first <html> tag, else
     * prepended. Without one, they open a generated document that loads each background script
     * with a script tag.
     */
    private String buildPageHtml(app.extension.model.ExtensionInfo ext) {
        StringBuilder html = new StringBuilder();
        
        String configScript = resourceRegistry.buildConfigScript(ext);
        String bridgeScript = "if (!window.__bridgeInjected) { window.__bridgeInjected = true; " + 
                              resourceRegistry.loadBridgeScript(context, ext) + " }";
        String httpBridgeScript = readAssetText("extension_background_http.js");

        // Use the extension's background page when it has one; otherwise synthesize a page
        // from its background scripts.
        if (ext.backgroundPage != null) {
            // The page path is resolved inside extensionDir/<id>, and a read failure yields an
            // empty page that still receives the injected scripts.
            File bgHtmlFile = new File(new File(extensionDir, ext.id), ext.backgroundPage);
            String baseHtml;
            try {
                baseHtml = readFileText(bgHtmlFile);
            } catch (IOException e) {
                e.printStackTrace();
                baseHtml = "";
            }

            String injectedHead = "<script>" + configScript + "</script>\n" +
                    "<script>" + bridgeScript + "</script>\n" +
                    "<script>" + httpBridgeScript + "</script>\n" +
                    "<script>window.importScripts = function() { console.log('importScripts not fully implemented in shadow DOM'); };</script>\n";

            if (baseHtml.contains("<head>")) {
                // quoteReplacement keeps any $ or backslash in the scripts literal; only an exact
                // lowercase <head> tag without attributes matches here.
                return baseHtml.replaceFirst("<head>", Matcher.quoteReplacement("<head>\n" + injectedHead));
            } else if (baseHtml.contains("<html>")) {
                return baseHtml.replaceFirst("<html>", Matcher.quoteReplacement("<html>\n" + injectedHead));
            } else {
                return injectedHead + baseHtml;
            }
        }

        html.append("<!DOCTYPE html>\n<html>\n<head>\n");
        html.append("<script>").append(configScript).append("</script>\n");
        // The bridge is wrapped in a guard so it only ever executes once
        html.append("<script>").append(bridgeScript).append("</script>\n");
        html.append("<script>").append(httpBridgeScript).append("</script>\n");
        // Stub for importScripts
        html.append("<script>window.importScripts = function() { console.log('importScripts not fully implemented in shadow DOM'); };</script>\n");
        
        for (String scriptPath : ext.backgroundScripts) {
            // Each path resolves relative to the base URL, and the scripts are emitted in list
            // order.
            html.append("<script src=\"").append(scriptPath).append("\"></script>\n");
        }
        
        html.append("</head>\n<body></body>\n</html>");
        return html.toString();
    }

    /**
     * Reads an asset as UTF-8 text; a missing or unreadable asset gives an empty string, so the
     * page still loads without that script.
     */
    private String readAssetText(String name) {
        try (java.io.InputStream in = context.getAssets().open(name);
             java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream()) {
            byte[] chunk = new byte[8192];
            int read;
            while ((read = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            return buffer.toString(java.nio.charset.StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            return "";
        }
    }

    private String readFileText(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            // Sizes the buffer from the file length and decodes the bytes as UTF-8.
            byte[] bytes = new byte[(int) file.length()];
            in.read(bytes);
            return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /**
     * Each resource is nulled after it is released, so a second call skips the bridge and WebView
     * steps; removing the listener is attempted every time.
     */
    public void release() {
        // The router lets go of the host, so no event reaches it after release.
        dispatcher.removeListener(listener);
        listenerAdded = false;
        if (httpBridge != null) {
            httpBridge.cancelAll();
            httpBridge = null;
        }
        if (webView != null) {
            // The WebView is detached from the API client and removed from its parent before
            // destroy is called.
            ApiClient.getInstance().detachWebView();
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
    }
}
