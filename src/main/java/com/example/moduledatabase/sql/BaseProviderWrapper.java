package com.example.moduledatabase.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.database.dao.BaseDao;

/**
 * Base of every *ProviderWrapper. The wrappers work on the same yjBrowser.db as the DAOs, through
 * BaseDao's shared handle, so openDB() and closeDb() pair up like openDatabase()/releaseDatabase().
 */
public class BaseProviderWrapper {

    public BaseProviderWrapper(Context context) {
    }

    public static SQLiteDatabase openDB() {
        return BaseDao.openDatabase();
    }

    public static void closeDb() {
        BaseDao.releaseDatabase();
    }
}
