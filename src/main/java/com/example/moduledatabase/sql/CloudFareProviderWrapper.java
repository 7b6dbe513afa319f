/*
 * Lists the host column of every row in the SQLite table cloudfare, highest _id first, as plain
 * strings. It opens the database through BaseProviderWrapper and closes it in a finally block,
 * like the autofill wrapper.
 */
package com.example.moduledatabase.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.moduledatabase.sql.model.AutoFillBean;

import java.util.ArrayList;

public class CloudFareProviderWrapper extends BaseProviderWrapper {


    static String C_tablename = "cloudfare";

    /**
     * toBean reads position 1, so host must stay second in this projection.
     */
    private static String[] sHistoryBookmarksProjection = new String[]{
            "_id",
            "host",
            "createtime",

    };

    public static ArrayList<String> getAll() {
        ArrayList<String> newBookmarkBeans = new ArrayList<>();
        try {
            String orderClause = "_id DESC";
            SQLiteDatabase db = BaseProviderWrapper.openDB();
            // An unavailable database yields an empty list rather than null.
            if (db == null) {
                return newBookmarkBeans;
            }

            Cursor c = db.query(C_tablename, sHistoryBookmarksProjection, null, null, null, null, orderClause);
            if (c != null && c.moveToFirst()) {
                do {
                    try {
                        String newBookmarkBean = toBean(c);
                        newBookmarkBeans.add(newBookmarkBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (c.moveToNext());
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            BaseProviderWrapper.closeDb();
        }

        return newBookmarkBeans;
    }


    /**
     * Returns the host string from column 1 of the current row.
     */
    public static String toBean(Cursor c) {
        AutoFillBean bookMaekBean = new AutoFillBean();
        return c.getString(1);
    }

    protected CloudFareProviderWrapper() {
        super(null);
    }

}
