/*
 * Stores browsing history in the sync_history table with soft-delete and cloud-sync bookkeeping,
 * and also reads bookmarks from the collects table. Inserts compute an md5 record_hash from the
 * user id (when a session exists), the title and the URL. Deletions go through softDelete, which
 * flags rows with is_deleted=1 and synced=0 and a fresh updated_at instead of removing them.
 * getUnsyncedHistory supplies pending rows for upload, markSynced flags them done by hash, and
 * mergeSyncedHistory applies cloud rows by comparing updated_at. Methods that return a cursor
 * leave reading and closing it to the caller.
 */
package app.database.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.example.moduledatabase.sql.model.AboutHistoryItem;
import com.example.moduledatabase.sql.model.CollectDetailBean;
import com.example.moduledatabase.sql.model.CollectDetailBean2;
import com.example.moduledatabase.sql.model.LocalkBookMarkBean;
import com.google.gson.Gson;
import com.norvanex.modulebase.beans.HistoryChildBean;
import com.norvanex.modulebase.events.HomeHistoryBean;
import com.norvanex.modulebase.events.UserMsgBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.menu.UserSession;
import app.prefs.BookmarkPrefs;
import app.util.HashUtils;
import app.util.UrlUtils;

/**
 * 历史、收藏 数据表
 */
public class HistoryDao extends BaseDao {
    static String tableName = "sync_history";
    static String collectTable = "collects";
    /**
     * Positional projection: readers use index 0 for _id, 1 for TITLE, 2 for URL and 4 for DATE,
     * so reordering this array changes what they read.
     */
    private static String[] columns = new String[]{"_id", "TITLE",
            "URL", "FAVICON", "DATE",
            "record_hash",
            "is_deleted", "synced",
            "updated_at"};
    /**
     * Projection for the collects table; getCollects reads index 2 (URL) as the detail data and
     * index 4 as the date.
     */
    private static String[] briefColumns = new String[]{"_id", "TITLE",
            "URL", "FAVICON", "DATE"};

