/*
 * Runs the search screen: an input bar, a history/suggestion list, a clipboard-link panel and a
 * copy-alert banner, with colours switched by the app-wide night-mode flag. Typing goes from the
 * bar listener through querySuggestions, which runs scheduleSearch and posts filtered results into
 * historyList and the adapter on the main thread. Picking an item, a link or a submitted query
 * hands text to dispatchUrlDetect or recordSearch, and most paths then end with closeSearch. A
 * sticky SearchActivityEvent is received through a separate subscriber object that onCreate
 * registers and onDestroy unregisters.
 */
package com.norvanex.moduleuser.ui.activitys;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.geek.thread.GeekThreadPools;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.HomeHistoryBean;
import com.norvanex.modulebase.events.SearchActivityEvent;
import com.norvanex.modulecommon.views.MaxHeightScrollView;
import com.norvanex.modulebase.views.MutiLinkTextView;
import com.norvanex.modulebase.views.SlideCutListView;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.adapter.Searchdapter;
import com.norvanex.moduleuser.ui.view.SearchViewBar;
import com.norvanex.moduleuser.utils.ActivityNavigator;
import com.norvanex.moduleuser.utils.SearchHistoryManager;
import com.norvanex.modulewebbase.utils.SearchEngineManager;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.ThreadMode;

import app.util.AppUtils;
import app.util.ActivityLauncher;
import app.util.ClipboardHelper;
import app.util.KeyboardUtils;
import app.util.ScreenUtils;
import app.util.StatusBarUtils;
import app.util.StringTools;
import app.prefs.BookmarkPrefs;
import app.db.SearchHistoryDao;

public class SearchActivity extends SearchBaseActivity implements SearchViewBar.SearchListener{
    protected SearchViewBar searchBar2;
    private SlideCutListView historyListView;
    private Searchdapter searchAdapter;
    private final SearchEventSubscriber eventSubscriber = new SearchEventSubscriber();
    private ImageView clearButton;
    private static final int lightBgColor = Color.parseColor("#F8F9FA");
    private static final int blackColor = Color.parseColor("#000000");
    private static final int darkCardColor = Color.parseColor("#181818");
    private static final int darkSurfaceColor = Color.parseColor("#1A1A1A");
    private static final int darkTextColor = Color.parseColor("#111827");
    private static final int lightTextColor = Color.parseColor("#F2F3F5");
    private static final int hintGrayColor = Color.parseColor("#A6A6A6");
    private static final int iconTintColor = Color.parseColor("#555555");
    private static final int dividerColor = Color.parseColor("#E5E7EB");
    private static final int darkStrokeColor = Color.parseColor("#2A2A2A");


    /**
     * Night mode tints the icon and draws a dark circle behind it; day mode uses a fixed grey tint
     * and the drawable resource. The null guard lets this run before the view is bound.
     */
    private void updateClearButton(boolean isNight) {
        if (clearButton == null) return;

        clearButton.setColorFilter(isNight ? iconTintColor : Color.parseColor("#6B7280"));

        if (isNight) {
            clearButton.setBackground(createCircleBackground(darkCardColor));
        } else {
            clearButton.setBackgroundResource(R.drawable.bg_search_header_btn_circle);
        }
    }

    /**
     * Unlike updateClearButton, day mode removes the tint completely instead of applying a grey
     * one.
     */
    private void styleHeaderButton(ImageView button, boolean isNight) {
        if (button == null) return;

        if (isNight) {
            button.setColorFilter(iconTintColor);
            button.setBackground(createCircleBackground(darkCardColor));
        } else {
            button.clearColorFilter(); // 强制清除 Filter，还原原始图标颜色
            button.setBackgroundResource(R.drawable.bg_search_header_btn_circle);
        }
    }

