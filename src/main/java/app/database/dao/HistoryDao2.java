package app.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Translation history in translate_history: question, result and the collected flag
 * ("0" not collected, "1" collected). Ids are handled as strings.
 */
public class HistoryDao2 extends BaseDao {
    static String tableName = "translate_history";
    private static String[] columns = new String[]{"_id", "question", "result", "collect"};

    public static void insert(String question, String result, String collect) {
        try {
            ContentValues values = new ContentValues();
            values.put("question", question);
            values.put("result", result);
            values.put("collect", collect);
            openDatabase().insert(tableName, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }

    public static void update(String id, String question, String result, String collect) {
        try {
            ContentValues values = new ContentValues();
            values.put("question", question);
            values.put("result", result);
            values.put("collect", collect);
            openDatabase().update(tableName, values, "_id = ?", new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }

    public static void delete(String id) {
        try {
            openDatabase().delete(tableName, "_id = ?", new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }

    public static void clearAll() {
        try {
            openDatabase().delete(tableName, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }

    /**
     * All rows, oldest first. The caller closes the cursor; null on failure.
     */
    public static Cursor queryAll() {
        try {
            SQLiteDatabase db = openDatabase();
            return db.query(tableName, columns, null, null, null, null, "_id ASC");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return null;
    }

    /**
     * Id of the newest row, or "" when the table is empty.
     */
    public static String getLastId() {
        String id = "";
        try {
            Cursor c = openDatabase().query(tableName, new String[]{"_id"}, null, null, null, null, "_id DESC", "1");
            if (c.moveToFirst()) {
                id = c.getString(0);
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return id;
    }

    protected HistoryDao2() {
        super(null);
    }
}
