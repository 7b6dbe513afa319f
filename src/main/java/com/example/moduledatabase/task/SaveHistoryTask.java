package com.example.moduledatabase.task;

import android.content.Context;

import app.database.dao.HistoryDao;

/**
 * Writes one page visit to the browser history; run on a worker thread.
 */
public class SaveHistoryTask implements Runnable {
    private final Context context;
    private final String title;
    private final String url;
    private final String favicon;

    public SaveHistoryTask(Context context, String title, String url, String favicon) {
        this.context = context;
        this.title = title;
        this.url = url;
        this.favicon = favicon;
    }

    @Override
    public void run() {
        HistoryDao.insertHistory(title, url, favicon);
    }
}
