package app.webkitbridge;

import java.util.concurrent.Executor;

import app.webview2.ProxyConfig;
import app.webview2.ProxyController;

/**
 * The ProxyController handed out by app.webview2.ProxyController.getInstance: it turns the rules of
 * an app.webview2.ProxyConfig into androidx.webkit's and sets them on the WebView.
 */
public class ProxyControllerBridge extends ProxyController {

    @Override
    public void clearProxyOverride(Executor executor, Runnable runnable) {
        androidx.webkit.ProxyController.getInstance().clearProxyOverride(executor, runnable);
    }

    /**
     * A rule's scheme is the proxy URL ("direct://" for no proxy) and its URL filter the scheme
     * filter it applies to.
     */
    @Override
    public void setProxyOverride(ProxyConfig proxyConfig, Executor executor, Runnable runnable) {
        androidx.webkit.ProxyConfig.Builder builder = new androidx.webkit.ProxyConfig.Builder();
        for (ProxyConfig.ProxyRule rule : proxyConfig.getProxyRules()) {
            builder.addProxyRule(rule.getScheme(), rule.getUrlFilter());
        }
        for (String bypassRule : proxyConfig.getBypassRules()) {
            builder.addBypassRule(bypassRule);
        }
        androidx.webkit.ProxyController.getInstance().setProxyOverride(builder.build(), executor, runnable);
    }
}
