/*
 * Picks home-screen layouts, grid adapters and size limits from two global settings, read on every
 * call from BaseApplication's app context. getAppTheme() chooses between the flat look (value 0)
 * and the card look (any other value). getHomeTheme(), compared with BrowserKernel states, decides
 * the item limits and the row count. Nothing is cached, so each call reflects the setting at that
 * moment.
 */
package com.norvanex.moduletheme;

import android.content.Context;
import android.widget.BaseAdapter;

import app.browser.mode.BrowserKernel;

import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduletheme.adapters.HomeGirdNeAdapter;
import com.norvanex.moduletheme.adapters.HomeGridFlatAdapter;

import java.util.ArrayList;

public class HomeThemeManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a half-built object.
     */
    private volatile static HomeThemeManager instance;

    private HomeThemeManager() {
    }

    public static HomeThemeManager getInstance() {
        if (instance == null) {
            synchronized (HomeThemeManager.class) {
                if (instance == null) {
                    instance = new HomeThemeManager();
                }
            }
        }
        return instance;
    }


    public int getNavigateItemLayout() {
        if (BaseApplication.getAppContext().getAppTheme() == 0) {
            return R.layout.grid_navigate_item_home;
        } else {
            return R.layout.grid_navigate_item_card;
        }

    }

    /**
     * Theme 0 gives HomeGridFlatAdapter and any other value gives HomeGirdNeAdapter; tag 0 makes
     * taps post HomeFragmentChange carrying the item as JSON.
     */
    public BaseAdapter createGridAdapter(Context context, ArrayList<LauncherIconBean> list) {
        //首页
        if (BaseApplication.getAppContext().getAppTheme() == 0) {
            return new HomeGridFlatAdapter(context, list, 0);
        } else {
            return new HomeGirdNeAdapter(context, list, 0);
        }
    }

    /**
     * Same choice as createGridAdapter but with tag 1, so taps post ItemClickEvent with the row
     * position instead.
     */
    public BaseAdapter createSecondaryGridAdapter(Context context, ArrayList<LauncherIconBean> list) {
        if (BaseApplication.getAppContext().getAppTheme() == 0) {
            return new HomeGridFlatAdapter(context, list, 1);
        } else {
            return new HomeGirdNeAdapter(context, list, 1);
        }
    }


    public int getDialogMoreLayout() {
        if (BaseApplication.getAppContext().getAppTheme() == 0) {
            return R.layout.dialog_more_icon;
        } else {
            return R.layout.dialog_more_icon_card;
        }
    }

    //限制项数
    public int getItemLimit(int position) {
        // Example: CHROME gives 100 at any position; NEWMIMICRY gives 16 at position 8 and 12
        // elsewhere; any other home theme gives 16 at position 8 and 15 elsewhere.
        if (BaseApplication.getAppContext().getHomeTheme() == BrowserKernel.CHROME.getState()) {
            return 100;
        } else if (BaseApplication.getAppContext().getHomeTheme() == BrowserKernel.NEWMIMICRY.getState()) {
            if (position == 8) {
                return 16;
            } else {
                return 12;
            }
        } else {
            if (position == 8) {
                return 16;
            } else {
                return 15;
            }
        }
    }

    /**
     * Only home themes other than CHROME and NEWMIMICRY get 5 rows; those two get 4.
     */
    public int getRowCount() {
        if (BaseApplication.getAppContext().getHomeTheme() == BrowserKernel.CHROME.getState()) {
            return 4;
        } else if (BaseApplication.getAppContext().getHomeTheme() == BrowserKernel.NEWMIMICRY.getState()) {
            return 4;
        } else {
            return 5;
        }
    }

    public int getSearchLayout() {
        if (BaseApplication.getAppContext().getAppTheme() == 0) {
            return R.layout.muti_yj_search_theme0;
        } else {
            return R.layout.muti_yj_search;
        }
    }

    public int getSearchItemLayout() {
        if (BaseApplication.getAppContext().getAppTheme() == 0) {
            return R.layout.yj_search_item;
        } else {
            return R.layout.yj_search_item_ne;
        }

    }


}
