/*
 * Stores a bookmark tree in the SQLite table newbookmarkv2. Each row is a folder (no url) or a
 * bookmark (url set), linked by parentId to its folder's _id, with "0" as the root and sort giving
 * the order among siblings. Readers open the shared database through BaseDao, map rows with
 * fromCursor or build nested BookGeckoBean trees, and release the database in finally. Most
 * writers stamp BOOKMARKLOCALUPDATETIME in BookmarkPrefs, and inserts and full replacement post
 * UpdateFragmentBook and HomeActivityEvent on EventBus. Several lookups hand off to
 * BookmarkRepository when DeviceUtils.isEnabled() is true.
 */
package dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.example.moduledatabase.R;
import com.example.moduledatabase.sql.model.BookGeckoBean;
import com.example.moduledatabase.sql.model.CollectTypeBean;
import com.example.moduledatabase.sql.model.LocalkBookMarkBean;
import com.example.moduledatabase.sql.model.NewBookmarkBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.HomeHistoryBean;
import com.norvanex.modulebase.events.UpdateFragmentBook;
import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import app.database.dao.BaseDao;
import app.database.dao.BookmarkRepository;
import app.database.dao.CollectTypeDao;
import app.database.dao.HistoryDao;
import app.prefs.BookmarkPrefs;
import app.util.DeviceUtils;
import app.util.UuidUtils;

/**
 * All state lives in the database; the class holds only the table name and column list, and every
 * method is static.
 */
public class BookmarkDao extends BaseDao {

    /**
     * Package-visible, so other classes in this package can query the same table by name.
     */
    static String TABLE_NAME = "newbookmarkv2";
    /**
     * The order fixes the indexes that fromCursor, loadTree and searchHistory read: 0 _id, 1
     * title, 2 url, 3 dateGroupModified, 4 sort, 5 parentId, 6 dateAdded, 7 FAVICON, 8 EXTRA;
     * index 7 is selected but not read by any of them.
     */
    private static String[] COLUMNS = {"_id", "title", "url", "dateGroupModified", "sort", "parentId", "dateAdded", "FAVICON", "EXTRA"};

    /**
     * Since every method is static, this constructor only satisfies BaseDao, passing it null.
     */
    protected BookmarkDao() {
        super(null);
    }

    /**
     * Recursively inserts a BookGeckoBean tree beneath parentId on the caller's db, so inside
     * replaceAll every row joins one transaction. Each new row's _id is recorded against its EXTRA
     * value in nativeIdToServerId.
     */
    private static void insertTree(SQLiteDatabase db,
                                   List<BookGeckoBean> beans,
                                   String parentId,
                                   HashMap<String, String> nativeIdToServerId) {
        // A folder with no children list ends the recursion here.
        if (beans == null) {
            return;
        }
        // One timestamp per sibling level, used as dateAdded for every bean at this level that
        // lacks one.
        long now = System.currentTimeMillis();
        for (int i = 0; i < beans.size(); i++) {
            BookGeckoBean bean = beans.get(i);
            // Null beans and beans whose id or guid is "-2" are skipped, and because recursion
            // happens below, their whole subtree is skipped too.
            if (bean == null
                    || "-2".equals(bean.getId())
                    || "-2".equals(bean.getGuid())) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("parentId", parentId);
            // A null title is stored as "" rather than null.
            values.put("title", bean.getTitle() == null ? "" : bean.getTitle());
            // The url column is left out of the insert when empty; readers such as listFolders and
            // loadTree treat a row without a url as a folder.
            if (!TextUtils.isEmpty(bean.getUrl())) {
                values.put("url", bean.getUrl());
            }
            // Without an explicit sort the list position is used, e.g. the third bean in the list
            // gets sort 2.
            values.put("sort", bean.getSort() == null ? i : bean.getSort());
            // Dates are stored as decimal strings; fromCursor and loadTree parse them back with
            // Long.parseLong.
            values.put("dateAdded", String.valueOf(bean.getDateAdded() == null ? now : bean.getDateAdded()));
            if (bean.getDateGroupModified() != null) {
                values.put("dateGroupModified", String.valueOf(bean.getDateGroupModified()));
            }
            // A missing guid gets a fresh id from UuidUtils.randomId, so every inserted row has an
            // EXTRA value to put in the map.
            String serverId = TextUtils.isEmpty(bean.getGuid()) ? UuidUtils.randomId() : bean.getGuid();
            values.put("EXTRA", serverId);

            // insertOrThrow throws on failure instead of returning -1, which lets replaceAll abort
            // before marking the transaction successful.
            long newId = db.insertOrThrow(TABLE_NAME, null, values);
            nativeIdToServerId.put(String.valueOf(newId), serverId);
            // Only url-less beans recurse, with the new row's _id as their children's parentId; a
            // children list on a bookmark bean is not inserted.
            if (TextUtils.isEmpty(bean.getUrl())) {
                insertTree(db, bean.getChildren(), String.valueOf(newId), nativeIdToServerId);
            }
        }
    }

    // ---------- 读方法 ----------

