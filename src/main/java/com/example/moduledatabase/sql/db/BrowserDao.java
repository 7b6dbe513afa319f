package com.example.moduledatabase.sql.db;

import com.norvanex.modulebase.events.HomeHistoryBean;

import java.util.ArrayList;

import app.db.SearchHistoryDao;

/**
 * Search terms for the suggestion list; the searchs table is kept by SearchHistoryDao.
 */
public class BrowserDao {

    /**
     * The 100 newest search terms, newest first.
     */
    public static ArrayList<HomeHistoryBean> getAll() {
        return SearchHistoryDao.getRecentSearches();
    }
}
