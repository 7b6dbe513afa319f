/*
 * Chooses the entries shown as hot searches and classifies typed text. pickNews walks a fallback
 * chain of caller list, backup list, JSON cached under a preference key, and finally the
 * configured search engines converted into entries. It returns the first list that is non-empty.
 * isKeyword decides whether text reads as a search term rather than a web address.
 */
package com.norvanex.moduleuser.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.norvanex.modulefunc.beans.NewsV2Bean;
import com.norvanex.modulenetrequest.model.SearchEnigneBean;
import com.norvanex.modulewebbase.utils.SearchEngineManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

import app.prefs.BookmarkPrefs;
import app.util.BrowserConfig;
import app.util.WebUtils;

public final class NewsSourceUtils {

    // 是否含有空白字符（包括全角空格）
    private static boolean whiteSpace(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c) || Character.isSpaceChar(c)) {
                return true;
            }
        }
        return false;
    }

    // 将搜索引擎列表转换为热搜条目
    private static ArrayList<NewsV2Bean> fromSearchEngines(Context context) {
        ArrayList<NewsV2Bean> searchEngines = new ArrayList<>();
        if (context == null) {
            return searchEngines;
        }
        try {
            ArrayList<SearchEnigneBean> engines = SearchEngineManager.getInstance(context).getEngines();
            if (engines == null) {
                return searchEngines;
            }
            for (SearchEnigneBean engine : engines) {
                if (engine == null || TextUtils.isEmpty(engine.getUrl())) {
                    continue;
                }
                NewsV2Bean item = new NewsV2Bean();
                item.setTitle(engine.getTitle());
                item.setUrl(engine.getUrl());
                item.setIcon(engine.getIcon());
                searchEngines.add(item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return searchEngines;
    }

    /**
     * Returns null when the cache is missing, empty or not valid JSON, so pickNews moves on to the
     * engine list. A cached "[]" parses to an empty list and also moves on.
     */
    private static ArrayList<NewsV2Bean> loadCachedNews() {
        String cacheJson = BookmarkPrefs.getString("SEARCHVIEWV2LOCALCACHEv6", "");
        if (TextUtils.isEmpty(cacheJson)) {
            return null;
        }
        try {
            Type type = new TypeToken<ArrayList<NewsV2Bean>>() {
            }.getType();
            return BrowserConfig.getInstance().getGson().fromJson(cacheJson, type);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // 依次取：传入数据、备用数据、本地缓存、搜索引擎列表
    public static ArrayList<NewsV2Bean> pickNews(Context context, ArrayList<NewsV2Bean> newsV2, ArrayList<NewsV2Bean> newsV2bak) {
        if (newsV2 != null && !newsV2.isEmpty()) {
            return newsV2;
        }
        if (newsV2bak != null && !newsV2bak.isEmpty()) {
            return newsV2bak;
        }
        ArrayList<NewsV2Bean> cached = loadCachedNews();
        if (cached != null && !cached.isEmpty()) {
            return cached;
        }
        return fromSearchEngines(context);
    }

    public static boolean isKeyword(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String trimmed = text.trim();
        if (TextUtils.isEmpty(trimmed)) {
            return false;
        }
        String lower = trimmed.toLowerCase(Locale.ROOT);
        if (lower.startsWith("http") || lower.startsWith("www.") || lower.startsWith("m.")) {
            return false;
        }
        return WebUtils.containsChinese(trimmed) || whiteSpace(text);
    }
}
