/*
 * Keeps download tasks in the SQLite table downloadv4 and turns rows into DownloadV2Bean objects.
 * Each method opens the database through BaseDao, runs one query, insert, update or delete, and
 * releases the database in a finally block. Exceptions are printed and swallowed, so callers get
 * null, false, -1 or an empty list instead. URLs starting with data: or blob: are stored as their
 * MD5 hash, so insert and the three find methods hash them the same way before matching on url.
 * Every bean is built by column position, which ties the constructors to the order of the columns
 * array.
 */
package app.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import app.util.BrowserConfig;
import app.util.FileUtils;
import app.util.HashUtils;

public class DownloadDao extends BaseDao {
    static String tableName = "downloadv4";
    /**
     * Order matters because beans are built by index: 0 is the row ID, 3 is DATE read as an int,
     * and 12 is speed. Inserting or reordering a name shifts every getter call below.
     */
    private static String[] columns = { BaseColumns._ID, "taskid", "percent", "DATE", "url", "ua", "length", "path", "status", "name", "extra", "weburl", "speed" };
    /**
     * Maps a status index to its name. Indexes 0, 1, 2 and 7 each have their own name, and 3
     * through 6 all map to "running", so index 5 gives "running".
     */
    String[] statusNames = new String[]{
        "taskFail",
        "taskComplete",
        "taskStop",
        "running",
        "running",
        "running",
        "running",
        "taskCancel"
    };

    public DownloadDao(Context context) {
        super(context);
    }

