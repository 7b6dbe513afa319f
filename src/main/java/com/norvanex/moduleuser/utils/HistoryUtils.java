/*
 * Runs browsing-history work as tasks submitted to GeekThreadPools and reports back through a
 * HistoryCallback or a Runnable. Loading first soft-deletes overlong rows, then reads active rows
 * from HistoryDao into HistoryChildBean objects, trims their text, buckets them by calendar day
 * and sorts the groups. Searching reads no database rows: it filters a group list the caller
 * already holds, normally one delivered by an earlier load. The delete methods only mark rows
 * deleted through HistoryDao, and every callback is invoked from inside the submitted task.
 */
package com.norvanex.moduleuser.utils;

import android.database.Cursor;
import android.text.TextUtils;

import com.geek.thread.GeekThreadPools;
import com.norvanex.modulebase.beans.HistoryChildBean;
import com.norvanex.modulebase.beans.HistoryGroupBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.util.WebUtils;
import app.util.UrlUtils;

import app.database.dao.HistoryDao;

/**
 * 浏览历史工具类。
 * <p>所有公开方法均在线程池中异步执行，结果通过回调返回。
 */
public class HistoryUtils {

    /** 历史数据回调 */
    public interface HistoryCallback {
        /**
         * Within this class the list passed here is never null: a missing cursor or any exception
         * during load or search delivers an empty list instead.
         */
        void onLoaded(ArrayList<HistoryGroupBean> list);
    }

    // ===================== 加载 =====================

    /**
     * 加载所有历史记录（跳过已删除的），按日期分组后返回。
     */
    public static void loadHistoryGroups(HistoryCallback callback) {
        // The method returns at once; all database reads and grouping happen inside this task.
        GeekThreadPools.executeWithGeekThreadPool(() -> {
            // Declared outside the try so the finally block can close the cursor on every path,
            // including an exception thrown after the query.
            Cursor cursor = null;
            try {
                // 加载前先软删除超长记录
                HistoryDao.softDeleteOverlong(2000, 8192);
                //加载历史记录
                cursor = HistoryDao.queryActiveHistory();
                // With no cursor the caller still gets a callback, and the finally block skips the
                // close because the cursor is null.
                if (cursor == null) {
                    if (callback != null) callback.onLoaded(new ArrayList<>());
                    return;
                }

                //将数据包装成 HistoryChildBean 列表
                ArrayList<HistoryChildBean> list = new ArrayList<>();
                // A new SimpleDateFormat is made for each task because the class is not
                // thread-safe, so concurrent loads must not share one instance.
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                // A single Date is reused through setTime for every row, which avoids allocating
                // one per record.
                Date date = new Date();

                //最多处理 10000 条记录
                int totalCount = 0;
                // The cap counts only beans actually added, so deleted rows and rows with an empty
                // URL do not use it up.
                final int maxCount = 10000;
                // Column indexes are looked up once before the loop; only is_deleted is checked
                // for the -1 that getColumnIndex returns for a missing column.
                int idxId = cursor.getColumnIndex("_id");
                int idxTitle = cursor.getColumnIndex("TITLE");
                int idxUrl = cursor.getColumnIndex("URL");
                int idxFav = cursor.getColumnIndex("FAVICON");
                int idxDate = cursor.getColumnIndex("DATE");
                int idxDeleted = cursor.getColumnIndex("is_deleted");
                while (cursor.moveToNext() && totalCount < maxCount) {
                    // is_deleted 列可能不存在；已删除的记录跳过
                    if (idxDeleted != -1 && cursor.getInt(idxDeleted) != 0) continue;

                    long id = cursor.getLong(idxId);
                    String title = cursor.getString(idxTitle);
                    String url = cursor.getString(idxUrl);
                    // Truncation runs before the emptiness check, which is fine because truncate
                    // returns null or empty values unchanged.
                    title = truncate(title, 300);
                    url = truncate(url, 4096);
                    // Rows whose URL is null or empty are dropped entirely.
                    if (!TextUtils.isEmpty(url)) {
                        String fav = cursor.getString(idxFav);
                        long timeDouble = cursor.getLong(idxDate);
                        HistoryChildBean bean = new HistoryChildBean(id, title, url, fav, timeDouble);
                        date.setTime(bean.getData());
                        // The stored timestamp is shown as a local hour and minute, so a visit
                        // made at five past two in the afternoon becomes "14:05".
                        bean.setDescData(formatter.format(date));
                        // The display URL is the cleaned raw URL cut to 200 characters, separate
                        // from the 4096-character limit applied to the stored URL.
                        bean.setDescUrl(truncate(WebUtils.cleanUrl(bean.getRawUrl(), true), 200));
                        list.add(bean);
                        totalCount++;
                    }
                }

                // 按日期分组（在后台线程完成）
                Map<String, List<HistoryChildBean>> map = groupByDate(list);
                ArrayList<HistoryGroupBean> groupBeans = new ArrayList<>();
                for (Map.Entry<String, List<HistoryChildBean>> entry : map.entrySet()) {
                    groupBeans.add(new HistoryGroupBean(entry.getValue(), entry.getKey()));
                }
                // Groups are ordered by their getTime value, largest first, so the order days
                // appeared in the cursor does not decide the final order.
                Collections.sort(groupBeans, (o1, o2) -> o2.getTime() > o1.getTime() ? 1 : -1);

                if (callback != null) callback.onLoaded(groupBeans);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, such as an exception from the DAO, still produces a callback with
                // an empty list.
                if (callback != null) callback.onLoaded(new ArrayList<>());
            } finally {
                if (cursor != null) cursor.close();
            }
        });
    }

