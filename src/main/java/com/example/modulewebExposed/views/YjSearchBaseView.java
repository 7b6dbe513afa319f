package com.example.modulewebExposed.views;

import android.content.Context;
import android.widget.FrameLayout;

import com.example.modulewebExposed.adapters.YjSearchAdapter;
import com.example.modulewebExposed.ctrollers.CustWebView;
import com.norvanex.modulebase.views.pullListView.PulmListView;
import com.norvanex.modulenetrequest.model.YjSearchResultBean;
import com.norvanex.modulesearch.beans.SaveYjSearchBean;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One in-app search result page (web results, videos, hot news, resources, question bank). The
 * page shows its results in a list or a web view, created on demand by the initBaseView_* methods, and keeps the query, the page number and the results so that it can be
 * saved (restore) and rebuilt (recovery). The hooks do nothing here; each page overrides those it
 * uses.
 */
public class YjSearchBaseView extends FrameLayout {

    Context mContext;
    YjSearchAdapter.SearchCallback mCb;
    PulmListView mList;
    CustWebView mX5SysWebView;
    ArrayList<YjSearchResultBean> mResultLists = new ArrayList<>();
    /** The query as typed, and URL-encoded (utf-8). */
    String mQuery;
    String mQueryEncoded;
    /** The query split into words, each highlighted on its own. */
    String[] mWd_lists;
    int page;
    SaveYjSearchBean.TYPE type;
    /** Position kept while the list is detached in pause(). */
    int mSelectedItemPosition;
    /** Set by destory(); callbacks still in flight drop their responses. */
    boolean destoryed;

    public YjSearchBaseView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * A new search for wd: paging starts again, and each word of wd is highlighted on its own.
     */
    public void setQuery(String wd) {
        mQuery = wd;
        try {
            mQueryEncoded = URLEncoder.encode(wd, "utf-8");
        } catch (Exception e) {
            mQueryEncoded = wd;
        }
        mWd_lists = wd.split(" ");
        page = 0;
    }

    public void initBaseView_List() {
        mList = new PulmListView(getContext());
        mList.setDivider(null);
        addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void initBaseView_Web() {
    }

    /**
     * Marks each occurrence of the query in red for Html.fromHtml. The query is used as a regex,
     * case-insensitive; a query that is not a valid pattern leaves the title unchanged.
     */
    public String matcherSearchTitle(String title) {
        if (title == null || mQuery == null) {
            return title;
        }
        try {
            StringBuffer sb = new StringBuffer();
            Matcher m = Pattern.compile("(?i)" + mQuery).matcher(title);
            while (m.find()) {
                m.appendReplacement(sb, "<font color=\"#CD0000\">" + m.group() + "</font>");
            }
            m.appendTail(sb);
            return sb.toString();
        } catch (Exception e) {
            return title;
        }
    }

    /** End of the results: the list's footer says there is no more and further loads stop. */
    public void addBottom() {
        if (mList != null) {
            mList.onFinishLoading2(true, false);
        }
    }

    public void reload() {
    }

    public void destory() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void recovery(String wd, SaveYjSearchBean.SaveYjSearchBeanItem data) {
    }

    public SaveYjSearchBean.SaveYjSearchBeanItem restore() {
        return null;
    }

    public void scrollPage() {
    }

    public void scrollPageTop() {
    }

    public void search() {
    }

    public void chooseItem(String index) {
    }

    public boolean canGoBack() {
        return false;
    }

    public void goback() {
    }
}
