package com.example.moduledatabase.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.dao.BaseDao;

/**
 * Video-parsing history in movies_history: title, URL, the parsing key (miyue), when it was
 * watched (DATE) and the chosen line (POSITION). One row per URL.
 */
public class HistoryDao extends BaseDao {
    static String tableName = "movies_history";
    private static String[] columns = new String[]{"_id", "TITLE", "URL", "miyue", "DATE", "POSITION"};

    /**
     * Adds the URL, or refreshes its row when it is already there.
     */
    public static void save(String title, String url, String key, int position) {
        try {
            SQLiteDatabase db = openDatabase();
            ContentValues values = new ContentValues();
            values.put("TITLE", title);
            values.put("URL", url);
            values.put("miyue", key);
            values.put("POSITION", position);
            values.put("DATE", String.valueOf(System.currentTimeMillis()));
            if (db.update(tableName, values, "URL = ?", new String[]{url}) == 0) {
                db.insert(tableName, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }

    /**
     * Newest first, columns _id, TITLE, URL, miyue, DATE, POSITION. The caller closes the cursor;
     * null on failure.
     */
    public static Cursor queryAll() {
        try {
            return openDatabase().query(tableName, columns, null, null, null, null, "DATE DESC");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return null;
    }

    public static void delete(int id) {
        try {
            openDatabase().delete(tableName, "_id = ?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }

    public static void deleteAll() {
        try {
            openDatabase().delete(tableName, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }

    protected HistoryDao() {
        super(null);
    }
}
