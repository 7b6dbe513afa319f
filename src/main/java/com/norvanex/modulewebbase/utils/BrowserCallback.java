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

    /**
     * Shows title and url in the address bar.
     */
    void updateAddressBar(String title, String url);
    void updateUrlBar(String url, boolean isCurrent);
    void updateTabCount(int count);
    void onTabAdded(int index);
    void onTabRemoved(int index);
    void onAllTabsClosed();
    void selectTab(int index);
    /**
     * Shows the tab in the browser's page area.
     */
    void setActiveTab(WebTab webTab);
    void refreshTabView();
    void hideTabView();
    void showHomeView();
    /**
     * Closes the last tab's page and shows the browser as at start-up.
     */
    void resetBrowser();
    int getToolbarHeight();
    void handleShareText(String text);
    /**
     * Gives the host a URL with a scheme the browser does not load itself; 0 means the host took
     * it and nothing is to be loaded.
     */
    int shouldOverrideUrl(String url, WebTab webTab);
    /**
     * Whether a typed URL should be loaded a little later, e.g. while the input panel closes.
     */
    boolean shouldDelayLoad();
}
