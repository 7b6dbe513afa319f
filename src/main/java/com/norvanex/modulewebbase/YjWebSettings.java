/*
 * Defines the set of settings a browser tab's web engine exposes, mirroring Android WebSettings
 * method names, so callers configure a view through this interface instead of a concrete settings
 * class.
 */
package com.norvanex.modulewebbase;

public interface YjWebSettings {
    void setTextZoom(int textzoom);

    void setJavaScriptEnabled(boolean b);

    void setUserAgentString(String ua);

    void setMediaPlaybackRequiresUserGesture(boolean b);

    void setDomStorageEnabled(boolean b);

    void setMixedContentMode(int compatibilityMode);

    void setCacheMode(int i);

    void setSupportZoom(boolean b);

    /**
     * Image loading and the user agent are the only settings here that can also be read back.
     */
    void setLoadsImagesAutomatically(boolean b);

    boolean getLoadsImagesAutomatically();

    void setAppCacheEnabled(boolean b);

    void setDatabaseEnabled(boolean b);

    void setAllowUniversalAccessFromFileURLs(boolean b);

    void setBuiltInZoomControls(boolean b);

    void setAllowFileAccess(boolean b);

    void setSavePassword(boolean b);

    void setAllowFileAccessFromFileURLs(boolean b);

    void setJavaScriptCanOpenWindowsAutomatically(boolean b);

    String getUserAgentString();

    void setSupportMultipleWindows(boolean b);

    void setForceDark(int forceDarkOn);
}
