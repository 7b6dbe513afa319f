/*
 * Stores a bookmark tree in one SQLite table, where rows with a null url are folders and rows with
 * a url are bookmarks, linked to their folder by a string parentId; "0" is the root and "-2" is
 * also accepted as a parent that needs no folder row. Reads go through getTree, getAllDocument and
 * getAllBookMark, which turn cursor rows into NewBookmarkBean via toBean. Writes go through
 * setAsBookmark, UpdateBookmark and deleteStockBookmark, which save the current time under the
 * "BOOKMARKLOCALUPDATETIME" preference, and inserts also post EventBus refresh events. dimport,
 * buildChild, tansfile, clearNullParent and clearSame are built on these calls, and each query
 * opens the database and closes it again in a finally block.
 */
package com.example.moduledatabase.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.example.moduledatabase.R;
import com.example.moduledatabase.sp.UserPreference;
import com.example.moduledatabase.sql.model.BookGeckoBean;
import com.example.moduledatabase.sql.model.CollectTypeBean;
import com.example.moduledatabase.sql.model.LocalkBookMarkBean;
import com.example.moduledatabase.sql.model.NewBookmarkBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.HomeHistoryBean;
import com.norvanex.modulebase.events.UpdateFragmentBook;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import app.util.UuidUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NewBookmarksProviderWrapper extends BaseProviderWrapper {
    /**
     * Name of the table that every query, insert, update and delete in this class runs against.
     */
    static String C_tablename = "newbookmarkv2";
    /**
     * Column order shared by every query here; toBean and searchLimit read cursor columns by these
     * positions, so reordering this array changes what they read.
     */
    private static String[] sHistoryBookmarksProjection =
            new String[]{
                    "_id",// 0
                    "title",// 1
                    "url",    // 2
                    "dateGroupModified", // 3
                    "sort", // 4
                    "parentId", // 5
                    "dateAdded", // 6
                    "FAVICON", // 7
                    "EXTRA"  // 8
            };

    /**
     * Passes null to the base wrapper; every member of the class is static and opens the database
     * through openDB instead.
     */
    protected NewBookmarksProviderWrapper() {
        super(null);
    }


    /**
     * Imports a tree of BookGeckoBean under perentid, recursing into folder children. With hb true
     * it merges: a folder whose title matches an existing folder under the same parent is reused,
     * and a bookmark whose url already exists anywhere is skipped. With hb false every item is
     * inserted. Each recursive call passes null lists, so with hb true the folder and bookmark
     * lists are read again at each level and include rows inserted earlier. An exception on one
     * item is swallowed and the loop moves on to the next item.
     */
    public static void dimport(ArrayList<BookGeckoBean> importList, String perentid, boolean hb, ArrayList<NewBookmarkBean> allDocument, ArrayList<NewBookmarkBean> allBookMark) {
        if (hb) {
            if (null == allDocument) allDocument = getAllDocument();
            if (null == allBookMark) allBookMark = getAllBookMark();
        }
        for (int i = 0; i < importList.size(); i++) {
            try {
                BookGeckoBean bookGeckoBean = importList.get(i);
                // An empty url marks the item as a folder, matching how folders are stored without
                // a url.
                if (TextUtils.isEmpty(bookGeckoBean.getUrl())) {
                    if (hb) {
                        NewBookmarkBean havedItem = null;
                        for (NewBookmarkBean subitem : allDocument) {
                            if (TextUtils.equals(subitem.getTitle(), bookGeckoBean.getTitle()) && TextUtils.equals(subitem.getParentId(), perentid)) {
                                havedItem = subitem;
                                break;
                            }
                        }

                        // No folder of that name exists under this parent, so a new one is created
                        // and its new row id becomes the parent for the children.
                        if (null == havedItem) {//没有重名的文件夹
                            int id = setAsBookmark(bookGeckoBean.getTitle(), null, perentid);
                            dimport(bookGeckoBean.getChildren(), id + "", hb, null, null);
                            Log.e("bookstatus","新增文件夹"+bookGeckoBean.getTitle());
                        } else {
                            //继续深加查
                            dimport(bookGeckoBean.getChildren(), havedItem.getId(), hb, null, null);
                            Log.e("bookstatus","文件夹"+bookGeckoBean.getTitle()+"有了");
                        }
                    } else {
                        int id = setAsBookmark(bookGeckoBean.getTitle(), null, perentid);
                        dimport(bookGeckoBean.getChildren(), id + "", hb, null, null);
                    }
                } else {
                    if (hb) {
                        NewBookmarkBean havedItem = null;
                        // The url match is checked across the whole table, not just this folder,
                        // so a url already saved in any folder is not imported again.
                        for (NewBookmarkBean subitem : allBookMark) {
                            if (TextUtils.equals(subitem.getUrl(), bookGeckoBean.getUrl())) {
                                havedItem = subitem;
                                break;
                            }
                        }
                        if (null == havedItem) {//没有相同网址的书签
                            setAsBookmark(bookGeckoBean.getTitle(), bookGeckoBean.getUrl(), perentid);
                            Log.e("bookstatus","书签"+bookGeckoBean.getTitle()+"有了");
                        }
                    } else {
                        setAsBookmark(bookGeckoBean.getTitle(), bookGeckoBean.getUrl(), perentid);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds an in-memory root entry with id "0" and the localized root title; no table row exists
     * for it.
     */
    public static NewBookmarkBean getRoot() {
        return new NewBookmarkBean(null, 0L, "0", 1, null, BaseApplication.getAppContext().getString(R.string.root));
    }

    /**
     * Copies the older collection data into this table. Each collect type becomes a folder under
     * root, holding the old bookmarks whose type equals that type's id. Then bookmarks of type -1
     * are placed directly under root. Bookmarks whose type matches no collect type and is not -1
     * are not copied.
     */
    public static void tansfile() {
        List<LocalkBookMarkBean> bookmarkLists = BookmarksProviderWrapper.getBookmarkLists();
        ArrayList<CollectTypeBean> collectTypeBeans = CollectTypeProviderWrapper.get();
        for (CollectTypeBean item : collectTypeBeans) {
            int id = setAsBookmark(item.getName(), null, "0");
            for (LocalkBookMarkBean subitem : bookmarkLists) {
                int type = subitem.getCollectDetail().getType();
                if (type == item.getId()) {
                    setAsBookmark(subitem.getTitle(), subitem.getCollectDetail().getUrl(), id + "");
                }
            }
        }
        for (LocalkBookMarkBean subitem : bookmarkLists) {
            if (subitem.getCollectDetail().getType() == -1)
                setAsBookmark(subitem.getTitle(), subitem.getCollectDetail().getUrl(), "0");
        }
    }

    /**
     * Turns the stored subtree under parent into a BookGeckoBean tree by recursing into each
     * folder. Every level calls getTree, which opens and closes the database, so the number of
     * queries grows with the number of folders. Children keep the sort order that getTree returns.
     */
    public static ArrayList<BookGeckoBean> buildChild(String parent) {
        List<NewBookmarkBean> trees = getTree(parent);
        ArrayList<BookGeckoBean> bookGeckoBeans = new ArrayList<>();
        for (NewBookmarkBean item : trees) {
            BookGeckoBean bookGeckoBean = new BookGeckoBean();
            // An empty url marks a folder, which also carries its group-modified time and its
            // nested children.
            if (TextUtils.isEmpty(item.getUrl())) {
                bookGeckoBean.setType("folder");
                bookGeckoBean.setTitle(item.getTitle());
                bookGeckoBean.setId(item.getId());
                bookGeckoBean.setIndex(item.getIndex());
                bookGeckoBean.setParentId(parent);
                bookGeckoBean.setUid(item.getYunid());
                bookGeckoBean.setUrl(null);
                // Date fields are set inside a guard, so a bad date value leaves those fields
                // unset without dropping the entry.
                try {
                    bookGeckoBean.setDateAdded(item.getDateAdded());
                    bookGeckoBean.setDateGroupModified(item.getDateGroupModified());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                bookGeckoBean.setChildren(buildChild(item.getId()));
            } else {
                bookGeckoBean.setType("bookmark");
                bookGeckoBean.setTitle(item.getTitle());
                bookGeckoBean.setId(item.getId() + "");
                bookGeckoBean.setIndex(item.getIndex());
                bookGeckoBean.setParentId(parent);
                bookGeckoBean.setUrl(item.getUrl());
                bookGeckoBean.setUid(item.getYunid());
                try {
                    bookGeckoBean.setDateAdded(item.getDateAdded());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            bookGeckoBeans.add(bookGeckoBean);
        }
        return bookGeckoBeans;
    }


    /**
     * Deletes every row whose url equals fileName. The update-time preference is saved first, so
     * it changes even when no row matches.
     */
    public static void deleteStockBookmarkByUrl(String fileName) {
        UserPreference.save("BOOKMARKLOCALUPDATETIME", System.currentTimeMillis() + "");
        try {
            SQLiteDatabase db = openDB();
            String where = "url = ?";
            String[] whereArgs = new String[]{fileName};
            Cursor c = db.query(C_tablename, sHistoryBookmarksProjection, where, whereArgs, null, null, null);
            if (c != null) {
                // The delete runs only after the query finds at least one matching row.
                boolean recordExists = c.moveToFirst();
                if (recordExists) {
                    db.delete(C_tablename, where, whereArgs);
                }
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }

    }

    /**
     * Removes orphans in two passes. The first pass deletes folders whose parentId is neither "0"
     * nor "-2" and names no known folder. Each deleted folder is also dropped from allparents, so
     * a folder that comes later in sort order and points at it is removed in the same pass.
     * deleteStockBookmark also removes the deleted folder's subtree. The second pass deletes
     * bookmarks whose parent is no longer in the remaining folder list.
     */
    public static void clearNullParent() {
        ArrayList<NewBookmarkBean> allDocument = getAllDocument();
        // A separate copy is used for parent lookups, so removing items from it does not disturb
        // the iterator over allDocument.
        ArrayList<NewBookmarkBean> allparents =new ArrayList<>(allDocument);
        Iterator<NewBookmarkBean> it = allDocument.iterator();
        while (it.hasNext()) {
            NewBookmarkBean x = it.next();
            if (!TextUtils.equals(x.getParentId(), "0") && !TextUtils.equals(x.getParentId(), "-2")) {
                boolean ok = false;
                for (NewBookmarkBean item : allparents) {
                    if (TextUtils.equals(item.getId(), x.getParentId())) {
                        ok = true;
                        break;
                    }
                }
                if (!ok) {//没有父亲的文件夹
                    deleteStockBookmark(x.getId());
                    allparents.remove(x);
                    it.remove();
                }
            }
        }
        ArrayList<NewBookmarkBean> allBookMark = getAllBookMark();
        for (NewBookmarkBean bookItem : allBookMark) {
            // The empty branch does nothing and falls through to the delete below, so a bookmark
            // with an empty parentId is removed.
            if (TextUtils.isEmpty(bookItem.getParentId())) {
            } else if (TextUtils.equals(bookItem.getParentId(), "0") || TextUtils.equals(bookItem.getParentId(), "-2")) {
                continue;
            } else {
                boolean ok = false;
                for (NewBookmarkBean parentItem : allDocument) {
                    if (TextUtils.equals(parentItem.getId(), bookItem.getParentId())) {
                        ok = true;
                        break;
                    }
                }
                if (ok) {
                    continue;
                }
            }
            //书签没有父亲,干掉
            deleteStockBookmark(bookItem.getId());
        }
        Log.e("清理完成", "sucess");

    }

    /**
     * Deletes every row in the table in one statement. Unlike the other write methods, it does not
     * save the update-time preference.
     */
    public static void clearAll() {
        try {
            SQLiteDatabase db = openDB();
            db.delete(C_tablename, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }
    }


    /**
     * Merges duplicates in two phases. First, for each pair of folders with the same title and
     * parentId, the later folder's direct children get that shared parentId, and then the later
     * folder is deleted. Moving the children first means the recursive delete removes only the
     * folder itself. Second, bookmarks with the same url in the same folder are reduced to one.
     */
    public static void clearSame() {
        ArrayList<NewBookmarkBean> allDocument = getAllDocument();
        for (int i = 0; i < allDocument.size() - 1; i++) {
            String title = allDocument.get(i).getTitle();
            String parentId = allDocument.get(i).getParentId();
            for (int j = i + 1; j < allDocument.size(); j++) {
                NewBookmarkBean newBookmarkBean = allDocument.get(j);
                if (TextUtils.equals(newBookmarkBean.getTitle(), title) && TextUtils.equals(newBookmarkBean.getParentId(), parentId)) {
                    // getTree returns both subfolders and bookmarks, so both are moved up before
                    // the duplicate folder is deleted.
                    List<NewBookmarkBean> childrens = getTree(newBookmarkBean.getId());
                    if (null != childrens)
                        for (NewBookmarkBean edit : childrens) {
                            UpdateBookmark(edit.getId(), null, null, parentId);
                        }
                    deleteStockBookmark(newBookmarkBean.getId());
                }
            }
        }

        ///书签
        allDocument = getAllDocument();
        NewBookmarkBean newBookmarkBean = new NewBookmarkBean();
        newBookmarkBean.setId("0");
        allDocument.add(0, newBookmarkBean);
        for (NewBookmarkBean item : allDocument) {
            List<NewBookmarkBean> trees = getTree(item.getId());
            // For each bookmark, the later siblings are compared, and on a url match the earlier
            // one is deleted, so the last copy in sort order survives. For example, siblings A(x),
            // B(y), C(x) leave B and C. Matching urls in different folders are not touched.
            for (int i = 0; i < trees.size() - 1; i++) {
                NewBookmarkBean subitem = trees.get(i);
                String url = subitem.getUrl();
                if (TextUtils.isEmpty(url)) continue;
                for (int j = i + 1; j < trees.size(); j++) {
                    if (TextUtils.equals(url, trees.get(j).getUrl())) {
                        Log.e("删除", url);
                        deleteStockBookmark(subitem.getId());
                        break;
                    }

                }
            }
        }
    }

    /**
     * Builds a slash-separated path by walking up the parent chain and putting each title in front
     * of path. For example, with folder A (id 3, parent "0") holding folder B (id 5),
     * getFilePathById("", "5") gives "B", then "A/B", and stops at "0". The root title is never
     * added. If an id has no row, the path built so far is returned, and any exception returns "".
     */
    public static String getFilePathById(String path, String start) {
        try {
            if (TextUtils.equals("0", start)) return path;
            NewBookmarkBean stockBookmarkById = getStockBookmarkById(start, null);
            if (stockBookmarkById != null) {
                String s = "";
                if (TextUtils.isEmpty(path)) s = stockBookmarkById.getTitle();
                else s = stockBookmarkById.getTitle() + "/" + path;
                String parentId = stockBookmarkById.getParentId();
                return getFilePathById(s, parentId);
            } else {
                return path;
            }
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * Returns true when at least one row has exactly this url. A missing database or a query error
     * returns false.
     */
    public static boolean getByHUrl(String url) {
        try {
            String where = "url = ?";
            SQLiteDatabase db = openDB();
            if (null == db) return false;
            Cursor c = db.query(C_tablename, sHistoryBookmarksProjection, where, new String[]{url}, null, null, null);
            if (c != null) {
                boolean recordExists = c.moveToLast();
                c.close();
                if (recordExists) return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }
        return false;
    }

    /**
     * Loads every bookmark (url not null), ordered by sort. The string held in limit is passed as
     * the orderBy argument. Rows that toBean cannot convert are skipped.
     */
    public static ArrayList<NewBookmarkBean> getAllBookMark() {
        ArrayList<NewBookmarkBean> newBookmarkBeans = new ArrayList<>();
        try {
            String where = "url is not null";
            String limit = "sort ASC";
            SQLiteDatabase db = openDB();
            if (null == db) return newBookmarkBeans;
            Cursor c = db.query(C_tablename, sHistoryBookmarksProjection, where, null, null, null, limit);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        try {
                            newBookmarkBeans.add(toBean(c));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (c.moveToNext());
                    c.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }
        return newBookmarkBeans;
    }

    /**
     * Loads every folder (url null), ordered by sort; rows that fail conversion are skipped. Other
     * methods use this list for their folder-by-title and folder-by-id lookups.
     */
    public static ArrayList<NewBookmarkBean> getAllDocument() {
        ArrayList<NewBookmarkBean> newBookmarkBeans = new ArrayList<>();
        try {
            String where = "url is null";
            String limit = "sort ASC";
            SQLiteDatabase db = openDB();
            if (null == db) return newBookmarkBeans;
            Cursor c = db.query(C_tablename, sHistoryBookmarksProjection, where, null, null, null, limit);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        try {
                            newBookmarkBeans.add(toBean(c));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (c.moveToNext());
                    c.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }
        return newBookmarkBeans;
    }

    /**
     * Does a substring match on title or url. Because key goes inside a LIKE pattern, any % or _
     * in it act as wildcards. Folders (empty url) and items whose parentId is "-2" are left out of
     * the result.
     */
    public static List<NewBookmarkBean> search(String key) {
        ArrayList<NewBookmarkBean> newBookmarkBeans = new ArrayList<>();
        try {
            String where = "title like ? or url like ?";
            String pattern = "%" + key + "%";
            String limit = "sort ASC";
            SQLiteDatabase db = openDB();
            if (null == db) return newBookmarkBeans;
            Cursor c = db.query(C_tablename, sHistoryBookmarksProjection, where, new String[]{pattern, pattern}, null, null, limit);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        try {
                            NewBookmarkBean newBookmarkBean = toBean(c);
                            if (!TextUtils.isEmpty(newBookmarkBean.getUrl())) {
                                if (!TextUtils.equals(newBookmarkBean.getParentId(), "-2")) {//跳过 parentId 为 -2 的项
                                    newBookmarkBeans.add(newBookmarkBean);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (c.moveToNext());
                    c.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }
        return newBookmarkBeans;
    }


    /**
     * Returns at most 10 matches as name/url pairs. The "limit 10" is added to the orderBy text,
     * so it applies before the "-2" filter and the result can hold fewer than 10 items even when
     * more rows match. Unlike search, there is no url check, so a folder whose title matches comes
     * back with a null url.
     */
    public static List<HomeHistoryBean> searchLimit(String key) {
        ArrayList<HomeHistoryBean> newBookmarkBeans = new ArrayList<>();
        try {
            String where = "title like ? or url like ?";
            String pattern = "%" + key + "%";
            String limit = "sort ASC limit 10";
            SQLiteDatabase db = openDB();
            if (null == db) return newBookmarkBeans;
            Cursor c = db.query(C_tablename, sHistoryBookmarksProjection, where, new String[]{pattern, pattern}, null, null, limit);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        try {
                            // Column 5 is parentId, column 1 is title and column 2 is url,
                            // following the projection order.
                            String parentid = c.getString(5);
                            if (!TextUtils.equals(parentid, "-2")) {//跳过 parentId 为 -2 的项
                                HomeHistoryBean homeHistoryBean = new HomeHistoryBean();
                                homeHistoryBean.setName(c.getString(1));
                                homeHistoryBean.setUrl(c.getString(2));
                                newBookmarkBeans.add(homeHistoryBean);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (c.moveToNext());
                    c.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }
        return newBookmarkBeans;
    }


    /**
     * Counts the direct children of parent, folders and bookmarks alike, by stepping through the
     * cursor. Returns 0 when there are none or on any error.
     */
    public static int getTreeNum(String parent) {
        int size = 0;
        try {
            String where = "parentId = ?";
            String limit = "sort ASC";
            SQLiteDatabase db = openDB();
            if (null == db) return size;
            Cursor c = db.query(C_tablename, sHistoryBookmarksProjection, where, new String[]{parent}, null, null, limit);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        size++;
                    } while (c.moveToNext());
                    c.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }
        return size;
    }


    /**
     * Returns the direct children of parent, folders and bookmarks alike, ordered by sort; it does
     * not descend into subfolders. Returns an empty list if the database is unavailable or the
     * query fails.
     */
    public static List<NewBookmarkBean> getTree(String parent) {
        ArrayList<NewBookmarkBean> newBookmarkBeans = new ArrayList<>();
        try {
            String where = "parentId = ?";
            String limit = "sort ASC";
            SQLiteDatabase db = openDB();
            if (null == db) return newBookmarkBeans;
            Cursor c = db.query(C_tablename, sHistoryBookmarksProjection, where, new String[]{parent}, null, null, limit);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        try {
                            newBookmarkBeans.add(toBean(c));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (c.moveToNext());
                    c.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }
        return newBookmarkBeans;
    }


    /**
     * Maps one cursor row to a bean using the projection positions; the id is turned into a
     * string. The FAVICON column is not read, and EXTRA goes into yunid.
     */
    public static NewBookmarkBean toBean(Cursor c) {
        NewBookmarkBean bookMaekBean = new NewBookmarkBean();
        bookMaekBean.setId(c.getInt(0) + "");
        bookMaekBean.setTitle(c.getString(1));
        bookMaekBean.setUrl(c.getString(2));
        String nodeDateGroupModified = c.getString(3);
        // dateGroupModified is read only when present, since only folders are written with it.
        if (!TextUtils.isEmpty(nodeDateGroupModified)) {
            bookMaekBean.setDateGroupModified(Long.parseLong(nodeDateGroupModified));
        }
        bookMaekBean.setIndex(c.getInt(4));
        bookMaekBean.setParentId(c.getString(5));
        // dateAdded is parsed without a check, so a missing or non-numeric value throws
        // NumberFormatException. Every caller here catches that and skips the row.
        bookMaekBean.setDateAdded(Long.parseLong(c.getString(6)));
        bookMaekBean.setYunid(c.getString(8));
        return bookMaekBean;
    }

    /**
     * Returns the row with this _id, or the synthetic root for "0". If no row matches or the query
     * fails, it returns null.
     */
    public static NewBookmarkBean getStockBookmarkById(String id, Context mContext) {
        if (TextUtils.equals("0", id)) {
            return new NewBookmarkBean(null, 0L, "0", 1, null, BaseApplication.getAppContext().getString(R.string.root));
        }
        SQLiteDatabase db = openDB();
        try {
            String where = "_id = ?";
            Cursor c = db.query(C_tablename, sHistoryBookmarksProjection, where, new String[]{id}, null, null, null);
            if (c == null) return null;
            if (!c.moveToFirst()) {
                c.close();
                return null;
            } else {
                NewBookmarkBean bookMaekBean = toBean(c);
                return bookMaekBean;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeDb();
        }
    }


    /**
     * Deletes the row with this id, then deletes every row whose parentId is this id, recursing
     * depth-first so a whole subtree is removed. The child pass runs even if the row itself did
     * not exist, so children left under a missing parent are also removed. The method is static
     * synchronized, so the recursive calls re-enter the same lock on the same thread.
     */
    public synchronized static void deleteStockBookmark(String id) {
        UserPreference.save("BOOKMARKLOCALUPDATETIME", System.currentTimeMillis() + "");
        try {
            SQLiteDatabase db = openDB();
            String where = "_id= ?";
            String[] whereArgs = new String[]{id};
            Cursor c = db.query(C_tablename, sHistoryBookmarksProjection, where, whereArgs, null, null, null);
            if (c != null) {
                boolean recordExists = c.moveToFirst();
                if (recordExists) {
                    Log.e("删除书签删除书签", id);
                    db.delete(C_tablename, where, whereArgs);
                }
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }

        //删除所有子集合
        try {
            SQLiteDatabase db = openDB();
            String parentId = "parentId= ?";
            Cursor c = db.query(C_tablename, sHistoryBookmarksProjection, parentId, new String[]{id}, null, null, null);
            if (c != null) {
                boolean recordExists = c.moveToFirst();
                if (recordExists) {
                    do {
                        try {
                            String childid = c.getInt(0) + "";
                            deleteStockBookmark(childid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (c.moveToNext());
                    c.close();
                }
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }

    }


    /**
     * Inserts a folder (empty url) or a bookmark and returns the new row id as an int; it returns
     * 0 if an exception is thrown before the insert. Folders are stored without a url and get a
     * dateGroupModified. Bookmarks get only a url and dateAdded. After the insert, the parent
     * folder's modified time is updated and the UI refresh events are posted.
     */
    public static int setAsBookmark(String title, String url, String parentId, int tindex, String uid) {
        long insert = 0;
        try {
            UserPreference.save("BOOKMARKLOCALUPDATETIME", System.currentTimeMillis() + "");
            SQLiteDatabase db = openDB();
            ContentValues values = new ContentValues();
            values.put("parentId", parentId);
            if (!TextUtils.isEmpty(url)) {
                values.put("url", url);
            }
            values.put("title", title);
            values.put("dateAdded", System.currentTimeMillis() + "");
            if (TextUtils.isEmpty(url))
                values.put("dateGroupModified", System.currentTimeMillis() + "");
            // With tindex -1, sort is set from the current child count: 0 or 1 children give 1,
            // and 3 children give 3. Any other tindex is stored as given.
            List<NewBookmarkBean> tree = getTree(parentId);
            if (tindex == -1)
                values.put("sort", (tree == null || tree.size() == 0) ? 1 : (tree.size()));
            else
                values.put("sort", tindex);
            // An empty uid is replaced by a fresh random id, so each inserted row carries a value
            // in EXTRA.
            if (TextUtils.isEmpty(uid))
                values.put("EXTRA", UuidUtils.randomId());
            else values.put("EXTRA", uid);
            insert = db.insert(C_tablename, null, values);

            // Root ("0") and "-2" have no folder row, so only a real parent folder gets a new
            // modified time.
            if (!TextUtils.equals(parentId, "0") && !TextUtils.equals(parentId, "-2"))
                updateDocMotifyTime(parentId);
            EventBus.getDefault().post(new UpdateFragmentBook());
            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.UPDATECOLLECT));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }
        return (int) insert;
    }


    public static int setAsBookmark(String title, String url, String parentId, int tindex) {
        return setAsBookmark(title, url, parentId, tindex, null);
    }


    public static int setAsBookmark(String title, String url, String parentId) {
        return setAsBookmark(title, url, parentId, -1);
    }


    /**
     * Sets dateGroupModified of the folder with this id to the current time, and only if that row
     * exists.
     */
    private static void updateDocMotifyTime(String id) {
        try {
            String where = "_id = ?";
            String[] whereArgs = new String[]{id};
            SQLiteDatabase db = openDB();
            Cursor cursor = db.query(C_tablename, sHistoryBookmarksProjection, where, whereArgs, null, null, null);
            boolean recordExists = null != cursor && cursor.moveToFirst();
            if (recordExists) {
                ContentValues values = new ContentValues();
                values.put("dateGroupModified", System.currentTimeMillis() + "");
                db.update(C_tablename, values, where, whereArgs);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }
    }

    /**
     * Updates only the fields given as non-empty strings, and sort only when index is not -1. A
     * field therefore cannot be cleared through this method. A parent of "-1" is turned into root
     * "0". If no row has this id, nothing changes, but the update-time preference is still saved.
     */
    public static void UpdateBookmark(String id, String title, String url, String parent, int index, String yunid) {
        if (TextUtils.equals(parent, "-1")) parent = "0";
        UserPreference.save("BOOKMARKLOCALUPDATETIME", System.currentTimeMillis() + "");
        try {
            String where = "_id = ?";
            String[] whereArgs = new String[]{id};
            SQLiteDatabase db = openDB();
            Cursor cursor = db.query(C_tablename, sHistoryBookmarksProjection, where, whereArgs, null, null, null);
            boolean recordExists = null != cursor && cursor.moveToFirst();
            if (recordExists) {
                ContentValues values = new ContentValues();
                if (null != url && !TextUtils.isEmpty(url)) values.put("url", url);
                if (null != title && !TextUtils.isEmpty(title)) values.put("title", title);
                if (null != parent && !TextUtils.isEmpty(parent)) values.put("parentId", parent);
                if (null != yunid && !TextUtils.isEmpty(yunid)) values.put("EXTRA", yunid);
                if (index != -1) values.put("sort", index);
                db.update(C_tablename, values, where, whereArgs);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }


    }


    /**
     * Same update with no EXTRA change, since a null yunid is skipped.
     */
    public static void UpdateBookmark(String id, String title, String url, String parent, int index) {
        UpdateBookmark(id, title, url, parent, index, null);
    }

    /**
     * Same update while keeping the current sort, since index -1 is skipped.
     */
    public static void UpdateBookmark(String id, String title, String url, String parent) {
        UpdateBookmark(id, title, url, parent, -1);
    }

}
