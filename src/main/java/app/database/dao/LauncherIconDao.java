/*
 * Stores home-screen launcher icons in the lc_collects table, where TITLE holds either plain text
 * or a LauncherIconTitleBean as JSON, next to URL and DATE. The two read methods treat plain
 * titles differently: getAll drops rows whose title does not parse into a bean, while
 * getAllWithDefaults builds a default bean for them. When a non-empty value is stored under the
 * MMKV key UPLOADHOMEICONLASTKEYv11, deleting or adding an icon first appends a LauncherRecordBean
 * through saveRecord. saveRecord keeps those records as a JSON list in BookmarkPrefs and posts a
 * sticky home reload event. Every database method opens the database and releases it in finally,
 * printing and swallowing exceptions.
 */
package app.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.example.moduledatabase.sql.model.BookmarkItem;
import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.example.moduledatabase.sql.model.LauncherIconTitleBean;
import com.example.moduledatabase.sql.model.LauncherRecordBean;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.norvanex.modulebase.events.HomeActivityEvent;

import java.util.ArrayList;
import java.util.Date;

import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;
import app.util.BrowserConfig;
import app.util.StringTools;
import app.util.UrlUtils;

public class LauncherIconDao extends BaseDao {
    static String tableName = "lc_collects";

    /**
     * Read by index below: 0 is the row ID, 1 TITLE, 2 URL and 3 DATE. FAVICON is written by the
     * insert methods but is not listed here, so no read returns it.
     */
    private static String[] columns = { BaseColumns._ID, "TITLE", "URL", "DATE" };

