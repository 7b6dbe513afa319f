package com.norvanex.modulewebbase.utils;

import browser.api.TabContainer;
import browser.api.WebTab;

/**
 * Operations the web module asks of the hosting browser: navigation, script evaluation, key-value
 * storage, tab container, fullscreen, downloads and progress.
 */
public interface BrowserCallback {
    void loadUrl(String url);
    void evaluateJavascript(String js);
    void openUrl(String url);
    void saveData(String name,String preName,String url);
    void reload();
    void navigateTo(String url);
    String getCurrentUrl();

    String getValue(String key);
    void putValue(String key,String value);
    void removeItem(String key);

    TabContainer getWebConfig();

    void setFullscreen(boolean b);

    void setDownloadListener(WebTab webTab);
    void setProgress(int i);

    void onTitleChanged(String title);
    void onUrlChanged(String url);
    /**
     * Told the URL of a tab's page when that page is resumed.
     */
    void onTabResumed(String url);
    void onTabForeground(WebTab webTab);
}