    /**
     * 按日期将历史记录分组。
     * 同一天使用相同 key，今天/昨天的 key 追加对应标签。
     */
    private static Map<String, List<HistoryChildBean>> groupByDate(List<HistoryChildBean> list) {
        // LinkedHashMap keeps days in the order they are first met in the list, and each day's
        // children keep the list's order.
        Map<String, List<HistoryChildBean>> map = new LinkedHashMap<>();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        // Today and yesterday are fixed once per call, so a call that runs across midnight labels
        // rows against the day on which it started.
        String todayKey = formatter.format(date);
        Calendar calendar = Calendar.getInstance();
        // Calendar handles month and year boundaries, so on the first day of a month the yesterday
        // key is the last day of the previous month.
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        String yesterdayKey = formatter.format(calendar.getTime());

        for (HistoryChildBean child : list) {
            date.setTime(child.getData());
            String time = formatter.format(date);
            String key;
            // A row dated today gets the key todayKey plus the " 今天" label; every row from the
            // same day builds that same string, so the day maps to one group.
            if (time.equals(todayKey)) {
                key = time + " 今天";
            } else if (time.equals(yesterdayKey)) {
                key = time + " 昨天";
            } else {
                key = time;
            }
            // The list for a key is created on first use and then appended to for later rows of
            // the same day.
            List<HistoryChildBean> timeList = map.get(key);
            if (timeList == null) {
                timeList = new ArrayList<>();
                map.put(key, timeList);
            }
            timeList.add(child);
        }
        return map;
    }

    // ===================== 删除 =====================

    /** 清空全部历史记录 */
    public static void clearAllHistory(Runnable doneCallback) {
        GeekThreadPools.executeWithGeekThreadPool(() -> {
            HistoryDao.markAllDeleted();
            if (doneCallback != null) doneCallback.run();
        });
    }

    /** 按 ID 批量删除历史记录 */
    public static void deleteHistory(HashSet<Long> selectedIds, Runnable doneCallback) {
        GeekThreadPools.executeWithGeekThreadPool(() -> {
            // The set is read later on a pool thread, so the caller must not change it until
            // doneCallback runs; an empty set only triggers the callback.
            for (Long id : selectedIds) {
                HistoryDao.markDeletedById(id);
            }
            if (doneCallback != null) doneCallback.run();
        });
    }

