/*
 * Runs several asynchronous lookups for one query and merges their results into one list shown
 * through YjSearchAdapter. search() starts yujianapi(), app() and searchEngine(). searchEngine()
 * picks Google, Baidu or, after repeated empty engine pages, Sogou; a first engine page then
 * starts weixin() and hotnews(), and some page keywords start fast() or video(). Each source fills
 * its own buffer on an OkHttp or SearchApi callback, then calls watcher(), which moves to the UI
 * thread so watchersys() can splice that buffer into mResultLists, refresh the adapter and clear
 * the source's mRunning flag. isRunning() ORs those flags to hold back pull-up paging, and
 * destory() sets destoryed so later callbacks return early.
 */
package com.example.modulewebExposed.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.example.modulewebExposed.R;
import com.example.modulewebExposed.adapters.YjSearchAdapter;
import com.geek.thread.GeekThreadPools;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulebase.views.MimicryLayout;
import com.norvanex.modulebase.views.MimicryLinnerLayout;
import com.norvanex.modulebase.views.pullListView.LoadMoreView;
import com.norvanex.modulebase.views.pullListView.PulmListView;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.CookieWebLoader;
import com.norvanex.modulenetrequest.model.YjSearchResultBean;
import com.norvanex.modulesearch.beans.SaveYjSearchBean;

import app.menu.UserSession;
import app.search.SearchApi;
import app.urls.ApiUrls;
import app.util.ActivityLauncher;
import app.util.BrowserConfig;
import app.util.DeviceUtils;
import app.util.HashUtils;
import app.util.ToastUtils;
import app.util.UrlUtils;
import app.util.WebUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * mList, mResultLists, mQuery, mQueryEncoded, page, type, mCb and destoryed are not declared here,
 * so they are inherited from YjSearchBaseView or above it. This class reads and writes them
 * directly.
 */
public class YjSearchView extends YjSearchBaseView {

    Context mContext;
    /**
     * Per-source buffers. A network callback fills its own list, and watchersys() copies that list
     * into mResultLists. The Baidu buffer also receives Google results, because google() reports
     * as BAIDU. destory() clears every buffer.
     */
    ArrayList<YjSearchResultBean> mResultLists_baidu = new ArrayList<>();
    ArrayList<YjSearchResultBean> mResultLists_sogou = new ArrayList<>();
    ArrayList<YjSearchResultBean> mResultLists_video = new ArrayList<>();
    ArrayList<YjSearchResultBean> mResultLists_music = new ArrayList<>();
    ArrayList<YjSearchResultBean> mResultLists_app = new ArrayList<>();
    ArrayList<YjSearchResultBean> mResultLists_vellanex = new ArrayList<>();
    ArrayList<YjSearchResultBean> mResultLists_fast = new ArrayList<>();
    /**
     * Maps a subscription source string to the items onUnsubscribe() folded out of mResultLists.
     * onSubscribe() reinserts them and empties the stored list.
     */
    Map<String, ArrayList<YjSearchResultBean>> dingyueFormate = new HashMap<>();
    ArrayList<YjSearchResultBean> mResultLists_weixin = new ArrayList<>();
    ArrayList<YjSearchResultBean> mResultLists_hots = new ArrayList<>();
    ArrayList<YjSearchResultBean> mResultLists_dingyue = new ArrayList<>();
    int page_v = 1;

    private YjSearchAdapter mAdapter;
    private RecyclerView mRcv_movie;
    private OkHttpClient mOkHttpClient;
    /**
     * Background colour chosen by setBg() and returned by getBg().
     */
    private int mBg;
    /**
     * Busy flags read by isRunning(). Baidu, app, WeChat, hot news and subscription start true, so
     * paging stays blocked until those report or time out. Sogou, video, books and music start
     * false.
     */
    private boolean mRunning_baidu = true;
    private boolean mRunning_sogou = false;
    private boolean mRunning_video = false;
    private boolean mRunning_books = false;
    private boolean mRunning_music = false;
    private boolean mRunning_app = true;
    private boolean mRunning_weixin = true;
    private boolean mRunning_hots = true;
    private boolean mRunning_dingyue = true;

    /**
     * Substrings checked by chargeInBlock(). A Baidu or Google result whose URL contains any of
     * them is dropped before it reaches the buffer.
     */
    public String[] mBlockList = {"sigma.baidu.com", "mbd.baidu.com", "music.taihe.com", "music.baidu.com", "m.baidu.com/productcard", "nourl", "www.internal.video.baidu.com"};
    /**
     * Counts engine reports that came back with no items. Once it exceeds 2, searchEngine()
     * switches to sougou(). While it is nonzero, baidu() no longer starts weixin() and hotnews().
     */
    private int baiduempty = 0;

    /**
     * Stores the callback, then initWebView() sets up the list, the HTTP client and the load-more
     * footer.
     */
    public YjSearchView(Context context, YjSearchAdapter.SearchCallback mCb) {
        super(context);
        this.mCb = mCb;
        initWebView(context, mCb);
    }

