package app.search;

import android.content.Context;

import com.norvanex.moduleuser.utils.SearchEngineConfig;

import custom.YjWebView;

import app.core.CoreType;

/**
 * Makes the tabs of an activity. Tabs get the core chosen in CoreSettleActivity (the system
 * WebView when none is) unless another one is asked for, and a JsBridge of their own (wrapped in custom.JsBridge) as the pages' "JSInterface".
 * warmUp makes the next tab in advance so opening it does not wait for a WebView to be built.
 */
public class WebViewFactory {
    private static WebViewFactory instance;
    private final Context context;
    private YjWebView spare;

    private WebViewFactory(Context context) {
        this.context = context;
    }

    /**
     * One factory per activity: asking with another context replaces it.
     */
    public static synchronized WebViewFactory getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new WebViewFactory(context);
        }
        return instance;
    }

    public void warmUp() {
        if (spare == null) {
            spare = newTab(CoreType.SYSWEBVIEW.getState());
        }
    }

    /**
     * The core chosen in CoreSettleActivity: it stores the CoreType state plus one, and no choice
     * (0) means the system WebView.
     */
    private int defaultCore() {
        int mode = new SearchEngineConfig(context).getMode();
        return mode <= 0 ? CoreType.SYSWEBVIEW.getState() : mode - 1;
    }

    /**
     * A tab with the default core; the one made by warmUp when there is one.
     */
    public YjWebView createTab() {
        if (defaultCore() != CoreType.SYSWEBVIEW.getState()) {
            return newTab(defaultCore());
        }
        if (spare != null) {
            YjWebView tab = spare;
            spare = null;
            return tab;
        }
        return newTab(CoreType.SYSWEBVIEW.getState());
    }

    public YjWebView createTab(int core) {
        if (core == CoreType.SYSWEBVIEW.getState()) {
            return createTab();
        }
        return newTab(core);
    }

    private YjWebView newTab(int core) {
        return new YjWebView(context, core, new custom.JsBridge(new JsBridge(context)));
    }
}
