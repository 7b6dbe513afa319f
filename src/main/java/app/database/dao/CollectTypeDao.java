/*
 * Reads and adds bookmark categories in the collect_type table, where each row holds a name plus
 * extra and data strings. Both methods open the database through BaseDao, print and swallow
 * exceptions, and release the database in a finally block. insert never adds a second row with a
 * NAME that already exists.
 */
package app.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.moduledatabase.sql.model.CollectTypeBean;
import com.example.moduledatabase.sql.model.MyComparator;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 书签类型数据库
 */
public class CollectTypeDao extends BaseDao {
    static String tableName = "collect_type";
    private static String[] columns = new String[]{"_id", "NAME",
            "EXTRA", "DATA"};

    /**
     * Reads every row from last to first, then sorts the list with MyComparator. Collections.sort
     * is stable, so rows that compare equal keep that reversed read order. A null database or an
     * exception returns whatever was gathered, which may be an empty list.
     */
    public static ArrayList<CollectTypeBean> getAll() {
        ArrayList<CollectTypeBean> list = new ArrayList<>();
        try {
            SQLiteDatabase sqLiteDatabase = openDatabase();
            if (sqLiteDatabase == null) return list;
            Cursor cursor = sqLiteDatabase.query(tableName, columns, null, null, null, null, null);
            if (cursor != null && cursor.moveToLast()) {
                do {
                    CollectTypeBean collectType = new CollectTypeBean(cursor.getInt(0), cursor.getString(1),
                            cursor.getString(2), cursor.getString(3));
                    list.add(collectType);
                } while (cursor.moveToPrevious());
                cursor.close();
            }
            Collections.sort(list, new MyComparator());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return list;
    }

    /**
     * When a row with the same NAME exists, returns that row's _id (column 0) and inserts nothing;
     * for example, an existing "Work" row with _id 5 gives 5. Otherwise returns the new row id
     * from SQLiteDatabase.insert cast to int, which is -1 if the insert fails. A null database or
     * any exception returns 0.
     */
    public static int insert(CollectTypeBean value) {
        try {
            SQLiteDatabase sqLiteDatabase = openDatabase();
            if (sqLiteDatabase == null) return 0;
            String wher = "NAME" + " = ?";
            Cursor cursor = sqLiteDatabase.query(tableName, columns, wher, new String[]{value.getName()}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                cursor.close();
                return count;
            }
            ContentValues cv = new ContentValues();
            cv.put("NAME", value.getName());
            cv.put("EXTRA", value.getExtra());
            cv.put("DATA", value.getData());
            long aLong = sqLiteDatabase.insert(tableName, null, cv);
            cursor.close();
            return (int) aLong;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return 0;
    }


    protected CollectTypeDao() {
        super(null);
    }

}
