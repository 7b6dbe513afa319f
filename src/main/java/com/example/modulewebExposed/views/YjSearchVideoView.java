/*
 * Shows video search results in a grid that combines two asynchronous sources: an OkHttp request
 * to the video search API, parsed into mResultLists_vellanex, and paged engine results from
 * UrlCheckManager, collected in mResultLists_baidu. search() builds the grid on first use and
 * starts both requests. Each completion calls watcher, which posts a merge onto the UI thread: it
 * drops entries whose URLs match apart from the http/https prefix, puts API results at the front
 * of mResultLists and appends engine results to the end. notifyDate sets up the adapter and
 * listeners on its first call and only refreshes after that. Pulling up advances page and repeats
 * the engine search, while pause/resume detach and reattach the grid and recovery restores a saved
 * state.
 */
package com.example.modulewebExposed.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.example.modulewebExposed.adapters.YjSearchAdapter;
import com.example.modulewebExposed.adapters.YjSearchAdapterVideo;
import com.example.modulewebExposed.managers.UrlCheckManager;
import com.norvanex.modulebase.views.pullListView.PulmGridView;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulenetrequest.model.YjSearchResultBean;
import com.norvanex.modulesearch.beans.SaveYjSearchBean;
import com.norvanex.modulewebbase.interfaces.SearchResultHost;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Grid view of video search results, merged from two sources: the own video API (vellanex list) and
 * a paged engine search (baidu list) fed by UrlCheckManager.
 */
public class YjSearchVideoView extends YjSearchBaseView  {


    /**
     * Set in initWebView; item clicks also cast it to SearchResultHost.
     */
    Context mContext;

    /**
     * destory sets this to null, after which yujianapi returns without sending a request.
     */
    private OkHttpClient mOkHttpClient;
    private int mBg;
    private YjSearchAdapterVideo mAdapter;


    /**
     * Holds only the current engine page, because baidu() clears it before each request;
     * notifyDate checks whether it is empty when it ends a load.
     */
    ArrayList<YjSearchResultBean> mResultLists_baidu = new ArrayList<>();
    /**
     * Holds API results, which are never cleared between pages, so every later engine page is also
     * checked against them for duplicates.
     */
    ArrayList<YjSearchResultBean> mResultLists_vellanex = new ArrayList<>();


    /**
     * True while an engine request is in flight; load-more is ignored until the BAIDU merge or
     * recovery sets it false.
     */
    private boolean mRunning_baidu = true;

    enum SearchCategory {
        BAIDU, VIDEO, BOOKS, MUSIC, APP, VELLANEX, FAST
    }

    /**
     * Each merge adds 50 to the reported progress, so the first search reaches 100 once both
     * sources finish; it is not reset, so later pages report 150, 200 and so on.
     */
    int date_count = 0;


    /**
     * Becomes true after an engine search returns nothing; from then on every baidu() call uses
     * searchFallback, and this class never sets it back.
     */
    private boolean useradom;

    /**
     * Passed along with the results when an item is opened.
     */
    private ArrayList<YjSearchResultBean> mGoodsResult = new ArrayList<>();

    public YjSearchVideoView(Context context, YjSearchAdapter.Listener cb) {
        super(context);
        mCb = cb;
        initWebView(context, cb);
    }


    @Override
    public void reload() {
        mCb.refresh();
        mGrid.smoothScrollToPosition(0);
    }


    @Override
    public void destory() {
        mResultLists_baidu.clear();
        mResultLists_vellanex.clear();
        mOkHttpClient = null;
        mGoodsResult.clear();
    }

    @Override
    public void pause() {
        if (mGrid != null) {
            // Saves the grid position before detaching, so the state can be restored later.
            mSelectedItemPosition = mGrid.getSelectedItemPosition();
            removeView(mGrid);
        }
    }

    @Override
    public void resume() {
        // The grid is added again only when it has no parent, because adding a view that already
        // has one throws IllegalStateException.
        if (mGrid != null && mGrid.getParent() == null) {
            addView(mGrid);
        }
    }

