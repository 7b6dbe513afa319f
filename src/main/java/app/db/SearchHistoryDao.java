/*
 * Keeps past search terms in the searchs table, one row per distinct term, with data holding the
 * last time the term was saved in milliseconds. Every method is static. Each borrows the database
 * through BaseDao.openDatabase, hands it back with releaseDatabase in a finally block, and catches
 * its own exceptions, so callers get an empty or zero result rather than an error.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.database.dao.BaseDao;

import com.norvanex.modulebase.events.HomeHistoryBean;

import java.util.ArrayList;

public class SearchHistoryDao extends BaseDao{



    public SearchHistoryDao(Context context) {
        super(context);
    }



    public static void clearAll() {
        try {
            BaseDao.openDatabase().execSQL(
                    "delete from searchs");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            BaseDao.releaseDatabase();
        }

    }

    /**
     * Removes each row whose data equals date exactly; a failure is dropped without any trace.
     */
    public static void deleteByDate(long date){
    try {
        BaseDao.openDatabase().execSQL(
                "DELETE FROM searchs WHERE data=" + date);
    } catch (Exception e) {
    } finally {
        BaseDao.releaseDatabase();
    }
}


    /**
     * Returns the data of the first row for search, read as a long, or 0 when no row matches or
     * the query fails.
     */
    public static long getDateBySearch( String search){
        long date=0;
        try {
            SQLiteDatabase mDb = BaseDao.openDatabase();
            Cursor cursor = mDb.rawQuery("select * from searchs where search=?", new String[]{search});
            if (cursor.moveToNext()) {
                // third column holds the search time
                date = cursor.getLong(2);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            BaseDao.releaseDatabase();
        }
        return date;

    }


    /**
     * Returns up to 100 terms, newest first, each as a bean with a null URL. On an error it
     * returns whatever rows were read before it.
     */
    public static synchronized ArrayList<HomeHistoryBean> getRecentSearches() {
        ArrayList<HomeHistoryBean> record = new ArrayList<HomeHistoryBean>();
        try {
            SQLiteDatabase mDb = BaseDao.openDatabase();

            Cursor c = mDb.rawQuery("select * from searchs " +

                            " order by data desc limit 100"
                    , null);

            while (c.moveToNext()) {
                String title = c.getString(c.getColumnIndex("search"));
                HomeHistoryBean bean = new HomeHistoryBean();
                bean.setTitle(title);
                bean.setUrl(null);
                record.add(bean);
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            BaseDao.releaseDatabase();
        }
        return record;
    }

    /**
     * Does nothing for null or empty input. Inside one transaction it refreshes the time of a
     * known term or inserts a new one, then trims the table. setTransactionSuccessful is reached
     * only if every step succeeds; otherwise endTransaction rolls them all back.
     */
    public synchronized static void saveSearch(String searchTerm) {
        if (TextUtils.isEmpty(searchTerm))
            return;
        SQLiteDatabase mDb=null;
        try {
            mDb = BaseDao.openDatabase();
            mDb.beginTransaction();
            Cursor existing = mDb.rawQuery("select * from searchs where search =?", new String[]{searchTerm});
            boolean exists = existing.getCount() > 0;
            existing.close();
            if (exists) {
                mDb.execSQL(
                        "update searchs set data=? where search=?", new Object[]{System.currentTimeMillis(), searchTerm});
            } else {
                mDb.execSQL(
                        "insert into searchs(data,search) values(?,?)", new Object[]{System.currentTimeMillis(), searchTerm});
            }

            // keep only the 500 most recent searches
            mDb.execSQL("DELETE FROM searchs WHERE _id NOT IN ("

                    +"   SELECT _id FROM searchs ORDER BY data DESC LIMIT 500)");

            // For example, with 500 rows a new term makes 501, and the trim deletes the row with
            // the smallest data.
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // mDb stays null when openDatabase throws, and then there is no transaction to end.
            if (mDb!=null)
                mDb.endTransaction();
            BaseDao.releaseDatabase();
        }
    }

}
