/*
 * Fills the second page of a two-page pager with groups of links taken from a remote list, one
 * group per list entry. loadCachedBookmarks first restores each entry's links from preferences
 * into bookmarkCache, keyed by the entry's md5; fetchTabList then fetches the list, downloads
 * links only for entries whose md5 is not cached yet, saves the raw JSON to preferences and calls
 * buildHistoryGroups. That method sorts the entries newest first, turns each into a named group,
 * taken from its attached tab records when present and from the cache otherwise, and passes the
 * groups to the pager's second fragment on the UI thread. The title and other labels switch pages,
 * and animate between a large highlighted style and a small grey one.
 */
package com.norvanex.modulefunc.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Property;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.browser.tabs.OtherTabsFragment;
import app.prefs.BookmarkPrefs;
import app.prefs.FeatureKeys;
import app.util.BrowserConfig;
import app.util.FileUtils;
import app.util.HashUtils;
import app.util.UrlUtils;
import browser.api.BrowserActivity;
import com.example.moduledatabase.sql.model.HuLianTabBeam;
import com.example.moduledatabase.sql.model.NewBookmarkBean;
import com.geek.thread.GeekThreadPools;
import com.google.gson.reflect.TypeToken;
import com.norvanex.modulebase.beans.FirefoxTabBean;
import com.norvanex.modulebase.beans.FirefoxTabHistoryBean;
import com.norvanex.modulebase.beans.HistoryChildBean;
import com.norvanex.modulebase.beans.HistoryGroupBean;
import com.norvanex.modulebase.beans.HuLianListBean;
import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.adapters.BookmarkAdapter;
import com.norvanex.modulefunc.adapters.ModulePagerAdapter;
import custom.FirefoxCacheChecker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The bookmark listener callbacks are all no-ops. Subclasses must set rootView before bindViews,
 * and group data reaches the screen only once adapter is set.
 */
public class HuLianTabListBase implements BookmarkAdapter.BookmarkListener {
    protected View rootView;
    /**
     * Latest list from fetchTabList, null until a fetch succeeds; buildHistoryGroups works on a
     * copy of it.
     */
    protected List<HuLianListBean.DataBean> dataList;
    public View mutiContainer;
    protected TextView titleTextView;
    protected TextView otherTextView;
    protected Activity activity;
    protected ViewPager viewPager;
    protected ModulePagerAdapter adapter;
    /**
     * -1 until a label is tapped; selecting the title page sets it to 0.
     */
    protected int currentIndex = -1;
    /**
     * Links per list entry, keyed by the entry's md5 rather than its name, so an entry whose md5
     * changes is downloaded again while an unchanged one is reused. Written from pool threads.
     */
    HashMap<String, ArrayList<NewBookmarkBean>> bookmarkCache = new HashMap<>();
    boolean loading = false;

    @Override
    public void onDirectLogin() {

    }

    @Override
    public void onItemClick(int position) {

    }

    @Override
    public void onItemLongClick(int position) {

    }

    @Override
    public void onDragStart(BookmarkAdapter.BookmarkViewHolder viewHolder) {

    }

    @Override
    public void onDragEnd(BookmarkAdapter.BookmarkViewHolder viewHolder) {

    }

    /**
     * Chooses the dark style. Inside a BrowserActivity, either night mode or a nonzero incognito
     * value counts; for any other context, including null, only night mode is checked.
     */
    protected static boolean isNightOrIncognito(Context context) {
        if (context != null && context instanceof BrowserActivity) {
            return (BaseApplication.getAppContext().isNightMode() || (BaseApplication.getAppContext().isOpenIncognitog() != 0));
        } else {
            return BaseApplication.getAppContext().isNightMode();
        }
    }

