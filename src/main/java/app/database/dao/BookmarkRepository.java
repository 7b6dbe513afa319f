/*
 * Serves bookmark lookups from one of two sources, chosen on every call by
 * DeviceUtils.isEnabled(): a JSON bookmark tree kept in BookmarkPrefs, or BookmarkDao. In the
 * tree, a bean with an empty URL acts as a folder whose children are walked recursively, and a
 * bean with a URL is a leaf bookmark. The tree is parsed once into the shared static
 * bookmarkCache, and the public queries work on copies of it. Recent bookmarks are ordered by date
 * added, and top folders by the newest timestamp anywhere inside them.
 */
package app.database.dao;

import android.text.TextUtils;

import com.example.moduledatabase.sql.model.NewBookmarkBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.prefs.BookmarkPrefs;
import dao.BookmarkDao;
import app.util.BrowserConfig;
import app.util.DeviceUtils;

/**
 *
 * 書籤檔案的緩存並處理快速訪問查詢
 *
 */
public class BookmarkRepository {
    /**
     * Parsed bookmark tree, filled lazily by loadFullList; null means it has not been loaded yet.
     * Nothing in this class resets it once it is set, but it is public, so other code can.
     */
    public static ArrayList<NewBookmarkBean> bookmarkCache;

    // gathers folder entries (beans without a URL), recursing into their children
    private static void collectFolders(ArrayList<NewBookmarkBean> source, ArrayList<NewBookmarkBean> target, boolean skipTopLevel) {
        if (source == null) {
            return;
        }
        for (NewBookmarkBean bean : source) {
            if (bean == null) {
                continue;
            }
            if (TextUtils.isEmpty(bean.getUrl())) {
                // skipTopLevel only affects the first level, because the recursive call passes
                // false. For roots [A(folder, children [B(folder), c(leaf)])] with skip true, A is
                // left out, B is added, and c is ignored.
                if (!skipTopLevel) {
                    target.add(bean);
                }
                collectFolders(bean.getChildren(), target, false);
            }
        }
    }

