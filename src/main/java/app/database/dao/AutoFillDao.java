package app.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.example.moduledatabase.sql.AutoFillProviderWrapper;
import com.example.moduledatabase.sql.model.AutoFillBean;

import java.util.ArrayList;

import app.util.UrlUtils;

/**
 * Saved passwords in the autofill table. Reading, matching and encryption are done by
 * AutoFillProviderWrapper; this adds the entry points the pages and settings use.
 */
public class AutoFillDao extends BaseDao {
    static String tableName = "autofill";

    /**
     * Saves a login sent by a page (key is the page message, e.g. "onSubmitForm"). A row with the
     * same host and login name gets the new password instead of a second row.
     */
    public static void save(AutoFillBean bean, String key) {
        if (TextUtils.isEmpty(bean.getAuto_fill_type())) {
            bean.setAuto_fill_type("auto_fill_passwd");
        }
        if (TextUtils.isEmpty(bean.getHost())) {
            bean.setHost(UrlUtils.getHost(bean.getLogin_url()));
        }
        bean.setUpdate_at(System.currentTimeMillis());
        AutoFillProviderWrapper.insertOrUpdate(bean);
    }

    /**
     * Saved passwords only, newest first.
     */
    public static ArrayList<AutoFillBean> getAllPasswords() {
        return AutoFillProviderWrapper.getAllBookMark();
    }

    /**
     * Every autofill row of any type, newest first; passwords come back decrypted.
     */
    public static ArrayList<AutoFillBean> getAll() {
        ArrayList<AutoFillBean> list = new ArrayList<>();
        try {
            SQLiteDatabase db = openDatabase();
            Cursor c = db.query(tableName, null, null, null, null, null, "_id DESC");
            if (c != null && c.moveToFirst()) {
                do {
                    list.add(AutoFillProviderWrapper.toBean(c));
                } while (c.moveToNext());
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return list;
    }

    public static void deleteById(int id) {
        AutoFillProviderWrapper.deleteById(id);
    }

    protected AutoFillDao() {
        super(null);
    }
}
