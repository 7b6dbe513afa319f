/*
 * Produces search suggestions for a typed query from several sources in turn and hands the merged
 * list to a KwThinkUtilCallBack: cached browsing history, bookmarks, stock browser history and a
 * DataApiUtil lookup. The history list is loaded from BrowserDao once and kept in the singleton
 * until clear or remove change it. Later sources are consulted only while the gathered count is at
 * most 20. Results are de-duplicated by URL, given highlighted display text and reversed before
 * the callback runs on the caller's thread.
 */
package com.norvanex.moduleuser.utils;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.example.moduledatabase.sql.BookmarksProviderWrapper;
import com.example.moduledatabase.sql.NewBookmarksProviderWrapper;
import com.example.moduledatabase.sql.db.BrowserDao;
import com.example.modulewebExposed.utils.DataApiUtil;
import com.norvanex.modulebase.events.HomeHistoryBean;
import com.norvanex.modulebase.utils.MyUtils;
import com.norvanex.modulebase.utils.OsUtil;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.AppAllUseUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class KwThinkUtil {
    private static KwThinkUtil INSTANCE;

    /**
     * Lazily creates the shared instance; the cached history lives in it.
     */
    public static synchronized KwThinkUtil getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new KwThinkUtil();
        }
        return INSTANCE;
    }

    /**
     * Dropping the instance means the next getInstance builds a new one that reloads history on
     * its next search. References already held by callers keep the old instance.
     */
    public void destory() {
        INSTANCE = null;
    }

    /**
     * Loaded lazily by search and only when history use is enabled; null means "not loaded" and is
     * also what clear leaves behind.
     */
    ArrayList<HomeHistoryBean> mListHistoryKw;

    /**
     * All work runs on the calling thread, including the DataApiUtil call. The callback is always
     * given mod 0.
     */
    public void search(String name, KwThinkUtilCallBack l) {
        try {
            // With the feature off, the method returns without calling l at all.
            boolean isFunOpen = AppAllUseUtil.getInstance().isOpenLianXiang();
            if (!isFunOpen)
                return;
            boolean isHistoryOpen = AppAllUseUtil.getInstance().isUseHistory();
            // Loaded only on the first search with history enabled; after that the cached list is
            // reused even if history is later switched off.
            if (mListHistoryKw == null && isHistoryOpen) {
                mListHistoryKw = BrowserDao.getAll();

            }
            //数据库里提取
            if (TextUtils.isEmpty(name)) {
                // An empty or null query returns the whole cached history, newest-first after the
                // reversal below, without consulting any other source.
                if (mListHistoryKw != null) {
                    // This shallow copy lets the list be reversed without reordering the cache,
                    // but setShowUrl and setShowName still change the cached beans themselves.
                    ArrayList<HomeHistoryBean> pre = new ArrayList<>(mListHistoryKw);
                    for (HomeHistoryBean item : pre) {
                        item.setShowUrl(item.getUrl());
                        item.setShowName(item.getName());
                    }
                    Collections.reverse(pre);
                    l.res(name, pre, 0);
                } else {
                    l.res(name, new ArrayList<>(), 0);
                }

                return;
            }
            String keyword = "";
            if (name.startsWith("http://")) {
                keyword = name.substring(7);
            } else if (name.startsWith("https://")) {
                keyword = name.substring(8);
            }

            keyword = TextUtils.isEmpty(keyword) ? name : keyword;
            ArrayList<HomeHistoryBean> dataSourceList_senior = new ArrayList<>();
            //历史记录
            if (mListHistoryKw != null) {
                //匹配
                int b = mListHistoryKw.size();
                for (int i = 0; i < b; i++) {
                    //获取名字
                    String name_sql = mListHistoryKw.get(i).getName();
                    // Substring match against the entry name only, case-sensitive; URLs are not
                    // searched here.
                    if (name_sql.contains(keyword)) {
                        dataSourceList_senior.add(mListHistoryKw.get(i));
                    }
                }
            }

            //匹配收藏夹
            if (dataSourceList_senior.size() <= 20) {
                // This check and the two below each use the current size. Example: 15 history
                // matches plus 10 bookmarks make 25, so the stock history and DataApiUtil sources
                // are skipped.
                boolean isUseCollect = AppAllUseUtil.getInstance().isUseCollect();
                if (isUseCollect) {
                    // Uses the stripped keyword, like every source after the history scan.
                    List<HomeHistoryBean> ayList_sc = NewBookmarksProviderWrapper.searchLimit(keyword);
                    dataSourceList_senior.addAll(ayList_sc);
                }
            }

            if (dataSourceList_senior.size() <= 20) {
                if (isHistoryOpen) {
                    //匹配原生
                    Cursor cursor_history = null;
                    try {
                        // Adds at most 10 stock-history rows. The url is read from column index 2
                        // and the title by column name. Any failure, including a null cursor, is
                        // swallowed, and the cursor is closed once reading ends.
                        cursor_history = BookmarksProviderWrapper.searchStockHistory(keyword);
                        int time = 0;
                        while (cursor_history.moveToNext()) {
                            //数据库里提取
                            String url = cursor_history.getString(2);
                            String title = cursor_history.getString(cursor_history
                                    .getColumnIndex("TITLE"));
                            boolean flag = false;
                            if (mListHistoryKw != null) {
                                for (int i = 0; i < mListHistoryKw.size(); i++) {
                                    if (TextUtils.equals(mListHistoryKw.get(i).getName(), name)) {
                                        flag = true;
                                        break;
                                    }
                                }
                            }

                            if (!flag) {
                                HomeHistoryBean homeHistoryBean = new HomeHistoryBean();
                                homeHistoryBean.setName(title);
                                homeHistoryBean.setUrl(url);
                                dataSourceList_senior.add(homeHistoryBean);
                                time = time + 1;
                                if (time >= 10) {
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                    } finally {
                        if (cursor_history != null) {
                            cursor_history.close();
                        }
                    }
                }
            }

            // Which DataApiUtil method supplies these results depends on
            // OsUtil.checkIsGoogleYjOrKito.
            if (dataSourceList_senior.size() <= 20) {
                ArrayList<HomeHistoryBean> datas;
                Context mContext = BaseApplication.getAppContext();
                if (OsUtil.checkIsGoogleYjOrKito(mContext)) {
                    datas = DataApiUtil.getInstance().loginByHttpClientGetTongbuGoogle(mContext, keyword);
                } else {
                    datas = DataApiUtil.getInstance().loginByHttpClientGetTongbu(mContext, keyword);
                }
                // A null result throws here; the outer catch only prints it, so l.res is not
                // called for this query.
                dataSourceList_senior.addAll(datas);
            }
            //去重
            ArrayList<HomeHistoryBean> pre = new ArrayList<>();
            // Keeps the first entry seen for each URL, and since history comes first it wins over
            // bookmarks and remote results. Entries with an empty URL are all kept.
            HashSet<String> set = new HashSet<>();
            for (HomeHistoryBean str : dataSourceList_senior) {
                if (TextUtils.isEmpty(str.getUrl())) {
                    pre.add(str);
                    continue;
                }
                if (set.contains(str.getUrl())) {
                    continue;
                } else {
                    pre.add(str);
                    set.add(str.getUrl());
                }
            }
            dataSourceList_senior.clear();
            set.clear();

            for (HomeHistoryBean ke : pre) {

                // Display text is highlighted against the full query, not the stripped keyword.
                ke.setShowName(MyUtils.matcherSearchTitleSingleBlue(ke.getName(), name));
                ke.setShowUrl(MyUtils.matcherSearchTitleSingleBlue(ke.getUrl(), name));
            }

            // Reversing puts the last-added sources first, so DataApiUtil results lead and history
            // matches come last.
            Collections.reverse(pre);
            l.res(name, pre, 0);


        } catch (Exception e) {
            // Any exception ends the search without a callback.
            e.printStackTrace();
        }
    }

    public void clear() {
        try {
            // Setting the field to null makes the next search reload history from BrowserDao.
            if (mListHistoryKw != null) {
                mListHistoryKw.clear();
                mListHistoryKw = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes only the first cached entry whose name equals item's name; the database is not
     * touched.
     */
    public void remove(HomeHistoryBean item) {
        try {
            if (mListHistoryKw != null) {
                for (HomeHistoryBean str : mListHistoryKw) {
                    if (TextUtils.equals(str.getName(), item.getName())) {
                        mListHistoryKw.remove(str);
                        // Leaving the for-each right after removal avoids a
                        // ConcurrentModificationException from continuing the iteration.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * keyword is the original query, including any scheme; pre is the final ordered list.
     */
    public interface KwThinkUtilCallBack {
        void res(String keyword, ArrayList<HomeHistoryBean> pre, int mod);
    }


}
