/*
 * Builds suggestion lists for the search box and keeps recent searches cached in the singleton.
 * querySuggestions loads recent searches into that cache on first use and returns them directly
 * for empty input. For other input it gathers matches from saved tabs, recent searches, bookmarks,
 * browsing history and a remote suggestion API, removes duplicate URLs, highlights matches, and
 * reports through ResultCallback. clearHistory and removeHistory edit the cache, and
 * releaseInstance drops the singleton so the next getInstance starts with an empty cache.
 */
package com.norvanex.moduleuser.utils;

import android.text.TextUtils;

import com.example.modulewebExposed.beans.UrlBean;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.norvanex.modulebase.events.HomeHistoryBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.SettingsCache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import dao.BookmarkDao;
import app.database.dao.HistoryDao;
import app.db.SearchHistoryDao;
import app.prefs.BookmarkPrefs;
import app.prefs.MmkvPrefs;
import app.search.SearchApi;
import app.util.DeviceUtils;
import app.util.WebUtils;

public class SearchHistoryManager {



    /**
     * Null until querySuggestions loads it, and null again after clearHistory, which makes the
     * next query reload it from SearchHistoryDao.
     */
    ArrayList<HomeHistoryBean> history;

    public interface ResultCallback {
        /**
         * Every call in this class passes flag 0.
         */
        void onResult(String keyword, ArrayList<HomeHistoryBean> list, int flag);
    }


    private static SearchHistoryManager instance;

    public static synchronized SearchHistoryManager getInstance() {
        if (instance == null) {
            instance = new SearchHistoryManager();
        }
        return instance;
    }


