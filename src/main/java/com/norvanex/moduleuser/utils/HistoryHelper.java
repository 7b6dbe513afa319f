/*
 * Runs player-history maintenance and queries off the calling thread. Each public method submits
 * one task to GeekThreadPools, works through PlayerHistoryDao and reports back through a Runnable
 * or a HistoryListCallback. Those callbacks run on the pool thread, so a caller that touches views
 * must switch threads itself. loadPlayerHistory builds HistoryPlayerItem rows with display text,
 * and searchHistory filters such a list, so its input is expected to come from loadPlayerHistory.
 */
package com.norvanex.moduleuser.utils;

import android.content.Context;
import android.database.Cursor;

import com.geek.thread.GeekThreadPools;
import com.norvanex.modulebase.beans.HistoryChildBean;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.beans.HistoryPlayerItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import app.database.dao.PlayerHistoryDao;

import app.util.TimeUtils;
import app.util.WebUtils;

public class HistoryHelper {

    /**
     * 去重历史记录（按 URL），删除重复条目（保留首次出现的条目），然后执行回调。
     */
    public static void removeDuplicateHistory(final Runnable callback) {
        GeekThreadPools.executeWithGeekThreadPool(() -> {
            try {
                // All rows are read into memory and the cursor is closed before any delete, so no
                // deletion runs while the cursor is open.
                Cursor cursor = PlayerHistoryDao.queryAll();

                ArrayList<HistoryChildBean> historyChildBeans = new ArrayList<>();
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(cursor.getColumnIndex("_id"));
                        String title = cursor.getString(cursor.getColumnIndex("TITLE"));
                        String url = cursor.getString(cursor.getColumnIndex("URL"));
                        String favicon = cursor.getString(cursor.getColumnIndex("FAVICON"));
                        long data = cursor.getLong(cursor.getColumnIndex("DATE"));
                        historyChildBeans.add(new HistoryChildBean(id, title, url, favicon, data));
                    }
                    cursor.close();
                }

                HashSet<String> seenUrls = new HashSet<>();
                List<HistoryChildBean> toDelete = new ArrayList<>();

                for (HistoryChildBean bean : historyChildBeans) {
                    // HashSet.add returns false for a URL already seen, so the first row in cursor
                    // order is kept. For rows A(x), B(y), C(x), only C is deleted.
                    if (!seenUrls.add(bean.getRawUrl())) {
                        toDelete.add(bean);
                    }
                }

                for (HistoryChildBean bean : toDelete) {
                    PlayerHistoryDao.deleteById(bean.getId());
                }
            } catch (Exception e) {
                // An error is only logged. The callback below still runs, possibly after only some
                // duplicates were removed.
                e.printStackTrace();
            }

            if (callback != null) {
                callback.run();
            }
        });
    }

    /**
     * 清空所有历史记录，然后执行回调。
     */
    public static void clearHistory(final Runnable callback) {
        GeekThreadPools.executeWithGeekThreadPool(() -> {
            // The callback runs only after clearAll returns normally; an exception ends the task
            // before it.
            PlayerHistoryDao.clearAll();
            if (callback != null) callback.run();
        });
    }

    /**
     * 批量删除指定 ID 的历史记录，然后执行回调。
     *
     * @param ids 待删除的历史记录 ID 集合
     * @param callback 操作完成后的回调
     */
    public static void deleteHistoryByIds(final HashSet<Long> ids, final Runnable callback) {
        GeekThreadPools.executeWithGeekThreadPool(() -> {
            // Rows are deleted one at a time. ids must be non-null, and an empty set just runs the
            // callback.
            for (Long id : ids) {
                PlayerHistoryDao.deleteById(id);
            }
            if (callback != null) callback.run();
        });
    }

    /**
     * 异步加载全部历史记录，并通过回调返回格式化后的列表。
     *
     * @param context  用于获取字符串资源（R.string.unknow 等）
     * @param callback 加载完成后的回调，在其中返回 {@code ArrayList<HistoryChildBean>}
     */
    public static void loadPlayerHistory(final Context context, final HistoryListCallback callback) {
        GeekThreadPools.executeWithGeekThreadPool(() -> {
            Cursor cursor = null;
            try {
                cursor = PlayerHistoryDao.queryAll();

                // A null cursor still answers the callback, with an empty list.
                if (cursor == null) {
                    if (callback != null) callback.onHistoryLoaded(new ArrayList<>());
                    return;
                }

                ArrayList<HistoryChildBean> historyChildBeans = new ArrayList<>();

                // With a null context the labels fall back to empty strings, so rows still load,
                // just without label text.
                String unknow = context != null ? context.getString(R.string.unknow) : "";
                String seeinHint = context != null ? context.getString(R.string.see_in) : "";
                // One formatter and one Date are reused for every row, and each row's time is
                // shown as hours and minutes only.
                DateFormat sm = new SimpleDateFormat("HH:mm");
                Date date = new Date();

                // 仅在循环外缓存列索引一次
                int idIndex = cursor.getColumnIndex("_id");
                int titleIndex = cursor.getColumnIndex("TITLE");
                int urlIndex = cursor.getColumnIndex("URL");
                int dateIndex = cursor.getColumnIndex("DATE");
                int faviconIndex = cursor.getColumnIndex("FAVICON");
                int originUrlIndex = cursor.getColumnIndex("ORIGINURL");
                int posIndex = cursor.getColumnIndex("POS");
                int duringIndex = cursor.getColumnIndex("DURING");

                while (cursor.moveToNext()) {
                    HistoryPlayerItem bookGeckoBean = new HistoryPlayerItem(
                            cursor.getLong(idIndex),
                            cursor.getString(titleIndex),
                            cursor.getString(urlIndex),
                            cursor.getLong(dateIndex),
                            cursor.getString(faviconIndex),
                            cursor.getString(originUrlIndex),
                            cursor.getString(posIndex),
                            cursor.getString(duringIndex));

                    try {
                        // Pos holds milliseconds as text. "90500" parses to 90500, divides to 90
                        // seconds, and is formatted by TimeUtils after the see-in label. Null or
                        // unparsable text shows the unknown label.
                        if (bookGeckoBean.getPos() == null) {
                            bookGeckoBean.setDescUrl(unknow);
                        } else {
                            bookGeckoBean.setDescUrl(seeinHint +
                                    TimeUtils.formatDuration(Long.valueOf(bookGeckoBean.getPos()).intValue() / 1000));
                        }
                    } catch (Exception e) {
                        bookGeckoBean.setDescUrl(unknow);
                    }

                    try {
                        // The duration uses the same conversion, but only NumberFormatException is
                        // caught here.
                        if (bookGeckoBean.getDuring() == null) {
                            bookGeckoBean.setDuringText(unknow);
                        } else {
                            bookGeckoBean.setDuringText(TimeUtils.formatDuration(Long.valueOf(bookGeckoBean.getDuring()).intValue() / 1000));
                        }
                    } catch (NumberFormatException e) {
                        bookGeckoBean.setDuringText(unknow);
                    }

                    date.setTime(bookGeckoBean.getData());
                    bookGeckoBean.setDescData(sm.format(date));

                    historyChildBeans.add(bookGeckoBean);
                }

                // Sorting by getData descending puts the newest entry first, whatever the cursor
                // order was.
                Collections.sort(historyChildBeans, (a, b) ->
                        Long.compare(b.getData(), a.getData()));

                if (callback != null) callback.onHistoryLoaded(historyChildBeans);

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure still answers the callback, with an empty list.
                if (callback != null) callback.onHistoryLoaded(new ArrayList<>());
            } finally {
                // The cursor is closed after the callback has returned, and also on the early
                // return, where it is null.
                if (cursor != null) cursor.close();
            }
        });
    }

    /**
     * 历史记录加载完成回调接口。
     */
    public interface HistoryListCallback {
        /**
         * Receives the result list. This class always passes a non-null list, which is empty when
         * nothing matched or loading failed.
         */
        void onHistoryLoaded(ArrayList<HistoryChildBean> historyList);
    }

    /**
     * 在历史记录中搜索匹配关键词的条目（标题或 URL），结果通过回调返回。
     *
     * @param source   原始历史列表
     * @param keyword  搜索关键词
     * @param callback 搜索完成后的回调
     */
    public static void searchHistory(final List<HistoryChildBean> source, final String keyword, final HistoryListCallback callback) {
        GeekThreadPools.executeWithGeekThreadPool(() -> {
            try {
                ArrayList<HistoryChildBean> filteredList = new ArrayList<>();
                // A null or empty source is answered with an empty list before keyword is used.
                if (source == null || source.isEmpty()) {
                    if (callback != null) callback.onHistoryLoaded(filteredList);
                    return;
                }
                // Matching is a case-insensitive substring search on the lowered URL or title, and
                // null fields count as empty text.
                String lowerCaseQuery = keyword.toLowerCase();
                for (HistoryChildBean historyItem : source) {
                    String lowerCaseTitle = historyItem.getRawTitle() != null ? historyItem.getRawTitle().toLowerCase() : "";
                    String lowerCaseUrl = historyItem.getRawUrl() != null ? historyItem.getRawUrl().toLowerCase() : "";

                    if (lowerCaseUrl.contains(lowerCaseQuery) || lowerCaseTitle.contains(lowerCaseQuery)) {
                        // Each match is copied so the highlighting set below does not change the
                        // items in source. Every item must be a HistoryPlayerItem, otherwise the
                        // cast throws and the catch returns an empty list.
                        HistoryPlayerItem copy = new HistoryPlayerItem(
                                ((HistoryPlayerItem) historyItem).getId(),
                                ((HistoryPlayerItem) historyItem).getRawTitle(),
                                ((HistoryPlayerItem) historyItem).getRawUrl(),
                                ((HistoryPlayerItem) historyItem).getData(),
                                ((HistoryPlayerItem) historyItem).getFavicon(),
                                ((HistoryPlayerItem) historyItem).getOriginUrl(),
                                ((HistoryPlayerItem) historyItem).getPos(),
                                ((HistoryPlayerItem) historyItem).getDuring());
                        copy.setDescData(historyItem.getDescData());
                        copy.setDescUrl(historyItem.getDescUrl());
                        copy.setDuringText(((HistoryPlayerItem) historyItem).getDuringText());

                        // HTML tags are stripped from the title before highlighting, while the URL
                        // is highlighted as stored. The keyword is passed in its original case.
                        String cleanTitle = WebUtils.stripHtmlTags(((HistoryPlayerItem) historyItem).getRawTitle());
                        copy.setShowTitle(WebUtils.highlightRedMatches(cleanTitle, keyword));
                        copy.setShowUrl(WebUtils.highlightRedMatches(((HistoryPlayerItem) historyItem).getRawUrl(), keyword));

                        filteredList.add(copy);
                    }
                }
                if (callback != null) callback.onHistoryLoaded(filteredList);
            } catch (Exception e) {
                e.printStackTrace();
                // On any error the callback gets an empty list, not a partial result.
                if (callback != null) callback.onHistoryLoaded(new ArrayList<>());
            }
        });
    }
}