    /**
     * Deletes the row with this row ID. The query first checks that the row exists and the delete
     * runs only when it does, so an unknown ID changes nothing.
     */
    public static void deleteById(int dbId) {
        try {
            SQLiteDatabase database = openDatabase();
            String where = BaseColumns._ID + " = " + dbId;
            Cursor cursor = database.query(tableName, columns, where, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    database.delete(tableName, where, null);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }

    /**
     * Parses a JSON object of string values with the shared Gson from BrowserConfig. Null or empty
     * input gives null rather than an empty map, and so does any parse error.
     */
    public static HashMap<String, String> fromJsonMap(String json) {
        try {
            if (TextUtils.isEmpty(json))
                return null;
            java.lang.reflect.Type mapType = new TypeToken<HashMap<String, String>>() {

            }.getType();
            com.google.gson.Gson gson = BrowserConfig.getInstance().getGson();
            HashMap<String, String> map = gson.fromJson(json, mapType);
            return map;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Removes every download row; a failure is printed and ignored.
     */
    public void deleteAll() {
        try {
            SQLiteDatabase database = openDatabase();
            database.delete(tableName, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }

    public void deleteByUrl(String url) {
        try {
            SQLiteDatabase database = openDatabase();
            // Matches the stored url exactly and without hashing, so a data: or blob: download,
            // saved under its MD5 hash, is not found by its raw URL here. SQLite column names
            // ignore case, so URL names the url column.
            String where = "URL = ?";
            String[] values = { url };
            database.delete(tableName, where, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }

    /**
     * Returns all rows, newest DATE first. On a failure the list holds whatever was read before
     * it, possibly nothing.
     */
    public ArrayList<DownloadV2Bean> getAll() {
        ArrayList<DownloadV2Bean> list = new ArrayList();
        try {
            SQLiteDatabase database = openDatabase();
            if (database != null) {
                Cursor cursor = database.query(tableName, columns, null, null, null, null, "DATE DESC");
                // On API level 28 and above, the cursor's window is replaced by the one
                // CursorWindowFactory creates, before the first row is read.
                if (Build.VERSION.SDK_INT >= 28) {
                    Noop.doNothing();

                    CursorWindow testWindow = CursorWindowFactory.create("test", 5_000_000L);
                    ((AbstractWindowedCursor) cursor).setWindow(testWindow);
                }
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        DownloadV2Bean item;
                        try {
                            // Speed is passed as "-1" here instead of being read from column 12,
                            // unlike the find methods.
                            item = new DownloadV2Bean(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), "-1");
                        } catch (Exception e) {
                            // A row the constructor rejects is skipped. Inside a do-while,
                            // continue jumps to the moveToNext condition, so the loop still
                            // advances.
                            continue;
                        }
                        // Rows whose path equals the excluded path from FileUtils are left out of
                        // the result.
                        if (TextUtils.equals(FileUtils.getExcludedPath(), item.getPath()))
                            continue;
                        list.add(item);
                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return list;
    }

    /**
     * Substring match: the name is wrapped as "%name%" for LIKE, so "a.mp4" finds a row named
     * "data.mp4", and % or _ in the name act as wildcards.
     */
    public boolean existsByName(String name) {
        try {
            SQLiteDatabase database = openDatabase();
            String where = " name like ?";
            if (database == null)
                return false;
            Cursor cursor = database.query(tableName, columns, where, new String[]{"%" + name + "%"}, null, null, null);
            if (cursor == null)
                return false;
            // Returns true as soon as one row matches; no rows gives false.
            if (cursor.moveToFirst())
                return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            releaseDatabase();
        }
        return false;
    }

    /**
     * Returns the newest matching row, meaning the one with the highest row ID. Gives null when no
     * row matches, when the database is missing, or when anything throws, including a null rawUrl.
     */
    public synchronized DownloadV2Bean findByUrl(String rawUrl) {
        DownloadV2Bean downloadV2Bean;
        try {
            // data: and blob: URLs are stored by their hash
            String url;
            if (rawUrl.startsWith("data:") || rawUrl.startsWith("blob:")) {
                url = HashUtils.md5(rawUrl);
            } else {
                url = rawUrl;
            }
            SQLiteDatabase database = openDatabase();
            String where = "url = ?";
            if (database == null)
                return null;
            Cursor cursor = database.query(tableName, columns, where, new String[]{url}, null, null, BaseColumns._ID + " desc");
            if (cursor == null || !cursor.moveToFirst())
                return null;
            downloadV2Bean = new DownloadV2Bean(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12));
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            releaseDatabase();
        }
        return downloadV2Bean;
    }

    /**
     * Every row with this name is compared; the first whose URL matches is returned, or null when
     * none matches.
     */
    public synchronized DownloadV2Bean findByNameAndUrl(String url, String name) {
        try {
            if (url.startsWith("data:") || url.startsWith("blob:")) {
                url = HashUtils.md5(url);
            }
            SQLiteDatabase database = openDatabase();
            String where = " name = ?";
            if (database == null)
                return null;
            try {
                // Only the name is filtered in SQL; the url is compared in Java row by row, so
                // when many rows share a name each is built until one matches.
                Cursor cursor = database.query(tableName, columns, where, new String[]{name}, null, null, null);
                if (cursor == null || !cursor.moveToFirst())
                    return null;
                do {
                    DownloadV2Bean bean = new DownloadV2Bean(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12));
                    if (TextUtils.equals(url, bean.getUrl())) {
                        cursor.close();
                        return bean;
                    }
                } while (cursor.moveToNext());
                cursor.close();
            } catch (Exception e) {
                // A failure inside the loop is printed, and the method falls through to return
                // null.
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return null;
    }

    /**
     * Both the URL (hashed for data: and blob: like insert) and the file name must match; the
     * newest row wins.
     */
    public synchronized DownloadV2Bean findByUrlAndFileName(String url, String fileName) {
        try {
            if (url.startsWith("data:") || url.startsWith("blob:")) {
                url = HashUtils.md5(url);
            }
            SQLiteDatabase database = openDatabase();
            if (database == null)
                return null;
            // Both values are bound as arguments, and ordering by row ID descending makes the
            // first row the newest.
            Cursor cursor = database.query(tableName, columns, "url = ? AND name = ?", new String[]{url, fileName}, null, null, BaseColumns._ID + " desc");
            if (cursor == null || !cursor.moveToFirst())
                return null;
            DownloadV2Bean bean = new DownloadV2Bean(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12));
            cursor.close();
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            releaseDatabase();
        }
    }

    /**
     * Returns the new row ID, or -1 when the insert fails or any exception is thrown.
     */
    public synchronized long insert(DownloadV2Bean dvb) {
        try {
            String url = dvb.getUrl();
            try {
                // The hash is taken before the length limit below, so a long data: URL is stored
                // as a short hash and is never truncated. If getUrl is null this throws, the error
                // is printed, and url stays null.
                if (dvb.getUrl().startsWith("data:") || dvb.getUrl().startsWith("blob:"))
                    url = HashUtils.md5(dvb.getUrl());
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            SQLiteDatabase database = openDatabase();
            ContentValues values = new ContentValues();
            values.put("taskid", dvb.getTaskid());
            values.put("percent", dvb.getPercent());
            values.put("DATE", dvb.getDate());
            String weburl = dvb.getWeburl();
            try {
                // A url longer than 3083 characters is cut to its first 3082, so a 4000-character
                // url keeps 3082 while one of exactly 3083 stays whole. A weburl longer than 2083
                // is cut the same way. If url is null the exception is swallowed and the weburl
                // limit is skipped as well.
                if (url.length() > 3083) {
                    url = url.substring(0, 3082);
                }
                if (weburl.length() > 2083) {
                    weburl = weburl.substring(0, 2082);
                }
            }catch (Exception e)
            {

            }
            values.put("url", url);
            values.put("ua", dvb.getUa());
            values.put("length", dvb.getLength());
            values.put("path", dvb.getPath());
            values.put("status", dvb.getStatus());
            values.put("name", dvb.getName());
            values.put("extra", dvb.getExtra());
            values.put("weburl", weburl);
            values.put("speed", dvb.getSpeed());
            return database.insert(tableName, null, values);
        } catch (Exception e) {
            e.printStackTrace();
            return -1L;
        } finally {
            releaseDatabase();
        }
    }

    /**
     * Sets status to taskStop on every row whose status is running or loading; rows with any other
     * status are untouched.
     */
    public void markRunningAsStopped() {
        try {
            SQLiteDatabase database = openDatabase();
            ContentValues values = new ContentValues();
            values.put("status", "taskStop");
            String where = "status = ? OR status = ?";
            String[] whereArgs = new String[]{"running", "loading"};
            database.update(tableName, values, where, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }

    /**
     * Rewrites the row with this bean's ID, and only when such a row exists. taskid and DATE are
     * not in the update, so they keep their inserted values. The url is written as the bean holds
     * it, without the hashing or length limit that insert applies.
     */
    public void update(DownloadV2Bean dvb) {
        try {
            String where = BaseColumns._ID + " = '" + dvb.getId() + "'";
            SQLiteDatabase database = openDatabase();
            Cursor cursor = database.query(tableName, columns, where, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("percent", dvb.getPercent());
                values.put("url", dvb.getUrl());
                values.put("ua", dvb.getUa());
                values.put("length", dvb.getLength());
                values.put("path", dvb.getPath());
                values.put("status", dvb.getStatus());
                values.put("name", dvb.getName());
                values.put("extra", dvb.getExtra());
                values.put("weburl", dvb.getWeburl());
                values.put("speed", dvb.getSpeed());
                cursor.close();
                database.update(tableName, values, where, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }
}