    /**
     * Before deleting, the old title and URL are recorded as a removal, with added set to false.
     * This has to come first because findById reads the very row that is about to be deleted.
     */
    public static void deleteById(long id) {
        try {
            try {
                if (!TextUtils.isEmpty(MmkvPrefs.getString("UPLOADHOMEICONLASTKEYv11", ""))) {
                    BookmarkItem oldItem = findById(id);
                    // If no row has this ID, findById returns null and this call throws. The inner
                    // catch prints the error and the delete still runs.
                    saveRecord(new LauncherRecordBean(System.currentTimeMillis(), oldItem.getTitle(), oldItem.getUrl(), "", false));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            SQLiteDatabase database = openDatabase();
            String where = BaseColumns._ID + " = " + id;
            // The delete runs only after this query finds the row, so an unknown ID changes
            // nothing.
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
     * Returns, in table order, only the rows whose TITLE parses into a LauncherIconTitleBean. A
     * plain-text title makes Gson throw, and that row is dropped silently.
     */
    public static ArrayList<LauncherIconBean> getAll() {
        BrowserSettings.getDefaultInputColor();

        ArrayList<LauncherIconBean> list = new ArrayList<LauncherIconBean>();
        try {
            SQLiteDatabase database = openDatabase();
            Cursor cursor = database.query(tableName, columns, null, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    LauncherIconBean advancedRightBean = new LauncherIconBean();
                    advancedRightBean.setId(cursor.getInt(0));
                    advancedRightBean.setUrl(cursor.getString(2));
                    advancedRightBean.setDate(cursor.getString(3));
                    String titleJson = cursor.getString(1);
                    if (TextUtils.isEmpty(titleJson)) {
                        // An empty title is replaced by a fixed placeholder string. That string is
                        // not a JSON object, so such rows are dropped too.
                        titleJson = "未定义";
                    }
                    try {
                        Gson gson = new Gson();
                        LauncherIconTitleBean titleBean = gson.fromJson(titleJson, LauncherIconTitleBean.class);
                        // Gson returns null for the JSON literal null, and those rows are also
                        // skipped.
                        if (titleBean != null) {
                            advancedRightBean.setTitle(titleBean);
                            list.add(advancedRightBean);
                        }
                    } catch (Exception e) {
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
     * Returns the raw TITLE and URL as a BookmarkItem, or null when no row matches or the query
     * fails. The title may still be JSON text.
     */
    public static BookmarkItem findById(long id) {
        BookmarkItem advancedRightBean = null;
        try {
            SQLiteDatabase database = openDatabase();
            String where = BaseColumns._ID + " = " + id;
            Cursor cursor = database.query(tableName, columns, where, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // getColumnIndex looks columns up by name, so this read does not depend on the
                    // order of the columns array.
                    String title = cursor.getString(cursor.getColumnIndex("TITLE"));
                    String address = cursor.getString(cursor.getColumnIndex("URL"));
                    advancedRightBean = new BookmarkItem(title, address);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return advancedRightBean;
    }

    /**
     * Unlike getAll, every row is returned. A title that does not parse into a bean, or parses to
     * null, gets a default bean whose title is the raw text.
     */
    public static ArrayList<LauncherIconBean> getAllWithDefaults() {
        // The title color is read once and used for every default bean built in the loop.
        int color = BrowserSettings.getFsColor();

        ArrayList<LauncherIconBean> list = new ArrayList<LauncherIconBean>();
        try {
            SQLiteDatabase database = openDatabase();
            Cursor cursor = database.query(tableName, columns, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    LauncherIconBean advancedRightBean = new LauncherIconBean();
                    advancedRightBean.setId(cursor.getInt(0));
                    advancedRightBean.setUrl(cursor.getString(2));
                    advancedRightBean.setDate(cursor.getString(3));
                    String titleJson = cursor.getString(1);
                    if (TextUtils.isEmpty(titleJson)) {
                        titleJson = "未定义";
                    }
                    LauncherIconTitleBean titleBean = null;
                    try {
                        Gson gson = new Gson();
                        titleBean = gson.fromJson(titleJson, LauncherIconTitleBean.class);
                        // The default bean gets its short title from StringTools.firstGlyph,
                        // background color 0, short-title color -1, image "bd5" and mode 0. This
                        // branch and the catch below build the same bean and have to be kept in
                        // step.
                        if (titleBean == null) {
                            titleBean = new LauncherIconTitleBean();
                            titleBean.setTitle(titleJson);
                            titleBean.setStitle(StringTools.firstGlyph(titleJson));
                            titleBean.setColorbg(0);
                            titleBean.setColortitle(color);
                            titleBean.setColorstitle(-1);
                            titleBean.setImg("bd5");
                            titleBean.setMode(0);
                        } else {
                            titleBean.getColorbg();
                        }
                    } catch (Exception e) {
                        // A plain-text title gets a default title bean
                        titleBean = new LauncherIconTitleBean();
                        titleBean.setTitle(titleJson);
                        titleBean.setStitle(StringTools.firstGlyph(titleJson));
                        titleBean.setColorbg(0);
                        titleBean.setColortitle(color);
                        titleBean.setColorstitle(-1);
                        titleBean.setImg("bd5");
                        titleBean.setMode(0);
                    }
                    // Each row goes into the list with either its parsed bean or the default one.
                    advancedRightBean.setTitle(titleBean);
                    list.add(advancedRightBean);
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

    // A record whose title is a JSON title bean gets the bean's plain title, and its image if it has no icon
    private static LauncherRecordBean normalizeRecord(LauncherRecordBean bean) {
        // Null input gives null.
        if (bean == null) {
            return null;
        }
        String contentTitle = bean.getTitle();
        if (TextUtils.isEmpty(contentTitle)) {
            return bean;
        }
        // Only a title that, once trimmed, starts with { and ends with } is parsed. Anything else,
        // such as a plain page title, is returned unchanged.
        String trimmed = contentTitle.trim();
        if (!trimmed.startsWith("{") || !trimmed.endsWith("}")) {
            return bean;
        }
        try {
            Gson gson = new Gson();
            LauncherIconTitleBean titleBean = gson.fromJson(trimmed, LauncherIconTitleBean.class);
            // A parse failure, or a bean with an empty title, leaves the record unchanged.
            if (titleBean != null && !TextUtils.isEmpty(titleBean.getTitle())) {
                String normalizedIcon = bean.getIcon();
                // The record's own icon wins. The bean's img is used only when the icon is empty
                // and img starts with http, so an img such as "bd5" is never copied.
                if (TextUtils.isEmpty(normalizedIcon)) {
                    String img = titleBean.getImg();
                    if (img != null && img.startsWith("http")) {
                        normalizedIcon = img;
                    }
                }
                // Builds a new record that keeps the time, URL and added flag. Example: a title
                // holding a bean titled News, with an img starting with http and an empty icon,
                // gives a record titled News whose icon is that img.
                return new LauncherRecordBean(bean.getTime(), titleBean.getTitle(), bean.getUrl(),
                        normalizedIcon, bean.isAdded());
            }
        } catch (Exception ignored) {
        }
        return bean;
    }

    /**
     * Appends one record to the JSON list under LAUNCHERRECORD in BookmarkPrefs and writes the
     * whole list back.
     */
    private static void saveRecord(LauncherRecordBean bean) {
        bean = normalizeRecord(bean);
        ArrayList<LauncherRecordBean> oldRecordList;
        Gson gson = BrowserConfig.getInstance().getGson();
        String savedRecords = BookmarkPrefs.getString("LAUNCHERRECORD", "");
        if (!TextUtils.isEmpty(savedRecords)) {
            java.lang.reflect.Type type = new TypeToken<ArrayList<LauncherRecordBean>>() {
            }.getType();
            try {
                // Stored text that is not a valid list is discarded. The list then restarts with
                // only the new record, and the earlier entries are lost.
                oldRecordList = gson.fromJson(savedRecords, type);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                oldRecordList = null;
            }
            // Gson returns null for the JSON literal null, and that case is treated like an empty
            // list.
            if (oldRecordList == null) {
                oldRecordList = new ArrayList<>();
            }
            oldRecordList.add(bean);
        } else {
            oldRecordList = new ArrayList<>();
            oldRecordList.add(bean);
        }
        BookmarkPrefs.setString("LAUNCHERRECORD", gson.toJson(oldRecordList));
        // The event is posted as sticky after the write, so a subscriber that registers later
        // still receives the reload request.
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.RELOADRAINSHOME));
    }

    /**
     * Rewrites TITLE and URL for the row with this icon's ID; DATE keeps its stored value.
     */
    public static void updateIcon(LauncherIconBean advancedRightBean) {
        try {
            SQLiteDatabase database = openDatabase();
            String where = BaseColumns._ID + " = " + advancedRightBean.getId();
            ContentValues contentValues = new ContentValues();
            // A DATE of "default" marks an icon whose TITLE is stored as plain text. For it, mode
            // is reset to 0 on the bean and only the title text is saved. Any other icon has its
            // whole title bean saved as JSON.
            if (TextUtils.equals(advancedRightBean.getDate(), "default")) {
                advancedRightBean.getTitle().setMode(0);
                contentValues.put("TITLE", advancedRightBean.getTitle().getTitle());
            } else {
                Gson gson = new Gson();
                contentValues.put("TITLE", gson.toJson(advancedRightBean.getTitle()));
            }
            contentValues.put("URL", advancedRightBean.getUrl());
            database.update(tableName, contentValues, where, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }

    /**
     * Inserts a plain-text title, the current time in milliseconds as DATE, and a favicon address
     * derived from the URL.
     */
    public static synchronized void insertBookmark(String title, String url) {
        try {
            SQLiteDatabase database = openDatabase();
            ContentValues values = new ContentValues();
            values.put("TITLE", title);
            values.put("URL", url);
            values.put("DATE", Long.valueOf(new Date().getTime()));

            String faviconUrl = url;
            String prefix = "";

            if (faviconUrl.contains("http://")) {
                faviconUrl = faviconUrl.replace("http://", "");
                prefix = "http://";
            } else if (faviconUrl.contains("https://")) {
                faviconUrl = faviconUrl.replace("https://", "");
                prefix = "https://";
            }
            faviconUrl = faviconUrl.trim();
            faviconUrl = faviconUrl.contains("/") ? faviconUrl.substring(0, faviconUrl.indexOf("/")) : faviconUrl;
            faviconUrl = prefix + faviconUrl + "/favicon.ico";
            values.put("FAVICON", faviconUrl);
            database.insert(tableName, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }

    /**
     * Performs the same insert and favicon derivation as insertBookmark. When the MMKV key holds a
     * value, it first records the addition with added set to true. A failure while recording does
     * not stop the insert.
     */
    public static synchronized void insertBookmarkWithRecord(String title, String url) {
        try {
            try {
                if (!TextUtils.isEmpty(MmkvPrefs.getString("UPLOADHOMEICONLASTKEYv11", ""))) {
                    saveRecord(new LauncherRecordBean(System.currentTimeMillis(), title, url, "", true));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            SQLiteDatabase database = openDatabase();
            ContentValues values = new ContentValues();
            values.put("TITLE", title);
            values.put("URL", url);
            values.put("DATE", Long.valueOf(new Date().getTime()));

            String faviconUrl = url;
            String prefix = "";

            if (faviconUrl.contains("http://")) {
                faviconUrl = faviconUrl.replace("http://", "");
                prefix = "http://";
            } else if (faviconUrl.contains("https://")) {
                faviconUrl = faviconUrl.replace("https://", "");
                prefix = "https://";
            }
            faviconUrl = faviconUrl.trim();
            faviconUrl = faviconUrl.contains("/") ? faviconUrl.substring(0, faviconUrl.indexOf("/")) : faviconUrl;
            faviconUrl = prefix + faviconUrl + "/favicon.ico";
            values.put("FAVICON", faviconUrl);
            database.insert(tableName, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }

    /**
     * With canSnap true, TITLE is a JSON bean in mode 1 whose image is the icon URL from UrlUtils;
     * otherwise TITLE is the plain title. FAVICON gets that icon URL either way.
     */
    public static synchronized void insertLauncherIcon(String title, String url, boolean canSnap) {
        try {
            try {
                if (!TextUtils.isEmpty(MmkvPrefs.getString("UPLOADHOMEICONLASTKEYv11", ""))) {
                    // The record carries the icon URL only when canSnap is true, matching whether
                    // the stored title bean has an image.
                    String tempiconurl = canSnap ? UrlUtils.getIconUrl(url) : "";
                    saveRecord(new LauncherRecordBean(System.currentTimeMillis(), title, url, tempiconurl, true));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            SQLiteDatabase database = openDatabase();
            ContentValues values = new ContentValues();
            String iconUrl = UrlUtils.getIconUrl(url);
            if (canSnap) {
                LauncherIconTitleBean titleBean = new LauncherIconTitleBean();
                int color = BrowserSettings.getFsColor();
                titleBean.setTitle(title);
                titleBean.setStitle(StringTools.firstGlyph(title));
                titleBean.setColorbg(0);
                titleBean.setColortitle(color);
                titleBean.setColorstitle(-1);
                titleBean.setImg(iconUrl);
                titleBean.setMode(1);
                values.put("TITLE", BrowserConfig.getInstance().getGson().toJson(titleBean));
            } else {
                values.put("TITLE", title);
            }
            values.put("URL", url);
            values.put("DATE", Long.valueOf(new Date().getTime()));

            values.put("FAVICON", iconUrl);
            database.insert(tableName, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }

    /**
     * All shown methods are static and none reads instance state; the constructor passes a null
     * context to BaseDao.
     */
    protected LauncherIconDao() {
        super(null);
    }
}