    /**
     * Shallow copy: removing items from the result leaves the source list alone, but the beans
     * themselves are shared.
     */
    public static ArrayList<NewBookmarkBean> copyList(ArrayList<NewBookmarkBean> source) {
        if (source == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(source);
    }

    /**
     * Depth-first search for beans whose URL equals keyword exactly. It descends into folders, so
     * matches come back in tree order and the first element is the first match met.
     */
    public static ArrayList<NewBookmarkBean> findByKey(String keyword, ArrayList<NewBookmarkBean> lists) {
        ArrayList<NewBookmarkBean> arrayList = new ArrayList<NewBookmarkBean>();
        if (lists == null) {
            return arrayList;
        }
        for (NewBookmarkBean b : lists) {
            if (TextUtils.isEmpty(b.getUrl())) {
                ArrayList<NewBookmarkBean> childList = findByKey(keyword, b.getChildren());
                if (childList.size() > 0) {
                    arrayList.addAll(childList);
                }
            }
            if (TextUtils.equals(b.getUrl(), keyword)) {
                arrayList.add(b);
            }
        }
        return arrayList;
    }

    /**
     * Returns every leaf in depth-first order, with folders left out and their contents spliced in
     * where the folder sat.
     */
    public static ArrayList<NewBookmarkBean> flattenLeaves(ArrayList<NewBookmarkBean> list) {
        ArrayList<NewBookmarkBean> arrayList = new ArrayList<NewBookmarkBean>();
        if (list == null) {
            return arrayList;
        }
        for (NewBookmarkBean bean : list) {
            if (TextUtils.isEmpty(bean.getUrl())) {
                ArrayList<NewBookmarkBean> childList = flattenLeaves(bean.getChildren());
                if (childList.size() > 0) {
                    arrayList.addAll(childList);
                }
            } else {
                arrayList.add(bean);
            }
        }
        return arrayList;
    }

    /**
     * In tree mode the top-level entry with id "-2" and its subtree are excluded, and the result
     * is a fresh list the caller may reorder.
     */
    public static ArrayList<NewBookmarkBean> getAllBookmarks() {
        if (DeviceUtils.isEnabled()) {
            ArrayList<NewBookmarkBean> roots = loadListWithoutRoot();
            return flattenLeaves(roots);
        } else {
            return BookmarkDao.listUrlBookmarks();
        }
    }

    /**
     * Unlike getAllBookmarks, this searches the full tree, including the "-2" entry, and returns
     * the first match in depth-first order, or null when there is none.
     */
    public static NewBookmarkBean findBookmark(String url) {
        if (DeviceUtils.isEnabled()) {
            ArrayList<NewBookmarkBean> mBooks = loadFullList();
            ArrayList<NewBookmarkBean> copy = copyList(mBooks);
            ArrayList<NewBookmarkBean> results = findByKey(url, copy);
            if (results.size() > 0){
                return results.get(0);
            }
            return null;
        }
        return BookmarkDao.findByUrl(url);
    }

    /**
     * Uses the same full-tree search as findBookmark; true when at least one bean has exactly this
     * URL.
     */
    public static boolean hasBookmark(String url) {
        if (DeviceUtils.isEnabled()) {
            ArrayList<NewBookmarkBean> mBooks = loadFullList();
            ArrayList<NewBookmarkBean> copy = copyList(mBooks);
            ArrayList<NewBookmarkBean> results = findByKey(url, copy);
            return results.size() > 0;
        }
        return BookmarkDao.existsUrl(url);
    }

    /**
     * Newest first. Only bookmarks added strictly after sinceTimestamp are kept, and limit <= 0
     * means no cap. Example: dates 300, 200, 150, 50 with limit 2 and since 100 give the beans
     * dated 300 and 200.
     */
    public static List<NewBookmarkBean> getRecentBookmarks(int limit, long sinceTimestamp) {
        if (!DeviceUtils.isEnabled()) {
            return BookmarkDao.recentBookmarks(limit, sinceTimestamp);
        }
        // getAllBookmarks returns a new list here, so the sort below never reorders the cached
        // tree.
        ArrayList<NewBookmarkBean> bookmarks = getAllBookmarks();
        Collections.sort(bookmarks, new Comparator<NewBookmarkBean>() {
            @Override
            public int compare(NewBookmarkBean currentBookmark, NewBookmarkBean nextBookmark) {
                // The arguments are reversed to sort in descending order of dateAdded.
                return Long.compare(nextBookmark.getDateAdded(), currentBookmark.getDateAdded());
            }
        });
        ArrayList<NewBookmarkBean> result = new ArrayList<>();
        for (NewBookmarkBean bookmark : bookmarks) {
            if (bookmark == null) continue;
            if (TextUtils.isEmpty(bookmark.getUrl())) continue;
            if (bookmark.getDateAdded() <= sinceTimestamp) continue;
            result.add(bookmark);
            // The loop stops once the cap is reached. The list is already sorted, so the kept
            // items are the newest.
            if (limit > 0 && result.size() >= limit) {
                break;
            }
        }
        return result;
    }

    /**
     * Lazily parses the "FULLBOOKLISTS" preference into bookmarkCache with the shared Gson
     * instance. An empty preference or a parse error leaves an empty list cached, so the
     * preference is not read again.
     */
    private static ArrayList<NewBookmarkBean> loadFullList() {
        if (bookmarkCache == null) {
            String serialized = BookmarkPrefs.getString("FULLBOOKLISTS", "");
            if (!TextUtils.isEmpty(serialized)) {
                try {
                    bookmarkCache = BrowserConfig.getInstance().getGson().fromJson(serialized,
                            new TypeToken<ArrayList<NewBookmarkBean>>() {
                            }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Also covers Gson returning null, so callers always get a non-null list.
        if (bookmarkCache == null) {
            bookmarkCache = new ArrayList<>();
        }
        return bookmarkCache;
    }

    /**
     * Latest activity in a folder's subtree: the larger of its own dateAdded and
     * dateGroupModified, raised by each leaf child's dateAdded and by each subfolder's own
     * maximum. Example: folder (10, 20) holding a leaf at 35 and a subfolder whose maximum is 40
     * gives 40.
     */
    private static long maxTimestamp(NewBookmarkBean bean) {
        if (bean == null) {
            return 0L;
        }
        long max = Math.max(bean.getDateAdded(), bean.getDateGroupModified());
        ArrayList<NewBookmarkBean> children = bean.getChildren();
        if (children == null) {
            return max;
        }
        for (NewBookmarkBean child : children) {
            if (child == null) {
                continue;
            }
            long value = TextUtils.isEmpty(child.getUrl()) ? maxTimestamp(child) : child.getDateAdded();
            max = Math.max(max, value);
        }
        return max;
    }

    /**
     * Copies the top-level list and drops only the first top-level entry whose id is "-2". Nested
     * entries with that id stay, and the cache itself is untouched.
     */
    private static ArrayList<NewBookmarkBean> loadListWithoutRoot() {
        ArrayList<NewBookmarkBean> lists = loadFullList();
        ArrayList<NewBookmarkBean> mBookList = copyList(lists);
        for (int i = 0; i < mBookList.size(); i++) {
            NewBookmarkBean deleteItem = mBookList.get(i);
            if (TextUtils.equals(deleteItem.getId(), "-2")) {
                mBookList.remove(i);
                break;
            }
        }
        return mBookList;
    }

    /**
     * In tree mode, returns folders below the top level, ordered by the most recent activity in
     * each folder's subtree and capped at limit when limit > 0.
     */
    public static List<NewBookmarkBean> getTopBookmarks(int limit) {
        if (!DeviceUtils.isEnabled()) {
            return BookmarkDao.recentFolders(limit);
        }
        ArrayList<NewBookmarkBean> roots = loadListWithoutRoot();
        ArrayList<NewBookmarkBean> visitedFolders = new ArrayList<>();
        // Passing true excludes the top-level folders themselves while still collecting every
        // folder nested under them.
        collectFolders(roots, visitedFolders, true);
        Collections.sort(visitedFolders, new Comparator<NewBookmarkBean>() {
            @Override
            public int compare(NewBookmarkBean newBookmarkBean, NewBookmarkBean t1) {
                // Descending by maxTimestamp. It is recomputed on every comparison, so sorting
                // costs a subtree walk per compare.
                return Long.compare(maxTimestamp(t1), maxTimestamp(newBookmarkBean));
            }
        });
        // subList is copied into a new ArrayList so the returned list does not depend on the full
        // folder list.
        if (limit > 0 && visitedFolders.size() > limit) {
            return new ArrayList<>(visitedFolders.subList(0, limit));
        }
        return visitedFolders;
    }
}
