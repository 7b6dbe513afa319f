package app.webkitbridge;

import androidx.webkit.WebViewFeature;

/**
 * WebView features app.webview2 checks before it uses them. Whether the framework or the installed
 * WebView provides a feature is answered by androidx.webkit.
 */
public enum FeatureSupport {
    MULTI_PROCESS(WebViewFeature.MULTI_PROCESS),
    FORCE_DARK_ALLOWED(WebViewFeature.FORCE_DARK),
    FORCE_DARK_BEHAVIOR(WebViewFeature.FORCE_DARK_STRATEGY);

    private final String featureName;

    FeatureSupport(String featureName) {
        this.featureName = featureName;
    }

    public boolean isSupported() {
        return isSupported(featureName);
    }

    /**
     * Takes a feature name as WebViewFeature spells it, e.g. "PROXY_OVERRIDE".
     */
    public static boolean isSupported(String featureName) {
        return WebViewFeature.isFeatureSupported(featureName);
    }

    public static UnsupportedOperationException createUnsupportedException() {
        return new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
    }
}