    /**
     * Marks the subscription source busy from a pool thread, then schedules a UI-thread reset
     * after 3000 ms. Each searchEngine() call therefore blocks paging for about three seconds,
     * unless a DINGYUE report in watchersys() clears the flag earlier.
     */
    private void dingyue() {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                mRunning_dingyue = true;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRunning_dingyue = false;
                    }
                }, 3000);
            }
        });
    }

    /**
     * Tracking lookup. The sign is md5(md5(query + md5(salt))), so it must be recomputed from the
     * raw query mQuery, not the encoded one. The key is empty when no user is signed in.
     */
    private void fast() {
        // Uses the raw query, because both the URL and the sign are built from it.
        String mWd = mQuery;
        UserMsgBean currentUser = UserSession.getCurrentUser();
        String key = "";
        if (currentUser != null) {
            key = currentUser.getKey();
        }
        // The t parameter is the current time in milliseconds, so two lookups for the same query
        // still produce different URLs.
        Request request = new Request.Builder()
                .url(ApiUrls.getFastUrl() + mWd + "&sign=" + HashUtils.md5(HashUtils.md5(mWd + HashUtils.md5("YOUR_SIGN_SALT"))) + "&key=" + key + "&t=" + System.currentTimeMillis()).build();
        // After destory() the client is null, so no request is made and FAST is never reported.
        // FAST has no busy flag, so this does not block paging.
        if (mOkHttpClient == null) return;
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                watcher(SearchType.MUSIC);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Drops responses that arrive after destory().
                if (destoryed) return;
                String s = response.body().string();
                // Only a non-empty body yields an item. The whole body becomes the introduction
                // text, and the URL, icon and image stay empty.
                if (!TextUtils.isEmpty(s)) {
                    YjSearchResultBean yjSearchResultBean = new YjSearchResultBean();
                    // The title is HTML font markup: a blue label followed by the query in red.
                    yjSearchResultBean.setTitle("<font color=\"#03A9F4\">" + "【快递查询】" + "</font>" + "<font color=\"#CD0000\">" + mQuery + "</font>");
                    yjSearchResultBean.setUrl("");
                    yjSearchResultBean.setIntroduction(s);
                    yjSearchResultBean.setIcon("");
                    yjSearchResultBean.setImgurl("");
                    yjSearchResultBean.setBottom(getContext().getString(R.string.yjmfwl));
                    mResultLists_fast.add(yjSearchResultBean);
                    watcher(SearchType.FAST);
                }
                response.close();
            }
        });
    }

    /**
     * Asks SearchApi for hot-news items using the encoded query and the string "0". The callback
     * replaces the whole hot-news buffer.
     */
    private void hotnews() {
        SearchApi.getInstance().searchToutiaoCookieAware(mContext, mQueryEncoded, "0", new SearchApi.ResultListCallback() {
            @Override
            public void onResult(ArrayList<YjSearchResultBean> items) {
                if (mResultLists_hots == null) return;
                mResultLists_hots.clear();
                // Keeps at most the first three items: 5 results keep 3, and 2 results keep 2.
                // Each kept title and introduction goes through matcherSearchTitle().
                if (items.size() > 0) {
                    int num = items.size();
                    if (num > 2) {
                        num = 3;
                    }

                    for (int i = 0; i < num; i++) {
                        items.get(i).setTitle(matcherSearchTitle(items.get(i).getTitle()));
                        items.get(i).setIntroduction(matcherSearchTitle(items.get(i).getIntroduction()));
                        mResultLists_hots.add(items.get(i));
                    }
                }

                // Reports HOT even with zero items, so mRunning_hots is cleared and paging can
                // resume.
                watcher(SearchType.HOT);
            }
        });
        // Clears the hot-news flag after 5000 ms even if the callback never arrives, so
        // isRunning() cannot stay true because of this source.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mRunning_hots = false;
            }
        }, 5000);
    }

    /**
     * Prepares the view for web results. mOkHttpClient is created only here, and every request
     * method returns early once destory() has set it to null.
     */
    private void initWebView(Context context, YjSearchAdapter.SearchCallback mCb) {
        type = SaveYjSearchBean.TYPE.WEB;
        // Page 0 marks the first page; baidu(), google() and sougou() start the side lookups only
        // when page is 0.
        page = 0;
        this.initBaseView_List();
        mCb.onItemRemoved(10);
        mContext = context;
        mOkHttpClient = new OkHttpClient();
        mList.setLoadMoreView(new LoadMoreView(mContext));

    }

    /**
     * Requests a single music match for the raw query. A JSON object with song, artist, file and
     * logo fields becomes one item.
     */
    private void music() {
        Request request = new Request.Builder()
                .url(ApiUrls.getSearchByMusicUrl() + mQuery).build();
        if (mOkHttpClient == null) return;
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                watcher(SearchType.MUSIC);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (destoryed) return;
                String s = response.body().string();
                // An empty body is neither parsed nor reported. If parsing fails, no item is
                // added, but MUSIC is still reported.
                if (!TextUtils.isEmpty(s)) {
                    try {
                        JSONObject jb = new JSONObject(s);
                        YjSearchResultBean yjSearchResultBean = new YjSearchResultBean();
                        yjSearchResultBean.setTitle(getContext().getString(com.norvanex.modulesearch.R.string.music_title) + matcherSearchTitle(jb.getString("song_name") + "-" + jb.getString("artist_name")));
                        yjSearchResultBean.setUrl(jb.getString("listen_file"));
                        yjSearchResultBean.setIntroduction("");
                        yjSearchResultBean.setIcon(jb.getString("album_logo"));
                        yjSearchResultBean.setImgurl(jb.getString("artist_logo"));
                        yjSearchResultBean.setBottom(jb.getString("bottom"));
                        mResultLists_music.add(yjSearchResultBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    watcher(SearchType.MUSIC);
                }
                response.close();
            }
        });
    }

    /**
     * On the first call, creates the adapter over mResultLists, attaches it and the listeners, and
     * returns. Later calls refresh the adapter and report the end of loading to the list.
     */
    private void notifyDate() {
        if (mAdapter == null) {
            mAdapter = new YjSearchAdapter(mContext, mResultLists, mCb, new YjSearchAdapter.SubscribeListener() {
                @Override
                public void onUnsubscribe(String source, int in) {
                    // Walks mResultLists and keeps the first item whose bottom text contains
                    // source. Later matches move to newList. For example, matches at 2, 5 and 7
                    // give fin = 2, and the items from 5 and 7 are folded away.
                    Iterator<YjSearchResultBean> iterator = mResultLists.iterator();
                    int index = 0;
                    int fin = -1;
                    ArrayList<YjSearchResultBean> newList = new ArrayList<>();
                    while (iterator.hasNext()) {
                        YjSearchResultBean yjSearchResultBean = iterator.next();
                        // keep the first item of the source, fold the rest away
                        if (yjSearchResultBean.getBottom().contains(source)) {
                            // fin is recorded before anything is removed, so it is still the kept
                            // item's position after the removals.
                            if (fin != -1) {
                                newList.add(yjSearchResultBean);
                                iterator.remove();
                            } else {
                                fin = index;
                            }
                        }
                        index++;
                    }
                    // A repeated unsubscribe for the same source appends to the stored list
                    // instead of replacing it.
                    if (dingyueFormate.get(source) == null) {
                        dingyueFormate.put(source, newList);
                    } else {
                        dingyueFormate.get(source).addAll(newList);
                    }
                    // If nothing matched, fin is still -1 when it is passed to
                    // smoothScrollToPosition().
                    mAdapter.notifyDataSetChanged();
                    mList.smoothScrollToPosition(fin);
                }

                @Override
                public void onSubscribe(String source, int in) {
                    // Reinserts the folded items directly after position in. For example, in = 2
                    // with two stored items puts them at 3 and 4, shifting later items down.
                    ArrayList<YjSearchResultBean> yjSearchResultBeans = dingyueFormate.get(source);
                    mResultLists.addAll(in + 1, yjSearchResultBeans);
                    mAdapter.notifyDataSetChanged();
                    // Empties the stored list after the copy, so a second subscribe cannot insert
                    // the same items twice.
                    dingyueFormate.get(source).clear();
                }
            });
            mList.setAdapter(mAdapter);
            // Pull-up loads the next engine page only when no source is busy. Only searchEngine()
            // runs again; yujianapi() and app() are not repeated.
            mList.setOnPullUpLoadMoreListener(new PulmListView.OnPullUpLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (isRunning()) {
                        return;
                    }
                    page++;
                    searchEngine();
                }
            });
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Uses the item id at the tapped position as the adapter index. Any
                        // exception, such as an index out of range, is swallowed, so the tap opens
                        // nothing.
                        long ids = parent.getItemIdAtPosition(position);
                        mCb.onItemOpen(mAdapter.getItem((int) ids).getUrl());
                    } catch (Exception ignored) {

                    }
                }

            });
            // The first call stops here, so the loading-finished report below happens only on
            // later calls.
            return;
        }
        mAdapter.notifyDataSetChanged();
        // Passes true as the first argument only when both engine buffers (Baidu/Google and Sogou)
        // are empty.
        if (mResultLists_baidu.size() == 0 && mResultLists_sogou.size() == 0) {
            mList.onFinishLoading2(true, false);
        } else {
            mList.onFinishLoading2(false, false);
        }

    }

    /**
     * Callbacks arrive on OkHttp or SearchApi threads, so the merge is posted to the UI thread.
     * mContext must be an Activity for the cast to succeed.
     */
    private synchronized void watcher(final SearchType searchType) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                watchersys(searchType);
            }
        });

    }

    /**
     * Inserts one source's buffer into mResultLists. Video, app, fast, music, vellanex and
     * subscription results go in at the last visible position, clamped to 0..size. WeChat,
     * hot-news and engine results are appended at the end.
     */
    private synchronized void watchersys(SearchType searchType) {
        // Clamps the insert position. For example, -1 before layout becomes 0, and 15 with 12
        // items becomes 12, because addAll(index, …) rejects an index above the list size.
        int curpos = mList.getLastVisiblePosition();
        if (curpos < 0) {
            curpos = 0;
        } else if (curpos > mResultLists.size()) {
            curpos = mResultLists.size();
        }
        if (searchType == SearchType.VIDEO) {
            mResultLists.addAll(curpos, mResultLists_video);
            notifyDate();
        } else if (searchType == SearchType.XSP) {
            // Attaches the movie RecyclerView as a list header; mResultLists is not changed.
            mList.addHeaderView(mRcv_movie);
        } else if (searchType == SearchType.APP) {
            mResultLists.addAll(curpos, mResultLists_app);
            notifyDate();
        } else if (searchType == SearchType.WEIXIN) {
            mResultLists.addAll(mResultLists_weixin);
            notifyDate();
        } else if (searchType == SearchType.HOT) {
            mResultLists.addAll(mResultLists_hots);
            notifyDate();
        } else if (searchType == SearchType.FAST) {
            mResultLists.addAll(curpos, mResultLists_fast);
            notifyDate();
        } else if (searchType == SearchType.MUSIC) {
            mResultLists.addAll(curpos, mResultLists_music);
            notifyDate();
        } else if (searchType == SearchType.VELLANEX) {
            mResultLists.addAll(curpos, mResultLists_vellanex);
            notifyDate();
        } else if (searchType == SearchType.DINGYUE) {
            mResultLists.addAll(curpos, mResultLists_dingyue);
            notifyDate();
            // Only the subscription buffer is emptied after insertion. The other buffers are
            // either cleared by their source before refilling, or kept as they are.
            mResultLists_dingyue.clear();
            mRunning_dingyue = false;
        } else if (searchType == SearchType.SOUGOU) {
            // An empty Sogou page calls the inherited addBottom() and inserts nothing.
            if (mResultLists_sogou.size() == 0) {
                addBottom();
            } else {
                ArrayList<YjSearchResultBean> copy_vellanex = new ArrayList<>(mResultLists_vellanex);
                ArrayList<YjSearchResultBean> copy_sogou = new ArrayList<>(mResultLists_sogou);
                for (YjSearchResultBean vellanex : copy_vellanex) {
                    Iterator<YjSearchResultBean> iterator = copy_sogou.iterator();
                    while (iterator.hasNext()) {
                        YjSearchResultBean sogou = iterator.next();
                        if (TextUtils.equals(sogou.getUrl().replace("http://", "").replace("https://", ""), vellanex.getUrl().replace("http://", "").replace("https://", ""))) {
                            iterator.remove();
                        }
                    }
                }

                mResultLists.addAll(copy_sogou);
                notifyDate();
            }
        } else if (searchType == SearchType.BAIDU) {
            // An empty engine page counts toward the switch to Sogou and retries through
            // searchEngine(). The first two empty pages retry the same engine; the third makes the
            // count 3, so sougou() runs.
            if (mResultLists_baidu.size() == 0) {
                baiduempty++;
                // On the first page, WeChat and hot news will not be started after an empty engine
                // result, so their flags are cleared here to let paging resume.
                if (page == 0) {
                    mRunning_weixin = false;
                    mRunning_hots = false;
                }
                searchEngine();
            } else {
                // Same protocol-stripped deduplication against vellanex results as for Sogou, then
                // appends what remains.
                ArrayList<YjSearchResultBean> copy_vellanex = new ArrayList<>(mResultLists_vellanex);
                ArrayList<YjSearchResultBean> copy_baidu = new ArrayList<>(mResultLists_baidu);
                for (YjSearchResultBean vellanex : copy_vellanex) {
                    Iterator<YjSearchResultBean> iterator = copy_baidu.iterator();
                    while (iterator.hasNext()) {
                        YjSearchResultBean sogou = iterator.next();
                        if (TextUtils.equals(sogou.getUrl().replace("http://", "").replace("https://", ""), vellanex.getUrl().replace("http://", "").replace("https://", ""))) {
                            iterator.remove();
                        }
                    }
                }
                mResultLists.addAll(copy_baidu);
                notifyDate();
            }
        }
        // Clears the busy flag of the reporting source. VELLANEX, FAST and XSP have no flag here,
        // and DINGYUE is cleared in its own branch above.
        switch (searchType) {
            case SOUGOU:
                mRunning_sogou = false;
                break;
            case VIDEO:
                mRunning_video = false;
                break;
            case BOOKS:
                mRunning_books = false;
                break;
            case MUSIC:
                mRunning_music = false;
                break;
            case APP:
                mRunning_app = false;
                break;
            case BAIDU:
                mRunning_baidu = false;
                break;
            case WEIXIN:
                mRunning_weixin = false;
                break;
            case HOT:
                mRunning_hots = false;
                break;
        }


    }

    /**
     * Fetches WeChat results for the raw query with the string "1". Like hotnews(), it keeps at
     * most three items.
     */
    private void weixin() {
        SearchApi.getInstance().searchWeixin(mContext,mQuery, "1", new SearchApi.ResultListCallback() {
            @Override
            public void onResult(ArrayList<YjSearchResultBean> items) {
                // Ignores results after destory(), then refills the WeChat buffer from scratch.
                if(destoryed) return;
                mResultLists_weixin.clear();
                if (items.size() > 0) {
                    int num = items.size();
                    if (num > 2) {
                        num = 3;
                    }

                    for (int i = 0; i < num; i++) {
                        items.get(i).setTitle(matcherSearchTitle(items.get(i).getTitle()));
                        items.get(i).setIntroduction(matcherSearchTitle(items.get(i).getIntroduction()));
                        mResultLists_weixin.add(items.get(i));
                    }
                }

                // Reports even with zero items, which clears mRunning_weixin.
                watcher(SearchType.WEIXIN);
            }
        });
    }

    /**
     * Queries the service at ApiUrls.getSearchV3Url() with the raw query. Results are reported as
     * VELLANEX, and watchersys() removes engine items that duplicate them.
     */
    private void yujianapi() {
        Request request = new Request.Builder()
                .url(ApiUrls.getSearchV3Url() + mQuery).build();
        if (mOkHttpClient == null) return;
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                watcher(SearchType.VELLANEX);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (destoryed) return;
                String s = response.body().string();
                // Parses the body only if it contains the substring "success". Any other body,
                // including an empty one, is not reported. VELLANEX has no busy flag, so this does
                // not hold up paging.
                if (!TextUtils.isEmpty(s) && s.contains("success")) {
                    // Items parsed before a JSON error are kept, because each one is added to this
                    // local list as soon as it is built.
                    final ArrayList<YjSearchResultBean> parsed = new ArrayList<>();
                    try {
                        JSONObject reply = new JSONObject(s);
                        JSONArray ja = reply.getJSONArray("result");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jb = ja.getJSONObject(i);
                            YjSearchResultBean yjSearchResultBean = new YjSearchResultBean();
                            yjSearchResultBean.setTitle(matcherSearchTitle(jb.getString("title")));
                            yjSearchResultBean.setUrl(jb.getString("url"));
                            yjSearchResultBean.setIntroduction(matcherSearchTitle(jb.getString("introduction")));
                            yjSearchResultBean.setIcon(jb.getString("icon"));
                            yjSearchResultBean.setImgurl(jb.getString("imgurl"));
                            yjSearchResultBean.setBottom(jb.getString("bottom"));
                            parsed.add(yjSearchResultBean);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the UI thread. The report below is also posted there, after
                            // this Runnable, so the buffer is filled before watchersys() reads it.
                            mResultLists_vellanex.addAll(parsed);
                        }
                    });
                    watcher(SearchType.VELLANEX);
                }
                response.close();
            }
        });
    }

    /**
     * Searches an app store by posting the raw query as form field q, with a desktop User-Agent
     * and the store's search page (built from the encoded query) as referer. Only the first
     * returned app whose name contains the query becomes an item.
     */
    public void app() {
        mRunning_app = true;
        String url = String.format("https://m.pp.cn/search.html?ch=search_bz&ch_src=pp&key=%s&download=1&cfg=",
                mQueryEncoded);
        String posturl = "https://server-m.pp.cn/StoreSearchController/search?ch=search_bz&ch_src=pp&uc_param_str=frvecpeimemintnidnut";
        String referer = url;
        // The form body carries the unencoded query; FormBody does the encoding itself.
        FormBody formBody = new FormBody.Builder().add("q", mQuery).build();
        Request request = new Request.Builder()
                .url(posturl)
                .removeHeader("User-Agent")
                .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3947.100 Safari/537.36")
                .addHeader("referer", referer).post(formBody).build();
        if (mOkHttpClient == null) return;
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                watcher(SearchType.APP);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (destoryed) return;
                String s = response.body().string();
                // An empty body skips parsing, but APP is still reported below, so mRunning_app is
                // always cleared after a response.
                if (!TextUtils.isEmpty(s)) {

                    String mjpgjpg = ".jpeg";

                    try {

                        JSONObject jsonObject = new JSONObject(s);
                        JSONArray ja = new JSONObject(jsonObject.getString("data")).getJSONArray("content");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jb = ja.getJSONObject(i);
                            String title = jb.getString("name");
                            // The name must contain the raw query as a substring, and the loop
                            // breaks after the first match, so at most one app is shown.
                            if (title.contains(mQuery)) {
                                YjSearchResultBean yjSearchResultBean = new YjSearchResultBean();
                                yjSearchResultBean.setTitle(getContext().getString(com.norvanex.modulesearch.R.string.app_search) + matcherSearchTitle(jb.getString("name")));
                                yjSearchResultBean.setUrl(jb.getString("downloadUrl"));
                                yjSearchResultBean.setIntroduction(jb.getString("appDesc"));
                                yjSearchResultBean.setIcon(jb.getString("iconUrl"));
                                // Picks the image extension from the screenshots string, checking
                                // .jpg first, then .jpeg, else .png.
                                if (jb.getString("screenshots").contains(".jpg")) {
                                    mjpgjpg = ".jpg";
                                } else if (jb.getString("screenshots").contains(".jpeg")) {
                                    mjpgjpg = ".jpeg";
                                } else {
                                    mjpgjpg = ".png";
                                }
                                String picHead = jb.getString("screenshots").split(mjpgjpg)[0].replace("!/", "");
                                yjSearchResultBean.setImgurl(picHead + mjpgjpg);
                                yjSearchResultBean.setBottom("PP助手");
                                mResultLists_app.add(yjSearchResultBean);
                                break;
                            }


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                watcher(SearchType.APP);
                response.close();
            }
        });
    }

    /**
     * Runs one Baidu page through SearchApi with the encoded query and the current page, then
     * parses the returned HTML into the engine buffer. It always ends by reporting BAIDU.
     */
    public void baidu() {
        mRunning_baidu = true;
        SearchApi.getInstance().searchBaidu(mQueryEncoded, page, new SearchApi.StringCallback() {
            @Override
            public void onResult(String htmlString) {
                // The buffer is cleared before the null check, so a null page is reported as empty
                // and counts toward the switch to Sogou.
                mResultLists_baidu.clear();
                if (htmlString == null) {
                    watcher(SearchType.BAIDU);
                    return;
                }
                if (destoryed) return;
                // A page containing the security-verification marker text yields no items and is
                // reported as empty.
                if (!TextUtils.isEmpty(htmlString) && !htmlString.contains("百度安全验证")) {
                    // A first-page Baidu result mentioning the delivery keyword starts fast(), but
                    // only when the query contains a digit and no Chinese characters. For example,
                    // "SF1234" qualifies and a Chinese phrase does not.
                    if (htmlString.contains("快递")) {
                        if (page == 0 && !WebUtils.containsChinese(mQuery) && isContainNumber(mQuery)) {
                            fast();
                        }
                    }
                    // A first-page result containing the viewing keyword calls video().
                    if (htmlString.contains("观看")) {
                        if (page == 0) {
                            video();
                        }
                    }
                    // Each ".result" element carries its target URL as "mu" in a JSON data-log
                    // attribute. An element whose attribute does not parse throws, and the
                    // per-item catch skips it.
                    Document document = Jsoup.parse(htmlString);
                    Elements elements = document.select(".result");
                    mResultLists_baidu.clear();
                    for (int i = 0; i < elements.size(); i++) {
                        YjSearchResultBean yjSearchResultBean = new YjSearchResultBean();
                        try {
                            Element element = elements.get(i);
                            JSONObject jbMu = new JSONObject(element.attr("data-log"));
                            yjSearchResultBean.setUrl(jbMu.getString("mu"));
                            // Blocked URLs are skipped before any other field is read.
                            if (chargeInBlock(yjSearchResultBean.getUrl())) {
                                continue;
                            }
                            yjSearchResultBean.setTitle(matcherSearchTitle(element.select(".c-title-text").get(0).text()));
                            // The introduction comes from ".c-line-clamp3" and falls back to the
                            // section text when that is empty.
                            if (TextUtils.isEmpty(elements.get(i).select(".c-line-clamp3").text())) {
                                yjSearchResultBean.setIntroduction(matcherSearchTitle(elements.get(i).select("section").text()));
                            } else {
                                yjSearchResultBean.setIntroduction(matcherSearchTitle(elements.get(i).select(".c-line-clamp3").text()));
                            }
                            // bottom is set to the host before the site-name lookup. If the lookup
                            // throws, bottom is just the host; otherwise it reads "host > name".
                            String bottom = "";
                            try {
                                bottom = UrlUtils.getHost2(yjSearchResultBean.getUrl());
                                bottom += " > " + elements.get(i).select(".c-flexbox .single-text").get(0).text();
                            } catch (Exception ignored) {
                            }
                            yjSearchResultBean.setBottom(bottom);
                            try {
                                yjSearchResultBean.setImgurl(elements.get(i).select("img").attr("src"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                String scheme = UrlUtils.getSchemeAndHost(yjSearchResultBean.getUrl());
                                yjSearchResultBean.setIcon(scheme + "/favicon.ico");
                            } catch (Exception ignored) {

                            }
                            // Weight 200 marks engine items; scrollToSearch() jumps to the first
                            // item carrying it.
                            yjSearchResultBean.setWeight(200);
                            if (!TextUtils.isEmpty(yjSearchResultBean.getUrl())) {
                                mResultLists_baidu.add(yjSearchResultBean);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                watcher(SearchType.BAIDU);
                // Posts onItemRemoved(100) to the UI thread after each engine report.
                YjSearchView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        mCb.onItemRemoved(100);
                    }
                });
                // WeChat and hot news start only on the first page, and only while no empty engine
                // page has been counted.
                if (page == 0 && baiduempty == 0) {
                    weixin();
                    hotnews();
                }
            }
        });
    }

    /**
     * Substring match: a URL containing "m.baidu.com/productcard" anywhere is blocked. A null list
     * blocks nothing.
     */
    public boolean chargeInBlock(String mUrl) {
        if (mBlockList == null) return false;
        for (int i = 0; i < mBlockList.length; i++) {
            if (mUrl.contains(mBlockList[i])) {
                return true;
            }
        }
        return false;
    }

    public boolean checkVellanexHave(String url) {
        for (YjSearchResultBean yjSearchResultBean : mResultLists_vellanex) {
            // Exact string match, unlike the protocol-stripped comparison used in watchersys().
            if (TextUtils.equals(url, yjSearchResultBean.getUrl())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the item named by a Chinese numeral from one to nine, counted from the first visible
     * row. The first numeral found in table order wins.
     */
    @Override
    public void chooseItem(String num) {
        int curpos = mList.getFirstVisiblePosition();
        String[] numList = new String[]{"一", "二", "三", "四", "五", "六", "七", "八", "九"};
        for (int i = 0; i < 9; i++) {
            if (num.contains(numList[i])) {
                int toLp = 0;
                // The movie header takes one row, so the index shifts by one. For example, "三" (i
                // = 2) with first visible 4 and the header present opens mResultLists[7]. An index
                // past the end opens nothing.
                if (mRcv_movie != null) {
                    toLp = 1;
                }
                if (toLp + i + mList.getFirstVisiblePosition() < mResultLists.size()) {
                    mCb.onItemOpen(mResultLists.get(toLp + i + mList.getFirstVisiblePosition()).getUrl());
                }
                break;
            }
        }
    }

    @Override
    public void destory() {
        // The flag is set first, so callbacks already in flight return at their destoryed check
        // instead of refilling the cleared buffers.
        this.destoryed = true;
        mResultLists_baidu.clear();
        mResultLists_sogou.clear();
        mResultLists_video.clear();
        mResultLists_music.clear();
        mResultLists_app.clear();
        mResultLists_vellanex.clear();
        mResultLists_fast.clear();
        dingyueFormate.clear();
        mResultLists_weixin.clear();
        mResultLists_hots.clear();
        mResultLists_dingyue.clear();
        // The try also absorbs a second destory(), when the client is already null.
        try {
            mOkHttpClient.dispatcher().cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null client makes every request method return before enqueueing.
        mOkHttpClient = null;
        mRcv_movie = null;
    }
    public void dingYue() {
        ActivityLauncher.sendDingyueNewIntentEvent(mContext);
    }

    public int getBg() {
        return mBg;
    }

    /**
     * Fetches a Google results page and parses it into the Baidu buffer, reported as BAIDU. It
     * therefore shares the Baidu busy flag and the empty-page counter.
     */
    public void google() {
        mRunning_baidu = true;
        String wd = mQueryEncoded;
        int pn = page;
        // The offset is the page number with "0" appended, so page 3 sends start=30.
        Request request = new Request.Builder()
                .removeHeader("User-Agent")
                .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/96.0.4664.110 Safari/537.36")
                .url("https://www.google.com/search?q=" + wd + "&start=" + pn + "0").build();
        if (mOkHttpClient == null) return;
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure reports an empty page and sets the popup-blocked flag. searchEngine()
                // then uses Baidu on its next call.
                mResultLists_baidu.clear();
                watcher(SearchType.BAIDU);
                BrowserConfig.getInstance().setPopupBlocked(true);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (destoryed) return;
                String htmlString = response.body().string();
                if (!TextUtils.isEmpty(htmlString)) {
                    // A first page whose HTML contains "video" calls video().
                    if (htmlString.contains("video")) {
                        if (page == 0) {
                            video();
                        }
                    }
                    Document document = Jsoup.parse(htmlString);
                    // Every anchor whose href contains "http" is a candidate. A page with none
                    // sets the same flag as a failure, so later pages go to Baidu.
                    Elements elements = document.select("a[href*=http]");
                    if(elements == null ||elements.size() ==0){
                        BrowserConfig.getInstance().setPopupBlocked(true);
                    }
                    mResultLists_baidu.clear();
                    for (int i = 0; i < elements.size(); i++) {
                        YjSearchResultBean yjSearchResultBean = new YjSearchResultBean();
                        try {
                            Element element = elements.get(i);
                            String mu = element.attr("href");
                            if (!TextUtils.isEmpty(mu)) {
                                yjSearchResultBean.setUrl(mu);

                                if (chargeInBlock(yjSearchResultBean.getUrl())) {
                                    continue;
                                }
                                try {
                                    List<Element> fil = element.getElementsByTag("h3");
                                    if (fil != null) {
                                        String value = fil.get(0).text();
                                        yjSearchResultBean.setTitle(matcherSearchTitle(value));
                                    }
                                } catch (Exception ignored) {
                                } finally {
                                    // links without an h3 title are skipped
                                    if (TextUtils.isEmpty(yjSearchResultBean.getTitle())) continue;
                                }
                                try {
                                    // The introduction is the text of the first child of the
                                    // link's grandparent. A missing ancestor or child throws, and
                                    // the item is kept without an introduction.
                                    Element parent = element.parent().parent().child(0);
                                    if (parent != null) {
                                        String value = parent.text();
                                        yjSearchResultBean.setIntroduction(matcherSearchTitle(value));
                                    }
                                } catch (Exception ignored) {
                                }

                                try {
                                    yjSearchResultBean.setBottom(UrlUtils.getHost2(yjSearchResultBean.getUrl()));
                                } catch (Exception ignored) {

                                }
                                try {
                                    String scheme = UrlUtils.getSchemeAndHost(yjSearchResultBean.getUrl());
                                    yjSearchResultBean.setIcon(scheme + "/favicon.ico");
                                } catch (Exception ignored) {

                                }
                                yjSearchResultBean.setWeight(200);
                                if (!TextUtils.isEmpty(yjSearchResultBean.getUrl())) {
                                    mResultLists_baidu.add(yjSearchResultBean);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Unlike baidu(), the first page starts WeChat and hot news without checking the
                // empty-page counter.
                watcher(SearchType.BAIDU);
                response.close();
                YjSearchView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        mCb.onItemRemoved(100);
                    }
                });
                if (page == 0) {
                    weixin();
                    hotnews();
                }
            }
        });
    }

    /**
     * True if any ASCII digit occurs: "SF123" gives true and "abc" gives false.
     */
    public boolean isContainNumber(String company) {
        Pattern p = Pattern.compile("[0-9]");
        Matcher m = p.matcher(company);
        return m.find();
    }

    /**
     * Sources without a flag (vellanex and fast) never block paging.
     */
    public boolean isRunning() {
        return mRunning_dingyue || mRunning_baidu || mRunning_sogou || mRunning_video || mRunning_books || mRunning_music || mRunning_app || mRunning_weixin || mRunning_hots;
    }

    /**
     * Saves the first visible row and detaches the list, so resume() can reattach it. It also asks
     * CookieWebLoader to destroy its web view.
     */
    @Override
    public void pause() {
        if (mList != null) {
            mSelectedItemPosition = mList.getFirstVisiblePosition();
            removeView(mList);

            CookieWebLoader.getInstance().destroyWebView(mContext);
        }
    }

    /**
     * Restores a saved result page without network requests. All busy flags are cleared so paging
     * works immediately. If encoding fails, mQueryEncoded keeps its previous value.
     */
    @Override
    public void recovery(String wd, SaveYjSearchBean.SaveYjSearchBeanItem l) {
        this.mQuery = wd;
        try {
            mQueryEncoded = URLEncoder.encode(wd, "utf-8");
        } catch (UnsupportedEncodingException ignored) {

        }
        // The page and list come from the saved entry, so the next pull-up continues after the
        // saved page.
        page = l.getPage();
        mResultLists = l.getResultLists();
        // The list is rebuilt before notifyDate() so the saved results have a view to bind to.
        this.initBaseView_List();
        notifyDate();

        mRunning_baidu = false;
        mRunning_sogou = false;
        mRunning_video = false;
        mRunning_books = false;
        mRunning_music = false;
        mRunning_app = false;
        mRunning_hots = false;
        mRunning_weixin = false;
        mRunning_dingyue = false;
        // Restores the saved scroll position after the adapter refresh.
        mList.setSelection(l.getPosition());


    }

    @Override
    public void resume() {
        if (mList != null && mList.getParent() == null) {
            addView(mList);
            // Row 0 is the default position, so the selection is restored only for a saved row
            // above 0.
            if (mSelectedItemPosition > 0) {
                mList.setSelection(mSelectedItemPosition);
            }
        }

    }

    /**
     * Finds the first item whose bottom text contains name. It scrolls one row past it unless it
     * is the last item, then shows a toast. If nothing matches, it shows a different toast.
     */
    public void scrollToDingyue(String name) {
        for (int i = 0; i < mResultLists.size(); i++) {
            if (mResultLists.get(i).getBottom().contains(name)) {
                if (i < mResultLists.size() - 1) {
                    mList.smoothScrollToPosition(i + 1);
                } else {
                    mList.smoothScrollToPosition(i);
                }
                ToastUtils.showShortToast(mContext,getContext().getString(com.norvanex.modulesearch.R.string.aim_position));

                return;
            }
        }
        ToastUtils.showShortToast(mContext,getContext().getString(com.norvanex.modulesearch.R.string.may_in_running));

    }

    public void scrollToSearch() {
        for (int i = 0; i < mResultLists.size(); i++) {
            // Weight 200 is set only by baidu() and google(), so Sogou items are never targets
            // here.
            if (mResultLists.get(i).getWeight() == 200) {
                if (i < mResultLists.size() - 1) {
                    mList.smoothScrollToPosition(i + 1);
                } else {
                    mList.smoothScrollToPosition(i);
                }
                ToastUtils.showShortToast(mContext,getContext().getString(com.norvanex.modulesearch.R.string.aim_position));

                return;
            }
        }
        ToastUtils.showShortToast(mContext,getContext().getString(com.norvanex.modulesearch.R.string.may_in_running));
    }

    @Override
    public void search() {
        // An empty query sets mQuery to a placeholder and returns without any request.
        if (TextUtils.isEmpty(mQuery)) {
            mQuery = "nocontent";
            return;
        }
        // The three lookups run concurrently, so their results reach the list in whatever order
        // they arrive.
        yujianapi();
        app();
        searchEngine();
    }

    public void searchEngine() {
        // Posts onItemRemoved(50) to the UI thread before starting the engine request.
        this.post(new Runnable() {
            @Override
            public void run() {
                mCb.onItemRemoved(50);
            }
        });
        // More than two empty engine pages switch to Sogou for this and every later call, since
        // nothing shown resets the counter. Otherwise Google is used when reachable and not
        // flagged, and Baidu in all other cases.
        if (baiduempty > 2) {
            mRunning_baidu = false;
            sougou();
        } else {
            if (DeviceUtils.isGoogleReachable(mContext) && !BrowserConfig.getInstance().isPopupBlocked()) {
                google();
            } else {
                baidu();
            }
        }
        // Every engine call also marks the subscription source busy for about three seconds.
        dingyue();
    }

    /**
     * Chooses a background and title colour from the app's night mode and theme. It then recolours
     * only the rows currently attached to the list. Night mode gives dark grey with theme 0, app
     * theme 0 gives white with theme 2, and any other theme gives light grey with theme 1.
     */
    public void setBg(int theme) {
        int bg = 0;
        int mTheme = 0;
        if (BaseApplication.getAppContext().isNightMode()) {
            mTheme = 0;
            bg = Color.parseColor("#202327");
        } else {
            if (BaseApplication.getAppContext().getAppTheme() == 0) {
                bg = Color.parseColor("#ffffff");
                mTheme = 2;
            } else {
                bg = Color.parseColor("#f5f5f5");
                mTheme = 1;
            }
        }
        this.mBg = bg;

        // Clears this view's background and makes the list transparent; mBg keeps the colour for
        // getBg().
        this.setBackground(null);
        mList.setBackgroundColor(Color.TRANSPARENT);
        mList.getChildCount();
        int titleColor = 0;
        if (mTheme == 0) {
            titleColor = Color.parseColor("#728195");
        } else {
            titleColor = Color.BLACK;
        }
        // Matches exact classes with getClass(), so subclasses of these layouts are not
        // recoloured. A row missing tv_title throws inside the try, and the loop moves on.
        for (int i = 0; i < mList.getChildCount(); i++) {
            try {

                if (mList.getChildAt(i).getClass() == MimicryLayout.class) {
                    MimicryLayout view = ((MimicryLayout) mList.getChildAt(i));
                    view.setInnerColor(bg);
                    TextView textView = view.findViewById(com.norvanex.modulesearch.R.id.tv_title);
                    textView.setTextColor(titleColor);
                    continue;
                }
                if (mList.getChildAt(i).getClass() == MimicryLinnerLayout.class) {
                    MimicryLinnerLayout view = ((MimicryLinnerLayout) mList.getChildAt(i));
                    view.setInnerColor(bg);
                    TextView textView = view.findViewById(com.norvanex.modulesearch.R.id.tv_title);
                    textView.setTextColor(titleColor);
                    continue;
                }
                // RecyclerView rows, such as the movie header, keep their own colours.
                if (mList.getChildAt(i).getClass() == RecyclerView.class) {
                    continue;
                }
                if (mList.getChildAt(i).getClass() == CardView.class) {
                    CardView view = ((CardView) mList.getChildAt(i));
                    view.setCardBackgroundColor(bg);
                    TextView textView = view.findViewById(com.norvanex.modulesearch.R.id.tv_title);
                    textView.setTextColor(titleColor);
                    continue;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Fetches a Sogou results page and parses it into the Sogou buffer. Sogou becomes the busy
     * engine, and the Baidu flag is released.
     */
    public void sougou() {
        mRunning_baidu = false;
        mRunning_sogou = true;
        // Sogou pages count from 1, so internal page 0 is sent as p=1.
        Request request = new Request.Builder()
                .url("https://m.sogou.com/web/search/ajax_query.jsp?keyword=" + mQueryEncoded + "&p=" + (page + 1) + "&s_from=pagenext&showextquery=1").removeHeader("User-Agent").addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3947.100 Safari/537.36").build();
        if (mOkHttpClient == null) return;
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                watcher(SearchType.SOUGOU);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (destoryed) return;
                String htmlString = response.body().string();
                if (!TextUtils.isEmpty(htmlString)) {
                    Document document = Jsoup.parse(htmlString);
                    Elements elements = document.select(".vrResult");
                    mResultLists_sogou.clear();
                    for (int i = 0; i < elements.size(); i++) {
                        YjSearchResultBean yjSearchResultBean = new YjSearchResultBean();
                        try {
                            String[] infoList = elements.get(i).select(".resultLink").get(0).attr("href").split("&");
                            String newurl = "";
                            for (int j = 0; j < infoList.length; j++) {
                                if (infoList[j].startsWith("url=")) {
                                    newurl = URLDecoder.decode(infoList[j].replace("url=", ""), "utf-8");
                                    yjSearchResultBean.setUrl(newurl);
                                }
                            }
                            if (TextUtils.isEmpty(newurl)) {
                                continue;
                            }
                            yjSearchResultBean.setTitle(matcherSearchTitle(elements.get(i).select(".resultLink").get(0).text()));
                            try {
                                yjSearchResultBean.setIntroduction(matcherSearchTitle(elements.get(i).select(".clamp3").text()));
                            } catch (Exception ignored) {
                            }

                            try {
                                String imgUrl = elements.get(i).select("img").attr("src");
                                if (!TextUtils.isEmpty(imgUrl)) {
                                    // An image source that does not start with "http", such as
                                    // "//img/x.png", gets "http:" prepended.
                                    if (!imgUrl.startsWith("http")) {
                                        imgUrl = "http:" + imgUrl;
                                    }
                                    yjSearchResultBean.setImgurl(imgUrl);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                yjSearchResultBean.setBottom(elements.get(i).select(".citeurl").text());
                            } catch (Exception ignored) {
                            }
                            try {
                                String scheme = UrlUtils.getSchemeAndHost(yjSearchResultBean.getUrl());
                                yjSearchResultBean.setIcon(scheme + "/favicon.ico");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Sogou items get no weight, so scrollToSearch() does not stop on
                            // them.
                            mResultLists_sogou.add(yjSearchResultBean);
                        } catch (Exception ignored) {
                        }

                    }
                    // Reported here for a non-empty body. An empty body is reported below.
                    watcher(SearchType.SOUGOU);
                    YjSearchView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            mCb.onItemRemoved(100);
                        }
                    });
                    // As with Google, the first page starts WeChat and hot news.
                    if (page == 0) {
                        weixin();
                        hotnews();
                    }
                } else {
                    // An empty body clears the buffer and reports, which leads watchersys() to
                    // addBottom().
                    mResultLists_sogou.clear();
                    watcher(SearchType.SOUGOU);
                }
                response.close();
            }
        });

    }

    /**
     * Has no body, so the calls from baidu() and google() issue no request and no VIDEO report.
     */
    public void video() {
    }

    /**
     * Names the buffer a report refers to. BAIDU covers both baidu() and google().
     */
    enum SearchType {
        BAIDU,
        SOUGOU,
        VIDEO,
        BOOKS,
        MUSIC,
        APP,
        VELLANEX,
        FAST,
        WEIXIN,
        HOT,
        XSP,
        DINGYUE,
    }

}
