/*
 * Gives the single proxy-override controller, backed by the bridge implementation, only when the
 * PROXY_OVERRIDE feature is supported.
 */
package app.webview2;

import java.util.concurrent.Executor;

import app.webkitbridge.ProxyControllerBridge;

public abstract class ProxyController {
    public static ProxyController getInstance() {
        if (FeatureFlags.isFeatureSupported("PROXY_OVERRIDE")) {
            return InstanceHolder.instance;
        }
        // The support check runs on every call, so the instance is never handed out while the
        // feature is reported unsupported.
        throw new UnsupportedOperationException("Proxy override not supported");
    }

    public abstract void clearProxyOverride(Executor executor, Runnable runnable);

    public abstract void setProxyOverride(ProxyConfig proxyConfig, Executor executor, Runnable runnable);

    private static class InstanceHolder {
        /**
         * Created on first access to the holder class, so a failed support check never builds it.
         */
        static final ProxyController instance = new ProxyControllerBridge();
    }
}