    /**
     * Animates a label over 300 ms from size 14 to 20 and from grey to white in the dark style or
     * black otherwise. A custom property is used because the animated value must be applied in sp;
     * since both end values are given, the getter's pixel value is never read.
     */
    public static void highlightTab(TextView tv) {
        //高亮
        AnimatorSet anim = new AnimatorSet();
        anim.playTogether(
                ObjectAnimator.ofFloat(tv, new Property<TextView, Float>(Float.class, "textSize") {
                    @Override
                    public Float get(TextView tview) {
                        return tview.getTextSize(); // 返回当前字体大小（单位：像素 px）
                    }

                    @Override
                    public void set(TextView tview, Float value) {
                        tview.setTextSize(TypedValue.COMPLEX_UNIT_SP, value); // 应用字体大小（单位：SP）
                    }
                }, 14, 20),
                ObjectAnimator.ofArgb(tv, "textColor", Color.GRAY, isNightOrIncognito(tv.getContext()) ? Color.WHITE : Color.BLACK)
        );
        anim.setDuration(300);
        anim.start();
    }

    private void selectTitleTab() {
        currentIndex = 0;
        viewPager.setCurrentItem(0);
    }

    /**
     * Reverse of highlightTab: 20 down to 14 and from the style colour back to grey, over the same
     * 300 ms.
     */
    public static void unhighlightTab(TextView tv) {
        //取消高亮
        AnimatorSet anim = new AnimatorSet();
        anim.playTogether(
                ObjectAnimator.ofFloat(tv, new Property<TextView, Float>(Float.class, "textSize") {
                    @Override
                    public Float get(TextView tview) {
                        return tview.getTextSize(); // 返回当前字体大小（单位：像素 px）
                    }

                    @Override
                    public void set(TextView tview, Float value) {
                        tview.setTextSize(TypedValue.COMPLEX_UNIT_SP, value); // 应用字体大小（单位：SP）
                    }
                }, 20, 14),
                ObjectAnimator.ofArgb(tv, "textColor", isNightOrIncognito(tv.getContext()) ? Color.WHITE : Color.BLACK, Color.GRAY)
        );
        anim.setDuration(300);
        anim.start();
    }

