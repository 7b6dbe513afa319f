/*
 * Runs a search over two sources and shows the merged results in a pull-to-load list. search
 * builds the list if needed, then starts yujianapi, a JSON request whose items go into
 * mResultLists_vellanex, and searchEngine, which refreshes a stored cookie older than a minute and
 * calls hotnew to request one hot-news page. Network replies arrive on OkHttp threads; watcher
 * posts to the view's thread, where JSON results go to the front and hot-news results to the end,
 * with URL duplicates removed. The callback mCb receives progress, refresh and open-URL calls.
 */
package com.example.modulewebExposed.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.example.moduledatabase.prefs.PrefsHelper;
import com.example.moduledatabase.prefs.PrefsStore;
import com.example.modulewebExposed.adapters.YjSearchAdapter;
import com.example.modulewebExposed.adapters.YjSearchAdapterHotNews;
import com.norvanex.modulebase.views.MimicryLayout;
import com.norvanex.modulebase.views.MimicryLinnerLayout;
import com.norvanex.modulebase.views.pullListView.PulmListView;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.CookieFetcher;
import com.norvanex.modulefunc.utils.UserAgentHelper;
import com.norvanex.modulenetrequest.model.YjSearchResultBean;
import com.norvanex.modulesearch.R;
import com.norvanex.modulesearch.beans.SaveYjSearchBean;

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
 * Hot-news search results merged from two sources. The first is the vellanex JSON API and the second
 * is the hot-news page. Each source reports back through watcher, and both add to the shared
 * mResultLists.
 */
public class YjSearchHotNewView extends YjSearchBaseView {
    /**
     * Holds only the latest hot-news page; HotNewCallback clears and refills it, and watcher
     * appends it to mResultLists.
     */
    ArrayList<YjSearchResultBean> mResultLists_hostnew = new ArrayList<>();
    /**
     * Filled on the view's thread by a posted runnable; only destory clears it, so it keeps JSON
     * results across hot-news pages.
     */
    ArrayList<YjSearchResultBean> mResultLists_vellanex = new ArrayList<>();

    Context mContext;
    /**
     * True while a hot-news request is in flight; it blocks pull-up loading and is cleared by
     * watcher on HOSTNEWS or by recovery.
     */
    private boolean mRunning_hostnew = true;

    private OkHttpClient mOkHttpClient;

    /**
     * Counts watcher reports since construction; progress is 50 times this count, e.g. 50 after
     * the first source reports and 100 after the second.
     */
    int date_count = 0;
    private YjSearchAdapterHotNews mAdapter;
    /**
     * Failed hot-news replies counted by HotNewCallback; retries run only while it is at most 2,
     * and this class never resets it.
     */
    long fialcout = 0;

    public YjSearchHotNewView(Context context, YjSearchAdapter.SearchCallback callBackWeb) {
        super(context);
        initWebView(context, callBackWeb);
    }

    @Override
    public void reload() {
        mCb.onRefresh();
        mList.smoothScrollToPosition(0);

    }

    @Override
    public void destory() {
        mResultLists_hostnew.clear();
        mResultLists_vellanex.clear();
        // With the client null, yujianapi and hotnew return before enqueuing, so later searches
        // send no request.
        mOkHttpClient = null;
    }

    @Override
    public void pause() {
        // Saves the selection and detaches the list; resume re-adds it only when it has no parent,
        // so repeated calls do not add it twice.
        if (mList != null) {
            mSelectedItemPosition = mList.getSelectedItemPosition();
            removeView(mList);
        }
    }

    @Override
    public void resume() {
        if (mList != null && mList.getParent() == null) {
            addView(mList);
        }
    }

