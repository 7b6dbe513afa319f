/*
 * Reads and clears element-blocking rules stored as HOST and NAME pairs in the domblock table.
 * Each call opens the database through BaseDao and releases it in a finally block.
 */
package app.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvanex.modulebase.beans.HostFromNetBean;

import java.util.ArrayList;

/**
 * 元素屏蔽规则数据库表
 */
public class DomBlockDao extends BaseDao {
    static String tableName = "domblock";
    private static String[] columns = new String[]{"_id", "HOST",
            "NAME"};

    /**
     * Deletes every row, because both the where clause and its arguments are null. Any failure is
     * printed and ignored.
     */
    public static void clear() {

        try {
            SQLiteDatabase sqLiteDatabase = openDatabase();
            sqLiteDatabase.delete(tableName,null,null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }

    /**
     * Builds one HostFromNetBean per row, reading from the last row to the first with no sort
     * afterwards, so the list comes out in the reverse of the cursor's order. The list is created
     * before the database is opened, so a null database, no rows or an exception all give an empty
     * or partial list rather than null.
     */
    public static ArrayList<HostFromNetBean> getAll() {
        ArrayList<HostFromNetBean> list = null;
        try {
            list = new ArrayList<>();
            SQLiteDatabase sqLiteDatabase = openDatabase();
            if (sqLiteDatabase == null) return list;
            Cursor cursor = sqLiteDatabase.query(tableName, columns, null, null, null, null, null);
            if (cursor != null && cursor.moveToLast()) {
                do {
                    HostFromNetBean hostRule = new HostFromNetBean();
                    hostRule.setId(cursor.getInt(0));
                    hostRule.setHost(cursor.getString(1));
                    hostRule.setName(cursor.getString(2));
                    list.add(hostRule);
                } while (cursor.moveToPrevious());
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return list;
    }




    protected DomBlockDao() {
        super(null);
    }

}
