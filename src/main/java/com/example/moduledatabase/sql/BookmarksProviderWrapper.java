package com.example.moduledatabase.sql;

import android.database.Cursor;

import com.example.moduledatabase.sql.model.BookmarkItem;
import com.example.moduledatabase.sql.model.LocalkBookMarkBean;

import java.util.List;

import app.database.dao.BaseDao;
import app.database.dao.HistoryDao;
import app.database.dao.LauncherIconDao;

/**
 * The older entry points to history, collects and launcher items; the tables are kept by
 * HistoryDao and LauncherIconDao.
 */
public class BookmarksProviderWrapper extends BaseProviderWrapper {
    static String historyTable = "sync_history";
    private static String[] historyColumns = new String[]{"_id", "TITLE", "URL", "FAVICON", "DATE"};

    public static BookmarkItem getStockBookmarkById(String id) {
        return LauncherIconDao.findById(Long.parseLong(id));
    }

    /**
     * Live history rows newer than sinceTime, newest first. The caller closes the cursor.
     */
    public static Cursor getStockHistorySince(long sinceTime) {
        return HistoryDao.queryHistorySince(sinceTime);
    }

    public static void addHistory(String title, String url, String favicon, long date) {
        HistoryDao.insertHistoryAtDate(title, url, favicon, date);
    }

    /**
     * Live history rows whose title or URL contains the keyword, newest first; columns _id,
     * TITLE, URL, FAVICON, DATE. The caller closes the cursor; null on failure.
     */
    public static Cursor searchStockHistory(String keyword) {
        try {
            String like = "%" + keyword + "%";
            return BaseDao.openDatabase().query(historyTable, historyColumns,
                    "is_deleted = 0 AND (TITLE LIKE ? OR URL LIKE ?)", new String[]{like, like},
                    null, null, "DATE DESC");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            BaseDao.releaseDatabase();
        }
        return null;
    }

    public static List<LocalkBookMarkBean> getBookmarkLists() {
        return HistoryDao.getCollects();
    }

    protected BookmarksProviderWrapper() {
        super(null);
    }
}