    @Override
    public void recovery(String wd_1, SaveYjSearchBean.SaveYjSearchBeanItem bean) {
        mQuery = wd_1;
        try {
            mQueryEncoded = URLEncoder.encode(wd_1, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        if (mList == null) {
            initBaseView_List();
            setBg(0);
        }
        page = bean.getPage();
        mResultLists = bean.getResultLists();
        mRunning_hostnew = false;
        notifyDate();
        mList.setSelection(bean.getPosition());
    }


    @Override
    public void scrollPage() {
        mList.smoothScrollBy(1000, 300);
    }

    @Override
    public void scrollPageTop() {
        mList.smoothScrollBy(-1000, 300);
    }


    /**
     * Wraps every case-insensitive match of wd in line with a red font tag, e.g. line "Java news"
     * and wd "java" give "<font color="#CD0000">Java</font> news"; wd is used as a regex, and if
     * compiling or replacing throws, the line comes back unchanged.
     */
    public String matcherSearchTitleSingle(String line, String wd) {
        String regex;
        String desc = line;
        try {
            regex = "(?i)" + wd;
            StringBuffer sb = new StringBuffer();
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(desc);
            while (m.find()) {
                m.appendReplacement(
                        sb,
                        "<font color=\"#CD0000\">"
                                + m.group() + "</font>");
            }
            m.appendTail(sb);
            desc = sb.toString();
        } catch (Exception e) {
        }
        return desc;
    }

    public boolean isRunning() {
        return mRunning_hostnew;
    }

    private int mBg;

    /**
     * Both sources call this from network threads; posting moves the merge onto the view's thread,
     * where the lists and adapter are changed.
     */
    final synchronized void watcher(SearchSource type) {
        post(new Runnable() {
            @Override
            public void run() {
                if (type == SearchSource.VELLANEX) {
                    mCb.onProgress(50 * (++date_count));
                    {
                        Iterator<YjSearchResultBean> t = mResultLists.iterator();
                        while (t.hasNext()) {
                            YjSearchResultBean i1 = t.next();
                            Iterator<YjSearchResultBean> t_yj = mResultLists_vellanex.iterator();
                            while (t_yj.hasNext()) {
                                YjSearchResultBean i2 = t_yj.next();
                                if (TextUtils.equals(i1.getUrl()
                                                .replace("http://", "")
                                                .replace("https://", ""),
                                        i2.getUrl()
                                                .replace("http://", "")
                                                .replace("https://", ""))) {
                                    t.remove();
                                    notifyDate();
                                    break;
                                }
                            }
                        }
                    }
                    mResultLists.addAll(0, mResultLists_vellanex);
                    notifyDate();
                } else {
                    // Clearing the running flag re-enables pull-up loading once this hot-news page
                    // is merged.
                    mRunning_hostnew = false;
                    mCb.onProgress(50 * (++date_count));
                    mResultLists.size();

                    {
                        // Hot-news entries that repeat a vellanex URL, again ignoring the scheme,
                        // are dropped before the rest are appended at the end.
                        Iterator<YjSearchResultBean> t_yj = mResultLists_vellanex.iterator();
                        while (t_yj.hasNext()) {
                            YjSearchResultBean i2 = t_yj.next();
                            {
                                Iterator<YjSearchResultBean> t_bd = mResultLists_hostnew.iterator();
                                while (t_bd.hasNext()) {
                                    YjSearchResultBean i1 = t_bd.next();
                                    if (TextUtils.equals(i1.getUrl()
                                                    .replace("http://", "")
                                                    .replace("https://", ""),
                                            i2.getUrl()
                                                    .replace("http://", "")
                                                    .replace("https://", ""))) {
                                        t_bd.remove();
                                    }
                                }
                            }
                        }
                    }

                    // New hot-news entries go after everything already shown, so each page extends
                    // the list.
                    mResultLists.addAll(mResultLists_hostnew);
                    notifyDate();
                }
            }
        });

    }

    /**
     * Creates the adapter on the first refresh, then reports state to the list: an empty hot-news
     * page gives (true, false), an empty merged list gives (false, true), anything else (false,
     * false).
     */
    private void notifyDate() {
        mCb.onRefresh();
        if (mAdapter == null) {
            initListAdapter();
        }
        mAdapter.notifyDataSetChanged();
        if (mResultLists_hostnew.size() == 0) {
            mList.onFinishLoading2(true, false);
        } else {
            if (mResultLists.size() == 0) {
                mList.onFinishLoading2(false, true);
            } else {
                mList.onFinishLoading2(false, false);
            }
        }
    }

    /**
     * Exact string match against JSON-source URLs, unlike watcher, so http and https forms count
     * as different here.
     */
    public boolean checkVellanexHave(String url) {
        Iterator t = mResultLists_vellanex.iterator();
        while (t.hasNext()) {
            YjSearchResultBean item = (YjSearchResultBean) t.next();
            if (TextUtils.equals(url, item.getUrl())) {
                return true;
            }
        }
        return false;
    }

    /**
     * colorto is not used; the colour comes from the app theme: night mode gives #202327 with
     * grey-blue titles, theme type 0 gives -1 (white) with black titles, and any other type gives
     * #f5f5f5 with black titles.
     */
    public void setBg(int colorto) {
        int color = -1;
        int theme = 2;
        if (BaseApplication.getInstance().isNightMode()) {
            theme = 0;
            color = Color.parseColor("#202327");
        } else {
            if (BaseApplication.getInstance().getThemeType() == 0) {
                theme = 2;
                color = -1;
            } else {
                theme = 1;
                color = Color.parseColor("#f5f5f5");
            }
        }
        mBg = color;
        setBackgroundColor(color);
        mList.setBackgroundColor(color);
        int count = mList.getChildCount();
        int fancolor = Color.BLACK;
        if (theme == 0) {
            fancolor = Color.parseColor("#728195");
        }
        // Recolours titles of the visible rows only; the exact class comparison skips subclasses,
        // and a row without tv_title throws and is just logged, so the other rows are still
        // styled.
        for (int i = 0; i < mList.getChildCount(); i++) {
            try {
                if (mList.getChildAt(i).getClass() == MimicryLayout.class) {
                    MimicryLayout layout = (MimicryLayout) mList.getChildAt(i);
                    layout.setInnerColor(color);
                    TextView textView = layout.findViewById(R.id.tv_title);
                    textView.setTextColor(fancolor);
                } else if (mList.getChildAt(i).getClass() == MimicryLinnerLayout.class) {
                    MimicryLinnerLayout layout = (MimicryLinnerLayout) mList.getChildAt(i);
                    layout.setInnerColor(color);
                    TextView textView = layout.findViewById(R.id.tv_title);
                    textView.setTextColor(fancolor);
                } else if (mList.getChildAt(i).getClass() == LinearLayout.class) {
                    LinearLayout layout = (LinearLayout) mList.getChildAt(i);
                    TextView textView;
                    textView = layout.findViewById(R.id.tv_title);
                    textView.setTextColor(fancolor);
                } else if (mList.getChildAt(i).getClass() == CardView.class) {
                    CardView layout = (CardView) mList.getChildAt(i);
                    layout.setCardBackgroundColor(color);
                    TextView textView;
                    textView = layout.findViewById(R.id.tv_title);
                    textView.setTextColor(fancolor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getBg() {
        return mBg;
    }

    /**
     * Stores the callback, type, context and a new HTTP client; the list itself is built later by
     * search or recovery.
     */
    private void initWebView(Context context, YjSearchAdapter.SearchCallback callBackWeb) {
        mCb = callBackWeb;
        type = SaveYjSearchBean.TYPE.HOT;
        mContext = context;
        mOkHttpClient = new OkHttpClient();
    }


    //初始化适配器
    private void initListAdapter() {
        // The adapter wraps mResultLists itself, so merges in watcher appear after
        // notifyDataSetChanged.
        mAdapter = new YjSearchAdapterHotNews(mContext, mResultLists, mCb);
        mList.setAdapter(mAdapter);
        mList.setOnPullUpLoadMoreListener(new PulmListView.OnPullUpLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Ignored while a hot-news page is loading, so one pull cannot start overlapping
                // requests; only the hot-news source is paged.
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
                    // position indexes mResultLists directly; an out-of-range position is
                    // swallowed.
                    mCb.openUrl(mResultLists.get(position).getUrl());
                } catch (Exception ignored) {
                }
            }
        });
    }

    @Override
    public void search() {
        if (mList == null) {
            initBaseView_List();
            setBg(0);
        }
        yujianapi();
        searchEngine();
    }


    /**
     * The request URL uses the raw mQuery, not mQueryEncoded.
     */
    public void yujianapi() {
        // The load-more view is shown before the client check, so it appears even when no request
        // is sent.
        mList.showLoadMoreView();
        Request request_vellanex = new Request.Builder()
                .url(mContext.getResources().getString(R.string.JSON_SEARCH_getbyhots) + mQuery)
                .build();
        if (mOkHttpClient == null) {
            return;
        }
        Call call1 = mOkHttpClient.newCall(request_vellanex);
        call1.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                watcher(SearchSource.VELLANEX);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String application = response.body().string();
                // A body without the text success is only logged, and watcher is not called for
                // this source in that case.
                if (TextUtils.isEmpty(application) || !application.contains("success")) {
                    Log.e("msg", "网络异常");
                } else {
                    final ArrayList<YjSearchResultBean> parsed = new ArrayList<>();
                    try {
                        JSONObject jsonObject = new JSONObject(application);
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        // A JSON error ends the loop but keeps the items parsed before it; each
                        // item needs all six keys, because getString throws on a missing one.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonItem = jsonArray.getJSONObject(i);
                            YjSearchResultBean msgBean = new YjSearchResultBean();
                            msgBean.setTitle(matcherSearchTitle(jsonItem.getString("title")));
                            msgBean.setUrl(jsonItem.getString("url"));
                            msgBean.setIntroduction(matcherSearchTitle(jsonItem.getString("introduction")));
                            msgBean.setIcon(jsonItem.getString("icon"));
                            msgBean.setImgurl(jsonItem.getString("imgurl"));
                            msgBean.setBottom(jsonItem.getString("bottom"));
                            parsed.add(msgBean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Posted before watcher posts its own runnable, so on the view's thread the
                    // list is filled before the VELLANEX merge reads it.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            mResultLists_vellanex.addAll(parsed);
                        }
                    });
                    watcher(SearchSource.VELLANEX);
                }
                response.close();
            }
        });
    }

