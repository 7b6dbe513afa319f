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

    /**
     * Opens the tabs at start-up: the given url (or the home page) and then, as the launch mode
     * says, the session saved when the browser was last left.
     */
    void openStartup(Activity activity, String url, WebTab.TabCallback callback);

    /**
     * Returns whether the closed tab was the current one.
     */
    boolean closeTab(int position);

    /**
     * Only one listener is kept; setting one replaces the one before.
     */
    void setCountListener(TabCountListener listener);

    /**
     * Makes the tab at position the current one and returns it; null for a position with no tab.
     */
    WebTab switchToTab(int position);

    int getCurrentIndex();

    /**
     * Sets the user agent of every tab's page.
     */
    void applyUserAgent(String ua);

    int indexOfTab(WebTab tab);

    /**
     * Index of the first tab; -1 when there is none.
     */
    int getFirstIndex();
}
