/*
 * Abstract search activity that holds the search input, two news lists and the history list, and
 * gives subclasses shared helpers. At start it fills the input either from the given URL or, after
 * 300 ms, from clipboard text that differs from the last remembered copy. Suggestion lookups go
 * through scheduleSearch, which debounces on the main looper and uses a version counter. Only the
 * newest request reaches its callback, and none does after onDestroy. loadNewsData merges fetched
 * news into a JSON cache in BookmarkPrefs and then calls the subclass's refreshSuggestions;
 * subclasses must also supply querySuggestions.
 */
package com.norvanex.moduleuser.ui.activitys;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import app.database.dao.HistoryDao;
import app.db.SearchHistoryDao;
import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;
import app.search.SearchSettingsDialog;
import app.util.BrowserConfig;
import app.util.ClipboardHelper;
import app.util.UrlUtils;

import com.example.modulewebExposed.views.NewV2View;
import com.example.modulewebExposed.views.NewV2ViewHelper;
import com.geek.thread.GeekThreadPools;
import com.google.gson.reflect.TypeToken;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.HomeHistoryBean;
import com.norvanex.modulebase.views.MultiSelectDialog;
import com.norvanex.modulebase.views.SlideCutListView;
import com.norvanex.modulefunc.activitys.BaseActivity;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.beans.NewsV2Bean;
import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulefunc.utils.ViewHelper;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.ui.view.SearchViewBar;
import com.norvanex.moduleuser.utils.NewsSourceUtils;
import com.norvanex.moduleuser.utils.SearchHistoryManager;
import com.norvanex.modulewebbase.utils.SearchEngineManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * The slide listener is met with an empty onItemRemove; subclasses that support swipe removal
 * override it.
 */
public abstract class SearchBaseActivity extends BaseActivity implements SlideCutListView.OnSlideListener {

    public SearchViewBar searchBar;
    protected EditText searchInput;
    protected ImageView iconView;
    protected TextView titleView;
    /**
     * Merged news list persisted under "SEARCHVIEWV2LOCALCACHEv6"; it stays null until
     * loadNewsData succeeds, so pickNews and the news dialog may receive null.
     */
    protected ArrayList<NewsV2Bean> cachedNews;
    /**
     * The raw result of the last fetch, kept beside the merged cache so both can be handed to
     * pickNews and the dialog.
     */
    protected ArrayList<NewsV2Bean> latestNews;
    /**
     * Set only by applyInitialUrl, and only when the URL is neither empty, a blank page nor
     * "yjhomepage".
     */
    protected String currentUrl;
    /**
     * Assigned in onCreate before super.onCreate, so it is non-null for anything the base creation
     * triggers.
     */
    protected Context context;
    protected List<HomeHistoryBean> historyList = new ArrayList<>();
    /**
     * Set in onDestroy; the news callbacks and search tasks check it so late results are dropped.
     */
    protected boolean destroyed = false;

    /**
     * Main-looper handler, so the debounce runnable starts on the UI thread and then moves the
     * real work to the pool.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Bumped by every scheduleSearch and by onDestroy; each task compares its captured id with the
     * current value to detect that it is stale.
     */
    private final AtomicInteger searchVersion = new AtomicInteger();
    /**
     * Last posted debounce runnable, kept so the next call or onDestroy can remove it before it
     * runs.
     */
    private Runnable pendingSearch;

    /**
     * Removes every char in U+4E00..U+9FA5 and every Unicode "other symbol"; for example "a中b☆"
     * becomes "ab". The pattern is compiled again on each call.
     */
    public static String removeCjkAndSymbols(String str) {
        String regex = "[\\u4e00-\\u9fa5]|\\p{So}";
        return Pattern.compile(regex).matcher(str).replaceAll("");
    }

    /**
     * The match is non-greedy, so "[a]x[b]" becomes "x" rather than losing the x; an unclosed "[a"
     * is left as is.
     */
    public static String removeBracketTags(String str) {
        String regex = "\\[.*?\\]";
        return Pattern.compile(regex).matcher(str).replaceAll("");
    }