    /**
     * Reads the night flag again on every call, so onCreate and each onResume reapply the current
     * theme. Every view is null-checked, so it can run before a view exists. Views built later,
     * such as the link text, are coloured when they are created and are not updated here.
     */
    private void applyNightMode2() {
        boolean isNight = BaseApplication.getAppContext().getNightModeParent();

        // 1. 基础设置
        applyStatusBar(true, isNight ? blackColor : lightBgColor);
        StatusBarUtils.setStatusBarColor(this, isNight ? blackColor : Color.WHITE);

        // 2. 核心背景层
        android.view.View mClBg = findViewById(R.id.cl_bg);
        if (mClBg != null) {
            mClBg.setBackgroundColor(isNight ? blackColor : lightBgColor);
        }

        // 3. 首页历史卡片（挂载圆角背景）
        if (historyListView != null) {
            if (isNight) {
                // The dark card gets a 24dp rounded rectangle with a 1dp stroke, built in code;
                // day mode uses the layout's drawable resource instead.
                historyListView.setBackground(createRoundRectBackground(darkCardColor, ScreenUtils.dpToPx(24.0F), darkStrokeColor));
            } else {
                historyListView.setBackgroundResource(R.drawable.bg_search_suggestion_card);
            }
            // A new divider drawable resets the height, so the 1px height is set again after it.
            historyListView.setDivider(new ColorDrawable(isNight ? darkStrokeColor : dividerColor));
            historyListView.setDividerHeight(1);
        }

        // 4. 底部悬浮搜索栏
        if (searchBar2 != null) {
            if (isNight) {
                // Only the two top corners are rounded (32dp), so the bar looks attached to the
                // bottom edge.
                searchBar2.setBackground(createTopRoundBackground(darkSurfaceColor, ScreenUtils.dpToPx(32.0F), darkStrokeColor));
            } else {
                searchBar2.setBackgroundResource(R.drawable.bg_search_bar_wrapper);
            }
        }

        // 5. 输入框 / 标题文字联动
        if (searchInput != null) {
            searchInput.setTextColor(isNight ? lightTextColor : darkTextColor);
            searchInput.setHintTextColor(isNight ? hintGrayColor : Color.parseColor("#6B7280"));
        }

        TextView mTvTitle = findViewById(R.id.tv_title);
        if (mTvTitle != null) {
            mTvTitle.setTextColor(isNight ? lightTextColor : darkTextColor);
        }

        // 6. 多链接提取根容器
        MaxHeightScrollView mMutiLinkRoot = findViewById(R.id.ll_MutiLinkRoot);

        // 7. 功能图标 (Back 箭头、Delete 垃圾桶等)
        styleHeaderButton(findViewById(R.id.header_back_btn), isNight);
        styleHeaderButton(iconView, isNight);

        // 8. 清空按钮
        updateClearButton(isNight);
    }

    // ==========================================
    // 工具方法
    // ==========================================

    private GradientDrawable createCircleBackground(int color) {
        // An oval with an intrinsic size of 40dp by 40dp, so it stays a circle even when the view
        // has no fixed size of its own.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        drawable.setSize(ScreenUtils.dpToPx(40.0F), ScreenUtils.dpToPx(40.0F));
        return drawable;
    }

