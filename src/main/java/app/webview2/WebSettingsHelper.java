/*
 * Applies force-dark settings to a WebSettings through a bridge adapter. Before each setting it
 * checks that the matching feature is supported, and throws the bridge's unsupported exception
 * otherwise.
 */
package app.webview2;

import android.os.Build;
import android.webkit.WebSettings;

import app.webkitbridge.FeatureSupport;
import app.webkitbridge.NoOpSettingsBridge;
import app.webkitbridge.ProviderLocator;
import app.webkitbridge.SettingsBridge;

public class WebSettingsHelper {
    private static SettingsBridge getAdapter(WebSettings settings) {
        try {
            return ProviderLocator.getConverter().toSettingsBridge(settings);
        } catch (ClassCastException e) {
            // Android 11 may hand out a wrapped WebSettings that cannot be converted
            if (Build.VERSION.SDK_INT == 30 && "android.webkit.WebSettingsWrapper".equals(
                    settings.getClass().getCanonicalName())) {
                // On API 30 this wrapper class gets a no-op bridge, so the setting is silently
                // ignored.
                return new NoOpSettingsBridge();
            }
            // Any other conversion failure is rethrown to the caller.
            throw e;
        }
    }

    public static void setForceDarkAllowed(WebSettings webSettings, boolean allowed) {
        // The support check comes first, so an unsupported feature throws before the settings
        // object is converted.
        if (!FeatureSupport.FORCE_DARK_ALLOWED.isSupported()) {
            throw FeatureSupport.createUnsupportedException();
        } else
            getAdapter(webSettings).setForceDarkAllowed(allowed);
    }

    public static void setForceDarkBehavior(WebSettings webSettings, int behavior) {
        if (!FeatureSupport.FORCE_DARK_BEHAVIOR.isSupported())
            throw FeatureSupport.createUnsupportedException();
        else
            getAdapter(webSettings).setForceDarkBehavior(behavior);
    }
}