    public static List<NewBookmarkBean> listChildren(String parentId) {
        // Returns the direct children of parentId ordered by sort. A row fromCursor cannot parse
        // is logged and skipped, and a database error returns whatever was collected so far.
        ArrayList<NewBookmarkBean> list = new ArrayList<>();
        try {
            String select = "parentId = ?";
            SQLiteDatabase database = openDatabase();
            if (database != null) {
                // String.valueOf binds a null parentId as the text "null" instead of passing a
                // null argument.
                Cursor cursor = database.query(TABLE_NAME, COLUMNS, select, new String[]{String.valueOf(parentId)}, null, null, "sort ASC");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        try {
                            list.add(fromCursor(cursor));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                    cursor.close();
                    return list;
                }
                return list;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return list;
    }

    /**
     * Counts the direct children of parentId by stepping through every row of the same query
     * listChildren uses; returns 0 when the database is unavailable or the query fails.
     */
    public static int countChildren(String parentId) {
        int count = 0;
        try {
            String select = "parentId = ?";
            SQLiteDatabase database = openDatabase();
            if (database != null) {
                Cursor cursor = database.query(TABLE_NAME, COLUMNS, select, new String[]{String.valueOf(parentId)}, null, null, "sort ASC");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        count++;
                    } while (cursor.moveToNext());
                    cursor.close();
                    return count;
                }
                return count;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return count;
    }

    /**
     * Reads the whole table in one query and builds the tree in memory: rows are grouped by
     * parentId, then each group is sorted and attached as the children of the row whose _id equals
     * that parentId. Shares the class lock with replaceAll, which calls it to find the rows to
     * delete.
     */
    public static synchronized ArrayList<BookGeckoBean> loadTree() {
        Cursor cursor = null;
        try {
            // Any failure here, including a non-numeric date string, is rethrown as
            // IllegalStateException rather than returning a partial tree.
            cursor = BaseDao.openDatabase().query(TABLE_NAME, COLUMNS, null, null, null, null, "sort ASC");
            HashMap<String, ArrayList<BookGeckoBean>> childrenMap = new HashMap<>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    BookGeckoBean bean = new BookGeckoBean();
                    // _id is read as a long and stored as a string
                    bean.setId(String.valueOf(cursor.getLong(0)));
                    bean.setTitle(cursor.getString(1));
                    bean.setUrl(cursor.getString(2));
                    String groupModified = cursor.getString(3);
                    // An empty or null dateGroupModified becomes null rather than 0.
                    bean.setDateGroupModified(TextUtils.isEmpty(groupModified) ? null : Long.parseLong(groupModified));
                    bean.setSort(cursor.getInt(4));
                    bean.setParentId(cursor.getString(5));
                    String added = cursor.getString(6);
                    bean.setDateAdded(TextUtils.isEmpty(added) ? null : Long.parseLong(added));
                    bean.setGuid(cursor.getString(8));
                    // The type comes from the url alone: an empty url means folder.
                    bean.setType(TextUtils.isEmpty(bean.getUrl()) ? "folder" : "bookmark");
                    // Every bean starts with an empty child list, so bookmarks and empty folders
                    // carry an empty list instead of null.
                    bean.setChildren(new ArrayList<>());
                    ArrayList<BookGeckoBean> siblings = childrenMap.get(bean.getParentId());
                    if (siblings == null) {
                        siblings = new ArrayList<>();
                        childrenMap.put(bean.getParentId(), siblings);
                    }
                    siblings.add(bean);
                } while (cursor.moveToNext());
            }
            // One pass both sorts and links because beans are shared by reference: a group
            // attached as a folder's children is the same list sorted in its own iteration,
            // whatever order the map yields the groups in.
            for (ArrayList<BookGeckoBean> siblings : childrenMap.values()) {
                // A null sort counts as 0.
                siblings.sort(Comparator.comparingInt(item -> item.getSort() == null ? 0 : item.getSort()));
                for (BookGeckoBean item : siblings) {
                    ArrayList<BookGeckoBean> childList = childrenMap.get(item.getId());
                    if (childList != null) {
                        item.setChildren(childList);
                    }
                }
            }
            // Only the subtree under "0" is returned; rows whose parent chain never reaches it are
            // dropped, e.g. a folder with parentId 99 when no row has _id 99.
            ArrayList<BookGeckoBean> result = childrenMap.get("0");
            if (result == null) {
                result = new ArrayList<>();
            }
            return result;
        } catch (Exception e) {
            // Callers see one unchecked exception type; replaceAll lets it propagate before its
            // transaction begins.
            throw new IllegalStateException("批量读取书签数据库失败", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Released after the cursor is closed, on success and failure alike.
            BaseDao.releaseDatabase();
        }
    }

    /**
     * Builds the same BookGeckoBean shape as loadTree, but with one listChildren query per folder
     * and from any parentId rather than only the root. Folders get guid, dates and recursive
     * children; bookmarks get url and guid but no dateGroupModified and no children list. Position
     * is set through index, not sort.
     */
    public static ArrayList<BookGeckoBean> loadTreeBeans(String parentId) {
        List<NewBookmarkBean> roots = BookmarkDao.listChildren(parentId);
        ArrayList<BookGeckoBean> bookGeckoBeans = new ArrayList<>();
        for (NewBookmarkBean item : roots) {
            BookGeckoBean bean = new BookGeckoBean();
            if (TextUtils.isEmpty(item.getUrl())) {
                // 文件夹
                bean.setType("folder");
                bean.setTitle(item.getTitle());
                bean.setId(item.getId());
                bean.setIndex(item.getIndex());
                // Taken from the argument rather than the row; they match because listChildren
                // filtered on it.
                bean.setParentId(parentId);
                bean.setGuid(item.getYunid());
                bean.setUrl(null);
                // If a date setter throws, the remaining date is skipped and the folder is still
                // added.
                try {
                    bean.setDateAdded(item.getDateAdded());
                    bean.setDateGroupModified(item.getDateGroupModified());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Each nested folder costs one more query, since its children are fetched by its
                // own id.
                bean.setChildren(BookmarkDao.loadTreeBeans(item.getId()));
            } else {
                // 书签
                bean.setType("bookmark");
                bean.setTitle(item.getTitle());
                bean.setId("" + item.getId());
                bean.setIndex(item.getIndex());
                bean.setParentId(parentId);
                bean.setUrl(item.getUrl());
                bean.setGuid(item.getYunid());
                try {
                    bean.setDateAdded(item.getDateAdded());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            bookGeckoBeans.add(bean);
        }
        return bookGeckoBeans;
    }

    /**
     * Indexes beans by id for constant-time lookups; null beans and empty ids are skipped, on a
     * repeated id the later bean wins, and a null list gives an empty map.
     */
    public static Map<String, NewBookmarkBean> toIdMap(ArrayList<NewBookmarkBean> modelStash) {
        Map<String, NewBookmarkBean> idToBeanMap = new HashMap<>();
        if (modelStash != null) {
            for (NewBookmarkBean node : modelStash) {
                if (node != null && !TextUtils.isEmpty(node.getId())) {
                    idToBeanMap.put(node.getId(), node);
                }
            }
        }
        return idToBeanMap;
    }

    /**
     * Clears every row with no transaction, preference stamp or event; errors are only logged.
     */
    public static void deleteAll() {
        try {
            openDatabase().delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }

    /**
     * Returns every folder (url is null) at all levels, ordered by sort alone, so siblings of
     * different parents are interleaved.
     */
    public static ArrayList<NewBookmarkBean> listFolders() {
        ArrayList<NewBookmarkBean> folderList = new ArrayList<>();
        try {
            SQLiteDatabase database = openDatabase();
            if (database != null) {
                Cursor cursor = database.query(TABLE_NAME, COLUMNS, "url is null", null, null, null, "sort ASC");
                if (cursor == null || !cursor.moveToFirst()) {
                    return folderList;
                }
                do {
                    try {
                        folderList.add(fromCursor(cursor));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
                cursor.close();
                return folderList;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return folderList;
    }

    /**
     * Substring search over title and url that maps hits to HomeHistoryBean title/url pairs. The
     * limit 10 is appended to the ORDER BY text, so at most ten rows are read before rows with
     * parentId "-2" are filtered out, and fewer than ten may come back.
     */
    public static List<HomeHistoryBean> searchHistory(String keyWord) {
        List<HomeHistoryBean> list = new ArrayList<>();
        try {
            String select = "title like ? or url like ?";
            // keyWord is bound as a parameter, but % and _ inside it still act as LIKE wildcards;
            // a null keyWord gives the pattern "%null%".
            String pattern = "%" + keyWord + "%";
            SQLiteDatabase database = openDatabase();
            if (database != null) {
                Cursor cursor = database.query(TABLE_NAME, COLUMNS, select, new String[]{pattern, pattern}, null, null, "sort ASC limit 10");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        try {
                            // Column 5 is parentId.
                            if (!TextUtils.equals(cursor.getString(5), "-2")) {
                                HomeHistoryBean homeHistoryBean = new HomeHistoryBean();
                                homeHistoryBean.setTitle(cursor.getString(1));
                                homeHistoryBean.setUrl(cursor.getString(2));
                                list.add(homeHistoryBean);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                    cursor.close();
                    return list;
                }
                return list;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return list;
    }

    /**
     * Same match as searchHistory but with no row cap and full NewBookmarkBean results; folders
     * (empty url) and rows under "-2" are dropped after the query.
     */
    public static List<NewBookmarkBean> searchBookmarks(String keyWord) {
        List<NewBookmarkBean> list = new ArrayList<>();
        try {
            String select = "title like ? or url like ?";
            String pattern = "%" + keyWord + "%";
            SQLiteDatabase database = openDatabase();
            if (database != null) {
                Cursor cursor = database.query(TABLE_NAME, COLUMNS, select, new String[]{pattern, pattern}, null, null, "sort ASC");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        try {
                            NewBookmarkBean fromCursor = fromCursor(cursor);
                            if (!TextUtils.isEmpty(fromCursor.getUrl()) && !TextUtils.equals(fromCursor.getParentId(), "-2")) {
                                list.add(fromCursor);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                    cursor.close();
                    return list;
                }
                return list;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return list;
    }

    /**
     * Returns bookmarks added after sinceMillis, newest first, stopping at limit; a limit of 0 or
     * below means no cap.
     */
    public static List<NewBookmarkBean> recentBookmarks(int limit, long sinceMillis) {
        if (DeviceUtils.isEnabled()) {
            return BookmarkRepository.getRecentBookmarks(limit, sinceMillis);
        }
        List<NewBookmarkBean> list = new ArrayList<>();
        try {
            SQLiteDatabase database = openDatabase();
            if (database != null) {
                Cursor cursor = database.query(TABLE_NAME, COLUMNS, "url is not null AND parentId != '-2'", null, null, null, "dateAdded DESC");
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            try {
                                NewBookmarkBean fromCursor = fromCursor(cursor);
                                // The time filter runs in Java after fromCursor has parsed
                                // dateAdded, and the loop does not stop at the first older row, so
                                // without a cap it reads to the end of the table.
                                if (!TextUtils.isEmpty(fromCursor.getUrl()) && fromCursor.getDateAdded() > sinceMillis) {
                                    list.add(fromCursor);
                                    // With limit 5 the loop breaks right after the fifth accepted
                                    // row.
                                    if (limit > 0 && list.size() >= limit) {
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return list;
    }

    /**
     * Returns folders not directly under "0" or "-2", most recently modified first; insertBookmark
     * refreshes a parent's dateGroupModified through touchModified, so folders that just received
     * an entry rank first.
     */
    public static List<NewBookmarkBean> recentFolders(int limit) {
        if (DeviceUtils.isEnabled()) {
            return BookmarkRepository.getTopBookmarks(limit);
        }
        List<NewBookmarkBean> list = new ArrayList<>();
        try {
            // limit is appended as text, e.g. 5 gives "dateGroupModified DESC limit 5".
            String sort = "dateGroupModified DESC limit " + limit;
            SQLiteDatabase database = openDatabase();
            if (database != null) {
                // A row fromCursor cannot parse ends the loop through the outer catch; rows read
                // before it are still returned.
                Cursor cursor = database.query(TABLE_NAME, COLUMNS, "url is null AND parentId != '-2' AND parentId != '0'", null, null, null, sort);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        list.add(fromCursor(cursor));
                    } while (cursor.moveToNext());
                    cursor.close();
                    return list;
                }
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return list;
    }

    /**
     * Returns the row for an exact url match that the cursor yields last (no ORDER BY is given),
     * or null when none matches or the query fails.
     */
    public static NewBookmarkBean findByUrl(String url) {
        if (DeviceUtils.isEnabled()) {
            return BookmarkRepository.findBookmark(url);
        }
        NewBookmarkBean bean = null;
        try {
            String select = "url = ?";
            SQLiteDatabase database = openDatabase();
            if (database != null) {
                Cursor cursor = database.query(TABLE_NAME, COLUMNS, select, new String[]{String.valueOf(url)}, null, null, null);
                if (cursor != null && cursor.moveToLast()) {
                    cursor.getInt(0);
                    bean = fromCursor(cursor);
                    cursor.close();
                    return bean;
                }
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return bean;
    }

    /**
     * True when at least one row has exactly this url; any error reads as false.
     */
    public static boolean existsUrl(String url) {
        if (DeviceUtils.isEnabled()) {
            return BookmarkRepository.hasBookmark(url);
        }
        try {
            String select = "url = ?";
            SQLiteDatabase database = openDatabase();
            if (database == null) {
                return false;
            }
            Cursor cursor = database.query(TABLE_NAME, COLUMNS, select, new String[]{String.valueOf(url)}, null, null, null);
            if (cursor == null || !cursor.moveToLast()) {
                return false;
            }
            cursor.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            releaseDatabase();
        }
    }

    /**
     * Built in memory with id "0" and the localized root title, so findById("0") returns it
     * without a query.
     */
    public static NewBookmarkBean rootFolder() {
        return new NewBookmarkBean(null, 0L, "0", 1, null, BaseApplication.getAppContext().getString(R.string.root));
    }


    /**
     * Looks up one row by _id; returns null when no row matches or the lookup throws.
     */
    public static NewBookmarkBean findById(String id, Context context) {
        NewBookmarkBean bean = null;
        if (TextUtils.equals("0", id)) {
            return rootFolder();
        }
        SQLiteDatabase database = openDatabase();
        try {
            Cursor query = database.query(TABLE_NAME, COLUMNS, "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
            if (query == null) {
                return null;
            }
            if (!query.moveToFirst()) {
                query.close();
                return null;
            }
            bean = fromCursor(query);
            query.close();
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return bean;
    }

    // ---------- 写方法 ----------

    public static long insertSimple(String title, String url, String parentId) {
        // Sort -1 makes insertBookmark append after the existing children.
        return insertWithSort(title, url, parentId, -1);
    }

    public static long insertWithSort(String title, String url, String parentId, int sort) {
        // A null extra makes insertBookmark generate a new EXTRA id.
        return insertBookmark(title, url, parentId, sort, null);
    }

    /**
     * Inserts one folder (empty url) or bookmark and returns its _id; the result stays 0 if
     * anything throws, and SQLiteDatabase.insert itself returns -1 on failure.
     */
    public static long insertBookmark(String title, String url, String parentId, int sort, String extra) {
        long result = 0;
        try {
            // The stamp is written before the insert, so it changes even when the insert then
            // fails.
            BookmarkPrefs.setString("BOOKMARKLOCALUPDATETIME", "" + System.currentTimeMillis());
            SQLiteDatabase wd = openDatabase();
            ContentValues cv = new ContentValues();
            cv.put("parentId", parentId);
            if (!TextUtils.isEmpty(url)) {
                cv.put("url", url);
            }
            cv.put("title", title);
            cv.put("dateAdded", "" + System.currentTimeMillis());
            // Only folders get an initial dateGroupModified, which recentFolders orders by.
            if (TextUtils.isEmpty(url)) {
                cv.put("dateGroupModified", "" + System.currentTimeMillis());
            }

            // Appending sets sort to the current child count, e.g. a folder with 3 children gives
            // the new row sort 3.
            if (sort == -1) {
                List<NewBookmarkBean> list = listChildren(parentId);
                cv.put("sort", (list != null && list.size() > 0) ? list.size() : 0);
            } else {
                cv.put("sort", sort);
            }

            // EXTRA always gets a value: the caller's, or a fresh random id.
            if (TextUtils.isEmpty(extra)) {
                cv.put("EXTRA", UuidUtils.randomId());
            } else {
                cv.put("EXTRA", extra);
            }
            result = wd.insert(TABLE_NAME, null, cv);
            // 非 root 时触发父目录的 group_modified 时间戳更新
            if (!TextUtils.equals(parentId, "0") && !TextUtils.equals(parentId, "-2")) {
                // Bumping the parent's dateGroupModified is what moves it to the top of
                // recentFolders.
                touchModified(parentId);
            }
            // Posted on every path that reaches here, including an insert that returned -1.
            EventBus.getDefault().post(new UpdateFragmentBook());
            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.UPDATECOLLECT));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return result;
    }

    /**
     * Copies collects from HistoryDao into this table: each CollectTypeBean becomes a root folder
     * holding the collects whose type equals its id, and collects of type -1 go straight under
     * "0". Nothing is checked or removed first, so each call inserts a full new copy.
     */
    public static void syncLocal() {

        //同步书签
        List<LocalkBookMarkBean> list = HistoryDao.getCollects();
        List<CollectTypeBean> collectTypeBeans = CollectTypeDao.getAll();
        for (CollectTypeBean bean : collectTypeBeans) {
            // The new folder is appended at the root, and its _id, as text, becomes the parentId
            // of the matching collects.
            long parentId = insertSimple(bean.getName(), null, "0");
            for (LocalkBookMarkBean bookmark : list) {
                // The collect list is scanned once per type, so the cost grows as types times
                // collects.
                if (bookmark.getCollectDetail().getType() == bean.getId()) {
                    insertSimple(bookmark.getTitle(), bookmark.getCollectDetail().getUrl(), parentId + "");
                }
            }
        }
        for (LocalkBookMarkBean bookmark : list) {
            if (bookmark.getCollectDetail().getType() == -1) {
                insertSimple(bookmark.getTitle(), bookmark.getCollectDetail().getUrl(), "0");
            }
        }

    }

    // ---------- Cursor 转换 ----------

    public static NewBookmarkBean fromCursor(Cursor cursor) {
        // Maps the current row of a cursor queried with COLUMNS, so the indexes must match that
        // array. sort goes into index and EXTRA into yunid. A null or non-numeric dateAdded makes
        // Long.parseLong throw NumberFormatException, which the list readers catch per row.
        NewBookmarkBean newBookmarkBean = new NewBookmarkBean();
        newBookmarkBean.setId("" + cursor.getInt(0));
        newBookmarkBean.setTitle(cursor.getString(1));
        newBookmarkBean.setUrl(cursor.getString(2));
        String text = cursor.getString(3);
        // An empty dateGroupModified leaves the bean's field at its default.
        if (!TextUtils.isEmpty(text)) {
            newBookmarkBean.setDateGroupModified(Long.parseLong(text));
        }
        newBookmarkBean.setIndex(cursor.getInt(4));
        newBookmarkBean.setParentId(cursor.getString(5));
        newBookmarkBean.setDateAdded(Long.parseLong(cursor.getString(6)));
        newBookmarkBean.setYunid(cursor.getString(8));
        return newBookmarkBean;
    }

    /**
     * True when candidateChild is ancestorId itself or lies beneath it, found by walking parentId
     * links upward. Folders are prefetched into a map, and an id missing from it falls back to
     * findById. The walk returns false at "0", at an empty or unknown id, or on revisiting an id,
     * so a parentId cycle cannot loop forever.
     */
    public static boolean isAncestor(String ancestorId, String candidateChild) {
        if (TextUtils.isEmpty(ancestorId) || TextUtils.isEmpty(candidateChild)) {
            return false;
        }
        if (TextUtils.equals(ancestorId, candidateChild)) {
            return true;
        }
        // The root and "-2" are treated as never lying under another id.
        if (TextUtils.equals("0", candidateChild) || TextUtils.equals("-2", candidateChild)) {
            return false;
        }
        Map<String, NewBookmarkBean> map = toIdMap(listFolders());
        HashSet<String> visits = new HashSet<>();
        String i;
        // visits.add returns false for an id already seen, which stops the loop. Example: ancestor
        // 5, candidate 12 with 12 under 7 and 7 under 5 checks 12, then 7, then 5 and returns
        // true.
        while (!TextUtils.isEmpty(i = candidateChild) && !i.equals("0") && visits.add(i)) {
            if (TextUtils.equals(ancestorId, i)) {
                return true;
            }
            NewBookmarkBean tempBean = map.get(i);
            if (tempBean == null) {
                tempBean = findById(i, null);
            }
            if (tempBean == null) {
                return false;
            }
            candidateChild = tempBean.getParentId();
        }
        return false;
    }

    /**
     * Forwards every field; sort -1 leaves the row's sort unchanged.
     */
    public static void updateParent(String id, String title, String url, String parentId) {
        updateSort(id, title, url, parentId, -1);
    }

    /**
     * A null extra leaves EXTRA unchanged.
     */
    public static void updateSort(String id, String title, String url, String parentId, int sort) {
        update(id, title, url, parentId, sort, null);
    }

    /**
     * Partial update of one row by _id: an empty title, url, parentId or extra and sort -1 each
     * leave that column as it is, so none of them can be cleared here. A parentId of "-1" is
     * stored as "0". No event is posted and no dateGroupModified is touched.
     */
    public static void update(String id, String title, String url, String parentId, int sort, String extra) {
        if (TextUtils.equals(parentId, "-1")) {
            parentId = "0";
        }
        // Stamped before the row is checked, so it changes even when no row matches.
        BookmarkPrefs.setString("BOOKMARKLOCALUPDATETIME", "" + System.currentTimeMillis());
        try {
            String select = "_id = ?";
            String[] selectArgs = new String[]{String.valueOf(id)};
            SQLiteDatabase sqLiteDatabase = openDatabase();
            Cursor cur = sqLiteDatabase.query(TABLE_NAME, COLUMNS, select, selectArgs, null, null, null);
            // Nothing is written when no row has this _id.
            if (cur != null && cur.moveToFirst()) {
                ContentValues cv = new ContentValues();
                if (!TextUtils.isEmpty(url)) {
                    cv.put("url", url);
                }
                if (!TextUtils.isEmpty(title)) {
                    cv.put("title", title);
                }
                if (!TextUtils.isEmpty(parentId)) {
                    cv.put("parentId", parentId);
                }
                if (!TextUtils.isEmpty(extra)) {
                    cv.put("EXTRA", extra);
                }
                if (sort != -1) {
                    cv.put("sort", sort);
                }
                sqLiteDatabase.update(TABLE_NAME, cv, select, selectArgs);
            }
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }

    /**
     * 在一个事务中用给定的书签树替换本地已有书签，返回新插入行的 _id 到 EXTRA 的映射。
     */
    public static synchronized HashMap<String, String> replaceAll(List<BookGeckoBean> beans) {

        // The rows deleted are those loadTree reaches from "0", minus rows skipped by collectIds;
        // rows outside that tree remain after the replacement. loadTree runs before the
        // transaction opens, so its own open and release finish first.
        HashMap<String, String> nativeIdToServerId = new HashMap<>();
        // Lets finally end only a transaction that was actually begun, so a failure in
        // openDatabase or beginTransaction does not reach endTransaction.
        boolean transactionStarted = false;
        SQLiteDatabase db = null;
        try {
            ArrayList<BookGeckoBean> oldTree = loadTree();
            db = BaseDao.openDatabase();
            db.beginTransaction();
            transactionStarted = true;
            ArrayList<String> oldNativeIds = new ArrayList<>();
            collectIds(oldTree, oldNativeIds);
            if (!oldNativeIds.isEmpty()) {
                // Deletes by an explicit id list, e.g. ids 3, 8 and 9 give "_id IN (?,?,?)" with
                // args {"3","8","9"}.
                StringBuilder where = new StringBuilder("_id");
                where.append(" IN (");
                String[] args = new String[oldNativeIds.size()];
                for (int i = 0; i < oldNativeIds.size(); i++) {
                    if (i > 0) {
                        where.append(',');
                    }
                    where.append('?');
                    args[i] = oldNativeIds.get(i);
                }
                where.append(')');
                db.delete(TABLE_NAME, where.toString(), args);
            }
            // The new tree's top level goes under "0".
            insertTree(db, beans, "0", nativeIdToServerId);
            // Marking success lets endTransaction in finally commit; any earlier throw leaves it
            // unmarked, so the delete and every insert roll back together.
            db.setTransactionSuccessful();
            // Written only once both the delete and the inserts have run.
            BookmarkPrefs.setString("BOOKMARKLOCALUPDATETIME", String.valueOf(System.currentTimeMillis()));
        } catch (Exception e) {
            throw new IllegalStateException("批量写入书签数据库失败", e);
        } finally {
            if (transactionStarted) {
                db.endTransaction();
            }
            BaseDao.releaseDatabase();
        }
        // Posted only when no exception escaped, after the transaction has ended and the database
        // has been released.
        EventBus.getDefault().post(new UpdateFragmentBook());
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.UPDATECOLLECT));
        return nativeIdToServerId;
    }

    /**
     * Flattens a tree into ids depth-first, parent before children, with the same skip rule as
     * insertTree, so a skipped bean's subtree is left out too.
     */
    private static void collectIds(List<BookGeckoBean> beans, List<String> ids) {
        if (beans == null) {
            return;
        }
        for (BookGeckoBean bean : beans) {
            if (bean == null || "-2".equals(bean.getId()) || "-2".equals(bean.getGuid())) {
                continue;
            }
            if (!TextUtils.isEmpty(bean.getId())) {
                ids.add(bean.getId());
            }
            collectIds(bean.getChildren(), ids);
        }
    }

    /**
     * Deletes the row, then each row whose parentId is its id through a recursive call, and
     * finally renumbers the remaining siblings of the deleted row. Children are deleted even when
     * the row itself no longer exists.
     */
    public static synchronized void deleteRecursive(String bookmarkId) {
        NewBookmarkBean currentBean = findById(bookmarkId, null);
        // The parent id is read before the delete, while findById can still find the row; it stays
        // "" when the row is missing.
        String id = "";
        if (currentBean != null) {
            id = currentBean.getParentId();
        }
        BookmarkPrefs.setString("BOOKMARKLOCALUPDATETIME", "" + System.currentTimeMillis());
        try {
            SQLiteDatabase wdTemp = openDatabase();
            String select = "_id= ?";
            String[] selectArgs = new String[]{String.valueOf(bookmarkId)};
            Cursor cursor = wdTemp.query(TABLE_NAME, COLUMNS, select, selectArgs, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    wdTemp.delete(TABLE_NAME, select, selectArgs);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }

        try {
            SQLiteDatabase wdTemp = openDatabase();
            String select = "parentId= ?";
            Cursor cursor = wdTemp.query(TABLE_NAME, COLUMNS, select, new String[]{String.valueOf(bookmarkId)}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        try {
                            // Each child is removed by a full recursive call, so grandchildren go
                            // too; a failure on one child is logged and the others continue.
                            deleteRecursive("" + cursor.getInt(0));
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                    cursor.close();
                }
                cursor.close();
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        } finally {
            releaseDatabase();
        }

        // Renumbering closes the gap, e.g. siblings with sort 0, 1, 3 left after deleting sort 2
        // become 0, 1, 2.
        List<NewBookmarkBean> list = listChildren(id);
        for (int i = 0; i < list.size(); i++) {
            updateSort(list.get(i).getId(), null, null, null, i);
        }
    }

    /**
     * Deletes every row with exactly this url in any folder; siblings are not renumbered and no
     * event is posted.
     */
    public static void deleteByUrl(String url) {
        BookmarkPrefs.setString("BOOKMARKLOCALUPDATETIME", "" + System.currentTimeMillis());
        try {
            SQLiteDatabase wdTemp = openDatabase();
            String select = "url = ?";
            String[] selectArgs = new String[]{String.valueOf(url)};
            Cursor cursor = wdTemp.query(TABLE_NAME, COLUMNS, select, selectArgs, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    wdTemp.delete(TABLE_NAME, select, selectArgs);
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
     * Two passes: first deletes folders whose parentId is neither "0", "-2" nor the id of a known
     * folder, then deletes bookmarks with an empty parentId or a parent not among the folders that
     * survived the first pass.
     */
    public static void removeOrphans() {
        ArrayList<NewBookmarkBean> folders = BookmarkDao.listFolders();
        // A separate copy, so removing from it while iterating folders is allowed; it holds the
        // parents still considered present.
        ArrayList<NewBookmarkBean> rootFolders = new ArrayList<>(folders);
        Iterator<NewBookmarkBean> iterator = folders.iterator();
        while (iterator.hasNext()) {
            NewBookmarkBean folder = iterator.next();
            if (!TextUtils.equals(folder.getParentId(), "0")
                    && !TextUtils.equals(folder.getParentId(), "-2")) {
                boolean exists = false;
                for (NewBookmarkBean f : rootFolders) {
                    if (TextUtils.equals(f.getId(), folder.getParentId())) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    // deleteRecursive also removes the orphan's descendants from the database,
                    // though they may remain in these in-memory lists.
                    BookmarkDao.deleteRecursive(folder.getId());
                    rootFolders.remove(folder);
                    iterator.remove();
                }
            }
        }
        // When DeviceUtils.isEnabled() is true this list comes from BookmarkRepository while
        // folders still come from this table.
        ArrayList<NewBookmarkBean> urlBookmarks = BookmarkDao.listUrlBookmarks();
        for (NewBookmarkBean ub : urlBookmarks) {
            // A bookmark with no parentId at all counts as orphaned.
            if (TextUtils.isEmpty(ub.getParentId())) {
                BookmarkDao.deleteRecursive(ub.getId());
                continue;
            }
            if (!TextUtils.equals(ub.getParentId(), "0")
                    && !TextUtils.equals(ub.getParentId(), "-2")) {
                boolean exists = false;
                for (NewBookmarkBean f : folders) {
                    if (TextUtils.equals(f.getId(), ub.getParentId())) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    BookmarkDao.deleteRecursive(ub.getId());
                }
            }
        }
    }

    /**
     * First merges folders that share title and parentId: the children of each later duplicate
     * move to the first one, then the duplicate is deleted. Then, for the root and each remaining
     * folder, deletes any bookmark whose url appears again later among the same siblings, so the
     * last copy in sort order survives.
     */
    public static void removeDuplicates() {
        ArrayList<NewBookmarkBean> folders = BookmarkDao.listFolders();
        // Example: two folders named "News" under "0" with ids 4 and 9; the children of 9 get
        // parentId 4 and folder 9 is deleted.
        for (int i = 0; i < folders.size() - 1; i++) {
            String t = folders.get(i).getTitle();
            String p = folders.get(i).getParentId();
            for (int j = i + 1; j < folders.size(); j++) {
                NewBookmarkBean dup = folders.get(j);
                if (TextUtils.equals(dup.getTitle(), t)
                        && TextUtils.equals(dup.getParentId(), p)) {
                    List<NewBookmarkBean> children = BookmarkDao.listChildren(dup.getId());
                    if (children != null) {
                        for (NewBookmarkBean child : children) {
                            // Moving the children first keeps deleteRecursive from deleting them
                            // along with the duplicate.
                            updateParent(child.getId(), null, null, folders.get(i).getId());
                        }
                    }
                    BookmarkDao.deleteRecursive(dup.getId());
                }
            }
        }
        // Reloaded so merged-away folders are not scanned; the added bean with id "0" covers the
        // root level.
        ArrayList<NewBookmarkBean> roots = BookmarkDao.listFolders();
        NewBookmarkBean rootFake = new NewBookmarkBean();
        rootFake.setId("0");
        roots.add(0, rootFake);
        for (NewBookmarkBean root : roots) {
            List<NewBookmarkBean> children = BookmarkDao.listChildren(root.getId());
            for (int i = 0; i < children.size() - 1; i++) {
                NewBookmarkBean bookmark = children.get(i);
                String url = bookmark.getUrl();
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                for (int j = i + 1; j < children.size(); j++) {
                    NewBookmarkBean otherBookmark = children.get(j);
                    if (TextUtils.equals(url, otherBookmark.getUrl())) {
                        // Breaking after the first later match deletes this copy once and moves on
                        // to the next i.
                        BookmarkDao.deleteRecursive(bookmark.getId());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns every bookmark (url not null) at all levels ordered by sort, or BookmarkRepository's
     * list when DeviceUtils.isEnabled() is true.
     */
    public static ArrayList<NewBookmarkBean> listUrlBookmarks() {
        if (DeviceUtils.isEnabled()) {
            return BookmarkRepository.getAllBookmarks();
        }
        ArrayList<NewBookmarkBean> bookmarks = new ArrayList<>();
        try {
            SQLiteDatabase database = openDatabase();
            if (database != null) {
                Cursor cursor = database.query(TABLE_NAME, COLUMNS, "url is not null", null, null, null, "sort ASC");
                if (cursor == null || !cursor.moveToFirst()) {
                    return bookmarks;
                }
                do {
                    try {
                        bookmarks.add(fromCursor(cursor));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
                cursor.close();
                return bookmarks;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return bookmarks;
    }

    /**
     * Builds a title path by prepending each ancestor's title, walking from pid up to "0". More
     * than 20 steps return "..." for the whole result, which also bounds a parentId cycle; any
     * exception returns "". Example: pid 7 titled "Work", whose parent 3 titled "Docs" sits under
     * "0", with ret "" gives "Docs/Work".
     */
    public static String buildPath(String ret, String pid, int cont) {
        try {
            if (!TextUtils.equals("0", pid)) {
                if (cont > 20) {
                    return "...";
                }
                cont++;
                NewBookmarkBean parentBean = findById(pid, null);
                // A missing ancestor stops the walk and keeps the path built so far.
                if (parentBean != null) {
                    ret = TextUtils.isEmpty(ret) ? parentBean.getTitle() : parentBean.getTitle() + "/" + ret;
                    String nextParent = parentBean.getParentId();
                    ret = buildPath(ret, nextParent, cont);
                }
            }
            return ret;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Gives the same result as buildPath; only the order of reading the next parent id and
     * extending ret differs.
     */
    public static String buildPathRecursive(String ret, String pid, int cont) {
        try {
            if (!TextUtils.equals("0", pid)) {
                if (cont > 20) {
                    return "...";
                }
                cont++;
                NewBookmarkBean parentBean = findById(pid, null);
                if (parentBean != null) {
                    String nextParent = parentBean.getParentId();
                    ret = TextUtils.isEmpty(ret) ? parentBean.getTitle() : parentBean.getTitle() + "/" + ret;
                    ret = buildPathRecursive(ret, nextParent, cont);
                }
            }
            return ret;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Inserts a BookGeckoBean tree under parentId through insertSimple, so each new row is
     * appended after existing siblings and posts the insert events. With deduplicate, a folder
     * reuses an existing folder with the same title and parent, and a bookmark whose url already
     * exists anywhere is skipped. Nested calls pass null lists, so each level reloads them and
     * sees rows added by earlier levels.
     */
    public static void importTree(ArrayList<BookGeckoBean> beans,
                                  String parentId,
                                  boolean deduplicate,
                                  ArrayList<NewBookmarkBean> existingFolders,
                                  ArrayList<NewBookmarkBean> existingBookmarks) {
        if (deduplicate) {
            if (existingFolders == null) {
                existingFolders = BookmarkDao.listFolders();
            }
            if (existingBookmarks == null) {
                existingBookmarks = BookmarkDao.listUrlBookmarks();
            }
        }
        for (int i = 0; i < beans.size(); i++) {
            // Each bean has its own try, so a failure skips that bean and its subtree while the
            // rest of the level continues.
            try {
                BookGeckoBean bean = beans.get(i);
                if (TextUtils.isEmpty(bean.getUrl())) {
                    if (deduplicate) {
                        NewBookmarkBean folderEntity = null;
                        for (NewBookmarkBean folder : existingFolders) {
                            // Matches only against the parentId this level inserts into, so
                            // same-named folders merge only when they sit in the same place.
                            if (TextUtils.equals(folder.getTitle(), bean.getTitle())
                                    && TextUtils.equals(folder.getParentId(), parentId)) {
                                folderEntity = folder;
                                break;
                            }
                        }
                        if (folderEntity == null) {
                            long childId = BookmarkDao.insertSimple(bean.getTitle(), null, parentId);
                            // The new folder's _id, as text, becomes the parentId for its
                            // children.
                            BookmarkDao.importTree(bean.getChildren(), childId + "", deduplicate, null, null);
                            bean.getTitle();
                        } else {
                            BookmarkDao.importTree(bean.getChildren(), folderEntity.getId(), deduplicate, null, null);
                            bean.getTitle();
                        }
                    } else {
                        long childId = BookmarkDao.insertSimple(bean.getTitle(), null, parentId);
                        bean.getTitle();
                        BookmarkDao.importTree(bean.getChildren(), childId + "", deduplicate, null, null);
                    }
                    continue;
                }
                if (deduplicate) {
                    NewBookmarkBean bookmarkEntity = null;
                    for (NewBookmarkBean existing : existingBookmarks) {
                        // Bookmark matching ignores the parent: a url already stored in any folder
                        // is not imported again.
                        if (TextUtils.equals(existing.getUrl(), bean.getUrl())) {
                            bookmarkEntity = existing;
                            break;
                        }
                    }
                    if (bookmarkEntity == null) {
                        BookmarkDao.insertSimple(bean.getTitle(), bean.getUrl(), parentId);
                        bean.getTitle();
                    }
                } else {
                    BookmarkDao.insertSimple(bean.getTitle(), bean.getUrl(), parentId);
                    bean.getTitle();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sets one row's dateGroupModified to now, with no preference stamp or event of its own;
     * insertBookmark calls it on the parent folder after each insert below the root.
     */
    private static void touchModified(String bookmarkId) {
        try {
            String select = "_id = ?";
            String[] selectArgs = new String[]{String.valueOf(bookmarkId)};
            SQLiteDatabase sqLiteDatabase = openDatabase();
            Cursor cur = sqLiteDatabase.query(TABLE_NAME, COLUMNS, select, selectArgs, null, null, null);
            if (cur != null && cur.moveToFirst()) {
                ContentValues cv = new ContentValues();
                cv.put("dateGroupModified", "" + System.currentTimeMillis());
                sqLiteDatabase.update(TABLE_NAME, cv, select, selectArgs);
            }
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }

}
