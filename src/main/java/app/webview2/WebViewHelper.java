/*
 * Reports the loaded WebView package and whether WebView runs in multiple processes. The package
 * comes from an API 26 helper where available and otherwise from a hidden framework method called
 * by reflection. The multi-process state comes from the provider factory's statics, but only when
 * that feature is supported.
 */
package app.webview2;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.WeakHashMap;

import app.webkitbridge.FeatureSupport;
import app.webkitbridge.ProviderFactory;
import app.webkitbridge.ProviderLocator;
import app.webkitbridge.WebViewPackageApi26;

public class WebViewHelper {
    private static final Uri allUrisUri = Uri.parse("*");
    private static final Uri emptyUri = Uri.parse("");
    private static boolean multiProcessFlag = true;
    /**
     * Keys are held weakly, so entries vanish once their WebView is garbage collected.
     */
    private static final WeakHashMap<WebView, Object> webViewProviders = new WeakHashMap<>();

    public static PackageInfo getCurrentWebViewPackage() {
        if (Build.VERSION.SDK_INT >= 26) {
            return WebViewPackageApi26.getCurrentWebViewPackage();
        }
        try {
            return getLoadedPackageInfoReflective();
        } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            // Any reflection failure yields null instead of an exception.
            return null;
        }
    }

    private static ProviderFactory getFactory() {
        return ProviderLocator.getFactory();
    }

    @SuppressLint("PrivateApi")
    private static PackageInfo getLoadedPackageInfoReflective() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        final Class<?> clazz = Class.forName("android.webkit.WebViewFactory");
        final Method method = clazz.getMethod("getLoadedPackageInfo");
        // A null receiver invokes the method as a static one.
        final Object pi = method.invoke(null);
        return (PackageInfo)pi;
    }

    public static boolean isMultiProcessEnabled() {
        if (FeatureSupport.MULTI_PROCESS.isSupported())
            return getFactory().getStatics().isMultiProcessEnabled();
        // An unsupported feature raises the bridge's exception rather than returning a default
        // value.
        throw FeatureSupport.createUnsupportedException();
    }
}
