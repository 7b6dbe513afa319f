/*
 * Declares a subset of web view settings (DOM storage, file access, JavaScript, windows, user
 * agent, zoom, dark mode, image loading, text zoom) so callers can change them without a concrete
 * settings class.
 */
package com.norvanex.modulewebbase;

/**
 * 抽象 WebSettings 的公共子集
 */
public interface WebSettingsBridge {
    void setDomStorageEnabled(boolean enable);
    void setAllowFileAccess(boolean enable);
    void setJavaScriptCanOpenWindows(boolean enable);
    void setUserAgentString(String ua);
    boolean isJavaScriptEnabled();
    void setJavaScriptEnabled(boolean enable);
    void setSupportZoom(boolean enable);
    String getUserAgentString();
    void setBuiltInZoomControls(boolean enable);
    void setForceDark(int forceDark);
    void setLoadsImagesAutomatically(boolean enable);
    void setTextZoom(int percent);
}
