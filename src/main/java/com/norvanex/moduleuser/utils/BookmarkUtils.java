/*
 * Static helpers that order bookmark lists for display and bring an imported bookmark tree into
 * the local store. Display lists are reordered by a sort mode read from BookmarkPrefs. URL-less
 * entries can optionally be lifted to the top, and a synthetic entry with id "-2" can be spliced
 * in at a stored position when encryption is on. Imports parse a JSON array of BookGeckoBean and
 * hand it to a UI-thread confirmation; merging walks the tree depth-first, reusing matching
 * folders and bookmarks and inserting the rest through BookmarkDao. Async saves and background
 * merges run on GeekThreadPools and post results back through the application handler.
 */
package com.norvanex.moduleuser.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.example.moduledatabase.sql.model.BookGeckoBean;
import com.example.moduledatabase.sql.model.NewBookmarkBean;
import com.geek.thread.GeekThreadPools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;

import custom.BookmarkManager;

import java.lang.reflect.Type;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.callback.GeckoBookmarkSource;

import app.prefs.BookmarkPrefs;

import app.util.ToastUtils;

import dao.BookmarkDao;

import com.norvanex.modulewebbase.utils.BrowserUrlUtils;

import app.util.DeviceUtils;

public class BookmarkUtils {

    /**
     * Reorders by the mode stored under BOOKMARKSORTTYPE: 1 is date ascending, 2 date descending,
     * 3 title ascending and 4 title descending, and any other value keeps the input order. For
     * modes 1 to 4 the sort runs on a copy, so the caller's list is untouched. The CLASSTOP pass
     * below sorts whatever list bookmarks holds in place, which for mode 0 is the caller's own
     * list.
     */
    public static List<NewBookmarkBean> sortBookmarks(List<NewBookmarkBean> bookmarks) {
        // 获取存储的排序类型
        int sortType = BookmarkPrefs.getInt("BOOKMARKSORTTYPE", 0);

        // 根据排序类型对书签进行排序
        switch (sortType) {
            case 1:
                // If a sort throws, for example on a null title reaching the Collator, the
                // assignment never runs and bookmarks still holds the unsorted input.
                try {
                    bookmarks = sortByDateAscending(new ArrayList<>(bookmarks));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    bookmarks = sortByDateDescending(new ArrayList<>(bookmarks));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    bookmarks = sortByTitle(new ArrayList<>(bookmarks)); // 按标题
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    bookmarks = sortByTitleDescending(new ArrayList<>(bookmarks)); // 按标题
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        // Collections.sort is stable, so lifting URL-less entries keeps the order chosen above
        // within each group: [a.com, FolderX, b.com, FolderY] becomes [FolderX, FolderY, a.com,
        // b.com].
        if (BookmarkPrefs.getBoolean("CLASSTOP", false)) {
            // 使用 URL 排序，将 URL 为空的元素放在前面
            Collections.sort(bookmarks, new Comparator<NewBookmarkBean>() {
                @Override
                public int compare(NewBookmarkBean o1, NewBookmarkBean o2) {
                    // 如果 o1 的 URL 为空且 o2 的 URL 不为空，o1 排在前面
                    if (TextUtils.isEmpty(o1.getUrl()) && !TextUtils.isEmpty(o2.getUrl())) {
                        return -1;
                    } else if(TextUtils.isEmpty(o2.getUrl()) && !TextUtils.isEmpty(o1.getUrl())){
                        return 1;
                    }
                    // Two empty URLs or two set URLs compare equal, which is what lets the stable
                    // sort keep their earlier relative order.
                    return 0;
                }
            });
        }
        return bookmarks;
    }


    /**
     * Returns null whenever bookmark encryption is off. Otherwise it builds an entry labelled with
     * the add_pw string and asks BookmarkDao.countChildren for its child count, so each call reads
     * the database.
     */
    public static NewBookmarkBean createPasswordEntry() {
        if (!BookmarkPrefs.isBookmarkEncryptEnabled()) {
            return null;
        }
        NewBookmarkBean passwordEntry = new NewBookmarkBean(
                null, 0L, "-2", 1, "0",
                BaseApplication.getAppContext().getString(R.string.add_pw));

        passwordEntry.setChildNum(BookmarkDao.countChildren(passwordEntry.getId()));

        return passwordEntry;
    }


    /**
     * Always returns a new list, empty for null input, so the caller's list is never modified.
     * When encryption is on and no entry already has id "-2", the entry is inserted at the index
     * stored in PWIDPOS. An index outside 0..size, such as 7 for a 5-element list or any negative
     * value, appends it at the end instead of letting add throw IndexOutOfBoundsException.
     */
    public static ArrayList<NewBookmarkBean> insertPasswordEntry(List<NewBookmarkBean> bookmarks) {
        ArrayList<NewBookmarkBean> result = new ArrayList<>();
        if (bookmarks != null) {
            result.addAll(bookmarks);
        }

        // 检查是否已存在密码项
        if (BookmarkPrefs.isBookmarkEncryptEnabled()) {
            // Without this check, running a list through twice would add a second synthetic entry.
            boolean pwExists = false;
            for (NewBookmarkBean b : result) {
                if (TextUtils.equals("-2", b.getId())) {
                    pwExists = true;
                    break;
                }
            }

            if (!pwExists) {
                int pwPos = BookmarkPrefs.getInt("PWIDPOS", 0);
                NewBookmarkBean pwBean = createPasswordEntry();

                // createPasswordEntry reads the encryption flag again and returns null when it is
                // false, in which case nothing is inserted.
                if (pwBean != null) {
                    if (pwPos >= 0 && pwPos <= result.size()) {
                        result.add(pwPos, pwBean);
                    } else {
                        result.add(pwBean);
                    }
                }
            }
        }

        return result;
    }


    /**
     * A null bookmark becomes an empty list, so the callback is still posted even though nothing
     * is handed to BookmarkManager.
     */
    public static void saveBookmarkAsync(NewBookmarkBean nbb, Runnable callback) {
        ArrayList<NewBookmarkBean> ll = new ArrayList<>();
        if (nbb != null) {
            ll.add(nbb);
        }
        saveBookmarksAsync(ll, callback);
    }

    /**
     * The list is copied before it reaches the pool, so later changes by the caller do not affect
     * the background task. On the pool thread, a non-empty copy goes to
     * BookmarkManager.removeBookmarks. The callback, if any, is posted through BaseApplication's
     * handler after that call returns.
     */
    public static void saveBookmarksAsync(ArrayList<NewBookmarkBean> ll, Runnable callback) {
        // 确保使用非null的list
        ArrayList<NewBookmarkBean> finalList = ll != null ? new ArrayList<>(ll) : new ArrayList<>();

        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                if (!finalList.isEmpty()) {
                    BookmarkManager.removeBookmarks(finalList);
                }

                if (callback != null) {
                    BaseApplication.getAppContext().getHandler().post(callback);
                }
            }
        });
    }


    /**
     * Parses content only when BrowserUrlUtils.isBlockedUrl(fileUrl) returns true; otherwise a
     * fixed warning toast is shown on the UI thread. The parsed tree and its count of URL leaves
     * go to MergeConfirmRunnable on the UI thread. A null result from Gson counts as 0 bookmarks.
     * context must be an Activity, because it is cast to one for runOnUiThread.
     */
    public static void importBookmarks(String fileUrl, String content, Context context) {
        if (BrowserUrlUtils.isBlockedUrl(fileUrl)) {
            try {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic ArrayList<BookGeckoBean> type
                // at runtime, so Gson builds BookGeckoBean elements rather than maps.
                Type bookmarkListType = new TypeToken<ArrayList<BookGeckoBean>>() {
                }.getType();
                ArrayList<BookGeckoBean> bookmarks = gson.fromJson(content, bookmarkListType);

                int count = countBookmarks(bookmarks);
                ((Activity) context).runOnUiThread(
                        new MergeConfirmRunnable(context, count, bookmarks, fileUrl));
            } catch (Exception e) {
                // This also catches a JsonSyntaxException from bad content and a
                // ClassCastException from a non-Activity context. Both show book_import_error
                // followed by the exception message.
                ToastUtils.showToastText(
                        context.getString(R.string.book_import_error) + e.getMessage());
            }
        } else {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToastText("检测到程序入侵，已拦截");
                }
            });
        }
    }

    /**
     * Merges an imported tree under parentId. totalCount counts only URL leaves. currentCount is a
     * one-element array, so every level of the recursion advances one shared counter for progress.
     * When DeviceUtils.isEnabled() returns true, the whole merge goes to
     * BookmarkManager.mergeGeckoBookmarks. Otherwise missing lists are loaded from BookmarkDao,
     * indexed and walked. The lists passed in are extended in place with each inserted row, so
     * callers that reuse them between merges see the new rows.
     */
    public static void mergeBookmarks(ArrayList<BookGeckoBean> bookmarks, String parentId,
                                      ArrayList<NewBookmarkBean> folders, ArrayList<NewBookmarkBean> urlBookmarks,
                                      GeckoBookmarkSource callback) {
        int totalCount = countBookmarks(bookmarks);
        int[] currentCount = {0};

        // In this branch no index is built, and folders or urlBookmarks are passed on exactly as
        // given, including null.
        if (DeviceUtils.isEnabled()) {
            BookmarkManager.mergeGeckoBookmarks(bookmarks, parentId, folders, urlBookmarks,
                    callback, currentCount, totalCount);
            return;
        }

        // 如果没有缓存数据，先获取所有数据
        if (folders == null) {
            // Loaded once here and shared by every level of the recursion rather than queried per
            // folder.
            folders = BookmarkDao.listFolders();
        }
        if (urlBookmarks == null) {
            urlBookmarks = BookmarkDao.listUrlBookmarks();
        }

        // 构建索引
        Map<String, NewBookmarkBean> folderMapByYunid = new HashMap<>();
        // Keys are title, underscore, parent id: a folder Work under parent 0 gives Work_0. When
        // two folders share a key or a yunid, the later one in the list overwrites the earlier in
        // the map.
        Map<String, NewBookmarkBean> folderMapByNameAndParent = new HashMap<>();
        for (NewBookmarkBean folder : folders) {
            if (!TextUtils.isEmpty(folder.getYunid())) {
                folderMapByYunid.put(folder.getYunid(), folder);
            }
            if (!TextUtils.isEmpty(folder.getTitle())) {
                String key = folder.getTitle() + "_" + folder.getParentId();
                folderMapByNameAndParent.put(key, folder);
            }
        }

        // 构建URL到书签的映射
        Map<String, List<NewBookmarkBean>> urlToBookmarksMap = new HashMap<>();
        // One URL can appear in several folders, so each URL maps to a list; entries with an empty
        // URL are left out of this map.
        for (NewBookmarkBean bookmark : urlBookmarks) {
            if (!TextUtils.isEmpty(bookmark.getUrl())) {
                List<NewBookmarkBean> bookmarkList = urlToBookmarksMap.get(bookmark.getUrl());
                if (bookmarkList == null) {
                    bookmarkList = new ArrayList<>();
                    urlToBookmarksMap.put(bookmark.getUrl(), bookmarkList);
                }
                bookmarkList.add(bookmark);
            }
        }

        mergeBookmarkTree(bookmarks, parentId, folders, urlBookmarks,
                folderMapByYunid, folderMapByNameAndParent,
                urlToBookmarksMap, callback, currentCount, totalCount);
    }

    /**
     * Walks one level of the imported tree, writing each node under parentId. An entry with an
     * empty URL is a folder: it is matched by yunid first, then by title and parentId, and is
     * either updated or inserted. Its children are then merged under the resulting folder id. Any
     * other entry is a bookmark, matched by URL among those already in the same parent. The maps
     * are updated after each insert, so a repeated folder or URL later in the same import reuses
     * the row just written.
     */
    private static void mergeBookmarkTree(ArrayList<BookGeckoBean> bookmarks, String parentId,
                                          ArrayList<NewBookmarkBean> folders, ArrayList<NewBookmarkBean> urlBookmarks,
                                          Map<String, NewBookmarkBean> folderMapByYunid,
                                          Map<String, NewBookmarkBean> folderMapByNameAndParent,
                                          Map<String, List<NewBookmarkBean>> urlToBookmarksMap,
                                          GeckoBookmarkSource callback, int[] currentCount, int totalCount) {
        for (BookGeckoBean gb : bookmarks) {
            String url = gb.getUrl();
            String title = gb.getTitle();
            String yunid = gb.getYunid();

            if (TextUtils.isEmpty(url)) {
                // 处理文件夹
                NewBookmarkBean existingFolder = null;

                // 首先尝试通过云ID匹配
                if (!TextUtils.isEmpty(yunid)) {
                    existingFolder = folderMapByYunid.get(yunid);
                }

                // 如果云ID匹配失败，尝试通过名称和父ID匹配
                if (existingFolder == null) {
                    // The fallback uses the same title_parent key shape as the index, so an
                    // imported folder Work under parent 0 matches an existing Work_0 whatever its
                    // yunid.
                    String key = title + "_" + parentId;
                    existingFolder = folderMapByNameAndParent.get(key);
                }

                String folderId;
                if (existingFolder != null) {
                    // 检查是否需要更新文件夹
                    if (gb.getIndex().intValue() != existingFolder.getIndex()
                            || !TextUtils.equals(title, existingFolder.getTitle())
                            || !TextUtils.equals(parentId, existingFolder.getParentId())
                    ) {
                        // Written only when index, title or parent differ. getIndex() is unboxed
                        // in the comparison, so a null index in the imported data throws
                        // NullPointerException.
                        BookmarkDao.update(existingFolder.getId(), title, null, parentId, gb.getIndex(), yunid);
                    }
                    folderId = existingFolder.getId();
                } else {
                    // 创建新文件夹
                    long newFolderId = BookmarkDao.insertWithSort(title, null, parentId, gb.getIndex());
                    // Ids are handled as strings throughout, so row id 42 becomes "42" and serves
                    // as parentId for this folder's children.
                    folderId = newFolderId + "";
                    NewBookmarkBean newFolder = new NewBookmarkBean();
                    newFolder.setId(folderId);
                    newFolder.setTitle(title);
                    newFolder.setParentId(parentId);
                    newFolder.setYunid(yunid);
                    newFolder.setIndex(gb.getIndex());
                    // Adding the new folder to the shared list and both maps makes a later
                    // duplicate, with the same yunid or the same title and parent, resolve to this
                    // row.
                    folders.add(newFolder);

                    // 更新索引
                    if (!TextUtils.isEmpty(yunid)) {
                        folderMapByYunid.put(yunid, newFolder);
                    }
                    String key = title + "_" + parentId;
                    folderMapByNameAndParent.put(key, newFolder);
                }

                // 递归处理子项
                List<BookGeckoBean> children = gb.getChildren();
                if (children != null && children.size() > 0) {
                    // getChildren must return an ArrayList, or this cast throws
                    // ClassCastException. The same lists, maps and counter are passed down, so
                    // matching and progress span the whole tree.
                    mergeBookmarkTree((ArrayList<BookGeckoBean>) children, folderId, folders,
                            urlBookmarks, folderMapByYunid, folderMapByNameAndParent,
                            urlToBookmarksMap, callback, currentCount, totalCount);
                }
            } else {
                // 处理书签
                List<NewBookmarkBean> existingBookmarks = urlToBookmarksMap.get(url);

                // Only a bookmark with the same URL in the same parent counts as existing; the
                // same URL in another folder still gets a new row below.
                if (existingBookmarks != null) {
                    boolean foundInSameParent = false;
                    for (NewBookmarkBean bookmark : existingBookmarks) {
                        if (TextUtils.equals(bookmark.getParentId(), parentId)) {
                            foundInSameParent = true;
                            // 更新书签
                            if (gb.getIndex().intValue() != bookmark.getIndex() || !TextUtils.equals(title, bookmark.getTitle())
                            ) {
                                // The row is rewritten only when index or title differ, but
                                // progress advances either way, so every URL leaf counts exactly
                                // once toward totalCount.
                                BookmarkDao.updateSort(bookmark.getId(), title, null, parentId, gb.getIndex());
                            }
                            if (callback != null) {
                                // The pre-increment makes progress 1-based: the first bookmark
                                // handled reports (1, totalCount).
                                callback.onProgress(++currentCount[0], totalCount);
                            }
                            break;
                        }
                    }

                    if (!foundInSameParent) {
                        // 插入新书签
                        long id = BookmarkDao.insertBookmark(title, url, parentId, gb.getIndex(), gb.getYunid());
                        if (callback != null) {
                            callback.onProgress(++currentCount[0], totalCount);
                        }

                        NewBookmarkBean newBookmark = new NewBookmarkBean();
                        newBookmark.setId(id + "");
                        newBookmark.setTitle(title);
                        newBookmark.setUrl(url);
                        newBookmark.setParentId(parentId);
                        newBookmark.setIndex(gb.getIndex());
                        newBookmark.setYunid(gb.getYunid());
                        urlBookmarks.add(newBookmark);

                        // 更新URL书签映射
                        List<NewBookmarkBean> bookmarkList = urlToBookmarksMap.get(url);
                        if (bookmarkList == null) {
                            bookmarkList = new ArrayList<>();
                            urlToBookmarksMap.put(url, bookmarkList);
                        }
                        // The new row joins this URL's list, so a later duplicate in the same
                        // parent is updated rather than inserted again.
                        bookmarkList.add(newBookmark);
                    }
                } else {
                    // 插入新书签
                    long id = BookmarkDao.insertBookmark(title, url, parentId, gb.getIndex(), gb.getYunid());
                    if (callback != null) {
                        callback.onProgress(++currentCount[0], totalCount);
                    }

                    NewBookmarkBean newBookmark = new NewBookmarkBean();
                    newBookmark.setId(id + "");
                    newBookmark.setTitle(title);
                    newBookmark.setUrl(url);
                    newBookmark.setParentId(parentId);
                    newBookmark.setIndex(gb.getIndex());
                    newBookmark.setYunid(gb.getYunid());
                    urlBookmarks.add(newBookmark);

                    // 更新URL书签映射
                    List<NewBookmarkBean> bookmarkList = new ArrayList<>();
                    bookmarkList.add(newBookmark);
                    // This is the first occurrence of the URL, so a fresh one-element list starts
                    // its map entry.
                    urlToBookmarksMap.put(url, bookmarkList);
                }
            }
        }
    }

    /**
     * Counts URL leaves recursively, with folders adding only what they contain: [Folder{a, b,
     * Folder{c}}, d] gives 4. A null list, or a folder whose children are null, adds 0.
     */
    private static int countBookmarks(ArrayList<BookGeckoBean> bookmarks) {
        if (bookmarks == null) return 0;
        int count = 0;
        for (BookGeckoBean bookmark : bookmarks) {
            if (TextUtils.isEmpty(bookmark.getUrl())) {
                // It's a folder, count its contents
                count += countBookmarks(bookmark.getChildren());
            } else {
                // It's a bookmark
                count++;
            }
        }
        return count;
    }

    /**
     * Starts the multi-step chain on the pool, which snapshots counts, imports, recounts and
     * finally shows the difference in a snackbar.
     */
    static void mergeBookmarksInBackground(ArrayList<BookGeckoBean> bookmarks, Context context, String title) {
        GeekThreadPools.executeWithGeekThreadPool(new MergeInBackgroundRunnable(bookmarks, context, title));
    }

    /**
     * Does the same counting and import as the background chain, but inside a single pool task
     * before the tip is posted.
     */
    static void mergeBookmarksWithTip(ArrayList<BookGeckoBean> bookmarks, Context context, String title) {
        GeekThreadPools.executeWithGeekThreadPool(new MergeWithTipTask(bookmarks, context, title));

    }

    /**
     * Sorts the given list in place and returns that same list, so a caller that needs the
     * original must pass a copy, as sortBookmarks does. A null title makes Collator.compare throw
     * NullPointerException.
     */
    public static List<NewBookmarkBean> sortByTitle(List<NewBookmarkBean> books) {
        // 使用 Collator 进行拼音和字母排序
        Collections.sort(books, new Comparator<NewBookmarkBean>() {
            @Override
            public int compare(NewBookmarkBean bookA, NewBookmarkBean bookB) {
                // 使用 Collator 来进行符合 Unicode 标准的排序
                Collator collator = Collator.getInstance(Locale.CHINA);  // 设置为中文本地化
                return collator.compare(bookA.getTitle(), bookB.getTitle());
            }
        });

        // 输出排序后的结果，验证是否正确
        for (NewBookmarkBean book : books) {
            System.out.println(book.getTitle());
        }

        return books;
    }


    /**
     * Orders entries by URL through the same Chinese-locale Collator, sorting in place. An entry
     * whose URL is null makes compare throw NullPointerException.
     */
    public static List<NewBookmarkBean> sortByFolder(List<NewBookmarkBean> books) {
        // 使用 Collator 进行拼音和字母排序
        Collections.sort(books, new Comparator<NewBookmarkBean>() {
            @Override
            public int compare(NewBookmarkBean bookA, NewBookmarkBean bookB) {
                // 使用 Collator 来进行符合 Unicode 标准的排序
                Collator collator = Collator.getInstance(Locale.CHINA);  // 设置为中文本地化
                return collator.compare(bookA.getUrl(), bookB.getUrl());
            }
        });
        return books;
    }

    /**
     * Oldest first by getDateAdded, sorted in place. Long.compare returns -1, 0 or 1, so no long
     * difference is ever narrowed to an int.
     */
    public static List<NewBookmarkBean> sortByDateAscending(List<NewBookmarkBean> bs) {
        Collections.sort(bs, new Comparator<NewBookmarkBean>() {
            @Override
            public int compare(NewBookmarkBean b1, NewBookmarkBean b2) {
                return Long.compare(b1.getDateAdded(), b2.getDateAdded());
            }
        });

        // 输出排序后的结果，验证是否正确
        for (NewBookmarkBean book : bs) {
            System.out.println(book.getTitle());
        }

        return bs;
    }

    public static List<NewBookmarkBean> sortByDateDescending(List<NewBookmarkBean> bs) {
        Collections.sort(bs, new Comparator<NewBookmarkBean>() {
            @Override
            public int compare(NewBookmarkBean b1, NewBookmarkBean b2) {
                // Because Long.compare returns only -1, 0 or 1, negating its result cannot
                // overflow, unlike negating an arbitrary int.
                return -Long.compare(b1.getDateAdded(), b2.getDateAdded()); // 反转排序顺序
            }
        });

        // 输出排序后的结果，验证是否正确
        for (NewBookmarkBean book : bs) {
            System.out.println(book.getTitle());
        }

        return bs;
    }


    /**
     * Negating the Collator result reverses the order, so titles A, C, B come out as C, B, A; the
     * list is sorted in place.
     */
    public static List<NewBookmarkBean> sortByTitleDescending(List<NewBookmarkBean> books) {
        // 使用 Collator 进行拼音和字母排序
        Collections.sort(books, new Comparator<NewBookmarkBean>() {
            @Override
            public int compare(NewBookmarkBean bookA, NewBookmarkBean bookB) {
                // 使用 Collator 来进行符合 Unicode 标准的排序，反转排序顺序
                Collator collator = Collator.getInstance(Locale.CHINA);  // 设置为中文本地化
                return -collator.compare(bookA.getTitle(), bookB.getTitle()); // 反转排序顺序
            }
        });

        // 输出排序后的结果，验证是否正确
        for (NewBookmarkBean book : books) {
            System.out.println(book.getTitle());
        }

        return books;
    }


}