    protected void applyInitialUrl(String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                // An empty URL, a blank page or the literal "yjhomepage" gets a clipboard prefill
                // instead of showing the URL.
                if (UrlUtils.isBlankPage(url) || TextUtils.equals("yjhomepage", url)) {
                    scheduleClipboardFill();
                } else {
                    currentUrl = url;
                    // The URL is shown fully selected, so the first keystroke replaces it.
                    searchInput.setText(url);
                    searchInput.setFocusable(true);
                    searchInput.setFocusableInTouchMode(true);
                    searchInput.requestFocus();
                    searchInput.selectAll();
                }
            } else {
                scheduleClipboardFill();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A second delayed check that tracks lastCopyText2, apart from the lastCopyText used by
        // fillFromClipboard, so each path reacts to a given clip at most once and on its own.
        BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs only when themeOnceKey is stored as false; its default is true, so an
                    // unset key skips the check.
                    if (!MmkvPrefs.getBoolean(BrowserSettings.themeOnceKey, true)) {
                        if (MmkvPrefs.getInt("youhuiv7", -1) == -1 || SettingsCache.getInstance().getYouHuiMode() == 0) {
                            String copy = ClipboardHelper.getClipboardText(context);
                            if (!TextUtils.isEmpty(copy) && !TextUtils.equals(BaseApplication.getAppContext().getLastCopyText2(), copy)) {
                                onTextApplied(copy);
                                // Remembering the clip after onTextApplied keeps the same
                                // clipboard text from being applied again on later starts.
                                BaseApplication.getAppContext().setLastCopyText2(copy);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 300);
    }

    /**
     * After 300 ms: when "youhuiv7" is unset (-1) it first calls setYouHuiMode(true) and then
     * fills; otherwise it fills only when getYouHuiMode() returns 0. Exceptions are ignored.
     */
    protected void scheduleClipboardFill() {
        BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (MmkvPrefs.getInt("youhuiv7", -1) == -1) {
                        SettingsCache.getInstance().setYouHuiMode(true);
                        fillFromClipboard();
                    } else if (SettingsCache.getInstance().getYouHuiMode() == 0) {
                        fillFromClipboard();
                    }
                } catch (Exception e) {
                    //ignore
                }
            }
        }, 300);
    }

    /**
     * A clip that differs from lastCopyText is put in the input, focused and selected, and then
     * remembered. A repeated or empty clip clears the input instead.
     */
    protected void fillFromClipboard() {
        if (MmkvPrefs.getBoolean(BrowserSettings.themeOnceKey, true)) {
            return;
        }
        String copy = ClipboardHelper.getClipboardText(context);
        if (!TextUtils.isEmpty(copy) && !TextUtils.equals(BaseApplication.getAppContext().getLastCopyText(), copy)) {
            searchInput.setText(copy);
            searchInput.setFocusable(true);
            searchInput.setFocusableInTouchMode(true);
            searchInput.requestFocus();
            searchInput.selectAll();
            BaseApplication.getAppContext().setLastCopyText(copy);
        } else {
            searchInput.setText("");
        }
    }

    /**
     * The first three items are always action entries of types 0, 1 and 2 with a null url. A
     * keyword query with picked news adds one type-4 item per news item, holding its title and
     * url. A non-keyword query adds seven type-3 URL fragments, giving 10 items. A keyword with no
     * news gives only the three.
     */
    public List<SuggestionItem> buildSuggestionItems(String query) {
        List<SuggestionItem> items = new ArrayList<>();

        items.add(new SuggestionItem(context.getResources().getString(R.string.edit_s), null, 0));
        items.add(new SuggestionItem(context.getResources().getString(R.string.copy_), null, 1));
        items.add(new SuggestionItem(context.getResources().getString(R.string.parse), null, 2));


        boolean isKeyword = NewsSourceUtils.isKeyword(query);
        // pickNews is called even when the result goes unused because the query is not a keyword.
        List<NewsV2Bean> picked = NewsSourceUtils.pickNews(context, cachedNews, latestNews);
        if (isKeyword && picked != null && !picked.isEmpty()) {
            for (NewsV2Bean bean : picked) {
                items.add(new SuggestionItem(bean.getTitle(), bean.getUrl(), 4));
            }
        } else if (!isKeyword) {
            items.add(new SuggestionItem("www.", null, 3));
            items.add(new SuggestionItem(".com", null, 3));
            items.add(new SuggestionItem(".cn", null, 3));
            items.add(new SuggestionItem("https://", null, 3));
            items.add(new SuggestionItem("http://", null, 3));
            items.add(new SuggestionItem("://", null, 3));
            items.add(new SuggestionItem("m.", null, 3));
        }

        return items;
    }

    protected void dispatchUrlDetect(String url) {
        // The raw text goes out as a TOURLDECTIP event; whichever subscriber receives it decides
        // how it is opened.
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLDECTIP, url));
    }

    /**
     * Hook with an empty default; it receives new clipboard text from the delayed check in
     * applyInitialUrl.
     */
    protected void onTextApplied(String text) {

    }

    protected void showClearDialog() {
        // The dialog opens only while the input is empty; with text present the call does nothing.
        if (TextUtils.isEmpty(searchInput.getText().toString())) {
            // Initial checkboxes come from the saved choices, which default to checked.
            boolean[] selected = new boolean[]{
                    BookmarkPrefs.getBoolean("SEARCHCLEAR_0", true),
                    BookmarkPrefs.getBoolean("SEARCHCLEAR_1", true),
            };

            MultiSelectDialog dialog = new MultiSelectDialog(context, new String[]{
                    context.getString(R.string.cl3),
                    context.getString(R.string.cl4)
            },
                    selected);

            dialog.setOnSelectionConfirmedListener(new MultiSelectDialog.OnSelectionConfirmedListener() {
                @Override
                public void onSelectionConfirmed(final ArrayList<Integer> selected) {
                    // Saving the choices and deleting run on a pool thread, off the UI thread.
                    GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                        @Override
                        public void run() {

                            // Both flags are reset to false before the selected indices set them
                            // true, so unchecked options persist. For example, selection [1]
                            // stores _0=false and _1=true.
                            BookmarkPrefs.setBoolean("SEARCHCLEAR_0", false);
                            BookmarkPrefs.setBoolean("SEARCHCLEAR_1", false);
                            for (Integer i : selected) {
                                if (i == 0) {
                                    BookmarkPrefs.setBoolean("SEARCHCLEAR_0", true);
                                } else if (i == 1) {
                                    BookmarkPrefs.setBoolean("SEARCHCLEAR_1", true);
                                }
                            }

                            try {
                                // The flags just written are read back. Option 0 marks all
                                // HistoryDao rows deleted; option 1 clears the search-history
                                // table and the manager's in-memory history.
                                if (BookmarkPrefs.getBoolean("SEARCHCLEAR_0", true)) {
                                    HistoryDao.markAllDeleted();
                                }
                                if (BookmarkPrefs.getBoolean("SEARCHCLEAR_1", true)) {
                                    SearchHistoryDao.clearAll();
                                    SearchHistoryManager.getInstance().clearHistory();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // After deletion an empty query runs on the UI thread so the list
                            // shows the cleared state.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    querySuggestions("");
                                }
                            });

                        }
                    });
                }
            });
        }
    }

    protected void loadNewsData() {
        if (destroyed) return;
        CloudApiClient.getInstance().fetchSearchList(new CloudApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                // Checked again because the activity can be destroyed while the request is in
                // flight.
                if (destroyed) return;
                ArrayList<NewsV2Bean> latest = (ArrayList<NewsV2Bean>) result;
                // A parse failure leaves shared null, which the step below treats like an empty
                // cache.
                String cacheJson = BookmarkPrefs.getString("SEARCHVIEWV2LOCALCACHEv6", "");
                ArrayList<NewsV2Bean> shared = null;
                if (!TextUtils.isEmpty(cacheJson)) {
                    try {
                        shared = BrowserConfig.getInstance().getGson().fromJson(cacheJson, new TypeToken<ArrayList<NewsV2Bean>>() {
                        }.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // With no usable cache, shared is the same list object as latest, so the merge
                // below compares items with themselves.
                if (shared == null) {
                    shared = latest;
                }

                // Each fresh item updates the first cached item with the same id (title, icon,
                // url) and is marked matched. Cached items with no fresh match keep their old
                // data, and fresh items with no cached match are not added. For example, cache ids
                // [1,2] and fetch [2,3] update 2, and 3 exists only in latestNews.
                if (latest != null && shared != null) {
                    for (NewsV2Bean fresh : latest) {
                        int newsId = fresh.getId();
                        for (NewsV2Bean cached : shared) {
                            if (cached.getId() == newsId) {
                                cached.setTitle(fresh.getTitle());
                                cached.setIcon(fresh.getIcon());
                                cached.setUrl(fresh.getUrl());
                                fresh.setMatched(true);
                                break;
                            }
                        }
                    }
                }

                // Matched is cleared on every cached item before saving. When shared is latest,
                // this also clears the flags just set above.
                if (shared != null) {
                    for (NewsV2Bean shareBean : shared) {
                        shareBean.setMatched(false);
                    }
                }
                BookmarkPrefs.setString("SEARCHVIEWV2LOCALCACHEv6", BrowserConfig.getInstance().getGson().toJson(shared));
                cachedNews = shared;
                latestNews = latest;

                // The subclass refresh runs on the UI thread because this callback's thread is not
                // guaranteed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshSuggestions();
                    }
                });
            }

            @Override
            public void onFailureMessage(String error) {
                ViewHelper.apply(this, error);
            }

            @Override
            public void onFailure() {
                // On failure the suggestions are still refreshed with whatever lists are already
                // held.
                if (SearchBaseActivity.this.destroyed) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshSuggestions();
                    }
                });
            }
        });
    }

    /**
     * A null callback returns before the counter changes, so an earlier pending search still runs.
     * Each call cancels the pending runnable and bumps the version, which is checked both before
     * querying and in the result callback. For example, "a" then "ab" within 100 ms: "a" is
     * removed, or, if already dispatched, its id 1 no longer matches 2 and its result is dropped.
     */
    protected void scheduleSearch(String query, SearchHistoryManager.ResultCallback callback) {
        if (callback == null) {
            return;
        }

        String normalized = TextUtils.isEmpty(query) ? null : query;
        int requestId = searchVersion.incrementAndGet();
        if (pendingSearch != null) {
            handler.removeCallbacks(pendingSearch);
        }

        pendingSearch = () -> {
            GeekThreadPools.executeWithGeekThreadPool(() -> {
                if (destroyed || requestId != searchVersion.get()) {
                    return;
                }
                SearchHistoryManager.getInstance().querySuggestions(normalized, (text, list, index) -> {
                    if (destroyed || requestId != searchVersion.get()) {
                        return;
                    }
                    callback.onResult(text, list, index);
                });
            });
        };
        // An empty query runs at once; typed text waits 100 ms so quick keystrokes collapse into
        // one lookup.
        handler.postDelayed(pendingSearch, TextUtils.isEmpty(normalized) ? 0 : 100);
    }

    protected void recordSearch(String query) {
        try {
            // Saving happens only when isOpenIncognitog() returns 0. The in-memory history is
            // cleared first so the next query reloads it with the new entry.
            if (BaseApplication.getAppContext().isOpenIncognitog() == 0) {
                SearchHistoryManager.getInstance().clearHistory();
                SearchHistoryDao.saveSearch(query.trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showNewsPopup() {

        // Both news lists go to the dialog; onNewsLoaded overwrites the cache with the dialog's
        // list without merging and then refreshes.
        SearchSettingsDialog dialog = new SearchSettingsDialog(context, cachedNews, latestNews, new NewV2View.ActionListener() {
            @Override
            public void onTabChanged(int position) {
            }

            @Override
            public void onNewsLoaded(ArrayList<NewsV2Bean> news) {
                //将最新数据缓存
                BookmarkPrefs.setString("SEARCHVIEWV2LOCALCACHEv6", BrowserConfig.getInstance().getGson().toJson(news));
                refreshSuggestions();
            }

            @Override
            public void onWebOpened(NewV2View newV2View) {
                NewV2ViewHelper.detachListener(this, newV2View);
            }

            @Override
            public void onClick() {
                NewV2ViewHelper.attachListener(this);
            }

            @Override
            public void onPageSwitched(int position) {

            }

            @Override
            public void onBeforeOpen(NewV2View newV2View) {
                NewV2ViewHelper.refreshListener(this, newV2View);
            }


        });
        dialog.show();
        // Search mode is set after show().
        dialog.setSearchMode(true);
    }

    //子页面必须实现的方法
    protected abstract void refreshSuggestions();

    /**
     * Called with "" after clearing history to reload the list.
     */
    protected abstract void querySuggestions(String query);

    //切换历史记录删除无作用,但是必须要定义实现此接口
    @Override
    public void onItemRemove(final SlideCutListView.RemoveCallback removeCallback, int position) {

    }

    /**
     * Type 0–2 marks action entries with a null url, type 3 a URL fragment to insert, and type 4 a
     * news item with its url.
     */
    public static class SuggestionItem {
        public String label;
        public String url;
        public int type;

        public SuggestionItem(String label, String url, int type) {
            this.label = label;
            this.url = url;
            this.type = type;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        // Runs on every creation, before any subclass reads BookmarkPrefs.
        BookmarkPrefs.migrateFromPrefs(this);
    }

    @Override
    protected void onDestroy() {
        // The flag and version bump come first so running search tasks and news callbacks bail
        // out; then the pending debounce is removed.
        destroyed = true;
        searchVersion.incrementAndGet();
        if (pendingSearch != null) {
            handler.removeCallbacks(pendingSearch);
            pendingSearch = null;
        }
        // Posted on the application handler, so it runs one second later even though the activity
        // is gone.
        BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BrowserConfig.getInstance().setJavascriptEnabled(false);
            }
        }, 1000);
        SearchHistoryManager.getInstance().clearHistory();
        SearchEngineManager.getInstance(context).release();
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // searchBar is set only by subclasses, hence the null check; the engine icon is applied
        // from a pool thread.
        if (searchBar!=null){
            GeekThreadPools.executeWithGeekThreadPool(() -> {
                SearchEngineManager.getInstance(context).applyCurrentEngine(searchBar.getEngineIconView());
            });
        }
    }
}
