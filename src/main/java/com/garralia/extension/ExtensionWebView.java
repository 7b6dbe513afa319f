/*
 * Extends LollipopFixedWebView for extension pages. At construction it turns on JavaScript, DOM
 * storage, and file and content access, then registers itself with ExtensionManager. initExtension
 * installs an ExtensionWebViewClient and a DelegatingChromeClient and exposes a MessageBridge to
 * page scripts. The overridden client setters keep those extension clients attached to the view
 * and pass any other client given later to them as a delegate. A caller can therefore set its own
 * clients before or after initExtension.
 */
package com.garralia.extension;

import android.content.Context;
import com.norvanex.modulebase.views.baseWeb.LollipopFixedWebView;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import app.extension.model.ExtensionInfo;

public class ExtensionWebView extends LollipopFixedWebView {

    private ScriptInjector          scriptInjector;
    private ExtensionApiRouter     extensionRouter;
    private ExtensionResourceInterceptor resourceInterceptor;

    /**
     * Set only by setWebViewClient when it receives an ExtensionWebViewClient; once non-null,
     * plain clients become its delegate instead of replacing it.
     */
    private ExtensionWebViewClient browserWebViewClient;
    private DelegatingChromeClient          extensionWebChromeClient;

    /**
     * Last plain client a caller set, kept so it can be handed to an extension client that is
     * installed later.
     */
    private WebViewClient   userWebViewClient;
    private WebChromeClient userWebChromeClient;

    private ExtensionInfo extensionInfo;

    private int tabId;

    private boolean isInitialized = false;

    String type = "unknow";

    public ExtensionWebView(Context context) {
        super(context);
        initSettings();
    }

    public ExtensionWebView(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public ExtensionWebView(Context context, android.util.AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings();
    }

    /**
     * Shared by all three constructors; ExtensionManager.initWebView is called only after these
     * settings are applied.
     */
    private void initSettings() {

        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setAllowContentAccess(true);
        // File URLs may load files, but their scripts may not reach other origins or other file
        // URLs.
        getSettings().setAllowUniversalAccessFromFileURLs(false);
        getSettings().setAllowFileAccessFromFileURLs(false);

        ExtensionManager.getInstance().initWebView(this);
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        script.length();
        super.evaluateJavascript(script, resultCallback);
    }

    /**
     * Stays zero until initExtension stores a tab id.
     */
    public int getTabId() {
        return tabId;
    }

    /**
     * The MessageBridge gets a null router, so page messages are routed by the page URL through
     * ExtensionManager's sessions rather than to one fixed router.
     */
    public void initExtension(ScriptInjector scriptInjector,
                              ExtensionResourceInterceptor interceptor,
                              int tabId) {
        this.scriptInjector = scriptInjector;
        this.resourceInterceptor = interceptor;
        this.tabId = tabId;

        ExtensionWebViewClient extWebViewClient = new ExtensionWebViewClient(
                scriptInjector,
                interceptor,
                null,
                true,
                null,
                tabId
        );

        DelegatingChromeClient extWebChromeClient = new DelegatingChromeClient();

        // Passing these through the overridden setters records them and hands them any client a
        // caller set earlier as its delegate.
        setWebViewClient(extWebViewClient);
        setWebChromeClient(extWebChromeClient);

        MessageBridge bridge = new MessageBridge(getContext(), this, null);
        // Pages reach MessageBridge.postMessage through the global object AndroidBridge.
        addJavascriptInterface(bridge, "AndroidBridge");

        // Set only after both clients and the bridge are in place.
        isInitialized = true;
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Example: a caller sets client A, so A is attached directly; initExtension then attaches
     * DelegatingChromeClient D, which replaces A on the view and takes A as its delegate. A later
     * client B only changes D's delegate.
     */
    @Override
    public void setWebChromeClient(WebChromeClient client) {
        if (client instanceof DelegatingChromeClient) {
            super.setWebChromeClient(client);
            this.extensionWebChromeClient = (DelegatingChromeClient) client;
            if (userWebChromeClient != null) {
                extensionWebChromeClient.setDelegate(userWebChromeClient);
            }
        } else {
            userWebChromeClient = client;
            if (extensionWebChromeClient != null) {
                extensionWebChromeClient.setDelegate(client);
            } else {
                super.setWebChromeClient(client);
            }
        }
    }

    /**
     * Uses the same scheme as setWebChromeClient: an ExtensionWebViewClient is attached and adopts
     * the remembered user client, and a plain client is attached directly only until an extension
     * client exists.
     */
    @Override
    public void setWebViewClient(WebViewClient client) {
        if (client instanceof ExtensionWebViewClient) {
            super.setWebViewClient(client);
            this.browserWebViewClient = (ExtensionWebViewClient) client;
            if (userWebViewClient != null) {
                browserWebViewClient.setDelegate(userWebViewClient);
            }
        } else {
            userWebViewClient = client;
            if (browserWebViewClient != null) {
                browserWebViewClient.setDelegate(client);
            } else {
                super.setWebViewClient(client);
            }
        }
    }

}
