/*
 * Manages an ordered list of YjWebViewImpls tabs, addressed by position, with one current tab. It
 * creates, deletes, swaps and switches tabs, and a registered listener is told the new count when
 * the number of tabs changes.
 */
package com.norvanex.modulewebbase.impls;

import android.app.Activity;

import java.util.List;

public interface TabsManagerImpls {


    /**
     * Takes an id, while the other lookups take positions.
     */
    boolean deleteTab(int id);

    YjWebViewImpls getCurrentTab();

    /**
     * Returns the tab now at that position, so callers need not call getCurrentTab afterwards.
     */
    YjWebViewImpls switchToTab(int position);

    int size();

    int indexOfCurrentTab();

    int last();

    int indexOfTab(YjWebViewImpls webView);

    void swap(int firstPosition, int secondPosition);

    /**
     * Takes both the tab number and a WebAddCallback whose single method receives a
     * YjWebViewImpls.
     */
    YjWebViewImpls newTab(Activity activity, String url, final int tabNum, YjWebViewImpls.WebAddCallback callback, boolean isForegroundTab);

    YjWebViewImpls getTabAtPosition(int position);

    void setTabNumberChangedListener(TabNumberChangedListener listener);

    /**
     * Takes the same WebAddCallback type as newTab.
     */
    void initializeTabs(Activity activity, String urlSecondary, YjWebViewImpls.WebAddCallback webCallback);

    List<YjWebViewImpls> getTabList();

    void changeUA(String tabOldUA);

    interface TabNumberChangedListener {
        /**
         * Called when a change occurs in the number of tabs.
         *
         * @param newNumber the new number of tabs.
         */
        void tabNumberChanged(int newNumber);
    }
}
