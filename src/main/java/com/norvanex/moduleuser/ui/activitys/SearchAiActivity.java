/*
 * A search screen where the user types a query or a URL and then picks from history rows,
 * suggestion chips and news items. Each edit runs work on the GeekThreadPools pool: it filters
 * history, switches the clear button and go label, and rebuilds the horizontal chips; views are
 * then updated through runOnUiThread. The enter key, the go button, the search link, history rows
 * and chips all pass through recordSearchHistory and doSearch. doSearch turns non-URL text into a
 * query URL that carries the chosen mode and range, posts it as a HomeActivityEvent on EventBus,
 * and the activity then finishes. setupModeSelector fills the mode and range options from the
 * intent extras "mode" and "type", and the tabs and menu it wires write searchType and searchMode
 * for doSearch to read. loadNews merges fetched news with a JSON cache in BookmarkPrefs to feed
 * the chips and the news panel, and the destroyed flag makes its callbacks and chip rebuilds stop
 * after onDestroy.
 */
package com.norvanex.moduleuser.ui.activitys;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db.SearchHistoryDao;
import app.database.dao.HistoryDao;
import app.prefs.BookmarkPrefs;
import app.search.SearchSettingsDialog;
import app.util.ActivityLauncher;
import app.util.AppUtils;
import app.util.BrowserConfig;
import app.util.ClipboardHelper;
import app.util.DeviceUtils;
import app.util.DomainValidator;
import app.util.KeyboardUtils;
import app.util.ScreenUtils;
import app.util.StatusBarUtils;
import app.util.StringTools;
import app.util.UrlUtils;
import com.example.modulewebExposed.views.NewV2View;
import com.example.modulewebExposed.views.NewV2ViewHelper;
import com.geek.thread.GeekThreadPools;
import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.norvanex.modulebase.beans.TwoStringBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.HomeHistoryBean;
import com.norvanex.modulecommon.views.MaxHeightScrollView;
import com.norvanex.modulebase.views.MultiSelectDialog;
import com.norvanex.modulebase.views.MutiLinkTextView;
import com.norvanex.modulebase.views.SlideCutListView;
import com.norvanex.modulebase.views.WrapContentLinearLayoutManager;
import com.norvanex.modulebase.views.pullListView.FloatMenu;
import com.norvanex.modulefunc.activitys.BaseActivity;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.beans.NewsV2Bean;
import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.ViewHelper;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.adapter.Searchdapter;
import com.norvanex.moduleuser.utils.NewsSourceUtils;
import com.norvanex.moduleuser.utils.SearchHistoryManager;
import com.norvanex.modulewebbase.utils.SearchEngineManager;

import org.greenrobot.eventbus.EventBus;
import anim.AnimatorFactory;
import adapters.SearchQuickAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements SlideCutListView.OnSlideListener so that swiping a history row away reaches
 * onItemRemove, which deletes it by the same path as the row's delete button.
 */
public class SearchAiActivity extends BaseActivity implements SlideCutListView.OnSlideListener {
    /**
     * Set to this as the first statement of onCreate, so the worker started there and every later
     * listener and pool task can use it as the activity context.
     */
    private Context context;

    private ImageView leftButton;
    private SlideCutListView historyList;
    private Searchdapter historyAdapter;
    /**
     * The history adapter is built over this one instance, and applyHistoryList clears and refills
     * it in place; assigning a new list here would leave the adapter showing the old rows.
     */
    private List<HomeHistoryBean> historyItems = new ArrayList<>();
    private EditText urlInput;
    private TextView goButton;
    private ImageView clearButton, copyClearButton;
    private TextWatcher searchTextWatcher;
    /**
     * Starts as null and is only ever set to "" by the clear button; afterTextChanged compares the
     * trimmed input with it to decide whether the go button label goes back to the go text.
     */
    String lastQuery;
    private SearchQuickAdapter suggestionAdapter;
    /**
     * Created on the UI thread the first time refreshSuggestions applies its result, then handed
     * once to SearchQuickAdapter; later refreshes clear and refill this same list.
     */
    private ArrayList<SearchBaseActivity.SuggestionItem> suggestionItems;
    /**
     * Both stay null until a loadNews fetch succeeds; cachedNewsList is the merged list stored in
     * BookmarkPrefs and latestNewsList is the last fetched list, and both go to
     * NewsSourceUtils.pickNews and SearchSettingsDialog.
     */
    private ArrayList<NewsV2Bean> cachedNewsList, latestNewsList;

    private RecyclerView bottomList;

    /**
     * Set first in onDestroy; the chip-building worker and every loadNews callback check it and
     * return early, so late background results do not touch a closed screen.
     */
    boolean destroyed = false;

    private RecyclerView rangeList;
    /**
     * Index into rangeOptions of the highlighted range tab; 0 is the first entry, whose value is
     * "default". It is set from the "type" extra or by tapping a tab.
     */
    private int selectedRangeIndex = 0;

    /**
     * Each pair holds the value sent in the query URL first and its display label second;
     * modeOptions supplies the mdl value and rangeOptions the et value.
     */
    ArrayList<TwoStringBean> modeOptions = new ArrayList<>();
    ArrayList<TwoStringBean> rangeOptions = new ArrayList<>();
    int modeIndex = -1;
    /**
     * The value "default" makes doSearch leave its parameter out of the URL; any other value is
     * URL-encoded and appended.
     */
    String searchType = "default";
    String searchMode = "default";