    /**
     * 添加数据
     *
     * @param title  标题
     * @param url    网址
     * @param favico 图标
     * @return 结果
     */
    public static long insertHistory(String title, String url, String favico) {
        try {
            SQLiteDatabase sqLiteDatabase = openDatabase();
            // Titles are cut to 300 characters and URLs to 4096 before use, so both the stored
            // text and the hash use the shortened values.
            title = truncate(title, 300);
            url = truncate(url, 4096);
            // An empty URL returns -1 without inserting, while an empty title is still accepted
            // here.
            if (TextUtils.isEmpty(url)) return -1;
            // Precompute fields for sync
            ContentValues cv = new ContentValues();
            cv.put("TITLE", title);
            cv.put("URL", url);
            cv.put("FAVICON", faviconUrl(url));
            cv.put("DATE", new Date().getTime());
            String hashInput = title + url;
            UserMsgBean userMsgBean = UserSession.getUserMsg();
            String hash = HashUtils.md5(userMsgBean != null ? userMsgBean.getUserId() + hashInput : hashInput);
            cv.put("record_hash", hash);
            // DATE and updated_at both hold the current epoch milliseconds; is_deleted and synced
            // are not set by this method.
            cv.put("updated_at", new Date().getTime());
            // Returns the new row id, or -1 either from SQLiteDatabase.insert on failure or from
            // the catch block.
            return sqLiteDatabase.insert(tableName, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            releaseDatabase();
        }
    }

    /**
     * 添加数据 带时间
     *
     * @param title  标题
     * @param url    网址
     * @param favico 图标
     */
    public static void insertHistoryAtDate(String title, String url, String favico, long at) {
        try {
            title = truncate(title, 300);
            url = truncate(url, 4096);
            // Unlike insertHistory, an empty title also skips the insert, and the caller gets no
            // result either way.
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) return;
            SQLiteDatabase sqLiteDatabase = openDatabase();
            // Precompute fields for sync
            ContentValues cv = new ContentValues();
            cv.put("TITLE", title);
            cv.put("URL", url);
            cv.put("FAVICON", faviconUrl(url));
            // DATE takes the caller's timestamp while updated_at is still now, so
            // getUnsyncedHistory's three-day window depends on at, not on when the row was
            // written.
            cv.put("DATE", at);
            String hashInput = title + url;
            UserMsgBean userMsgBean = UserSession.getUserMsg();
            String hash = HashUtils.md5(userMsgBean != null ? userMsgBean.getUserId() + hashInput : hashInput);
            cv.put("record_hash", hash);
            cv.put("updated_at", new Date().getTime());
            sqLiteDatabase.insert(tableName, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }

    private static String faviconUrl(String url) {
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) return "";
        String http = "";
        if (url.contains("http://")) {
            http = "http://";
            url = url.replace("http://", "");
        } else if (url.contains("https://")) {
            http = "https://";
            url = url.replace("https://", "");
        }
        url = url.trim();
        if (url.contains("/")) {
            url = url.substring(0, url.indexOf("/"));
        }
        return http + url + "/favicon.ico";
    }

    /**
     * 清除所有历史记录（软删除）
     */
    public static void markAllDeleted() {
        try {
            openDatabase();
            // Null where and arguments make softDelete flag every history row as deleted and
            // unsynced.
            softDelete(null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }

    /**
     * 清除oldTime天前的数据
     */
    public static void clearOldHistory() {
        SQLiteDatabase sqLiteDatabase = openDatabase();
        try {
            // Retention days come from the CLEAROUTHISTORY preference, 30 by default; with 30
            // days, oldTime is now minus 2,592,000,000 ms.
            int day = BookmarkPrefs.getInt("CLEAROUTHISTORY", 30);
            long oldTime = System.currentTimeMillis() - day * 86400 * 1000L;
            String sqlWhereClause = "DATE" + " < " + oldTime;
            // The query only checks whether any row is older than the cutoff; when none is,
            // nothing is changed.
            Cursor cursor = sqLiteDatabase.query(tableName, columns, sqlWhereClause,
                    null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Every older row is soft-deleted, including rows already flagged, which
                    // refreshes their updated_at and clears synced.
                    softDelete(sqlWhereClause, null);
                    // 再物理删除早于 oldTime 30天以上的记录
                    long purgeTime = oldTime - 30L * 86400 * 1000;
                    // With the default 30 days, rows whose DATE is more than 60 days old are then
                    // removed outright, whether or not they were synced.
                    String purgeClause = "DATE" + " < " + purgeTime;
                    sqLiteDatabase.delete(tableName, purgeClause, null);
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
     * 标记指定时间段内的历史记录为已删除（软删除）
     */
    public static void markDeletedBetween(long startTime, long endTime) {
        // Both bounds are exclusive, so rows stamped exactly at startTime or endTime are left
        // alone.
        String where = "DATE" + " > ? and " + "DATE" + " < ?";
        String[] whereArgs = {startTime + "", endTime + ""};
        softDelete(where, whereArgs);
    }

    /**
     * 标记某条历史为已删除（软删除）
     */
    public static void markDeletedById(long id) {
        try {
            SQLiteDatabase sqLiteDatabase = openDatabase();
            // The id is concatenated into the clause as a number. The existence check means an
            // unknown id runs no update at all.
            String clause = "_id" + " = " + id;
            Cursor cursor = sqLiteDatabase.query(tableName, columns, clause, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    softDelete(clause, null);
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
     * 标记所有匹配的历史记录为已删除（软删除）
     */
    public static void markDeletedByUrl(String url) {
        try {
            openDatabase();
            String clause = "URL" + " LIKE ? ";
            // Matches the URL as a substring, so "a.com" also flags rows for "data.com/x", and any
            // % or _ inside url acts as a LIKE wildcard.
            String[] selectionArgs = {"%" + url + "%"};
            softDelete(clause, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }

    /**
     * 按网址搜索历史记录
     *
     * @param name 搜索词
     * @return 历史记录
     */
    @SuppressLint("Range")
    public static ArrayList<AboutHistoryItem> searchHistory(String name) {
        ArrayList<AboutHistoryItem> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = openDatabase();
            String sqlWhereClause = "is_deleted = 0 and URL LIKE ? ";
            String[] wh = {"%" + name + "%"};
            // A failing query is printed and leaves cursor null, which the second block turns into
            // an empty list.
            cursor = sqLiteDatabase.query(tableName, columns, sqlWhereClause, wh, null, null, "DATE" + " DESC");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int count = 0;
                do {
                    String rowTitle = cursor.getString(1);
                    boolean isContain = false;
                    for (int i = 0; i < list.size(); i++) {
                        // Rows whose title is already in the list are skipped, so for each title
                        // the newest row wins.
                        if (TextUtils.equals(rowTitle, list.get(i).getTitle())) {
                            isContain = true;
                        }
                    }
                    // count is checked before adding and only rises when a row is added, so the
                    // loop stops after five distinct titles: the next row sees count 5 and breaks.
                    if (count > 4) {
                        break;
                    }
                    if (!isContain) {
                        // DATE, at index 4, is passed as a string.
                        AboutHistoryItem item = new AboutHistoryItem(cursor.getLong(0),
                                cursor.getString(1), cursor.getString(2), cursor.getString(4));
                        list.add(item);
                        count++;
                    }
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

    /**
     * 获取当前所有收藏项
     *
     * @return 所有收藏项列表
     */
    public static List<LocalkBookMarkBean> getCollects() {
        List<LocalkBookMarkBean> list = new ArrayList<>();
        try {
            // Rows come from the collects table, newest DATE first.
            Cursor cursor = queryCollects();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Each row has its own try, so a row that fails to parse is printed and
                    // skipped while the remaining rows continue.
                    try {
                        LocalkBookMarkBean localkBookMarkBean = new LocalkBookMarkBean();
                        localkBookMarkBean.setId(cursor.getInt(0) + "");
                        localkBookMarkBean.setTitle(cursor.getString(1));
                        // The URL column holds either JSON detail or a bare URL, and rows where it
                        // is empty are left out of the result.
                        String data = cursor.getString(2);
                        localkBookMarkBean.getCollectDetail();
                        if (!TextUtils.isEmpty(data)) {
                            CollectDetailBean collectDetailBean = null;
                            // JSON is read as CollectDetailBean; if that throws, it is read again
                            // as CollectDetailBean2 and rebuilt with id -1 from its title and URL.
                            // Text not starting with "{" becomes a detail with id -1, an empty
                            // title and the text itself as the URL.
                            if (data.startsWith("{")) {
                                try {
                                    collectDetailBean = new Gson().fromJson(data, CollectDetailBean.class);
                                } catch (Exception e) {
                                    CollectDetailBean2 collectDetailBean2 = new Gson().fromJson(data, CollectDetailBean2.class);
                                    collectDetailBean = new CollectDetailBean(-1, collectDetailBean2.getTitle(), collectDetailBean2.getUrl());
                                }
                            } else {
                                collectDetailBean = new CollectDetailBean(-1, "", data);
                            }
                            localkBookMarkBean.setCollectDetail(collectDetailBean);
                            localkBookMarkBean.setDate(cursor.getString(4));
                            list.add(localkBookMarkBean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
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

    /**
     * 查询所有收藏项
     *
     * @return 结果
     */
    public static Cursor queryCollects() {
        try {
            SQLiteDatabase sqLiteDatabase = openDatabase();
            // Returns an open cursor over collects, newest DATE first, or null on failure; the
            // caller reads and closes it.
            return sqLiteDatabase.query(collectTable, briefColumns, null, null,
                    null, null, "DATE" + " DESC");

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return null;
    }

    /**
     * 查询所有未删除的历史记录
     *
     * @return 游标
     */
    public static Cursor queryActiveHistory() {
        try {
            SQLiteDatabase sqLiteDatabase = openDatabase();
            // Only rows not soft-deleted are returned, newest first; the caller closes the cursor,
            // and failure returns null.
            String where = "is_deleted" + " = 0";
            return sqLiteDatabase.query(tableName, columns, where, null,
                    null, null, "DATE" + " DESC");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return null;
    }

    /**
     * 查询指定时间之后的未删除历史记录
     *
     * @param sinceTime 增量起始时间戳（毫秒），只返回该时间之后的记录。
     * @return 游标
     */
    public static Cursor queryHistorySince(long sinceTime) {
        try {
            SQLiteDatabase sqLiteDatabase = openDatabase();
            // sinceTime is exclusive and compared against DATE in epoch milliseconds, so passing
            // the newest DATE already seen returns only later visits.
            String where = "DATE" + " > " + sinceTime
                    + " AND " + "is_deleted" + " = 0";
            return sqLiteDatabase.query(tableName, columns, where, null,
                    null, null, "DATE" + " DESC");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return null;
    }

    /**
     * 获取最近三天内未同步的历史记录
     */
    public static List<HistoryChildBean> getUnsyncedHistory() {
        SQLiteDatabase sqLiteDatabase = openDatabase();
        List<HistoryChildBean> unsyncedHistory = new ArrayList<>();
        try {
            // Selects rows that have a hash, are not yet synced, and have a DATE within the last
            // three days (259,200,000 ms).
            String selection = "record_hash" + " is not null and "
                    + "synced" + " = ? and "
                    + "DATE" + " > ?";
            long threeDaysAgo = System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000;
            String[] selectionArgs = {"0", threeDaysAgo + ""};
            Cursor cursor = sqLiteDatabase.query(tableName, columns, selection, selectionArgs, null, null,
                    "updated_at" + " ASC LIMIT " + 100);
            // Testing cursor in the loop condition ends the loop at once when the query returns
            // null.
            while (cursor != null && cursor.moveToNext()) {
                HistoryChildBean history = new HistoryChildBean(
                        cursor.getLong(cursor.getColumnIndex("_id")),
                        cursor.getString(cursor.getColumnIndex("TITLE")),
                        cursor.getString(cursor.getColumnIndex("URL")),
                        cursor.getString(cursor.getColumnIndex("FAVICON")),
                        cursor.getLong(cursor.getColumnIndex("DATE")));
                if (UrlUtils.isBlankPage(history.getRawUrl())) {
                    continue;
                }
                // Sync fields are filled only for rows that pass the blank-page check.
                history.recordHash = cursor.getString(cursor.getColumnIndex("record_hash"));
                history.updatedAt = cursor.getString(cursor.getColumnIndex("updated_at"));
                history.isDeleted = cursor.getInt(cursor.getColumnIndex("is_deleted")) == 1;
                history.synced = cursor.getInt(cursor.getColumnIndex("synced")) == 1;
                unsyncedHistory.add(history);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return unsyncedHistory;
    }

    /**
     * 标记该记录已同步到云端
     *
     */
    public static void markSynced(Context context, String hash) {
        SQLiteDatabase sqLiteDatabase = openDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("synced", 1);
            String whereClause = "record_hash" + " = ?";
            String[] clause = {hash};
            // Every row with this hash is flagged, so repeated visits to the same title and URL
            // are all marked at once.
            sqLiteDatabase.update(tableName, cv, whereClause, clause);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }

    /**
     * 合并来自云端的历史记录（LWW 策略）
     *
     */
    @SuppressLint("Range")
    public static void mergeSyncedHistory(Context context, HistoryChildBean cloud) {
        SQLiteDatabase sqLiteDatabase = openDatabase();
        try {
            String title = truncate(cloud.getRawTitle(), 300);
            String url = truncate(cloud.getRawUrl(), 4096);
            String favico = truncate(cloud.getFavicon(), 4096);
            // An empty URL after truncation drops the cloud record, and the finally block still
            // releases the database.
            if (TextUtils.isEmpty(url)) return;
            // A missing cloud favicon is rebuilt from the URL, the same way insertHistory builds
            // it.
            if (TextUtils.isEmpty(favico)) favico = faviconUrl(url);
            String whereClause = "record_hash" + " = ?";
            String[] whereClauseValue = {cloud.recordHash};
            Cursor cursor = sqLiteDatabase.query(tableName, null, whereClause, whereClauseValue,
                    null, null, null);
            // The decision uses the first row with this hash, but the update below rewrites every
            // row that shares it.
            if (cursor != null && cursor.moveToFirst()) {
                String localUpdatedAt = cursor.getString(cursor.getColumnIndex("updated_at"));
                // Last writer wins by string comparison of updated_at, which follows numeric order
                // when both values have the same number of digits; for example, "1500" beats
                // "1400". An equal or older cloud value leaves the local rows untouched.
                if (cloud.updatedAt.compareTo(localUpdatedAt) > 0) {
                    ContentValues cv = new ContentValues();
                    cv.put("TITLE", title);
                    cv.put("URL", url);
                    cv.put("FAVICON", favico);
                    cv.put("DATE", cloud.getData());
                    cv.put("is_deleted", cloud.isDeleted ? 1 : 0);
                    cv.put("updated_at", cloud.updatedAt);
                    // Merged rows are marked synced, so getUnsyncedHistory does not send them
                    // back.
                    cv.put("synced", 1);
                    sqLiteDatabase.update(tableName, cv, whereClause, whereClauseValue);
                }
            } else {
                // With no local match, the cloud row is inserted with its own hash, deletion flag
                // and timestamps.
                ContentValues cv = new ContentValues();
                cv.put("TITLE", title);
                cv.put("URL", url);
                cv.put("FAVICON", favico);
                cv.put("DATE", cloud.getData());
                cv.put("record_hash", cloud.recordHash);
                cv.put("is_deleted", cloud.isDeleted ? 1 : 0);
                cv.put("synced", 1);
                cv.put("updated_at", cloud.updatedAt);
                sqLiteDatabase.insert(tableName, null, cv);
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }

    /**
     * 物理删除超过指定天数的软删除记录
     */
    public static void purgeDeleted(int days) {
        try {
            SQLiteDatabase sqLiteDatabase = openDatabase();
            // days is widened to long before multiplying; with 7 days, the cutoff is now minus
            // 604,800,000 ms.
            long cutoff = System.currentTimeMillis() - (long) days * 24 * 60 * 60 * 1000;
            // Age is measured by the visit DATE, not by the time the row was soft-deleted.
            String where = "is_deleted" + " = 1 AND " + "DATE" + " < " + cutoff;
            sqLiteDatabase.delete(tableName, where, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }

    /**
     * 搜索历史（按网址去重，最多返回10条）
     */
    @SuppressLint("Range")
    public static ArrayList<HomeHistoryBean> searchForHome(String key) {
        ArrayList<HomeHistoryBean> totalResult = new ArrayList<>();
        Set<String> urls = new HashSet<>();
        int limit = 10;
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = openDatabase();
            // Matches the key in either the title or the URL among rows not soft-deleted, reading
            // at most the 50 newest.
            String countSql = "(" + "TITLE" + " LIKE ? OR " + "URL" + " LIKE ?) AND " + "is_deleted" + " = 0";
            String[] args = {"%" + key + "%", "%" + key + "%"};
            cursor = sqLiteDatabase.query(tableName, columns, countSql, args, null, null,
                    "DATE" + " DESC LIMIT 50");
            // Seen URLs go into the set so each URL appears only once. Reading stops once 10
            // results are collected, so fewer than 10 come back when the 50 rows hold many
            // repeats.
            while (cursor.moveToNext()) {
                if (totalResult.size() >= limit) break;
                String url = cursor.getString(2);
                String title = cursor.getString(cursor.getColumnIndex("TITLE"));
                if (!urls.contains(url)) {
                    HomeHistoryBean bean = new HomeHistoryBean();
                    bean.setTitle(title);
                    bean.setUrl(url);
                    totalResult.add(bean);
                    urls.add(url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            releaseDatabase();
        }
        return totalResult;
    }

    /**
     * 执行软删除：标记 is_deleted=1, synced=0, updated_at=now
     *
     * @param where       WHERE 子句，null 表示全表
     * @param whereArgs   参数
     */
    public static void softDelete(String where, String[] whereArgs) {
        // Does not call releaseDatabase itself. Setting synced=0 makes getUnsyncedHistory pick the
        // rows up again. The fresh updated_at means an older cloud copy loses the comparison in
        // mergeSyncedHistory and cannot restore the row.
        SQLiteDatabase db = openDatabase();
        ContentValues cv = new ContentValues();
        cv.put("is_deleted", 1);
        cv.put("synced", 0);
        cv.put("updated_at", System.currentTimeMillis());
        db.update(tableName, cv, where, whereArgs);
    }

    /**
     * 软删除所有标题或URL超长的记录，updated_at 设为当前时间。
     */
    public static void softDeleteOverlong(int maxTitle, int maxUrl) {
        try {
            // Passes both limits as string arguments to softDelete, then releases the database;
            // any failure is printed.
            softDelete(
                    "LENGTH(" + "TITLE" + ") > ?"
                            + " OR LENGTH(" + "URL" + ") > ?",
                    new String[]{String.valueOf(maxTitle), String.valueOf(maxUrl)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }

    /**
     * Null or empty input is returned unchanged; otherwise the first maxLen UTF-16 chars are kept,
     * so a 5000-char URL with maxLen 4096 keeps 4096.
     */
    private static String truncate(String value, int maxLen) {
        if (TextUtils.isEmpty(value)) return value;
        if (value.length() <= maxLen) return value;
        return value.substring(0, maxLen);
    }

    protected HistoryDao() {
        super(null);
    }

}