    @Override
    public void recovery(String wd, SaveYjSearchBean.SaveYjSearchBeanItem data) {
        mQuery = wd;
        page = data.getPage();
        try {
            // If encoding fails, mQueryEncoded keeps its previous value.
            mQueryEncoded = URLEncoder.encode(mQuery, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        if (mGrid == null) {
            initBaseView_Grid();
            setBg(0);
        }
        mResultLists = data.getResults();
        // Clearing the flag lets pull-up load more from the restored page.
        mRunning_baidu = false;
        notifyDate();
        mGrid.setSelection(data.getPosition());
    }


    @Override
    public void scrollPage() {
        // Scrolls 1000 px down over 300 ms; scrollPageTop mirrors this upward.
        mGrid.smoothScrollBy(1000, 300);
    }

    @Override
    public void scrollPageTop() {
        mGrid.smoothScrollBy(-1000, 300);
    }


    public String matcherSearchTitleSingle(String title, String keyword) {
        String content = title;
        String color = "#CD0000";
        try {
            // The keyword is used as a regex with the case-insensitive flag, so title "Cat video"
            // with keyword "cat" becomes "<font color="#CD0000">Cat</font> video"; a keyword that
            // is not a valid pattern, such as "(", throws and the title is returned unchanged.
            String wordReg = "(?i)" + keyword;
            Pattern pt = Pattern.compile(wordReg);
            StringBuffer sb = new StringBuffer();
            Matcher ma = pt.matcher(content);
            while (ma.find()) {
                ma.appendReplacement(sb, "<font color=\"" + color
                        + "\">" + ma.group() + "</font>");
            }
            ma.appendTail(sb);
            content = sb.toString();
            return content;
        } catch (Exception e) {
            return title;
        }


    }

    @Override
    public String matcherSearchTitle(String title) {
        if (mWd_lists != null) {
            // Words are applied in turn, so later words are matched against text that already
            // contains the font tags added for earlier ones.
            for (int i = 0; i < mWd_lists.length; i++) {
                title = matcherSearchTitleSingle(title, mWd_lists[i]);
            }
        } else {
            title = matcherSearchTitleSingle(title, mQuery);
        }
        return title;
    }


    public boolean isRunning() {
        return mRunning_baidu;
    }

    // Merges results on the UI thread: own results go first, engine results that duplicate them are dropped
    private synchronized void watcher(SearchCategory type) {
        this.post(new Runnable() {
            @Override
            public void run() {
                if (type == SearchCategory.VELLANEX) {
                    date_count++;
                    mCb.onProgress(date_count * 50);
                    Iterator<YjSearchResultBean> iter = mResultLists.iterator();
                    Iterator<YjSearchResultBean> iter_yj = mResultLists_vellanex.iterator();


                    while (iter.hasNext()) {
                        YjSearchResultBean i = iter.next();
                        // A fresh iterator is needed for each outer entry because an iterator
                        // cannot be restarted.
                        iter_yj = mResultLists_vellanex.iterator();
                        while (iter_yj.hasNext()) {
                            YjSearchResultBean i2 = iter_yj.next();
                            if (TextUtils.equals(i.getUrl().replace("http://", "").replace("https://", ""),
                                    i2.getUrl().replace("http://", "").replace("https://", ""))) {
                                iter.remove();
                                notifyDate();
                                break;
                            }
                        }

                    }

                    mResultLists.addAll(0, mResultLists_vellanex);
                    notifyDate();
                } else {
                    // Engine branch: the flag is cleared first so the next pull-up is accepted.
                    // Entries on this page that duplicate API results are removed before the page
                    // is appended at the end.
                    mRunning_baidu = false;
                    date_count++;
                    mCb.onProgress(date_count * 50);
                    int pre_count = mResultLists.size();
                    Iterator<YjSearchResultBean> iter_yj = mResultLists_vellanex.iterator();

                    while (iter_yj.hasNext()) {
                        YjSearchResultBean i2 = iter_yj.next();
                        Iterator<YjSearchResultBean> iter_bd = mResultLists_baidu.iterator();
                        while (iter_bd.hasNext()) {
                            YjSearchResultBean i = iter_bd.next();
                            if (TextUtils.equals(i.getUrl().replace("http://", "").replace("https://", ""),
                                    i2.getUrl().replace("http://", "").replace("https://", ""))) {
                                iter_bd.remove();
                            }
                        }
                    }


                    mResultLists.addAll(mResultLists_baidu);
                    notifyDate();

                }
            }
        });
    }

    private void notifyDate() {
        mCb.refresh();
        // The first call creates the adapter over mResultLists and registers the load-more and
        // click listeners. Later calls only refresh and end the loading state, with a different
        // first argument when the current engine page is empty.
        if (mAdapter == null) {
            mAdapter = new YjSearchAdapterVideo(mContext, mResultLists, mCb);
            mGrid.setAdapter(mAdapter);
            mGrid.setOnPullUpLoadMoreListener(new PulmGridView.OnPullUpLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // Ignored while an engine request runs, so page cannot advance twice for one
                    // load.
                    if (isRunning()) return;
                    page++;
                    searchEngine();
                }
            });
            mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // If the context is not a SearchResultHost, the cast throws, the exception is
                    // caught, and the click does nothing.
                    try {
                        ((SearchResultHost) mContext).openSearchResult(mResultLists,
                                position, page, mQuery, mGoodsResult);
                    } catch (Exception e) {
                    }
                }
            });

        } else {
            mAdapter.notifyDataSetChanged();
            if (mResultLists_baidu.size() == 0) {
                mGrid.onFinishLoading2(true, false);
            } else {
                mGrid.onFinishLoading2(false, false);
            }
        }
    }

    public boolean checkVellanexHave(String url) {
        Iterator<YjSearchResultBean> iter_yj = mResultLists_vellanex.iterator();
        while (iter_yj.hasNext()) {
            YjSearchResultBean i2 = iter_yj.next();
            // Compares URLs exactly, unlike watcher, which ignores the scheme.
            if (TextUtils.equals(url, i2.getUrl())) {
                return true;
            }
        }
        return false;
    }


    public void setBg(int colorto) {
        int colorfrom;
        // The color comes only from app settings: night mode wins, then theme type 0 gives white,
        // and any other theme gives #f5f5f5. mGrid must already exist.
        if (BaseApplication.getInstance().isNightMode()) {
            colorfrom = Color.parseColor("#202327");
        } else if (BaseApplication.getInstance().getThemeType() == 0) {
            colorfrom = Color.WHITE;
        } else {
            colorfrom = Color.parseColor("#f5f5f5");
        }
        mBg = colorfrom;
        setBackgroundColor(mBg);
        mGrid.setBackgroundColor(mBg);
    }


    public int getBg() {
        return mBg;
    }

    private void initWebView(final Context context, YjSearchAdapter.Listener cb) {
        // Must run before search so the client exists for yujianapi.
        type = SaveYjSearchBean.TYPE.VIDEO;
        mContext = context;


        mOkHttpClient = new OkHttpClient();

    }


    @Override
    public void search() {
        // The grid is built lazily on the first search, and setBg needs it to exist.
        if (mGrid == null) {
            initBaseView_Grid();
            setBg(0);
        }
        // Both requests run in parallel, and each one advances progress when its merge runs.
        yujianapi();
        searchEngine();
    }


    public void yujianapi() {
        // The query is appended unencoded as mQuery, not mQueryEncoded.
        Request request = new Request.Builder()
                .url(com.norvanex.modulenetrequest.ApiUrls.getVideoSearchUrl() + mQuery)
                .build();
        if (mOkHttpClient == null) {
            return;
        }
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                watcher(SearchCategory.VELLANEX);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp worker thread; parsed results are handed to the UI thread
                // before watcher posts the merge.
                String string = response.body().string();
                // The body only has to contain "success" somewhere; otherwise the error is logged
                // and watcher is not called for this source.
                if (!TextUtils.isEmpty(string) && string.contains("success")) {
                    final ArrayList<YjSearchResultBean> parsed = new ArrayList<>();
                    try {
                        JSONObject obj = new JSONObject(string);
                        JSONArray contents = obj.getJSONArray("result");
                        // If parsing fails partway, the items parsed so far are still kept.
                        for (int i = 0; i < contents.length(); i++) {
                            JSONObject value = contents.getJSONObject(i);
                            YjSearchResultBean msgBean = new YjSearchResultBean();
                            msgBean.setTitle(matcherSearchTitle(value.getString("title")));
                            msgBean.setUrl(value.getString("url"));
                            msgBean.setIntroduction(matcherSearchTitle(value.getString("introduction")));
                            msgBean.setIcon(value.getString("icon"));
                            msgBean.setImgurl(value.getString("imgurl"));
                            msgBean.setBottom(value.getString("bottom"));
                            parsed.add(msgBean);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This add is posted before watcher posts its merge, and both go through the
                    // same UI queue in order, so the merge sees the parsed list.
                    YjSearchVideoView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            mResultLists_vellanex.addAll(parsed);
                        }
                    });
                    watcher(SearchCategory.VELLANEX);
                } else {
                    Log.e("msg", "网络异常");
                }
                response.close();
            }
        });
    }

    public void searchEngine() {
        Log.e("searchEngine", "searchEngine" + page);
        baidu();
    }

    public void baidu() {
        // The flag is raised and the previous page dropped before the request, so the merge sees
        // only this page.
        mRunning_baidu = true;
        mResultLists_baidu.clear();
        if (!useradom) {
            UrlCheckManager.getInstance().search(mQuery, "" + page, new UrlCheckManager.ResultCallback() {
                @Override
                public void onResult(ArrayList<YjSearchResultBean> results) {
                    // An empty result switches later pages to the fallback, but watcher is still
                    // called so the running flag clears.
                    if (results.size() == 0) {
                        useradom = true;
                    } else {
                        mResultLists_baidu.addAll(results);
                    }
                    watcher(SearchCategory.BAIDU);

                }
            });
        } else {
            // The fallback is called without the query or the page.
            UrlCheckManager.getInstance().searchFallback(new UrlCheckManager.ResultCallback() {
                @Override
                public void onResult(ArrayList<YjSearchResultBean> results) {
                    mResultLists_baidu.addAll(results);
                    watcher(SearchCategory.BAIDU);

                }
            });
        }

    }
}
