/*
 * Forwards a feature-name check to the bridge's feature support.
 */
package app.webview2;

import app.webkitbridge.FeatureSupport;

public class FeatureFlags {
    public static boolean isFeatureSupported(String feature) {
        return FeatureSupport.isSupported(feature);
    }
}
