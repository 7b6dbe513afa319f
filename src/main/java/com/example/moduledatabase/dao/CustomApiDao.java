package com.example.moduledatabase.dao;

import android.database.Cursor;

import app.database.dao.BaseDao;

/**
 * User-added parsing interfaces in custom_interface (_id, name, url).
 */
public class CustomApiDao extends BaseDao {
    static String tableName = "custom_interface";

    /**
     * All rows in insert order, columns _id, name, url. The caller closes the cursor; null on
     * failure.
     */
    public static Cursor query() {
        try {
            return openDatabase().query(tableName, new String[]{"_id", "name", "url"}, null, null, null, null, "_id ASC");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return null;
    }

    protected CustomApiDao() {
        super(null);
    }
}
