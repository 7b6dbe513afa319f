package com.example.moduledatabase.sql;

import app.database.dao.PlayerHistoryDao;

/**
 * Video play history (playerhistorys table, kept by PlayerHistoryDao).
 */
public class PlayerHistoryProviderWrapper extends BaseProviderWrapper {

    public static void addHistory(String title, String url, String origin) {
        PlayerHistoryDao.addHistory(title, url, origin);
    }

    protected PlayerHistoryProviderWrapper() {
        super(null);
    }
}
