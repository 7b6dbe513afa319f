package com.norvanex.modulecolorful.MainCtrolView.TopView.impl;

/**
 * Keeps the tablet top bar's tab strip in step with the browser's tabs.
 */
public interface PadTabCtroller {
    void onTabViewAdd(int position);

    void onTabViewSelected(int position);

    void onTabViewRemove(int position);
}