    private GradientDrawable createRoundRectBackground(int color, int radiusPx, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radiusPx);
        // The stroke is always 1dp wide, whatever radius is passed.
        drawable.setStroke(ScreenUtils.dpToPx(1.0F), strokeColor);
        return drawable;
    }

    private GradientDrawable createTopRoundBackground(int color, int radiusPx, int strokeColor) {
        // The base is built with radius 0 and the per-corner radii set just after override it. The
        // array holds x,y pairs for top-left, top-right, bottom-right and bottom-left; for example
        // a 32dp radius that becomes 84px on a 2.625 density screen gives {84,84,84,84,0,0,0,0}.
        GradientDrawable drawable = createRoundRectBackground(color, 0, strokeColor);
        drawable.setCornerRadii(new float[]{
                radiusPx, radiusPx,    // 左上
                radiusPx, radiusPx,    // 右上
                0, 0, 0, 0              // 右下, 左下 (强制直角)
        });
        return drawable;
    }

    /**
     * Empties and hides the link panel and hides the clear button, which only makes sense while
     * the panel shows text.
     */
    private void hideSuggestions() {
        MaxHeightScrollView rootView = findViewById(R.id.ll_MutiLinkRoot);
        if (rootView != null) {
            rootView.removeAllViews();
            rootView.setVisibility(View.GONE);
        }

        if(clearButton != null) clearButton.setVisibility(View.GONE); // 让删除按钮消失
    }

    /**
     * Replaces whatever the panel held with one new link text view, so repeated calls never stack
     * views. If the panel view is missing, nothing changes, including the clear button.
     */
    private void showLinkText(String vv) {
        MaxHeightScrollView rootView = findViewById(R.id.ll_MutiLinkRoot);
        if (rootView != null) {
            MutiLinkTextView mutiLinkTextView = new MutiLinkTextView(context);
            mutiLinkTextView.setTextWithLinks(vv);

            boolean isNight = BaseApplication.getAppContext().getNightModeParent();
            mutiLinkTextView.setTextColor(isNight ? SearchActivity.lightTextColor : SearchActivity.darkTextColor);

            // setBreakStrategy exists only from API 23, hence the version check.
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                mutiLinkTextView.setBreakStrategy(android.text.Layout.BREAK_STRATEGY_SIMPLE);
            }

            int padding = ScreenUtils.dpToPx(12.0F);
            mutiLinkTextView.setPadding(padding, padding, padding, padding);

            rootView.removeAllViews();
            rootView.addView(mutiLinkTextView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            rootView.setVisibility(View.VISIBLE);
            if(clearButton!=null)
                clearButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A recorded search goes straight to dispatchUrlDetect with the same text.
     */
    @Override
    public void onSearchRecorded(String content) {
        dispatchUrlDetect(content);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar is styled before setContentView so the first frame already has the themed
        // colours.
        super.onCreate(savedInstanceState);
        boolean isNight = BaseApplication.getAppContext().getNightModeParent();
        applyStatusBar(true, isNight ? blackColor : lightBgColor);
        StatusBarUtils.setStatusBarColor(this, isNight ? blackColor : Color.WHITE);
        setContentView(R.layout.searchactivity);
        // searchInput comes from the bar, so it must be set before applyNightMode2 and the
        // listeners below use it.
        this.searchBar2 = findViewById(R.id.search_bar_view);
        this.searchBar2.setListener(this);
        this.searchInput = this.searchBar2.getUrlEditText();
        this.titleView = findViewById(R.id.GoBtn);
        View mHeaderBackBtn = findViewById(R.id.header_back_btn);
        if (mHeaderBackBtn != null) {
            // Hides the keyboard with the input's window token before finishing, so the keyboard
            // does not stay open over the screen below.
            mHeaderBackBtn.setOnClickListener(v -> {
                InputMethodManager inputManager = (InputMethodManager) this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(this.searchInput.getWindowToken(), 0);
                closeSearch();
            });
        }
        clearButton = findViewById(R.id.iv_clear);
        clearButton.setOnClickListener((View v) -> {
            // Only when the user confirms does it empty the clipboard and hide the link panel;
            // cancelling leaves both as they are.
            AppUtils.showMessage(context, -1, R.string.tip,
                    R.string.clear_copy_board, (baseDialog, v1) -> {
                        ClipboardHelper.setText(context, "");
                        hideSuggestions();
                        return false;
                    });
        });
        this.iconView = findViewById(R.id.delectid);
        if (iconView != null) {
            iconView.setOnClickListener((View v) -> {
                // The same button does two jobs: with text in the input it clears the text, and
                // with an empty input it opens the clear-history dialog.
                String input = this.searchInput.getText().toString();
                if (TextUtils.isEmpty(input)) {
                    showClearDialog();
                } else {
                    this.searchInput.setText("");
                }
            });
        }
        this.historyListView = findViewById(R.id.lv_like);
        // The list's down callback simply finishes the activity.
        this.historyListView.setDownCb(() -> SearchActivity.this.finish());
        applyNightMode2();
        // An empty key loads the full history at start; querySuggestions always accepts results
        // for an empty key.
        querySuggestions("");
        this.historyListView.setRemoveListener(this);
        // The engine icon is applied from a pool thread, so onCreate does not wait for it.
        GeekThreadPools.executeWithGeekThreadPool(() -> {
            SearchEngineManager.getInstance(context).applyCurrentEngine(searchBar2.getEngineIconView());
        });
        // Touching an empty list closes the screen. Returning false lets the list still handle the
        // touch normally.
        this.historyListView.setOnTouchListener((view, motionEvent) -> {
            if (historyListView != null
                    && historyListView.getAdapter() != null
                    && historyListView.getAdapter().getCount() == 0) {
                KeyboardUtils.hideKeyboard(historyListView);
                SearchActivity.this.closeSearch();
            }
            return false;
        });
        this.historyListView.setOnItemClickListener((AdapterView<?> mAdapterView, View mView, int mPosition, long mId) -> {
            // The value from getUrl() is preferred over getName(); an empty string falls back to getName(). A text
            // of length zero is not dispatched, but the screen closes either way.
            HomeHistoryBean bean = historyList.get(mPosition);
            // For example a bean with url "" and name "cats" sends "cats"; a bean with url "a.com"
            // sends "a.com" whatever its name is.
            String text = null;
            if (TextUtils.isEmpty(bean.getUrl())) {
                text = bean.getName();
            } else {
                text = bean.getUrl();
            }
            if (text.length() > 0) {
                dispatchUrlDetect(text);
            }
            KeyboardUtils.hideKeyboard(historyListView);
            SearchActivity.this.closeSearch();
        });
        // The input is made focusable, focused and fully selected so that typing replaces any text
        // already there.
        this.searchInput.setFocusable(true);
        this.searchInput.setFocusableInTouchMode(true);
        this.searchInput.requestFocus();
        this.searchInput.selectAll();
        // Registration comes after the views are bound, because a stored sticky event is delivered
        // as soon as the subscriber registers.
        org.greenrobot.eventbus.EventBus.getDefault().register(eventSubscriber);
        loadNewsData();
        GeekThreadPools.executeWithGeekThreadPool(() -> {
            // The preference is read on a pool thread and the banner is shown on the UI thread. It
            // defaults to true, so the banner shows until one of its buttons stores false.
            if (BookmarkPrefs.getBoolean("COPYALERT", true)) {
                runOnUiThread(() -> {
                    try {
                        LinearLayout ll_copy_alert = findViewById(R.id.ll_copy_alert);
                        if (ll_copy_alert != null) {
                            ll_copy_alert.setVisibility(View.VISIBLE);
                            findViewById(R.id.tv_settle).setOnClickListener((vv) -> {
                                ActivityLauncher.startObsessionSettleActivity(SearchActivity.this.context, 8);
                                BookmarkPrefs.setBoolean("COPYALERT", false);
                                ll_copy_alert.setVisibility(View.GONE);
                            });
                            findViewById(R.id.tv_know).setOnClickListener((vv) -> {
                                BookmarkPrefs.setBoolean("COPYALERT", false);
                                ll_copy_alert.setVisibility(View.GONE);
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checking first keeps unregister from being called for a subscriber that was never
        // registered.
        if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(eventSubscriber)) {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(eventSubscriber);
        }
    }

    @Override
    protected void onResume() {
        // Theme errors are swallowed so that super.onResume is still reached.
        try {
            applyNightMode2();
        } catch (Exception e) {
        }
        super.onResume();
    }

    public void closeSearch() {
        finish();
    }

    /**
     * Passes the event's URL to applyInitialUrl unchanged.
     */
    public void onSearchEvent(SearchActivityEvent event) {
        final String url = event.getUrl();
        applyInitialUrl(url);
    }

    /**
     * Callers may be on any thread; off the main looper the work is posted through context, which
     * must be an Activity for the cast to hold.
     */
    public void updateList(ArrayList<HomeHistoryBean> list, boolean keepPosition) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            updateListOnMain(list, keepPosition);
        } else {
            ((Activity) context).runOnUiThread(() -> {
                updateListOnMain(list, keepPosition);
            });
        }
    }

    /**
     * The scroll position is saved before the data changes so it can be restored afterwards. A
     * null or empty list just clears historyList. The adapter is created once, around the same
     * historyList object, and later calls only refill that list and notify it.
     */
    synchronized public void updateListOnMain(ArrayList<HomeHistoryBean> list, boolean keepPosition) {
        int index = this.historyListView.getFirstVisiblePosition();
        View view = this.historyListView.getChildAt(0);
        int top = (view == null) ? 0 : view.getTop();
        if (list != null && list.size() > 0) {
            this.historyList.clear();
            this.historyList.addAll(list);

            if (searchAdapter == null) {
                searchAdapter = new Searchdapter(this, this.historyList, new Searchdapter.SearchActionListener() {
                    @Override
                    public void onSourceClick(String sourceUrl) {
                        // The source URL is posted as a sticky FINDTAB event before finishing, so
                        // a home screen that registers later still receives it.
                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.FINDTAB, sourceUrl));
                        finish();
                    }

                    @Override
                    public void onLinkClick(String linkUrl) {
                        if (!TextUtils.isEmpty(linkUrl)) {
                            // The link is placed in the input with the cursor at the end; an empty
                            // link is ignored.
                            searchInput.setText(linkUrl);
                            searchInput.setSelection(linkUrl.length());
                        }
                    }

                    @Override
                    public void onDeleteClick(int position) {
                        // A delete from the adapter uses the same removal path as a swipe, with no
                        // callback.
                        onItemRemove(null, position);
                    }
                });
                historyListView.setAdapter(searchAdapter);
            } else {
                searchAdapter.notifyDataSetChanged();
            }
        } else {
            this.historyList.clear();

            // Same adapter setup as above, so the list gets an adapter even when the first result
            // is empty.
            if (searchAdapter == null) {
                searchAdapter = new Searchdapter(this, this.historyList, new Searchdapter.SearchActionListener() {
                    @Override
                    public void onSourceClick(String sourceUrl) {
                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.FINDTAB, sourceUrl));
                        finish();
                    }

                    @Override
                    public void onLinkClick(String linkUrl) {
                        if (!TextUtils.isEmpty(linkUrl)) {
                            searchInput.setText(linkUrl);
                            searchInput.setSelection(linkUrl.length());
                        }
                    }

                    @Override
                    public void onDeleteClick(int position) {
                        onItemRemove(null, position);
                    }
                });
                historyListView.setAdapter(searchAdapter);
            } else {
                searchAdapter.notifyDataSetChanged();
            }
        }
        // Transcript mode is turned off so restoring the position is not overridden by a scroll to
        // the bottom, then turned back on in a post after the layout pass. For example, index 5
        // with top -20 puts row 5 back 20px above the list's top edge.
        if (keepPosition) {
            historyListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            historyListView.setSelectionFromTop(index, top);
            historyListView.post(() -> historyListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL));
        }
    }



    /**
     * A separate object is registered with EventBus instead of the activity. The sticky flag
     * delivers an event posted before registration, and MAIN mode runs the handler on the UI
     * thread.
     */
    private final class SearchEventSubscriber {

        @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
        public void onSearchActivityEvent(SearchActivityEvent event) {
            onSearchEvent(event);
        }
    }

    @Override
    public void onQuerySubmitted(String query) {
        // A submitted query goes to recordSearch, which later leads to onSearchRecorded.
        recordSearch(query);
    }

    @Override
    public void onTextChangeDispatched(String key) {
        // Every text change asks for new suggestions for the current text.
        querySuggestions(key);
    }

    @Override
    public void refreshSuggestions() {
        // Reloads the bar's own data, if the bar exists yet.
        if(searchBar2!=null){
            searchBar2.initData();
        }
    }

    @Override
    public void onTextApplied(String data) {
        try {
            // Text with a URL is shown as is. Text without one is shown only if it contains the
            // given character and, after removeCjkAndSymbols, the filtered_chinese_prefix format
            // and removeBracketTags, the result contains a URL. Every other case hides the panel.
            MaxHeightScrollView pnlLink = findViewById(R.id.ll_MutiLinkRoot);
            if (pnlLink != null) {
                if (StringTools.containsUrl(data)) {
                    showLinkText(data);
                } else {
                    if (data.contains("删")) {
                        String finalVV = removeCjkAndSymbols(data);
                        finalVV = getString(R.string.filtered_chinese_prefix, finalVV);
                        finalVV = removeBracketTags(finalVV);
                        if (StringTools.containsUrl(finalVV)) {
                            showLinkText(finalVV);
                        } else {
                            hideSuggestions();
                        }
                    } else {
                        hideSuggestions();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void querySuggestions(String key) {
        scheduleSearch(key, (textFilter, tempList, version) -> {
            // Results come back from scheduleSearch and are reversed in place on the UI thread.
            // They are applied only for an empty key or when the input still equals the filter
            // they were made for, so late results are dropped. For example, results for "ab" that
            // arrive while the input reads "abc" are ignored.
            runOnUiThread(() -> {
                Collections.reverse(tempList);
                try {
                    if (TextUtils.isEmpty(key) || TextUtils.equals(searchInput.getText().toString(), textFilter)) {
                        updateList(tempList, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        });
    }

    @Override
    public void onSearchFinished() {
        closeSearch();
    }

    @Override
    public void onBackPressed() {
        // closeSearch has already called finish; super.onBackPressed then runs the normal back
        // handling as well.
        closeSearch();
        super.onBackPressed();
    }

    @Override
    public void onMoreClicked() {
        // The more button opens the news popup.
        showNewsPopup();
    }
    @Override
    public void onItemRemove(SlideCutListView.RemoveCallback cb, int position) {
        try {
            GeekThreadPools.executeWithGeekThreadPool(() -> {
                try {
                    HomeHistoryBean entity = searchAdapter.getItem(position);
                    SearchHistoryDao.deleteByDate(SearchHistoryDao.getDateBySearch(entity.name));
                    SearchHistoryManager.getInstance().removeHistory(entity);
                    ArrayList<HomeHistoryBean> tempData = new ArrayList<>(historyList);
                    tempData.remove(position);
                    updateList(tempData, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackClicked() {

    }

    @Override
    public void onScanClicked() {
        // The scan button opens the QR code screen through ActivityNavigator.
        ActivityNavigator.showQrCode(context);
    }

    @Override
    public void onDeleteClicked() {
        // The delete button opens the same clear-history dialog as the header icon does when the
        // input is empty.
        showClearDialog();
    }
}
