/*
 * Stores a news collect record as one row in the "newcollect" table, with its extra and data parts
 * each saved as Gson JSON text. The static set method opens the database through the base class,
 * inserts the row and closes the database in a finally block, so the close runs on every exit
 * path.
 */
package com.example.moduledatabase.sql;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.example.moduledatabase.sql.model.NewCollectBean;
import com.google.gson.Gson;

public class NewsProviderWrapper extends BaseProviderWrapper {

    static String tablename = "newcollect";

    private static String[] Projection = new String[]{
            "_id",
            "EXTRA",
            "DATA"
    };

    protected NewsProviderWrapper() {
        super(null);
    }


    /**
     * Returns the new row id cast to int (SQLiteDatabase.insert gives -1 on failure), or 0 when
     * openDB yields null or any exception is caught and printed.
     */
    public static int set(NewCollectBean rssFavicon) {
        int uri = 0;
        try {
            SQLiteDatabase db = openDB();
            if (db == null) {
                return uri;
            }
            ContentValues initialValues = new ContentValues();
            initialValues.put("EXTRA", new Gson().toJson(rssFavicon.getExtra()));
            initialValues.put("DATA", new Gson().toJson(rssFavicon.getData()));
            long id = db.insert(tablename, null, initialValues);
            return (int) id;
        } catch (Exception es) {
            es.printStackTrace();
        } finally {
            closeDb();
        }
        return uri;
    }

}
