/*
 * Popup search activity built on SearchBaseActivity: a bubble panel slides in from above over a
 * translucent backdrop and lists search history. It routes SearchViewBar callbacks to the base
 * helpers for recording, clearing, URL detection and the news dialog. Each exit animates the
 * bubble away and finishes without a window transition. onCreate runs in order: views, theme, an
 * initial empty query, news loading, the entrance animation, then the intent's "url" extra.
 */
package com.norvanex.moduleuser.ui.activitys;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bookmark.HistoryAdapter;
import org.greenrobot.eventbus.EventBus;
import app.db.SearchHistoryDao;

import com.geek.thread.GeekThreadPools;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.HomeHistoryBean;
import com.norvanex.modulebase.views.SlideCutListView;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.ui.view.SearchViewBar;
import com.norvanex.moduleuser.utils.ActivityNavigator;
import com.norvanex.moduleuser.utils.SearchHistoryManager;

import java.util.List;

/**
 * 搜索弹窗Activity
 * 通过气泡窗口展示搜索联想、历史记录和扩展功能
 */
public class SearchPopActivity extends SearchBaseActivity implements SearchViewBar.SearchListener {

    /**
     * Backdrop behind the bubble; a tap on it dismisses the popup.
     */
    private View rootContainer;
    private View bubbleContainer;
    private RecyclerView suggestionList;
    /**
     * Created lazily by the first showHistory call and reused afterwards.
     */
    private HistoryAdapter suggestionAdapter;
    private View emptyStateView;
    private ImageView emptyIcon;
    private TextView emptyTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super runs first so the base context field is set before the views use it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchpopactivity);
        rootContainer = findViewById(R.id.root_container);
        rootContainer.setOnClickListener(v -> dismissBubble());
        bubbleContainer = findViewById(R.id.bubble_container);
        bubbleContainer.setOnClickListener(v -> {
            // 阻止点击气泡内部事件穿透
        });
        applyStatusBar(true, 0);
        // Must come before applyNightTheme, querySuggestions and applyInitialUrl, which use
        // searchBar, searchInput and suggestionList.
        initViews();
        applyNightTheme();
        querySuggestions("");
        loadNewsData();
        animateBubbleIn();
        try {
            String initUrl = getIntent().getStringExtra("url");
            applyInitialUrl(initUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume so a night-mode change made elsewhere takes effect.
        applyNightTheme();
    }

    @Override
    public synchronized void refreshSuggestions() {
        if (searchBar != null) {
            searchBar.initData();
        }
    }

    @Override
    public void querySuggestions(String query) {
        scheduleSearch(query, (r, list, position) -> {
            runOnUiThread(() -> {
                // For a typed query, results are dropped if the input's trimmed text no longer
                // equals the text they were built for. Empty-query results are always shown.
                if (!TextUtils.isEmpty(query) && !TextUtils.equals(searchInput.getText().toString().trim(), r)) {
                    return;
                }
                showHistory(list);
            });
        });
    }

    private void applyNightTheme() {
        // Picks the card backgrounds, empty-state tint and text colour from the app's night flag.
        boolean nightMode = BaseApplication.getAppContext().getNightModeParent();
        int statusBarTextArea = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

        if (rootContainer != null) {
            rootContainer.setBackgroundColor(Color.TRANSPARENT);
        }

        if (searchBar != null) {
            searchBar.setBackgroundResource(nightMode ? R.drawable.bg_search_suggestion_card_night : R.drawable.bg_search_suggestion_card);
            searchBar.applyNightMode();
        }
        if (suggestionList != null) {
            suggestionList.setBackgroundResource(nightMode ? R.drawable.bg_search_suggestion_card_night : R.drawable.bg_search_suggestion_card);
        }

        if (emptyIcon != null) {
            if (nightMode) {
                emptyIcon.setColorFilter(Color.parseColor("#94A3B8"));
            } else {
                emptyIcon.clearColorFilter();
            }
            // The empty icon is dimmed to 0.3 alpha in both modes.
            emptyIcon.setAlpha(0.3f);
        }
        if (emptyTitleView != null) {
            emptyTitleView.setTextColor(nightMode ? Color.parseColor("#94A3B8") : Color.parseColor("#9CA3AF"));
        }

        // The light status-bar flag gives dark icons on light backgrounds; night mode clears all
        // flags.
        if (!nightMode) {
            getWindow().getDecorView().setSystemUiVisibility(statusBarTextArea);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(0);

        }
    }

    @Override
    public void onBackPressed() {
        // Back, the bar's back button and dismissPopup all close through the same animation.
        dismissBubble();
    }

    @Override
    public void onBackClicked() {
        dismissBubble();
    }

    public void dismissPopup() {
        dismissBubble();
    }

    @Override
    public void onMoreClicked() {
        showNewsPopup();
    }

    @Override
    public void onScanClicked() {
        ActivityNavigator.showQrCode(context);
    }

    @Override
    public void onDeleteClicked() {
        showClearDialog();
    }

    @Override
    public void onQuerySubmitted(String text) {
        recordSearch(text);
    }

    @Override
    public void onSearchRecorded(String text) {
        dispatchUrlDetect(text);
    }

    @Override
    public void onTextApplied(String text) {

    }

    @Override
    public void setContentBackgroundColor(int color) {
        // The requested colour is ignored; 0xA0000000 is black at alpha 160/255 for the
        // translucent backdrop.
        super.setContentBackgroundColor(0xA0000000);
    }

    @Override
    public void onTextChangeDispatched(String text) {
        querySuggestions(text);
    }

    @Override
    public void onSearchFinished() {
        // A finished search closes the popup.
        dismissPopup();
    }

    @Override
    public void onItemRemove(SlideCutListView.RemoveCallback removeCallback, int position) {
        // Swipe removal uses the same deletion path as the adapter's delete button.
        deleteHistoryItem(position);
    }

    private void dismissBubble() {
        // Slides the bubble up 300 px and fades it out over 200 ms; finish waits for the animation
        // to end.
        bubbleContainer.animate()
                .translationY(-300)
                .alpha(0f)
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        finish();
                        // Zero animations suppress the system close transition, since the bubble
                        // has already animated out.
                        overridePendingTransition(0, 0);
                    }
                })
                .start();
    }

    private void initViews() {
        searchBar = findViewById(R.id.search_bar_view);
        searchBar.setListener(this);
        searchBar.showBack(true);
        // searchInput is taken from the bar here; the base helpers depend on it being set.
        searchInput = searchBar.getUrlEditText();
        suggestionList = findViewById(R.id.rv_suggestions);
        emptyStateView = findViewById(R.id.ll_empty_state);
        emptyIcon = findViewById(R.id.iv_empty_state_icon);
        emptyTitleView = findViewById(R.id.tv_empty_state_title);

        // 设置列表
        suggestionList.setLayoutManager(new LinearLayoutManager(context));

        // 初始获得焦点
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();

        // The keyboard is requested 200 ms after the focus request, not at once.
        searchInput.postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
        }, 200);
    }

    private void animateBubbleIn() {
        // Starts 300 px above and invisible, then moves into place over 300 ms, mirroring
        // dismissBubble.
        bubbleContainer.setTranslationY(-300);
        bubbleContainer.setAlpha(0f);
        bubbleContainer.animate()
                .translationY(0)
                .alpha(1f)
                .setDuration(300)
                .start();
    }

    // ========== 历史记录展示 ==========

    private void showHistory(List<HomeHistoryBean> results) {
        // historyList becomes the result list object itself, which deleteHistoryItem later edits
        // by index.
        historyList = results;
        if (suggestionAdapter == null) {
            suggestionAdapter = new HistoryAdapter(context, results, new HistoryAdapter.HistoryActionListener() {
                @Override
                public void onDeleteClick(int position) {
                    deleteHistoryItem(position);
                }

                @Override
                public void onUrlClick(String url) {
                    searchInput.setText(url);
                    searchInput.setSelection(url.length());
                }

                @Override
                public void onItemClick(HomeHistoryBean bean) {
                    // The url is preferred over the title; an item with neither is ignored.
                    String val = TextUtils.isEmpty(bean.getUrl()) ? bean.getTitle() : bean.getUrl();
                    if (!TextUtils.isEmpty(val)) {
                        dispatchUrlDetect(val);
                        dismissPopup();
                    }
                }

                @Override
                public void onTabClick(String name) {
                    // A tab click posts FINDTAB with the tab name and closes the popup.
                    EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.FINDTAB, name));
                    dismissPopup();
                }
            });
            suggestionList.setAdapter(suggestionAdapter);
        } else {
            suggestionAdapter.setItems(results);
        }
        emptyStateView.setVisibility(historyList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void deleteHistoryItem(int position) {
        // On a pool thread: the item at the position is looked up, its DB row is deleted by the
        // date found from its name, and it is removed from the manager. The list and adapter are
        // then updated on the UI thread. Exceptions are only printed.
        GeekThreadPools.executeWithGeekThreadPool(() -> {
            try {
                HomeHistoryBean item = historyList.get(position);
                SearchHistoryDao.deleteByDate(SearchHistoryDao.getDateBySearch(item.name));
                SearchHistoryManager.getInstance().removeHistory(item);
                runOnUiThread(() -> {
                    historyList.remove(position);
                    suggestionAdapter.notifyItemRemoved(position);
                    emptyStateView.setVisibility(historyList.isEmpty() ? View.VISIBLE : View.GONE);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

}