    /**
     * On a pool thread, after a 500 ms pause, rebuilds bookmarkCache from preferences. The saved
     * list JSON gives the entries, and for each entry the links JSON saved under its name becomes
     * bookmark beans. Any failure, such as an entry with no saved links, ends the rest of the loop
     * silently and leaves the entries already cached in place.
     */
    protected void loadCachedBookmarks() {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                    // An empty value means no list was saved, and the cache is left unchanged.
                    String json = BookmarkPrefs.getString(FeatureKeys.huLianBookMarkKey + "_type_2", "");
                    if (!TextUtils.isEmpty(json)) {
                        HuLianListBean bean = BrowserConfig.getInstance().getGson().fromJson(json, HuLianListBean.class);
                        List<HuLianListBean.DataBean> list = bean.getData();
                        for (HuLianListBean.DataBean dataBean : list) {
                            // Holds the links JSON that fetchTabList saves under the entry's name.
                            String md5 = BookmarkPrefs.getString(FeatureKeys.huLianBookMarkKey + "_2_" + dataBean.getName(), "");
                            ArrayList<HuLianTabBeam> beams = (ArrayList<HuLianTabBeam>) BrowserConfig.getInstance().getGson().fromJson(md5,
                                    new TypeToken<ArrayList<HuLianTabBeam>>() {
                                    }.getType());
                            ArrayList<NewBookmarkBean> bookmarkBeans = new ArrayList<>();
                            for (HuLianTabBeam o : beams) {
                                NewBookmarkBean bookmarkBean = new NewBookmarkBean();
                                // The id is the md5 of the title, so links with the same title
                                // share an id.
                                bookmarkBean.setId(HashUtils.md5(o.getTitle()));
                                bookmarkBean.setTitle(o.getTitle());
                                bookmarkBean.setUrl(o.getUrl());
                                bookmarkBean.setFavIconUrl(o.getFavIconUrl());
                                bookmarkBeans.add(bookmarkBean);
                            }
                            // Keyed by md5 while the preference key uses the name; fetchTabList
                            // checks this md5 to skip downloads.
                            bookmarkCache.put(dataBean.getMd5(), bookmarkBeans);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * After an 800 ms pause on a pool thread, requests the type "2" list with the sync token, then
     * handles the result on another pool thread. Failures are ignored. If this and
     * loadCachedBookmarks start together, the other method's 500 ms pause ends first, so cached
     * entries are usually in place before the md5 check.
     */
    public void fetchTabList() {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                }
                CloudApiClient.getInstance().fetchHuLianList(SyncUploader.getToken(), "2", new CloudApiClient.ApiCallback() {

                    @Override
                    public void onSuccess(Object data) {
                        // A null result ends the fetch without touching dataList.
                        if (data == null) return;
                        //开线程处理
                        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                            @Override
                            public void run() {
                                HuLianListBean bean = (HuLianListBean) data;
                                dataList = bean.getData();
                                // When the cache checker reports it is available and the saved
                                // tabs file exists, the file's text and the list bean go to
                                // notifyBean before any entries are read.
                                if (FirefoxCacheChecker.isAvailable()) {
                                    File file = new File(FileUtils.getRootDir() + "/tabs");
                                    if (file.exists()) {
                                        String tabs = FileUtils.readFile(file);
                                        FirefoxCacheChecker.notifyBean(tabs, bean);
                                    }
                                }

                                for (HuLianListBean.DataBean dataBean : dataList) {
                                    // Entries with an empty md5 are never downloaded, and an md5
                                    // already in the cache skips the request.
                                    if (!TextUtils.isEmpty(dataBean.getMd5()) && !bookmarkCache.containsKey(dataBean.getMd5())) {
                                        String downloadUrl = dataBean.getDownloadurl();
                                        // Each entry gets its own client, and the requests run
                                        // synchronously, one after another, on this thread.
                                        OkHttpClient client = new OkHttpClient().newBuilder()
                                                .build();
                                        Request request = new Request.Builder()
                                                .url(downloadUrl)
                                                .method("GET", null)
                                                .build();
                                        Response response = null;
                                        try {
                                            response = client.newCall(request).execute();
                                            // An unsuccessful status leaves the entry uncached, so
                                            // the next fetch tries it again.
                                            if (response.isSuccessful()) {
                                                String json = response.body().string();
                                                try {
                                                    ArrayList<HuLianTabBeam> beams = (ArrayList<HuLianTabBeam>) BrowserConfig.getInstance().getGson().fromJson(json,
                                                            new TypeToken<ArrayList<HuLianTabBeam>>() {
                                                            }.getType());
                                                    // The raw JSON is saved under the entry's name only
                                                    // after parsing, which is the key
                                                    // loadCachedBookmarks reads on a later start.
                                                    BookmarkPrefs.setString(FeatureKeys.huLianBookMarkKey + "_2_" + dataBean.getName(), json);
                                                    ArrayList<NewBookmarkBean> bookmarkBeans = new ArrayList<>();
                                                    for (HuLianTabBeam o : beams) {
                                                        NewBookmarkBean bookmarkBean = new NewBookmarkBean();
                                                        bookmarkBean.setId(HashUtils.md5(o.getTitle()));
                                                        bookmarkBean.setTitle(o.getTitle());
                                                        bookmarkBean.setUrl(o.getUrl());
                                                        bookmarkBean.setFavIconUrl(o.getFavIconUrl());
                                                        bookmarkBeans.add(bookmarkBean);
                                                    }
                                                    bookmarkCache.put(dataBean.getMd5(), bookmarkBeans);

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    // Bad JSON skips only this entry.
                                                    continue;
                                                }

                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // Groups are built only when the second fragment and its adapter
                                // exist; otherwise the data stays in dataList and bookmarkCache.
                                if (adapter != null) {
                                    OtherTabsFragment otherTabsFragment = adapter.getSecondFragment();
                                    if (otherTabsFragment != null && otherTabsFragment.getAdapter() != null) {
                                        buildHistoryGroups();
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure2() {

                    }

                });
            }
        });
    }

    /**
     * rootView must be set first. The title label moves to page 0, and the other label calls the
     * subclass's selectOtherTab.
     */
    protected void bindViews() {
        mutiContainer = rootView.findViewById(R.id.cl_muti);
        titleTextView = rootView.findViewById(R.id.tv_title);
        otherTextView = rootView.findViewById(R.id.tv_other);
        titleTextView.setOnClickListener(v -> selectTitleTab());
        otherTextView.setOnClickListener(v -> selectOtherTab());
    }

    public void selectOtherTab() {
        // 由子类实现
        throw new NullPointerException();
    }

    /**
     * Sorts a copy of dataList, so the shared list keeps its order; update times 5, 9 and 7 sort
     * as 9, 7, 5. Each entry becomes one group named after it, and the finished list is handed to
     * the second fragment on the UI thread.
     */
    protected void buildHistoryGroups() {
        // 1. 复制并按 updateTime 倒序排序
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    List<HuLianListBean.DataBean> sortedList = new ArrayList<>(dataList);
                    Collections.sort(sortedList, new Comparator<HuLianListBean.DataBean>() {
                        @Override
                        public int compare(HuLianListBean.DataBean a, HuLianListBean.DataBean b) {
                            return b.getUpdatetime() - a.getUpdatetime();
                        }
                    });
                    // 2. 构建 group 列表
                    ArrayList<HistoryGroupBean> groups = new ArrayList<>();
                    for (HuLianListBean.DataBean b : sortedList) {
                        try {
                            List<HistoryChildBean> childBeans = new ArrayList<>();
                            // With tab records attached, each tab adds the last item of its
                            // history list, titled by the URL's host when the title is empty and
                            // dated by the tab's last use; tabs with empty history add nothing.
                            if (b.getFirefoxTabBean() != null) {
                                for (FirefoxTabBean tb : b.getFirefoxTabBean()) {
                                    List<FirefoxTabHistoryBean> tabs2 = tb.getFirefoxTabBean();
                                    if (tabs2.size() > 0) {
                                        FirefoxTabHistoryBean fbean = tabs2.get(tabs2.size() - 1);
                                        String title = fbean.getTitle();
                                        if (TextUtils.isEmpty(title)) {
                                            title = UrlUtils.getHost2(fbean.getUrl());
                                        }
                                        childBeans.add(new HistoryChildBean(
                                                -1L, title, fbean.getUrl(), UrlUtils.getIconUrl(fbean.getUrl()), tb.getLastUsed()
                                        ));
                                    }
                                }
                            } else {
                                {
                                    try {
                                        // Otherwise the cached links are used, stamped with the
                                        // current time since they carry none; an entry with
                                        // nothing cached still gives an empty group.
                                        if (bookmarkCache.get(b.getMd5()) != null) {
                                            List<NewBookmarkBean> bookmarkBeans = bookmarkCache.get(b.getMd5());
                                            for (NewBookmarkBean bookmarkBean : bookmarkBeans) {
                                                childBeans.add(new HistoryChildBean(
                                                        -1L, bookmarkBean.getTitle(), bookmarkBean.getUrl(), UrlUtils.getIconUrl(bookmarkBean.getUrl()), System.currentTimeMillis()
                                                ));
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                            // An exception within one entry drops only that entry's group.
                            groups.add(new HistoryGroupBean(childBeans, b.getName()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // 3. 设置数据
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter and fragment are checked again on the UI thread before
                            // the data is set.
                            if (adapter != null) {
                                OtherTabsFragment otf = adapter.getSecondFragment();
                                if (otf != null) {
                                    otf.setData(groups);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