    /** 删除重复 URL 的历史记录 */
    public static void removeDuplicateHistory(Runnable doneCallback) {
        GeekThreadPools.executeWithGeekThreadPool(() -> {
            try {
                //加载历史记录
                Cursor cursor = HistoryDao.queryActiveHistory();
                //将数据包装成 HistoryChildBean 列表
                ArrayList<HistoryChildBean> dataList = new ArrayList<>();
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // The favicon is derived from the URL through UrlUtils instead of being
                        // read from the FAVICON column.
                        String url = cursor.getString(cursor.getColumnIndex("URL"));
                        dataList.add(new HistoryChildBean(
                                cursor.getLong(cursor.getColumnIndex("_id")),
                                cursor.getString(cursor.getColumnIndex("TITLE")),
                                cursor.getString(cursor.getColumnIndex("URL")),
                                UrlUtils.getIconUrl(url),
                                cursor.getLong(cursor.getColumnIndex("DATE")))
                        );
                    }
                    cursor.close();
                }
                HashSet<String> seen = new HashSet<>();
                List<HistoryChildBean> duplicates = new ArrayList<>();
                for (HistoryChildBean item : dataList) {
                    // HashSet.add returns false for a URL already seen, so the first row in query
                    // order is kept and later ones are marked; for rows A(x), B(y), C(x) only C is
                    // marked.
                    if (!seen.add(item.getRawUrl())) {
                        duplicates.add(item);
                    }
                }
                duplicates.size();
                for (HistoryChildBean duplicate : duplicates) {
                    HistoryDao.markDeletedById(duplicate.getId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This sits outside the try, so doneCallback runs even when reading or marking failed.
            if (doneCallback != null) doneCallback.run();
        });
    }

    // ===================== 搜索 =====================
    /**
     * 在内存中过滤已加载的历史数据，根据关键词匹配标题或 URL。
     */
    public static void searchHistory(List<HistoryGroupBean> sourceGroups,
                                      String keyWord,
                                      HistoryCallback callback) {
        GeekThreadPools.executeWithGeekThreadPool(() -> {
            try {
                final ArrayList<HistoryGroupBean> resultGroups = new ArrayList<>();
                // A null or empty source list returns an empty result without reading the keyword.
                if (sourceGroups == null || sourceGroups.isEmpty()) {
                    if (callback != null) callback.onLoaded(resultGroups);
                    return;
                }

                // A null keyword throws here and is caught below, giving an empty result; an empty
                // keyword matches every child because contains("") is true.
                String lowerKeyword = keyWord.toLowerCase();

                for (HistoryGroupBean group : sourceGroups) {
                    ArrayList<HistoryChildBean> filtered = new ArrayList<>();
                    List<HistoryChildBean> children = group.getChildList();

                    for (HistoryChildBean child : children) {
                        String title = child.getRawTitle() != null ? child.getRawTitle().toLowerCase() : "";
                        String url = child.getRawUrl() != null ? child.getRawUrl().toLowerCase() : "";

                        // 匹配标题或 URL（不区分大小写）
                        if (url.contains(lowerKeyword) || title.contains(lowerKeyword)) {
                            // Matches are copied rather than changed in place, so the caller's
                            // loaded groups keep their own display fields.
                            HistoryChildBean newChild = new HistoryChildBean(
                                    child.getId(),
                                    child.getRawTitle(),
                                    child.getRawUrl(),
                                    child.getFavicon(),
                                    child.getData());
                            newChild.setDescData(child.getDescData());
                            newChild.setDescUrl(child.getDescUrl());
                            // 高亮匹配内容
                            newChild.setShowTitle(WebUtils.highlightRedMatches(
                                    WebUtils.stripHtmlTags(child.getRawTitle()), keyWord));
                            newChild.setShowUrl(WebUtils.highlightRedMatches(child.getRawUrl(), keyWord));
                            filtered.add(newChild);
                        }
                    }

                    // Groups with no match are left out, and kept groups retain their original
                    // name, including any today or yesterday label.
                    if (!filtered.isEmpty()) {
                        resultGroups.add(new HistoryGroupBean(filtered, group.getName()));
                    }
                }

                if (callback != null) callback.onLoaded(resultGroups);
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) callback.onLoaded(new ArrayList<>());
            }
        });
    }

    /**
     * Values that are null, empty or within the limit come back unchanged; longer ones keep their
     * first max chars, so a 5000-char URL becomes 4096 chars.
     */
    private static String truncate(String value, int max) {
        if (TextUtils.isEmpty(value)) return value;
        if (value.length() <= max) return value;
        return value.substring(0, max);
    }
}