    enum SearchSource {
        VELLANEX, HOSTNEWS
    }

   public void searchEngine() {
        // The encoded query forms a page URL used only for fetching the cookie, and progress is
        // set to 30 before either path runs.
        long getCookieTime = PrefsHelper.getLong("hcookietime", 0l);
        String url_new = "https://m.toutiao.com/search?keyword=" + mQueryEncoded + "&pd=information&source=&traffic_source=&original_source=&in_tfs=&in_ogs=";
        mCb.onProgress(30);
        // Refresh the cookie when the stored one is older than a minute
        if (System.currentTimeMillis() - getCookieTime > 60 * 1000) {
            Log.e("searchEngine", "searchEngine" + page);
            CookieFetcher.getInstance().fetchCookie(mContext, url_new, new CookieFetcher.CookieCallback() {
                @Override
                public void onCookie(String cookie) {
                    PrefsStore.putString("hcookie", cookie);
                    PrefsHelper.putLong("hcookietime", System.currentTimeMillis());
                    hotnew();
                }
            });
        } else {
            hotnew();
        }
    }


    /**
     * Sets progress to 50 and marks the hot-news source as running before the request is built, so
     * pull-up loading is blocked from here on.
     */
    public void hotnew() {
        mCb.onProgress(50);
        mRunning_hostnew = true;
        // Uses the stored cookie, or a fixed default when none is saved, and sends it with a
        // User-Agent that adds a suffix to the app's agent when one is known.
        String hdcookie = PrefsHelper.getString("hcookie", "");
        if (TextUtils.isEmpty(hdcookie)) {
            hdcookie = "tt_webid=YOUR_TT_WEBID; csrftoken=YOUR_CSRF_TOKEN; W2atIF=1; _ga=YOUR_GA_ID; _gid=YOUR_GID; WIN_WH=360_640; PIXIEL_RATIO=3.0000001192092896; MONITOR_WEB_ID=YOUR_MONITOR_WEB_ID";
        }
        // offset is page followed by a literal 0, so page 0 gives offset=00, page 1 gives 10 and
        // page 2 gives 20, matching count=10.
        String url = "https://m.toutiao.com/search/?keyword=" + mQueryEncoded + "&pd=information&source=&traffic_source=&original_source=&in_tfs=&in_ogs=&runtime_tc=tt_search_m_site&format=json&count=10&offset=" + page + "0&from=news&start_index=20&index_resource=&filter_vendor=&filter_period=&order_type=&min_time=&max_time=&from_search_id=null";
        Request request = new Request.Builder()
                .removeHeader("User-Agent")
                .addHeader("Cookie", hdcookie)
                .addHeader("User-Agent", TextUtils.isEmpty(UserAgentHelper.getInstance().getUserAgent()) ? "Mozilla/5.0 (Linux; Android 8.0; MI 6 Build/OPR1.170623.027; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/48.0.2564.116 Mobile Safari/537.36 T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)" : UserAgentHelper.getInstance().getUserAgent() + " T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)")
                .url(url)
                .build();
        if (mOkHttpClient == null) {
            return;
        }
        Call call = mOkHttpClient.newCall(request);
        // The URL is handed to the callback so that a retry fetches its cookie for this same page.
        call.enqueue(new HotNewCallback(this,url));
    }

}
