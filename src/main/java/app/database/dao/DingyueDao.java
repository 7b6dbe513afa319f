/*
 * Keeps one subscription row per tag, where the tag is derived with UrlUtils.getHost2 from the
 * origin of the bean's URL. upsert either inserts a row with that TITLE or updates it, storing the
 * whole bean as Gson JSON.
 */
package app.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.moduledatabase.sql.model.DingyueBean;
import com.google.gson.Gson;

import app.util.UrlUtils;

/**
 * 订阅数据库
 */
public class DingyueDao extends BaseDao {
    static String tableName = "dingyue";
    private static String[] columns = new String[]{"_id", "TITLE",
            "JSON", "DATE"};

    /**
     * Returns the new row id on insert, or the number of updated rows when the tag already exists,
     * cast to int. Any exception returns -1. DATE is stored in whole seconds, so 12,345 ms becomes
     * 12.
     */
    public static int upsert(DingyueBean value) {
        try {
            String tag = UrlUtils.getHost2(value.getUrl().getOrigin());
            SQLiteDatabase sqLiteDatabase = openDatabase();
            String wher = "TITLE" + " = ?";
            String[] whereArgs = {tag};
            Cursor cursor = sqLiteDatabase.query(tableName, columns, wher, whereArgs, null, null, null);
            boolean isExist = cursor != null && cursor.moveToFirst();
            if (cursor != null) {
                cursor.close();
            }
            ContentValues cv = new ContentValues();
            cv.put("TITLE", tag);
            cv.put("JSON", new Gson().toJson(value));
            cv.put("DATE", System.currentTimeMillis() / 1000);
            long aLong;
            if (!isExist) {
                aLong = sqLiteDatabase.insert(tableName, null, cv);
            } else {
                aLong = sqLiteDatabase.update(tableName, cv, wher, whereArgs);
            }
            return (int) aLong;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return -1;
    }

    protected DingyueDao() {
        super(null);
    }

}
