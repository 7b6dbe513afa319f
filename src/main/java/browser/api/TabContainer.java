package browser.api;

import android.app.Activity;

import java.util.List;

/**
 * Ordered list of browser tabs.
 */
public interface TabContainer {
    int size();
    /**
     * Returns null for an index with no tab, unlike getTab.
     */
    WebTab getTabOrNull(int idx);
    boolean hasTabAt(int idx);
    WebTab getTab(int idx);
    void openTab(android.app.Activity act, String url, WebTab.TabCallback cb);
    WebTab createTab(android.app.Activity act, String url, int parentIdx, WebTab.TabCallback cb, boolean isPrivateMode);
    void closeTab(String tabId);
    void moveTab(int from, int to);
    WebTab getCurrentTab();
    List<WebTab> getTabs();
    int indexOf(WebTab tab);
    /**
     * Index of the last tab.
     */
    int last();
    interface TabCountListener {
        void onTabChanged(int count);
    }
    int getTabCount();
    /**
     * Listeners are told the tab count whenever it changes.
     */
    void addTabCountListener(TabCountListener l);
}
