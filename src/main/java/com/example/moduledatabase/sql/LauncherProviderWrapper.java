package com.example.moduledatabase.sql;

import com.example.moduledatabase.sql.model.BookmarkItem;
import com.example.moduledatabase.sql.model.LauncherIconBean;

import java.util.ArrayList;

import app.database.dao.LauncherIconDao;

/**
 * Home-screen icons for the launcher screens; the table is kept by LauncherIconDao.
 */
public class LauncherProviderWrapper extends BaseProviderWrapper {

    /**
     * Every icon, plain-text titles given a default title bean.
     */
    public static ArrayList<LauncherIconBean> getStockLuncher() {
        return LauncherIconDao.getAllWithDefaults();
    }

    public static BookmarkItem getStockLauncherById(long id) {
        return LauncherIconDao.findById(id);
    }

    /**
     * Adds an icon; title is the title bean as JSON.
     */
    public static void setToLuncher(String title, String url) {
        LauncherIconDao.insertBookmark(title, url);
    }

    protected LauncherProviderWrapper() {
        super(null);
    }
}
