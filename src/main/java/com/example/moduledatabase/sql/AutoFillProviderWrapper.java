/*
 * Keeps saved login entries in the SQLite table autofill, reached through
 * BaseProviderWrapper.openDB and closeDb. Every method opens the database itself and closes it in
 * a finally block, so calls can come in any order, including insertOrUpdate calling checkHave
 * before it reopens the database. Passwords go through DesCipher.encrypt with a fixed key before
 * being written and through DesCipher.decrypt in toBean when read back, so callers handle only
 * plain values. Failures are logged and become empty lists, null or no write.
 */
package com.example.moduledatabase.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.example.moduledatabase.sql.model.AutoFillBean;
import app.util.DesCipher;

import java.util.ArrayList;

public class AutoFillProviderWrapper extends BaseProviderWrapper {


    static String C_tablename = "autofill";

    /**
     * Column order matters: toBean reads fields by position 0 to 9, so reordering or inserting
     * here shifts every field it fills.
     */
    private static String[] sHistoryBookmarksProjection = new String[]{
            "_id",
            "auto_fill_type",
            "host",
            "login_url",
            "login_name",
            "update_at",
            "password",
            "s_id",
            "EXTRA",
            "EXTRA1",

    };

    public static ArrayList<AutoFillBean> getAllBookMark() {
        ArrayList<AutoFillBean> newBookmarkBeans = new ArrayList<>();
        try {
            String orderClause = "_id DESC";
            // Only password entries are listed, highest _id first.
            String whereClause = "auto_fill_type = 'auto_fill_passwd'";
            SQLiteDatabase db = BaseProviderWrapper.openDB();
            // An unavailable database yields an empty list, never null; the finally block still
            // calls closeDb on this return.
            if (db == null) {
                return newBookmarkBeans;
            }

            Cursor c = db.query(C_tablename, sHistoryBookmarksProjection, whereClause, null, null, null, orderClause);
            if (c != null && c.moveToFirst()) {
                do {
                    // A row that fails to map is logged and skipped, so one bad entry does not
                    // drop the rest.
                    try {
                        AutoFillBean newBookmarkBean = toBean(c);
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
     * Returns entries of every auto_fill_type for the host, lowest _id first. String.valueOf turns
     * a null host into the text null, so such a call matches only rows whose host is that text.
     */
    public static ArrayList<AutoFillBean> getListByHost(String h) {
        ArrayList<AutoFillBean> newBookmarkBeans = new ArrayList<>();
        try {
            String orderClause = "_id ASC";
            String whereClause = "host = ?";
            String[] whereArgs = new String[]{String.valueOf(h)};
            SQLiteDatabase db = BaseProviderWrapper.openDB();
            if (db == null) {
                return newBookmarkBeans;
            }

            Cursor c = db.query(C_tablename, sHistoryBookmarksProjection, whereClause, whereArgs, null, null, orderClause);
            if (c != null && c.moveToFirst()) {
                do {
                    try {
                        AutoFillBean newBookmarkBean = toBean(c);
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
     * Fills an AutoFillBean from the current cursor row, using the projection's positions.
     */
    public static AutoFillBean toBean(Cursor c) {
        AutoFillBean bookMaekBean = new AutoFillBean();

        bookMaekBean.setId(c.getInt(0));
        bookMaekBean.setAuto_fill_type(c.getString(1));
        bookMaekBean.setHost(c.getString(2));
        bookMaekBean.setLogin_url(c.getString(3));
        bookMaekBean.setLogin_name(c.getString(4));
        bookMaekBean.setUpdate_at(c.getLong(5));
        // If decryption throws, the password is left unset on the bean while the other fields are
        // still filled.
        String pw = c.getString(6);
        try {
            pw = new DesCipher("moujiji").decrypt(pw);
            bookMaekBean.setPassword(pw);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bookMaekBean.setS_id(c.getString(7));
        bookMaekBean.setEXTRA(c.getString(8));
        bookMaekBean.setEXTRA1(c.getString(9));
        return bookMaekBean;
    }


    /**
     * Finds the stored password entry for the bean's host and login name. The query sorts by _id
     * DESC and then moves to the last row, so with matching rows 3 and 7 it returns row 3, the
     * lowest id. Null comes back when the database or cursor is missing, when nothing matches, or
     * when mapping fails.
     */
    public static AutoFillBean checkHave(AutoFillBean autoFillBean) {
        try {
            String whereClause = "host = ? AND login_name = ? AND auto_fill_type = 'auto_fill_passwd'";
            String[] whereArgs = new String[]{String.valueOf(autoFillBean.getHost()),
                    String.valueOf(autoFillBean.getLogin_name())};
            SQLiteDatabase db = BaseProviderWrapper.openDB();
            String orderClause = "_id DESC";
            if (db == null) {
                return null;
            }

            Cursor c = db.query(C_tablename, sHistoryBookmarksProjection, whereClause, whereArgs, null, null, orderClause);
            if (c == null) {
                return null;
            }

            if (c.moveToLast()) {
                try {
                    AutoFillBean newBookmarkBean = toBean(c);
                    c.close();
                    return newBookmarkBean;
                } catch (Exception e) {
                }
            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            BaseProviderWrapper.closeDb();
        }

        return null;

    }


    /**
     * Static and synchronized, so concurrent calls into this method are serialised on the class.
     * The password is encrypted before the branch, so if encryption throws, nothing is written and
     * the error is logged.
     */
    public synchronized static void insertOrUpdate(AutoFillBean autoFillBean) {
        try {

            AutoFillBean localFillData = checkHave( autoFillBean);


            String password1 = autoFillBean.getPassword();
            password1 = new DesCipher("moujiji").encrypt(password1);
            // No matching entry: a new row is inserted with the bean's fields and empty EXTRA
            // columns. checkHave only matches auto_fill_passwd rows, so a bean of any other type
            // always takes this path.
            if (localFillData == null) {
                try {
                    SQLiteDatabase db = BaseProviderWrapper.openDB();
                    ContentValues values = new ContentValues();
                    values.put("auto_fill_type", autoFillBean.getAuto_fill_type());
                    values.put("host", autoFillBean.getHost());
                    values.put("login_url", autoFillBean.getLogin_url());
                    values.put("login_name", autoFillBean.getLogin_name());
                    values.put("update_at", autoFillBean.getUpdate_at());
                    values.put("password", password1);
                    values.put("s_id", autoFillBean.getS_id());
                    values.put("EXTRA", "");
                    values.put("EXTRA1", "");
                    db.insert(C_tablename, null, values);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    BaseProviderWrapper.closeDb();
                }
            } else {
                  // Existing entry: only login_name and password change; host, login_url,
                  // update_at and s_id keep their stored values.
                  UpdateAutoFillBean(localFillData.getId(), autoFillBean.getLogin_name(), password1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates a row only if its _id exists; an empty ln or pw leaves that column as it is. With
     * both empty the update gets no values, which SQLiteDatabase rejects with an exception that is
     * caught and logged.
     */
    public static void UpdateAutoFillBean(int id, String ln, String pw) {
        try {
            boolean recordExists = false;
            // id is an int, so concatenating it yields a plain numeric clause.
            String whereClause = "_id = " + id;
            SQLiteDatabase db = BaseProviderWrapper.openDB();
            Cursor cursor = db.query(C_tablename, sHistoryBookmarksProjection, whereClause, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                recordExists = true;
            }
            if (recordExists) {
                ContentValues values = new ContentValues();
                if (!TextUtils.isEmpty(ln)) {
                    values.put("login_name", ln);
                }
                if (!TextUtils.isEmpty(pw)) {
                    values.put("password", pw);
                }
                db.update(C_tablename, values, whereClause, null);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            BaseProviderWrapper.closeDb();
        }
    }


    /**
     * Deletes only after a query confirms the row exists, so an unknown id does nothing.
     */
    public static void deleteById(int id) {
        try {
            SQLiteDatabase db = BaseProviderWrapper.openDB();
            String whereClause = "_id = " + id;
            Cursor c = db.query(C_tablename, sHistoryBookmarksProjection, whereClause, null, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    db.delete(C_tablename, whereClause, null);
                }
                c.close();

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            BaseProviderWrapper.closeDb();
        }


    }

    /**
     * All access goes through static methods; the constructor passes null to BaseProviderWrapper.
     */
    protected AutoFillProviderWrapper() {
        super(null);
    }

}
