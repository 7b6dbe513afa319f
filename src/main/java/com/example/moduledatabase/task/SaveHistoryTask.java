package com.example.moduledatabase.task;

import android.content.Context;

import app.database.dao.HistoryDao;

/**
 * Writes one page visit to the browser history; run on a worker thread. The context is taken
 * from the callers but the history table needs none.
 */
public class SaveHistoryTask implements Runnable {
    private final String title;
    private final String url;
    private final String favicon;

    public SaveHistoryTask(Context context, String title, String url, String favicon) {
        this.title = title;
        this.url = url;
        this.favicon = favicon;
    }

    @Override
    public void run() {
        HistoryDao.insertHistory(title, url, favicon);
    }
}