    public void clearHistory() {
        try {
            if (history != null) {
                history.clear();
                history = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only clears the static reference; an instance a caller already holds keeps its cached list.
     */
    public void releaseInstance() {
        instance = null;
    }

    /**
     * Removes the first cached entry with an equal title; returning right after the removal keeps
     * the for-each iterator from advancing over a changed list.
     */
    public void removeHistory(HomeHistoryBean historyBean) {
        try {
            if (history == null)
                return;
            for (HomeHistoryBean bean : history) {
                if (TextUtils.equals(bean.getTitle(), historyBean.getTitle())) {
                    history.remove(bean);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void querySuggestions(final String where,
                                 final ResultCallback callback) {
        try {

            // With this setting off, the method returns without ever invoking the callback.
            if (!SettingsCache.getInstance().isOpenLxEnabled())
                return;
            // Loading happens only while USESEARCHHISTORY is true, its default; otherwise history
            // stays null and no recent searches are suggested.
            if (history == null && BookmarkPrefs
                    .getBoolean("USESEARCHHISTORY", true)) {
                history = SearchHistoryDao.getRecentSearches();
            }
            if (TextUtils.isEmpty(where)) {//输入为空时展示历史
                if (history != null) {
                    // The copy is a new list holding the same bean objects, so the highlight and
                    // type changes also apply to the cached entries.
                    ArrayList<HomeHistoryBean> cloneHistory = new ArrayList<>(history);

                    for (HomeHistoryBean bean : cloneHistory) {
                        bean.setHighlightUrl(bean.getUrl());
                        bean.setHighlightTitle(bean.getTitle());
                        bean.setType("history_kw");
                    }
                    callback.onResult(where, cloneHistory, 0);

                } else {
                    callback.onResult(where, new ArrayList<>(), 0);
                }
                return;
            }

            String keyword = "";
            if (where.startsWith("http://")) {
                keyword = where.substring(7);
            } else if (where.startsWith("https://")) {
                keyword = where.substring(8);
            }
            if (TextUtils.isEmpty(keyword)) {
                keyword = where;
            }
            ArrayList<HomeHistoryBean> list = new ArrayList<>();
            ArrayList<HomeHistoryBean> codeList = new ArrayList<>();
            // Tab matches use the raw input and go straight into codeList, so they come first in
            // the result. They are never added to the URL set below, so a later entry with the
            // same URL as a tab is still kept.
            if (BookmarkPrefs.getBoolean("SEARCHRELATABS", true)) {
                String jsonArray = MmkvPrefs.getString("destoryurlv2", "");
                if (!TextUtils.isEmpty(jsonArray)) {
                    JsonArray jsonArray2 = new JsonParser().parse(jsonArray).getAsJsonArray();
                    Gson gson = new Gson();
                    for (JsonElement mJson : jsonArray2) {
                        UrlBean bean2 = gson.fromJson(mJson, UrlBean.class);
                        try {
                            // An entry with a null URL or title throws here; the inner catch skips
                            // just that entry.
                            if (bean2.getUrl().contains(where)
                                    || bean2.getTitle().contains(where)) {
                                HomeHistoryBean bean = new HomeHistoryBean();
                                // A fixed marker text is removed from the title before display.
                                bean.setTitle(bean2.getTitle().replace("@yjunclose",
                                        ""));
                                bean.setUrl(bean2.getUrl());
                                bean.setType("tabs");
                                codeList.add(bean);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (history != null) {
                int le = history.size();
                for (int i = 0; i < le; i++) {
                    // The matching cached beans themselves, not copies, are retyped "history_kw"
                    // and added.
                    if (history.get(i).getTitle().contains(keyword)) {
                        HomeHistoryBean homeHistoryBean = history.get(i);
                        homeHistoryBean.setType("history_kw");
                        list.add(homeHistoryBean);
                    }
                }
            }


            //判断是否开启了收藏模式
            if (list.size() <= 20
                    && SettingsCache.getInstance().isUseCollect()) {
                //显示匹配收藏
                List<HomeHistoryBean> mList = BookmarkDao.searchHistory(keyword);
                // This block runs only while at most 20 entries are gathered, but every bookmark
                // match is added, so the list can grow past 20.
                for (HomeHistoryBean bean : mList) {
                    bean.setType("bookmark");
                }

                list.addAll(mList);
            }

            boolean useLishi = SettingsCache.getInstance().isUseLishi();
            //判断是否开启了历史模式
            if (list.size() <= 20 && useLishi) {
                try {
                    List<HomeHistoryBean> mList = HistoryDao.searchForHome(keyword);
                    out:
                    for (HomeHistoryBean bean : mList
                    ) {
                        bean.setType("history");
                        if (history != null) {
                            for (int i = 0; i < history.size(); i++) {
                                // The inner test compares recent-search titles with the input, not
                                // with the bean. If any recent search equals the input exactly,
                                // every browsing-history match is skipped. Errors in this block
                                // drop only the history results.
                                if (TextUtils.equals(history.get(i).getTitle(), where))
                                    continue out;
                            }
                        }
                        list.add(bean);
                    }
                } catch (Exception e) {

                }
            }


            if (list.size() <= 20 && BookmarkPrefs.getBoolean("SEARCHRELAENGINED", true)) {
                BaseApplication appcontext = BaseApplication.getAppContext();
                // The build check chooses between fetchSuggestionsAuto and fetchSuggestions; both
                // receive the scheme-stripped keyword.
                list.addAll(DeviceUtils.isNorvanexBuild(appcontext) ?
                        SearchApi.getInstance()
                                .fetchSuggestionsAuto(appcontext, keyword) : SearchApi.getInstance().fetchSuggestions
                        (appcontext, keyword));
            }

            // 按网址去重，网址为空的全部保留
            HashSet<String> seting = new HashSet<>();
            // The first occurrence of each URL wins, so source order sets priority: recent
            // searches, then bookmarks, history and remote suggestions. For example, URLs a, "",
            // a, b become a, "", b.
            for (HomeHistoryBean bean : list) {
                if (TextUtils.isEmpty(bean.getUrl())) {
                    codeList.add(bean);

                    continue;
                }
                if (seting.contains(bean.getUrl()))
                    continue;

                codeList.add(bean);
                seting.add(bean.getUrl());
            }
            list.clear();
            seting.clear();
            for (HomeHistoryBean bean : codeList) {
                // Highlighting uses the raw input, not the scheme-stripped keyword, for both title
                // and URL.
                bean.setHighlightTitle(WebUtils.highlightBlueMatches(bean.getTitle(), where));
                bean.setHighlightUrl(WebUtils.highlightBlueMatches(bean.getUrl(), where));
            }
            callback.onResult(where, codeList, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
