/*
 * Saves the order of launcher icons in the homeappPlcae table, with one row per icon. Each row
 * holds the icon's row ID as linkid, its URL as type and its list index as pos. insertAll only
 * appends, so replacing a saved layout takes deleteAll first. getAll reads the rows back in table
 * order.
 */
package app.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.example.moduledatabase.sql.model.LauncherIconPosBean;

import java.util.ArrayList;
import java.util.List;

public class LauncherIconPosDao extends BaseDao {
    static String tableName = "homeappPlcae";

    private static String[] columns = { BaseColumns._ID, "linkid", "type", "pos" };

    public static void deleteAll() {
        try {
            SQLiteDatabase database = openDatabase();
            database.delete(tableName, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }

    /**
     * Returns an unread cursor over all rows, which the caller must close, or null when the query
     * fails.
     */
    public static Cursor queryCursor() {
        try {
            SQLiteDatabase database = openDatabase();
            return database.query(tableName, columns, null, null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            releaseDatabase();
        }
    }

    public static List<LauncherIconPosBean> getAll() {
        List<LauncherIconPosBean> list = new ArrayList<>();
        try {
            Cursor cursor = queryCursor();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    LauncherIconPosBean item = new LauncherIconPosBean();
                    // Read by position, following the columns array: 0 is the row ID, 1 linkid, 2
                    // type and 3 pos.
                    item.setId(cursor.getInt(0));
                    item.setLinkid(cursor.getInt(1));
                    item.setType(cursor.getString(2));
                    item.setPos(cursor.getInt(3));
                    list.add(item);
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return list;
    }

    public static void insertAll(ArrayList<LauncherIconBean> list) {
        try {
            SQLiteDatabase database = openDatabase();
            // Each icon's position is its index in the list, so the third icon is stored with pos
            // 2. An exception stops the loop and leaves the rows already inserted in place.
            for (int i = 0; i < list.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("linkid", Integer.valueOf(list.get(i).getId()));
                // The type column receives the icon's URL.
                values.put("type", list.get(i).getUrl());
                values.put("pos", Integer.valueOf(i));
                database.insert(tableName, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }

    protected LauncherIconPosDao() {
        super(null);
    }
}