    /**
     * Renders pasted text as a clickable link preview in the scroll container, and is called
     * through the chip adapter's onTextApplied. Text that contains a URL is shown as it is. Text
     * without one but with the marker character is first cleaned and then shown only if a URL
     * remains. Any other text just empties the container. Exceptions are printed and swallowed, so
     * a bad string leaves the old preview or an empty one.
     */
    private void showLinkPreview(String url) {
        try {
            MaxHeightScrollView mutiLinkRoot = findViewById(R.id.ll_MutiLinkRoot);
            if (StringTools.containsUrl(url)) {
                MutiLinkTextView tv = new MutiLinkTextView(context);
                tv.setTextWithLinks(url);
                // setBreakStrategy exists from API 23 on; the value 0 is the simple break
                // strategy, which breaks lines greedily instead of balancing them, and that suits
                // long unbroken URLs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    tv.setBreakStrategy(0);
                }

                // 12 dp is converted to pixels once and used on all four sides of the preview
                // text.
                int padding = ScreenUtils.dpToPx(12.0F);
                tv.setPadding(padding, padding, padding, padding);
                // Emptying the container before adding keeps at most one preview in it, however
                // many times text is applied.
                mutiLinkRoot.removeAllViews();
                mutiLinkRoot.addView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // The copy-clear button is shown only when a preview was built from raw text, and
                // it later lets the user wipe the clipboard and the preview together.
                copyClearButton.setVisibility(View.VISIBLE);
            } else if (url.contains("删")) {
                String jq = url;
                // CJK ideographs and other-symbol characters are stripped first. The fixed prefix
                // is added only after that, so its characters reach the displayed text untouched,
                // and then any [ ] segments are cut out. Example: "删[x]a.com" becomes "[x]a.com",
                // then the prefix plus "a.com".
                jq = removeCjkAndSymbols(jq);
                jq = removeBracketedText("\u8fc7\u6ee4\u4e2d\u6587\uff1a" + jq);
                if (StringTools.containsUrl(jq)) {
                    MutiLinkTextView tv = new MutiLinkTextView(context);
                    tv.setTextWithLinks(jq);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        tv.setBreakStrategy(0);
                    }

                    int padding = ScreenUtils.dpToPx(12.0F);
                    tv.setPadding(padding, padding, padding, padding);
                    mutiLinkRoot.removeAllViews();
                    mutiLinkRoot.addView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    // Nothing URL-like survived the cleaning, so the container is emptied; the
                    // copy-clear button below is still shown in this branch.
                    mutiLinkRoot.removeAllViews();
                }
                copyClearButton.setVisibility(View.VISIBLE);
            } else {
                mutiLinkRoot.removeAllViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-colors the screen for the current night-mode flag: the status bar, the backgrounds of
     * views looked up by id, text colors and the clear-button icon, and then it re-binds every
     * adapter. onCreate and onResume both call it, so a theme changed elsewhere shows when the
     * user returns. Null checks are needed because on the first call from onCreate the history and
     * suggestion adapters do not exist yet, since both are filled asynchronously.
     */
    private void applyTheme() {
        boolean nightMode = isNightMode();

        try {
            // "#1AFFFFFF" is ARGB white at alpha 0x1A, a faint tint at night; by day the bar is
            // plain white.
            StatusBarUtils.setColor(this, nightMode ? Color.parseColor("#1AFFFFFF") : Color.WHITE);
            // The night bar color comes from SettingsCache.getThemeMode() here, whereas onCreate's
            // first call uses BrowserConfig.getColor(); the same value also colors the root
            // background below.
            int barColor = nightMode ? SettingsCache.getInstance().getThemeMode() : context.getResources().getColor(R.color.white);
            applyStatusBar(true, barColor);
            // Root background
            ConstraintLayout clBg = findViewById(R.id.cl_bg);
            if (clBg != null) {
                clBg.setBackgroundColor(nightMode ? SettingsCache.getInstance().getThemeMode() : context.getResources().getColor(R.color.white));
            }

            // History list background and divider
            if (historyList != null) {
                historyList.setBackgroundResource(nightMode
                        ? R.drawable.bg_search_suggestion_card_night
                        : R.drawable.bg_search_suggestion_card);
                // The divider is 1 pixel high; at night it is white at alpha 0x0D so rows barely
                // separate on the dark card.
                historyList.setDivider(new ColorDrawable(Color.parseColor(nightMode ? "#0DFFFFFF" : "#F9FAFB")));
                historyList.setDividerHeight(1);
            }

            // Search bar wrapper
            View searchBarWrapper = findViewById(R.id.cl_search_bar_wrapper);
            if (searchBarWrapper != null) {
                searchBarWrapper.setBackgroundResource(nightMode
                        ? R.drawable.bg_search_bar_wrapper_night
                        : R.drawable.bg_search_bar_wrapper);
            }

            // Input container
            View inputWrapper = findViewById(R.id.ll_input_wrapper);
            if (inputWrapper != null) {
                inputWrapper.setBackgroundResource(nightMode
                        ? R.drawable.bg_search_input_container_night
                        : R.drawable.bg_search_input_container);
            }

            // Mode selector
            View modeSelector = findViewById(R.id.ll_mode_selector);
            if (modeSelector != null) {
                modeSelector.setBackgroundResource(nightMode
                        ? R.drawable.bg_mode_selector_night
                        : R.drawable.bg_mode_selector);
            }

            // Text colors
            if (urlInput != null) {
                urlInput.setTextColor(nightMode ? Color.WHITE : Color.BLACK);
                // 0xFFBABABA is an opaque light grey hint for night mode; by day the hint is the
                // grey "#9CA3AF".
                urlInput.setHintTextColor(nightMode ? 0xFFBABABA : Color.parseColor("#9CA3AF"));
            }

            TextView tvMode = findViewById(R.id.tv_mode);
            if (tvMode != null) {
                tvMode.setTextColor(nightMode ? Color.WHITE : Color.parseColor("#4B5563"));
            }

            if (goButton != null) {
                goButton.setTextColor(nightMode ? Color.WHITE : getResources().getColor(R.color.black));
            }

            // Bottom list background
            if (bottomList != null) {
                bottomList.setBackgroundColor(nightMode ? Color.parseColor("#1F2937") : Color.TRANSPARENT);
            }

            // Update clear button icon
            updateClearButton(urlInput != null && !TextUtils.isEmpty(urlInput.getText().toString()));

            // Refresh adapters
            if (historyAdapter != null) {
                // notifyDataSetChanged forces every visible row to re-bind, and the bind code
                // reads isNightMode() again, so the rows pick up the new colors without new data.
                historyAdapter.notifyDataSetChanged();
            }
            if (suggestionAdapter != null) {
                suggestionAdapter.notifyDataSetChanged();
            }
            if (rangeList != null && rangeList.getAdapter() != null) {
                rangeList.getAdapter().notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Submits text to the home screen. A valid URL is posted as it is with TOURLDECTIP. Any other
     * text becomes a query URL with two fixed parameters, q set to the text, and et and mdl only
     * when the range or mode is not "default". Example: "cats" with range "pdf" and mode "default"
     * gives q=cats&et=pdf and no mdl. If DeviceUtils.isEnabled() is false, that URL is stored and
     * a custom-scheme TOURL event is posted instead.
     */
    private void doSearch(String query) {
        try {
            // Null or empty text skips the trim, so those values reach DomainValidator as they
            // came in.
            if (!TextUtils.isEmpty(query)) {
                query = query.trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!DomainValidator.isValidUrl(query)) {
            String type = searchType;
            String mode = searchMode;
            try {
                StringBuilder queryParams = new StringBuilder();
                // URLEncoder.encode with "UTF-8" declares a checked exception, but every Java
                // platform must support UTF-8; if it were thrown, query would stay as the trimmed
                // raw text.
                queryParams.append("s=").append(URLEncoder.encode("aujyjb", "UTF-8"));
                queryParams.append("&referrer_s=").append(URLEncoder.encode("aujyjb", "UTF-8"));
                queryParams.append("&q=").append(URLEncoder.encode(query, "UTF-8"));
                // Range and mode are copied to locals before encoding, so a tab tap at the same
                // moment cannot split one URL between two selections.
                if (!"default".equals(type)) {
                    queryParams.append("&et=").append(URLEncoder.encode(type, "UTF-8"));
                }
                if (!"default".equals(mode)) {
                    queryParams.append("&mdl=").append(URLEncoder.encode(mode, "UTF-8"));
                }
                // From here query holds the full query URL; the user's text lives only in its
                // encoded q parameter.
                query = "https://metaso.cn/" + "?" + queryParams.toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (!DeviceUtils.isEnabled()) {
                // Reads the q value back out of the URL just built and stores the full URL under
                // it in the shared header map before posting the short custom-scheme address.
                String origin = UrlUtils.getQueryParam(query, "q");
                SettingsCache.getInstance().getHeaderMap().put(origin, query);
                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, "yjsearch://go?q=" + origin));
                // Returning here skips the TOURLDECTIP post below, so only one event goes out per
                // search.
                return;
            }

        }
        // Reached for valid URLs, and for built query URLs when DeviceUtils.isEnabled() is true.
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLDECTIP, query));
    }

    /**
     * Rebuilds the chip row. synchronized only covers scheduling; the list itself is built on a
     * pool thread and applied on the UI thread. Every build starts with the three action chips.
     * Keyword input then adds one chip per picked news item, or nothing when pickNews returns
     * null. Non-keyword input adds seven URL fragments instead. Callers are afterTextChanged, the
     * loadNews callbacks through runOnUiThread, and onNewsLoaded.
     */
    private synchronized void refreshSuggestions() {
        // The text is captured before the task is queued, so the worker judges the input as it was
        // at this call even if more typing follows.
        String query = urlInput.getText().toString();
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                if (destroyed)
                    return;
                try {
                    // The chips are built in a local list here. The shared list is cleared and
                    // refilled in place on the UI thread because the adapter keeps this same
                    // instance. Replacing it would leave the adapter showing the old list.
                    final ArrayList<SearchBaseActivity.SuggestionItem> items = new ArrayList<>();

                    // The third argument is a type code that SearchQuickAdapter reads: 0, 1 and 2
                    // for the three action chips, 3 for URL fragments and 4 for news items, which
                    // also carry their URL.
                    items.add(new SearchBaseActivity.SuggestionItem(SearchAiActivity.this.context.getResources().getString(R.string.edit_s),
                            null, 0));
                    items.add(new SearchBaseActivity.SuggestionItem(SearchAiActivity.this.context.getResources().getString(R.string.copy_),
                            null, 1));
                    items.add(new SearchBaseActivity.SuggestionItem(SearchAiActivity.this.context.getResources().getString(R.string.parse),
                            null, 2));

                    boolean isKeyword = NewsSourceUtils.isKeyword(query);
                    List<NewsV2Bean> picked =
                            NewsSourceUtils.pickNews(SearchAiActivity.this.context, cachedNewsList, latestNewsList);
                    if (isKeyword && picked != null) {
                        if (!picked.isEmpty()) {
                            for (NewsV2Bean bean : picked) {
                                items.add(new SearchBaseActivity.SuggestionItem(bean.getTitle(), bean.getUrl(), 4));
                            }
                        }
                    } else if (!isKeyword) {
                        items.add(new SearchBaseActivity.SuggestionItem("www.", null, 3));
                        items.add(new SearchBaseActivity.SuggestionItem(".com", null, 3));
                        items.add(new SearchBaseActivity.SuggestionItem(".cn", null, 3));
                        items.add(new SearchBaseActivity.SuggestionItem("https://", null, 3));
                        items.add(new SearchBaseActivity.SuggestionItem("http://", null, 3));
                        items.add(new SearchBaseActivity.SuggestionItem("://", null, 3));
                        items.add(new SearchBaseActivity.SuggestionItem("m.", null, 3));
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (suggestionItems == null) {
                                    suggestionItems = new ArrayList<>();
                                }
                                suggestionItems.clear();
                                suggestionItems.addAll(items);
                                // A new horizontal WrapContentLinearLayoutManager is installed on
                                // every rebuild, before the adapter is created or notified.
                                LinearLayoutManager llm = new WrapContentLinearLayoutManager(SearchAiActivity.this.context);
                                llm.setOrientation(LinearLayoutManager.HORIZONTAL);
                                bottomList.setLayoutManager(llm);
                                if (suggestionAdapter == null) {
                                    // Created once and bound to the shared suggestionItems and to
                                    // urlInput. Its callbacks route back here: a saved item stores
                                    // a header and searches, a submitted query is recorded, a
                                    // finished search hides the keyboard and closes, applied text
                                    // is previewed, and "more" opens the news panel.
                                    suggestionAdapter = new SearchQuickAdapter(SearchAiActivity.this.context, suggestionItems, urlInput, new SearchQuickAdapter.ActionCallback() {
                                        @Override
                                        public void onItemSaved(String url, String name) {
                                            BrowserConfig.getInstance().putHeader(url, name);
                                            doSearch(url);
                                        }

                                        @Override
                                        public void onQuerySubmitted(String url) {
                                            recordSearchHistory(url);
                                        }

                                        @Override
                                        public void onSearchFinished() {
                                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(urlInput.getWindowToken(), 0);
                                            closeSearch();
                                        }

                                        @Override
                                        public void onTextApplied(String url) {
                                            showLinkPreview(url);
                                        }

                                        @Override
                                        public void onMoreClicked() {
                                            KeyboardUtils.hideKeyboard(urlInput);
                                            showNewsPanel();
                                        }
                                    });
                                    bottomList.setAdapter(suggestionAdapter);
                                } else {
                                    // The existing adapter already holds suggestionItems, which
                                    // was refilled just above, so a notify is enough to show the
                                    // new chips.
                                    suggestionAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Runs on a pool thread from onCreate, filling the option lists and reading the intent extras
     * there. Its view work is posted with runOnUiThread, which queues behind the running onCreate,
     * so by the time it runs setContentView is done and rangeList is assigned. Each call appends
     * to the lists, so it is meant to run once per activity.
     */
    private void setupModeSelector() {
        modeOptions.add(new TwoStringBean("default", context.getResources().getString(R.string.speed_mode)));
        modeOptions.add(new TwoStringBean("fast_thinking", context.getResources().getString(R.string.think_mode)));
        rangeOptions.add(new TwoStringBean("default", context.getResources().getString(R.string.all_web)));
        rangeOptions.add(new TwoStringBean("scholar", context.getResources().getString(R.string.academic)));
        rangeOptions.add(new TwoStringBean("podcast", context.getResources().getString(R.string.blog)));
        rangeOptions.add(new TwoStringBean("image", context.getResources().getString(R.string.image_1)));
        rangeOptions.add(new TwoStringBean("pdf", context.getResources().getString(R.string.document)));
        rangeOptions.add(new TwoStringBean("webpage", context.getResources().getString(R.string.webpage)));
        rangeOptions.add(new TwoStringBean("video", context.getResources().getString(R.string.video_1)));

        Intent arguments = getIntent();
        // The "mode" extra preselects a mode by its value; with no extra, or no matching value,
        // the label is the first mode's and searchMode stays "default".
        String defaultMode = arguments.getStringExtra("mode");
        String label = modeOptions.get(0).getSecond();
        if (!TextUtils.isEmpty(defaultMode)) {
            for (TwoStringBean item : modeOptions) {
                if (TextUtils.equals(item.getFirst(), defaultMode)) {
                    label = item.getSecond();
                    searchMode = item.getFirst();
                }
            }
        }

        String defaultRange = arguments.getStringExtra("type");
        if (!TextUtils.isEmpty(defaultRange)) {
            // The "type" extra is matched against range values. Example: "pdf" is the fifth entry,
            // so selectedRangeIndex becomes 4 and searchType "pdf"; with no match the index stays
            // 0 and searchType "default".
            for (int i = 0; i < rangeOptions.size(); i++) {
                if (TextUtils.equals(rangeOptions.get(i).getFirst(), defaultRange)) {
                    selectedRangeIndex = i;
                    searchType = defaultRange;
                }
            }
        }
        final String finalLabel = label;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View modeSelector = findViewById(R.id.ll_mode_selector);
                TextView tvMode = findViewById(R.id.tv_mode);
                tvMode.setText(finalLabel);
                modeSelector.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The menu shows the mode labels in list order, so the index FloatMenu
                        // returns maps straight back to the same modeOptions entry and its value.
                        int size = modeOptions.size();
                        String[] groupCs = new String[size];
                        for (int i = 0; i < size; i++) {
                            groupCs[i] = modeOptions.get(i).getSecond();
                        }
                        new FloatMenu(v, groupCs, new FloatMenu.OnMenuItemClickListener() {
                            @Override
                            public void onItemClick(int index) {
                                TwoStringBean item = modeOptions.get(index);
                                // The new value is read by the next doSearch; the label on the
                                // selector is updated at the same time.
                                searchMode = item.getFirst();
                                tvMode.setText(item.getSecond());
                            }
                        }, 2);
                    }
                });
                // The range tabs are a code-built adapter whose item views are plain TextViews, so
                // the list needs no layout file.
                rangeList.setAdapter(new RecyclerView.Adapter<RangeTabHolder>() {
                    @Override
                    public void onBindViewHolder(@NonNull RangeTabHolder holder, int position) {
                        // Night mode is re-read on every bind, which is why applyTheme's notify
                        // re-colors the unselected tabs.
                        boolean nightMode = isNightMode();
                        TwoStringBean item = rangeOptions.get(position);
                        holder.tabText.setText(item.getSecond());

                        // The selected tab gets white bold text on the selected background in both
                        // themes; only unselected tabs change with the theme.
                        if (position == selectedRangeIndex) {
                            holder.tabText.setTextColor(Color.WHITE);
                            holder.tabText.setBackgroundResource(R.drawable.bg_search_range_tab_selected);
                            holder.tabText.setTypeface(Typeface.DEFAULT_BOLD);
                        } else {
                            holder.tabText.setTextColor(Color.parseColor(nightMode ? "#9CA3AF" : "#4B5563"));
                            holder.tabText.setBackgroundResource(nightMode
                                    ? R.drawable.bg_search_range_tab_unselected_night
                                    : R.drawable.bg_search_range_tab_unselected);
                            holder.tabText.setTypeface(Typeface.DEFAULT);
                        }

                        // A new listener is attached on each bind. It reads getAdapterPosition()
                        // at click time rather than the bound position, so the index matches the
                        // tab as it stands when it is tapped.
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The index and the range value are updated together so the
                                // highlight and the et parameter stay in step, and the rebind
                                // below moves the highlight.
                                selectedRangeIndex = holder.getAdapterPosition();
                                searchType = rangeOptions.get(selectedRangeIndex).getFirst();

                                // 刷新列表以更新选中状态
                                notifyDataSetChanged();
                            }
                        });
                    }

                    @NonNull
                    @Override
                    public RangeTabHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                        // Each tab is a TextView with wrap-content size, an 8 dp right margin, 16
                        // dp by 6 dp padding and 13 sp centered text; setTextSize with a bare
                        // number uses sp.
                        TextView tabView = new TextView(SearchAiActivity.this.context);
                        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                                RecyclerView.LayoutParams.WRAP_CONTENT,
                                RecyclerView.LayoutParams.WRAP_CONTENT);
                        layoutParams.rightMargin = ScreenUtils.dpToPx(8.0F);
                        tabView.setLayoutParams(layoutParams);
                        tabView.setPadding(ScreenUtils.dpToPx(16.0F), ScreenUtils.dpToPx(6.0F),
                                ScreenUtils.dpToPx(16.0F), ScreenUtils.dpToPx(6.0F));
                        tabView.setTextSize(13);
                        tabView.setGravity(Gravity.CENTER);
                        return new RangeTabHolder(tabView);
                    }

                    @Override
                    public int getItemCount() {
                        // The count follows rangeOptions, which is complete before this adapter is
                        // set because setupModeSelector fills the list before posting.
                        return rangeOptions.size();
                    }
                });
            }
        });
    }

    /**
     * Fetches the news list and merges it into the cached copy in BookmarkPrefs. Cached entries
     * whose id appears in the fetch take its title, icon and URL, and matching fetched entries are
     * marked. Cached entries missing from the fetch are kept, and fetched entries missing from the
     * cache are not added. The merged cache is saved, both lists are stored in fields and the
     * chips are rebuilt; on failure only the chips are rebuilt.
     */
    private void loadNews() {
        if (destroyed)
            return;
        CloudApiClient.getInstance().fetchSearchList(new CloudApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                if (destroyed)
                    return;
                // The callback's result is cast to a news list without a check, so the fetch is
                // expected to deliver exactly that type.
                ArrayList<NewsV2Bean> latestList = (ArrayList<NewsV2Bean>) result;
                String searchViewV2LocalCache = BookmarkPrefs.getString("SEARCHVIEWV2LOCALCACHEv6", "");
                // With no cache string, the fetched list itself becomes the cache; a parse error
                // or a null parse result falls back to it as well.
                ArrayList<NewsV2Bean> finalCacheList = latestList;
                if (!TextUtils.isEmpty(searchViewV2LocalCache)) {
                    try {
                        finalCacheList = BrowserConfig.getInstance().getGson().fromJson(searchViewV2LocalCache, new
                                TypeToken<ArrayList<NewsV2Bean>>() {
                                }.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (finalCacheList == null) {
                        finalCacheList = latestList;
                    }
                }
                // A nested scan that stops at the first cached entry with the same id. Example:
                // with no cache, both loops walk the same objects, so each entry matches itself,
                // is marked and then unmarked by the loop below.
                for (NewsV2Bean latestEntry : latestList) {
                    int ID = latestEntry.getId();
                    for (NewsV2Bean cachedEntry : finalCacheList) {
                        if ((ID == cachedEntry.getId())) {
                            cachedEntry.setTitle(latestEntry.getTitle());
                            cachedEntry.setIcon(latestEntry.getIcon());
                            cachedEntry.setUrl(latestEntry.getUrl());
                            latestEntry.setMarked(true);
                            break;
                        }
                    }
                }
                // Marks are cleared on the cache before it is saved, so the stored JSON never has
                // a marked entry; marks on fetched entries that are not in the cache remain.
                for (NewsV2Bean cachedEntry : finalCacheList) {
                    cachedEntry.setMarked(false);
                }
                // The same key is written by onNewsLoaded in the news panel, so whichever runs
                // last decides the cached list.
                BookmarkPrefs.setString("SEARCHVIEWV2LOCALCACHEv6",
                        BrowserConfig.getInstance().getGson().toJson(finalCacheList));
                cachedNewsList = finalCacheList;
                latestNewsList = latestList;
                // The rebuild is posted to the UI thread, where refreshSuggestions reads the input
                // text.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshSuggestions();
                    }
                });


            }

            @Override
            public void onFailure() {
                if (destroyed)
                    return;
                SearchAiActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshSuggestions();

                    }
                });
            }

            @Override
            public void onFailureMessage(String msg) {
                // Response messages are passed to ViewHelper with this callback.
                ViewHelper.apply(this, msg);
            }
        });
    }

    /**
     * Loads the unfiltered history by passing a null query; the result goes through updateHistory,
     * which moves the list update onto the UI thread.
     */
    private void loadHistory() {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                SearchHistoryManager.getInstance().querySuggestions(null, new SearchHistoryManager.ResultCallback() {
                    @Override
                    public void onResult(String query, ArrayList<HomeHistoryBean> suggestions, int type) {
                        updateHistory(suggestions, false);
                    }
                });
            }
        });

    }

    /**
     * Reads the application-wide flag on each call, so every caller sees the current theme with no
     * local caching.
     */
    private boolean isNightMode() {
        return BaseApplication.getAppContext().getNightModeParent();
    }


    /**
     * Deletes every character in the basic CJK ideograph range U+4E00 to U+9FA5 and every Unicode
     * other-symbol (So) character, such as emoji. Example: "a中b★" gives "ab". The pattern is
     * compiled again on each call.
     */
    public static String removeCjkAndSymbols(String input) {
        String regex = "[\\u4e00-\\u9fa5]|\\p{So}";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);
        return matcher.replaceAll("");
    }


    /**
     * Deletes one history row on a pool thread: it removes the stored search by the date looked up
     * from the entry name, drops the entry from SearchHistoryManager, then publishes a copy of the
     * list without that row. Out-of-range positions are ignored.
     */
    private void deleteHistoryItem(int position) {

        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    if (position < 0 || position >= historyItems.size())
                        return;
                    HomeHistoryBean entry = historyItems.get(position);
                    SearchHistoryDao.deleteByDate(SearchHistoryDao.getDateBySearch(entry.name));
                    SearchHistoryManager.getInstance().removeHistory(entry);

                    // A copy is edited instead of historyItems, so the shared list the adapter
                    // reads is changed only on the UI thread, inside applyHistoryList.
                    ArrayList<HomeHistoryBean> newList = new ArrayList<>(historyItems);
                    newList.remove(position);
                    updateHistory(newList, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Removes each [ ] segment with a non-greedy match, so "[a] x [b]" becomes " x " rather than
     * losing everything from the first [ to the last ]. For nested brackets the match ends at the
     * first ], so "[a[b]c]" gives "c]".
     */
    public static String removeBracketedText(String input) {
        String regex = "\\[.*?\\]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);
        return matcher.replaceAll("");
    }


    /**
     * Saves the trimmed query only when isOpenIncognitog() returns 0, and clears
     * SearchHistoryManager's in-memory history first. A null query throws inside the try and is
     * printed.
     */
    private void recordSearchHistory(String query) {
        try {
            if (BaseApplication.getAppContext().isOpenIncognitog() == 0) {
                SearchHistoryManager.getInstance().clearHistory();
                SearchHistoryDao.saveSearch(query.trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty text reloads the full history. Otherwise the matching history is fetched on a pool
     * thread, and the result is applied only if the input still equals the query the callback
     * reports, so results from older keystrokes that arrive late are dropped.
     */
    private void filterHistory(final String query) {
        if (TextUtils.isEmpty(query)) {
            loadHistory();
            return;
        }
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                SearchHistoryManager.getInstance().querySuggestions(query, new SearchHistoryManager.ResultCallback() {
                    @Override
                    public void onResult(String query, ArrayList<HomeHistoryBean> suggestions, int type) {
                        SearchAiActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (TextUtils.equals(urlInput.getText().toString(), query)) {
                                        updateHistory(suggestions, false);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                });
            }
        });

    }

    /**
     * Three states: with input the button shows the delete-input icon; with empty input and the
     * history option on it shows the clear-history icon; otherwise it is hidden. The click handler
     * tells the first two apart by whether the input is empty.
     */
    private void updateClearButton(boolean hasInput) {
        if (clearButton == null)
            return;
        boolean nightMode = isNightMode();
        if (hasInput) {
            clearButton.setVisibility(View.VISIBLE);
            clearButton.setImageResource(nightMode
                    ? R.mipmap.delectinput_white
                    : R.mipmap.delectinput);
        } else if (SettingsCache.getInstance().isUseLishi()) {
            clearButton.setVisibility(View.VISIBLE);
            clearButton.setImageResource(nightMode
                    ? R.drawable.iv_clear_white
                    : R.drawable.iv_clear);
        } else {
            clearButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemRemove(SlideCutListView.RemoveCallback remove, int position) {
        try {
            deleteHistoryItem(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every submit path ends here; the search screen does no more than finish itself.
     */
    public void closeSearch() {
        finish();
    }

    @Override
    public void onBackPressed() {
        closeSearch();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        boolean isNightMode = isNightMode();
        StatusBarUtils.setColor(this, isNightMode ? Color.parseColor("#1AFFFFFF") : Color.WHITE);
        // setupModeSelector is run off the main thread; its view wiring is queued behind this
        // onCreate and runs after it returns.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                // 初始化数据
                setupModeSelector();

            }
        });

        int barColor = isNightMode ? BrowserConfig.getInstance().getColor() : context.getResources().getColor(R.color.white);
        applyStatusBar(true, barColor);
        setContentView(R.layout.activity_search_ai);
        // Runs before the BookmarkPrefs reads that loadNews, the clear dialog and the copy-tip
        // worker make later in this screen.
        BookmarkPrefs.migrateFromPrefs(this);

        // 初始化视图
        urlInput = findViewById(R.id.UrlText);
        goButton = findViewById(R.id.GoBtn);
        copyClearButton = findViewById(R.id.iv_clear);
        // After the user confirms the dialog, this empties the clipboard and the link preview and
        // hides the button itself.
        copyClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showMessage(context, -1, R.string.tip, R.string.clear_copy_board, new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        ClipboardHelper.setText(context, "");
                        MaxHeightScrollView mutiLinkRoot = findViewById(R.id.ll_MutiLinkRoot);
                        mutiLinkRoot.removeAllViews();
                        copyClearButton.setVisibility(View.GONE);
                        return false;
                    }
                });

            }
        });
        clearButton = findViewById(R.id.delectid);
        historyList = findViewById(R.id.lv_like);
        // The history list's down callback finishes the activity.
        historyList.setDownCb(new SlideCutListView.DownCallback() {
            @Override
            public void onDown() {
                finish();
            }
        });
        ConstraintLayout cl_bg = findViewById(R.id.cl_bg);
        // History loads asynchronously, so historyAdapter is usually still null when applyTheme
        // runs later in onCreate.
        loadHistory();
        historyList.setRemoveListener(this);


        leftButton = findViewById(R.id.v_left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The engine switcher anchors on the left button, and after a pick it refreshes
                // SearchEngineView through a static call.
                SearchEngineManager.getInstance(context).showEngineSwitcher(
                        context,
                        leftButton,
                        new SearchEngineManager.EngineSelectListener() {
                            @Override
                            public void onSelected() {
                                com.norvanex.moduleuser.ui.view.SearchEngineView.refresh();
                            }
                        });
            }
        });

        // The current engine is also applied in onResume, so a change made on another screen shows
        // when the user comes back.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                SearchEngineManager.getInstance(context).applyCurrentEngine(leftButton);
            }
        });

        // Unlike the go button, this link closes the screen even when the input is empty; it only
        // records and searches when there is text.
        findViewById(R.id.tv_gosearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String query = urlInput.getText().toString();
                    if (!TextUtils.isEmpty(query)) {
                        recordSearchHistory(query);
                        doSearch(query);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(urlInput.getWindowToken(), 0);
                    }
                    closeSearch();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        urlInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of Enter is handled, and returning true consumes it; key-down
                // and other keys fall through to normal editing.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    try {
                        String query = urlInput.getText().toString();
                        if (!TextUtils.isEmpty(query)) {
                            recordSearchHistory(query);
                            doSearch(query);
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(urlInput.getWindowToken(), 0);
                        }
                        closeSearch();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }
        });

        // Only afterTextChanged does work; the other two callbacks only print to standard output.
        searchTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                System.out.println("beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("onTextChanged");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The pool task handles the go label, the clear button and history filtering; the
                // chip rebuild at the end of this method starts in parallel from the UI thread.
                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String query = urlInput.getText().toString().trim();
                            // Example: the clear button sets lastQuery to "" and empties the
                            // field, so this check sees "" equal to "" and posts no label reset,
                            // and the cancel label set right after survives. Typing "a" then
                            // differs from "" and brings the go label back.
                            if (!TextUtils.equals(lastQuery, query)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (goButton != null) {

                                            goButton.setText(context.getResources().getString(R.string.go));
                                        }
                                    }
                                });

                            }

                            if (query.length() > 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (clearButton != null) {
                                            updateClearButton(true);
                                        }
                                    }
                                });
                            } else {
                                // Mirrors updateClearButton: empty input shows the clear-history
                                // icon when the history option is on, and otherwise hides the
                                // button.
                                if (SettingsCache.getInstance().isUseLishi()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (clearButton != null) {
                                                updateClearButton(false);
                                            }
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (clearButton != null) {
                                                clearButton.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                }
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Filtering starts on the UI thread with the trimmed text;
                                    // filterHistory itself hands the query to the pool.
                                    filterHistory(query);
                                }

                            });


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                refreshSuggestions();
            }
        };
        urlInput.addTextChangedListener(searchTextWatcher);

        // A touch on the history list closes the screen only when the list's adapter has no rows;
        // returning false lets the list handle the touch as usual.
        historyList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (historyList != null && historyList.getAdapter() != null &&
                        historyList.getAdapter().getCount() == 0) {
                    KeyboardUtils.hideKeyboard(historyList);
                    closeSearch();
                }
                return false;
            }
        });

        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The entry's URL is searched, falling back to its title when the URL is empty;
                // the screen closes whether or not anything was searched.
                HomeHistoryBean entry = historyItems.get(position);
                String url = entry.getUrl();
                if (TextUtils.isEmpty(entry.getUrl())) {
                    url = entry.getTitle();
                }
                if (url.length() > 0)
                    doSearch(url);
                KeyboardUtils.hideKeyboard(historyList);
                closeSearch();
            }
        });

        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label decides the action: with the cancel label the button only hides the
                // keyboard and closes; otherwise it submits text that is not blank and stays open
                // when the text is blank.
                if (!TextUtils.equals(goButton.getText().toString(), getResources().getString(R.string.cancel))) {
                    String query = urlInput.getText().toString();
                    if (!TextUtils.isEmpty(query.trim())) {
                        recordSearchHistory(query);
                        doSearch(query);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(urlInput.getWindowToken(), 0);
                        closeSearch();
                    }
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(urlInput.getWindowToken(), 0);
                    closeSearch();
                }
            }
        });

        // The same button does two jobs. With empty input it opens a dialog for clearing stored
        // history, and with text it clears the field.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(urlInput.getText().toString())) {
                    String SEARCHCLEARkey0 = "SEARCHCLEAR_0";
                    String SEARCHCLEARkey1 = "SEARCHCLEAR_1";


                    // The two choices start from their saved states, which default to checked when
                    // they have never been saved.
                    boolean boolCacheList0 = BookmarkPrefs.getBoolean(SEARCHCLEARkey0, true);
                    boolean boolCacheList1 = BookmarkPrefs.getBoolean(SEARCHCLEARkey1, true);

                    boolean[] states = {boolCacheList0, boolCacheList1};
                    new MultiSelectDialog(
                            context,
                            new String[]{context.getString(R.string.cl3), context.getString(R.string.cl4),

                            }, states).setOnSelectionConfirmedListener(new MultiSelectDialog.OnSelectionConfirmedListener() {
                        @Override
                        public void onSelectionConfirmed(ArrayList<Integer> selectedPositions) {
                            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                                @Override
                                public void run() {
                                    // Both flags are reset to false before the selected positions
                                    // set them true, so unchecked choices are saved as false.
                                    // Example: a selection of [1] leaves key 0 false and key 1
                                    // true, so only search history is cleared.
                                    BookmarkPrefs.setBoolean(SEARCHCLEARkey0, false);
                                    BookmarkPrefs.setBoolean(SEARCHCLEARkey1, false);

                                    for (Integer p : selectedPositions) {
                                        if (p == 0) {
                                            BookmarkPrefs.setBoolean(SEARCHCLEARkey0, true);
                                        } else if (p == 1) {
                                            BookmarkPrefs.setBoolean(SEARCHCLEARkey1, true);
                                        }
                                    }

                                    try {
                                        if (BookmarkPrefs.getBoolean(SEARCHCLEARkey0, true)) {
                                            HistoryDao.markAllDeleted();
                                        }
                                        if (BookmarkPrefs.getBoolean(SEARCHCLEARkey1, true)) {
                                            SearchHistoryDao.clearAll();
                                            SearchHistoryManager.getInstance().clearHistory();

                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // filterHistory("") reloads the full list, so rows
                                            // that were just deleted disappear.
                                            filterHistory("");
                                        }

                                    });

                                }
                            });
                        }
                    });
                    // Returning keeps the text-clearing code below from running when the dialog
                    // path was taken.
                    return;
                }
                // lastQuery must be "" before setText(""): the text watcher then finds no change
                // and posts no go label that would overwrite the cancel label set on the next
                // line.
                lastQuery = "";
                urlInput.setText("");
                goButton.setText(context.getResources().getString(R.string.cancel));
            }
        });

        urlInput.setFocusable(true);
        urlInput.setFocusableInTouchMode(true);
        urlInput.requestFocus();
        // Focus is taken at once and any text already in the field is selected, so the first
        // keystroke replaces it.
        urlInput.selectAll();
        // bottomList is assigned before loadNews, whose callbacks lead to the first chip rebuild
        // that uses it.
        bottomList = findViewById(R.id.rv_bottom);

        rangeList = findViewById(R.id.rv_search_range);
        LinearLayoutManager bottomLm = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        // Only the layout manager is set here; the adapter arrives from setupModeSelector's posted
        // runnable.
        rangeList.setLayoutManager(bottomLm);


        // The chips first appear when this fetch succeeds or fails, or on the first edit if that
        // comes sooner.
        loadNews();

        applyTheme();

        // The pref is read on a pool thread and the tip is shown on the UI thread. Either button
        // saves COPYALERT as false, so the tip never shows again; the settle button also opens a
        // settings screen.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                boolean copyAlert = BookmarkPrefs.getBoolean("COPYALERT", true);
                if (copyAlert)
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                LinearLayout llCopyTip = findViewById(R.id.ll_copy_alert);
                                if (copyAlert) {
                                    llCopyTip.setVisibility(View.VISIBLE);
                                    findViewById(R.id.tv_settle).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ActivityLauncher.startObsessionSettleActivity(context, 8);
                                            BookmarkPrefs.setBoolean("COPYALERT", false);
                                            llCopyTip.setVisibility(View.GONE);
                                        }
                                    });

                                    findViewById(R.id.tv_know).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            BookmarkPrefs.setBoolean("COPYALERT", false);
                                            llCopyTip.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            }
        });

        // The root layout is made visible 200 ms after onCreate and runs an animator from
        // AnimatorFactory over 300 ms.
        cl_bg.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    cl_bg.setVisibility(View.VISIBLE);
                    Animator animator = AnimatorFactory.create(cl_bg);
                    animator.setDuration(300);
                    animator.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 200);
    }

    @Override
    protected void onDestroy() {
        // Set first, so that callbacks arriving during or after teardown return early.
        destroyed = true;
        // The app-wide handler runs this one second later, after the activity is gone, and turns
        // off JavaScript in BrowserConfig.
        BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BrowserConfig.getInstance().setJavascriptEnabled(false);
            }
        }, 1000);
        // The in-memory history and the engine manager for this context are released on the way
        // out.
        SearchHistoryManager.getInstance().clearHistory();

        SearchEngineManager.getInstance(context).release();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The engine icon and theme are applied again on every resume, since both can change while
        // another screen is in front.
        super.onResume();
        if (leftButton != null) {
            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                @Override
                public void run() {
                    SearchEngineManager.getInstance(context).applyCurrentEngine(leftButton);
                }
            });
        }

        applyTheme();
    }

    /**
     * Opens the news settings dialog with the current cached and fetched lists, which may be null
     * before loadNews succeeds. When the dialog loads news, its list is written to the same cache
     * key and the chips are rebuilt. Search mode is set only after show().
     */
    public void showNewsPanel() {
        SearchSettingsDialog dialog = new SearchSettingsDialog(
                this, cachedNewsList, latestNewsList,
                new NewV2View.ActionListener() {
                    @Override
                    public void onClick() {
                        // The listener hands itself to NewV2ViewHelper to attach, detach or
                        // refresh; the tab and page callbacks do nothing.
                        NewV2ViewHelper.attachListener(this);
                    }

                    @Override
                    public void onTabChanged(int tabPosition) {
                    }

                    @Override
                    public void onWebOpened(NewV2View view) {
                        NewV2ViewHelper.detachListener(this, view);
                    }

                    @Override
                    public void onBeforeOpen(NewV2View newV2View) {
                        NewV2ViewHelper.refreshListener(this, newV2View);
                    }

                    @Override
                    public void onNewsLoaded(ArrayList<NewsV2Bean> newsList) {
                        BookmarkPrefs.setString("SEARCHVIEWV2LOCALCACHEv6", BrowserConfig.getInstance().getGson().toJson(newsList));
                        refreshSuggestions();
                    }

                    @Override
                    public void onPageSwitched(int tabIndex) {
                    }
                });
        dialog.show();
        dialog.setSearchMode(true);
    }

    /**
     * The item view is the TextView built in onCreateViewHolder, so the cast holds for every
     * holder this adapter creates.
     */
    class RangeTabHolder extends RecyclerView.ViewHolder {
        TextView tabText;

        public RangeTabHolder(@NonNull View itemView) {
            super(itemView);
            tabText = (TextView) itemView;
        }
    }


    /**
     * Safe to call from a pool thread: it posts applyHistoryList to the UI thread through the
     * activity held in context.
     */
    public void updateHistory(ArrayList<HomeHistoryBean> finalRet, boolean fresh) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyHistoryList(finalRet, fresh);
            }
        });
    }

    /**
     * Copies the result into the shared historyItems list, so the adapter keeps its list instance.
     * A null or empty result clears the list. The adapter, with the same listener in both
     * branches, is created on the first call, and later calls only notify it.
     */
    public synchronized void applyHistoryList(ArrayList<HomeHistoryBean> finalRet, boolean fresh) {
        if (finalRet != null && finalRet.size() > 0) {
            historyItems.clear();
            historyItems.addAll(finalRet);
            if (historyAdapter == null) {
                historyAdapter = new Searchdapter(this, historyItems, new Searchdapter.SearchActionListener() {
                    @Override
                    public void onLinkClick(String name) {
                        if (!TextUtils.isEmpty(name)) {
                            // Putting the text into the input fires the text watcher, so history
                            // filtering and the chips update for it; the caret goes to the end.
                            urlInput.setText(name);
                            urlInput.setSelection(name.length());
                        }
                    }
                    @Override
                    public void onSourceClick(String name) {
                        // Posts FINDTAB with the tapped name to the home screen and closes the
                        // search.
                        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.FINDTAB,
                                name));
                        finish();
                    }

                    @Override
                    public void onDeleteClick(int position) {
                        // Row deletion runs on the pool and comes back through updateHistory.
                        deleteHistoryItem(position);
                    }
                });
                historyList.setAdapter(historyAdapter);
            } else {
                historyAdapter.notifyDataSetChanged();
            }

        } else {
            // The list is cleared so old rows vanish when the history result is empty or null.
            historyItems.clear();
            if (historyAdapter == null) {
                historyAdapter = new Searchdapter(this, historyItems, new Searchdapter.SearchActionListener() {
                    @Override
                    public void onLinkClick(String name) {
                        if (!TextUtils.isEmpty(name)) {
                            urlInput.setText(name);
                            urlInput.setSelection(name.length());
                        }
                    }
                    @Override
                    public void onSourceClick(String name) {
                        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.FINDTAB,
                                name));
                        finish();
                    }

                    @Override
                    public void onDeleteClick(int position) {
                        deleteHistoryItem(position);
                    }
                });
                historyList.setAdapter(historyAdapter);
            } else {
                historyAdapter.notifyDataSetChanged();
            }
        }
    }


}
