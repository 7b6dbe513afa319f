package com.garralia.extension;

import android.content.Context;
import android.webkit.WebView;

import org.json.JSONObject;

import java.io.File;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import app.extension.bridge.TabHost;
import app.extension.model.ExtensionInfo;
import app.prefs.MmkvPrefs;
import com.norvanex.extension.elonen.LocalHttpServer;

/**
 * Runs the installed extensions: for each one a local server on 127.0.0.1 for its pages, an API
 * router session and a hidden background page; configures popup and tab WebViews to reach them.
 * The status reports whether the script manager extension (Tampermonkey) is ready for the popup.
 */
public class ExtensionManager {

    public enum ExtensionState {
        IDLE, DOWNLOADING, READY, FAILED
    }

    public static class ExtensionStatus {
        public ExtensionState state;
        public String message;
        public ExtensionInfo info;

        ExtensionStatus(ExtensionState state, String message, ExtensionInfo info) {
            this.state = state;
            this.message = message;
            this.info = info;
        }
    }

    /** The script manager extension the popup shows. */
    public static final String SCRIPT_MANAGER_ID = "firefox@tampermonkey.net";

    private static ExtensionManager instance;

    private Context context;
    private TabHost tabHost;
    private ExtensionRepository repository;
    private ScriptInjector scriptInjector;
    private ExtensionResourceInterceptor interceptor;
    private final Map<String, ExtensionApiRouter> sessions = new HashMap<>();
    private final Map<String, ExtensionBackgroundHost> backgroundHosts = new HashMap<>();
    private final Map<String, LocalHttpServer> servers = new HashMap<>();
    private ExtensionStatus status = new ExtensionStatus(ExtensionState.IDLE, null, null);
    private int nextTabId = 1;

    public static synchronized ExtensionManager getInstance() {
        if (instance == null) {
            instance = new ExtensionManager();
        }
        return instance;
    }

    public void init(Context context, TabHost tabHost) {
        this.context = context;
        this.tabHost = tabHost;
        this.repository = ExtensionRepository.getInstance(context);
        this.scriptInjector = new ScriptInjector(repository.getRoot());
        this.interceptor = new ExtensionResourceInterceptor(context, repository.getRoot(), scriptInjector);
    }

    public ExtensionRepository getRepository() {
        return repository;
    }

    public Map<String, ExtensionApiRouter> getSessions() {
        return sessions;
    }

    /** Starts every installed extension that is not running yet. */
    public void loadEnabledExtensions() {
        if (repository == null) return;
        for (ExtensionInfo info : repository.getExtensions()) {
            if (sessions.containsKey(info.id)) continue;
            File dir = new File(repository.getRoot(), info.id);
            try {
                int port;
                try (ServerSocket socket = new ServerSocket(0)) {
                    port = socket.getLocalPort();
                }
                LocalHttpServer server = new LocalHttpServer(port, dir, info, context);
                server.start();
                info.port = port;
                servers.put(info.id, server);
                interceptor.registerPort(port, info.id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ExtensionApiRouter router = new ExtensionApiRouter(context, info, tabHost, repository.getRoot());
            sessions.put(info.id, router);
            ExtensionBackgroundHost host = new ExtensionBackgroundHost(context, router, repository.getRoot(), scriptInjector);
            host.loadExtension(info);
            backgroundHosts.put(info.id, host);
        }
    }

    /**
     * Makes the script manager ready when the user chose it (SCRIPTMANAGER 0): it is read from the
     * installed extensions and started. Choosing the old script manager reports "disabled".
     */
    public void requestInstall() {
        if (MmkvPrefs.getInt("SCRIPTMANAGER", 0) != 0) {
            status = new ExtensionStatus(ExtensionState.FAILED, "disabled", null);
            return;
        }
        if (repository == null) {
            status = new ExtensionStatus(ExtensionState.FAILED, "not initialised", null);
            return;
        }
        repository.reload();
        ExtensionInfo info = repository.getInfo(SCRIPT_MANAGER_ID);
        if (info == null) {
            status = new ExtensionStatus(ExtensionState.FAILED, "not installed", null);
            return;
        }
        loadEnabledExtensions();
        status = new ExtensionStatus(ExtensionState.READY, null, info);
    }

    public ExtensionStatus getStatus() {
        return status;
    }

    /** Connects a popup WebView to the extension and opens its popup page on the local server. */
    public void configureWebView(ExtensionInfo info, WebView webView) {
        if (info == null || webView == null) return;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new ExtensionWebViewClient(scriptInjector, interceptor, info, false, null, -1));
        webView.addJavascriptInterface(new MessageBridge(webView.getContext(), webView, sessions.get(info.id)), "AndroidBridge");
        String popup = popupPage(info);
        if (popup != null) {
            webView.loadUrl("http://127.0.0.1:" + info.getPort() + "/" + popup);
        }
    }

    /** Gives a tab WebView the content scripts and bridge of the running extensions. */
    public void initWebView(ExtensionWebView webView) {
        if (scriptInjector == null) return;
        webView.initExtension(scriptInjector, interceptor, nextTabId++);
    }

    /** The popup page of browser_action (Manifest V2) or action (V3), without a leading slash. */
    static String popupPage(ExtensionInfo info) {
        try {
            JSONObject manifest = new JSONObject(info.manifest);
            JSONObject action = manifest.optJSONObject("browser_action");
            if (action == null) action = manifest.optJSONObject("action");
            if (action == null) return null;
            String popup = action.optString("default_popup", null);
            if (popup != null && popup.startsWith("/")) popup = popup.substring(1);
            return popup;
        } catch (Exception e) {
            return null;
        }
    }
}
