package app.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.moduledatabase.sql.model.AccountBean;

/**
 * Saved page accounts in the account table, one row per host (host and path of the page).
 */
public class AccountDao extends BaseDao {
    static String tableName = "account";
    private static String[] columns = new String[]{"_id", "DETAIL", "HOST", "MD5", "EXTRA", "DATA"};

    /**
     * The newest row for the host, or null when there is none or the query fails.
     */
    public static AccountBean getByHost(String host) {
        AccountBean bean = null;
        try {
            SQLiteDatabase db = openDatabase();
            Cursor c = db.query(tableName, columns, "HOST = ?", new String[]{host}, null, null, "_id DESC");
            if (c != null) {
                if (c.moveToFirst()) {
                    bean = new AccountBean();
                    bean.setId(c.getInt(0));
                    bean.setDetail(c.getString(1));
                    bean.setHost(c.getString(2));
                    bean.setMd5(c.getString(3));
                    bean.setExtra(c.getString(4));
                    bean.setData(c.getString(5));
                }
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return bean;
    }

    public static AccountBean findByHost(String host) {
        return getByHost(host);
    }

    public static void deleteById(String id) {
        try {
            openDatabase().delete(tableName, "_id = ?", new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }

    protected AccountDao() {
        super(null);
    }
}
