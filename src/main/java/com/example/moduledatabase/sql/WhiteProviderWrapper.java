/*
 * Keeps a list of hosts in the adwhite table, one row each with an insert time in milliseconds.
 * set adds a host only when no row already holds that URL. get and getAll read every row newest
 * first, and delete and deleteByHost remove rows by _ID or by URL. Each method opens the database
 * through the inherited openDB and calls closeDb in its finally block, so no call depends on
 * another having run first. Exceptions are printed and swallowed, so callers see 0, an empty
 * collection or no effect.
 */
package com.example.moduledatabase.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.example.moduledatabase.sql.model.AdWhiteBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

/**
 * Wraps the adwhite table, one row per host with its insert time, created by BrowserDbHelper with
 * columns _ID, URL, DATE and TYPE.
 */
public class WhiteProviderWrapper extends BaseProviderWrapper {
    /**
     * Must match the table name that SQLiteHelper creates.
     */
    static String tablename = "adwhite";
    static String URL = "URL";
    static String DATE = "DATE";
    static String TYPE = "TYPE";

    /**
     * The column order fixes the cursor indexes that get and getAll read by position (0 _ID, 1
     * URL, 2 DATE, 3 TYPE), so reordering this array shifts what they read.
     */
    private static String[] Projection = new String[]{
            BaseColumns._ID,
            URL,
            DATE,
            TYPE
    };

    public WhiteProviderWrapper(Context ctx) {
        super(ctx);
    }

    /**
     * Returns 0 when the host is already stored or on an exception, otherwise the new row id as an
     * int; for example the first set("a.com") on an empty table returns 1 and a second call
     * returns 0.
     */
    public int set(String mhost) {
        long id = 0;
        try {
            SQLiteDatabase database = openDB();
            ContentValues values;
            String where = URL + " = ?";
            // String.valueOf turns a null host into the text "null", and that text is what the
            // lookup matches against.
            String[] whereArgs = new String[]{String.valueOf(mhost)};
            Cursor cursor = database.query(tablename, Projection, where, whereArgs, null, null, null);
            // The result is taken before the cursor is closed, and the cursor is closed before the
            // insert.
            boolean hasData = cursor != null && cursor.moveToFirst();
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (hasData) {
                return 0;
            }
            values = new ContentValues();
            values.put(URL, mhost);
            values.put(TYPE, "0");
            // The millisecond timestamp goes into a TEXT column, so getAll reads it back as a
            // string.
            values.put(DATE, Long.valueOf(new Date().getTime()));
            // insert returns -1 on a database error; the long row id is narrowed by the int cast
            // on return.
            id = database.insert(tablename, null, values);
        } catch (Exception e) {
            e.printStackTrace();
            // Reset so that a failure returns 0, the same value as an already-stored host.
            id = 0;
        } finally {
            closeDb();
        }
        return (int) id;
    }

    /**
     * The set drops the DATE ordering and merges rows with equal URLs. It comes back empty when
     * the table is empty, when openDB yields null or when an exception occurs.
     */
    public HashSet<String> get() {
        HashSet<String> list = new HashSet<String>();

        try {
            SQLiteDatabase database = openDB();

            String orderBy = DATE + " DESC";


            if (database != null) {
                Cursor c = database.query(tablename, Projection,
                        null, null, null, null, orderBy);

                if (c != null && c.moveToFirst()) {

                    do {
                        String mhost = c.getString(1);
                        list.add(mhost);
                    } while (c.moveToNext());
                    c.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }

        return list;
    }


    /**
     * Builds one AdWhiteBean per row, newest first, from _ID, URL and DATE; TYPE is not copied.
     */
    public ArrayList<AdWhiteBean> getAll() {
        ArrayList<AdWhiteBean> list = new ArrayList<>();

        try {
            SQLiteDatabase database = openDB();

            String orderBy = DATE + " DESC";

            if (database != null) {
                Cursor c = database.query(tablename, Projection,
                        null, null, null, null, orderBy);

                if (c != null && c.moveToFirst()) {

                    do {
                        AdWhiteBean adWhiteBean = new AdWhiteBean();
                        adWhiteBean.setId(c.getInt(0));
                        adWhiteBean.setUrl(c.getString(1));
                        adWhiteBean.setDate(c.getString(2));
                        list.add(adWhiteBean);
                    } while (c.moveToNext());
                    c.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }

        return list;
    }

    /**
     * Static, so it uses the static openDB rather than an instance. The id text is bound to _ID,
     * and the delete runs only if the lookup finds a row.
     */
    public static void delete(String id) {

        try {
            SQLiteDatabase db = openDB();

            String where = BaseColumns._ID + " = ?";
            String[] whereArgs = new String[]{String.valueOf(id)};

            Cursor c = db.query(tablename, Projection,
                    where, whereArgs, null, null, null);

            if (c != null) {

                if (c.moveToFirst()) {
                    db.delete(tablename, where, whereArgs);
                }

                c.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }
    }

    /**
     * The delete reuses the lookup's where clause, so every row whose URL equals host is removed,
     * not only the first.
     */
    public static void deleteByHost(String host) {
        try {
            SQLiteDatabase database = openDB();
            String where = URL + " = ?";
            String[] whereArgs = new String[]{String.valueOf(host)};
            Cursor c = database.query(tablename, Projection,
                    where, whereArgs, null, null, null);

            if (c != null) {
                if (c.moveToFirst()) {
                    database.delete(tablename, where, whereArgs);
                }
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb();

        }
    }

}
