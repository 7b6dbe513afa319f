package com.norvanex.modulewebbase.utils;

import com.norvanex.modulewebbase.impls.TabsManagerImpls;
import com.norvanex.modulewebbase.impls.YjWebViewImpls;

/**
 * Page and tab events from the web views are reported here. The tab passed to tabChanged is the
 * one switched to, and addTab's flag says whether the new tab is shown.
 */
public interface UIController {

    void startHistoryUpdaterRunnable(String url, String title, String wordUrl);


    // somewhere a new page is started
    void onPageStarted(String url);

    void share();

    // somewhere a new page is finished
    void onPageFinished(String reasoncode);

    // somewhere a new page is updating progress
    void updateProgress(int progress);

    // this method will be called when a new site is being opened
    void updateUI(String title, String url);

    // call when the user switches the tabs
    void tabChanged(YjWebViewImpls tab);

    //called when user creates a new tab
    void addTab(boolean show);

    void setSmallBottomText(String url);

    String getCurrenturl();

    void setCurrenturl(String Currenturl);

    TabsManagerImpls getTabModel();

    void doClear();

    //尝试打开超链接a
    String navigateToUrl(String url);

    //尝试初始化首页
    void initHomepage(String url);
}
