/*
 * Search input bar that turns typing into debounced callbacks and a row of quick-action
 * suggestions. Every constructor funnels into init, which inflates the layout, binds views, wires
 * click, key and text listeners, and applies the day or night theme. Each edit updates the
 * trailing icons at once. It then schedules one delayed runnable that reports the raw text to the
 * SearchListener and asks the hosting SearchBaseActivity for suggestion items. Those items are
 * bound on a later message-loop turn, and binding is skipped when they match the last bound list.
 * Callbacks go through mListener and are dropped while it is null.
 */
package com.norvanex.moduleuser.ui.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulebase.views.WrapContentLinearLayoutManager;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.ui.activitys.SearchBaseActivity;
import com.norvanex.moduleuser.ui.activitys.SearchBaseActivity.SuggestionItem;
import com.norvanex.modulewebbase.utils.SearchEngineManager;

import java.util.ArrayList;
import java.util.List;

import app.util.BrowserConfig;
import app.util.ClipboardHelper;
import app.util.KeyboardUtils;
import app.util.ScreenUtils;
import app.util.ToastUtils;

import adapters.SearchQuickAdapter;

public class SearchViewBar extends LinearLayout {


    /**
     * Events raised to the host: onQuerySubmitted and onSearchRecorded receive the trimmed query,
     * while onTextChangeDispatched receives the untrimmed text after the debounce.
     */
    public interface SearchListener {
        void onTextChangeDispatched(String query);

        void onQuerySubmitted(String query);

        void onSearchFinished();

        void onBackClicked();

        void onDeleteClicked();

        void onScanClicked();

        void onTextApplied(String text);

        void onMoreClicked();

        void onSearchRecorded(String query);
    }

    /**
     * Debounce window for non-empty text: with keystrokes at 0 ms and 50 ms, only the second is
     * dispatched, at 200 ms.
     */
    private static final long TEXT_CHANGE_DISPATCH_DELAY_MS = 150;

    private EditText mUrlEditText;
    private ImageView v_left;
    private ImageView iv_scan;
    private ImageView iv_clear_input;
    private ImageView iv_go_search;
    private ImageView iv_back;
    private ImageView iv_engine_arrow;
    private ImageView delectButton;
    private RecyclerView mRv_bottom;
    private RecyclerView mRv_bottom_simple;
    private TextView tv_done;
    private LinearLayout searchEngineBtn;
    private View ll_input_container;
    private View ll_bottom_actions_simple;


    private SearchQuickAdapter mAdapter;
    private SearchQuickAdapter mAdapterSimple;
    /**
     * Suggestion list currently shown; bindQuickActions replaces it by reference rather than
     * filling it.
     */
    private List<SuggestionItem> mSearchQuickBean = new ArrayList<>();
    /**
     * Signature of the last bound suggestion list, compared in bindQuickActions to skip rebinding
     * identical data. It starts empty, which equals the key of an empty list, but the first bind
     * still happens because no adapter exists yet.
     */
    private String mQuickActionsCacheKey = "";
    private SearchListener mListener;
    /**
     * The single pending debounced dispatch, kept so that a newer edit or detaching from the
     * window can cancel it.
     */
    private Runnable mPendingTextChangedRunnable;
    private View ll_shortcuts;
    private View ll_suffix;
    private View v_input_divider;
    private View v_shortcut_divider;
    private TextView tv_shortcut_edit;
    private TextView tv_shortcut_copy;
    private TextView tv_shortcut_paste;

    public void setListener(SearchListener listener) {
        this.mListener = listener;
    }

    /**
     * Runs from the constructor, so mListener is still null here; that is why every listener below
     * checks it at click time instead.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_search_bar, this, true);

        mUrlEditText = findViewById(R.id.UrlText);
        v_left = findViewById(R.id.v_left);
        iv_scan = findViewById(R.id.iv_scan);
        iv_clear_input = findViewById(R.id.iv_clear_input);
        iv_go_search = findViewById(R.id.iv_go_search);
        iv_back = findViewById(R.id.iv_back);
        delectButton = findViewById(R.id.delectid);
        tv_done = findViewById(R.id.tv_done);

        mRv_bottom = findViewById(R.id.rv_bottom);
        mRv_bottom_simple = findViewById(R.id.rv_bottom_simple);

        searchEngineBtn = findViewById(R.id.search_engine_btn);
        ll_input_container = findViewById(R.id.search_input_container);
        ll_bottom_actions_simple = findViewById(R.id.ll_bottom_actions_simple);
        ll_shortcuts = findViewById(R.id.ll_shortcuts);
        ll_suffix = findViewById(R.id.ll_suffix);
        v_input_divider = findViewById(R.id.v_input_divider);
        v_shortcut_divider = findViewById(R.id.v_shortcut_divider);
        iv_engine_arrow = findViewById(R.id.iv_engine_arrow);
        tv_shortcut_edit = findViewById(R.id.tv_shortcut_edit);
        tv_shortcut_copy = findViewById(R.id.tv_shortcut_copy);
        tv_shortcut_paste = findViewById(R.id.tv_shortcut_paste);

        // Suggestions scroll horizontally, and the item animator is removed so the whole-list
        // refreshes in bindQuickActions redraw without change animations.
        if (mRv_bottom_simple != null) {
            mRv_bottom_simple.setLayoutManager(new WrapContentLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            mRv_bottom_simple.setItemAnimator(null);
        }

        initListeners();
        // applyNightMode ends by calling updateUIForText, so the first icon set already matches
        // the empty input.
        applyNightMode();
    }

    private void initListeners() {
        if (searchEngineBtn != null) {
            searchEngineBtn.setOnClickListener(v -> {
                SearchEngineManager.getInstance(getContext()).showEngineSwitcher(getContext(), v_left,
                        () -> {
                        });
            });
        }

        iv_scan.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onScanClicked();
            }
        });

        iv_back.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onBackClicked();
            }
        });

        // Clearing fires afterTextChanged, which brings back the scan icon and dispatches the
        // empty string with no delay.
        iv_clear_input.setOnClickListener(v -> mUrlEditText.setText(""));

        iv_go_search.setOnClickListener(v -> performSearchAction());

        if (delectButton != null) {
            // One button serves two purposes: with text in the box it clears it, and with an empty
            // box it tells the listener. Nothing happens at all when no listener is set.
            delectButton.setOnClickListener(v -> {
                if (mListener != null) {
                    String url = mUrlEditText.getText().toString();
                    if (TextUtils.isEmpty(url)) {
                        mListener.onDeleteClicked();
                    } else {
                        mUrlEditText.setText("");
                    }
                }
            });
        }

        mUrlEditText.setOnKeyListener((v, keyCode, event) -> {
            // Only the key-up half of Enter is handled, so one press submits once; all other
            // events return false and keep their normal handling.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                performSearchAction();
                return true;
            }
            return false;
        });

        mUrlEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exceptions are caught and printed so a failure while updating the UI or
                // dispatching cannot escape the text watcher.
                try {
                    // Icons follow the trimmed text, so input of only spaces still shows the scan
                    // icon. Yet the untrimmed "  " is dispatched, and only after 150 ms, since it
                    // is not empty.
                    String text = s.toString().trim();
                    updateUIForText(text);
                    // 分发的是输入框里的原始文本，而不是 trim 后的 text
                    String rawText = mUrlEditText.getText().toString();
                    dispatchTextChanged(rawText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.tv_shortcut_edit).setOnClickListener(v -> setEditMode(true));

        findViewById(R.id.tv_shortcut_copy).setOnClickListener(v -> {
            ToastUtils.showShortToast(getContext(), getContext().getResources().getString(R.string.copyok));
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // The copy shortcut puts the current input on the clipboard as plain text.
            ClipData clip = ClipData.newPlainText("label", mUrlEditText.getText());
            clipboard.setPrimaryClip(clip);
        });

        findViewById(R.id.tv_shortcut_paste).setOnClickListener(v -> {
            String clipboardText = ClipboardHelper.readText(getContext());
            mUrlEditText.setText(clipboardText);
            // Setting the text already triggers the watcher; the cursor is then moved to the end,
            // and the pasted text is also reported through onTextApplied.
            mUrlEditText.setSelection(mUrlEditText.getText().length());
            if (mListener != null) {
                mListener.onTextApplied(clipboardText);
            }
        });

        tv_done.setOnClickListener(v -> setEditMode(false));
    }

    /**
     * Submits the trimmed input, and blank input does nothing. With a query, the order is submit,
     * record, hide the keyboard, then signal finish.
     */
    private void performSearchAction() {
        String query = mUrlEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(query)) {
            if (mListener != null) {
                mListener.onQuerySubmitted(query);
                mListener.onSearchRecorded(query);
            }
            KeyboardUtils.hideKeyboard(mUrlEditText);
            if (mListener != null) {
                mListener.onSearchFinished();
            }
        }
    }

    private void refreshQuickActionStyle() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (mAdapterSimple != null) {
            mAdapterSimple.notifyDataSetChanged();
        }
    }

    /**
     * Non-empty text hides scan and shows the clear and go icons; empty text restores scan. With
     * text present, the delete image also depends on night mode, which is why applyNightMode calls
     * this again.
     */
    private void updateUIForText(String text) {
        boolean night = BaseApplication.getAppContext().getNightModeParent();
        if (text.length() > 0) {
            iv_scan.setVisibility(View.GONE);
            iv_clear_input.setVisibility(View.VISIBLE);
            iv_go_search.setVisibility(View.VISIBLE);
            if (delectButton != null) {
                delectButton.setImageResource(night ? R.drawable.top_close_white : R.drawable.top_close_gray);
            }
        } else {
            iv_clear_input.setVisibility(View.GONE);
            iv_go_search.setVisibility(View.GONE);
            iv_scan.setVisibility(View.VISIBLE);
            iv_scan.setImageResource(R.drawable.ic_search_scan);
            if (delectButton != null) {
                delectButton.setImageResource(R.drawable.ic_search_header_trash);
            }
        }
    }

    /**
     * Public so the host can re-theme after a mode switch. It recolours text, hint, input
     * background, icon tints, dividers and shortcut labels, then refreshes the adapters so their
     * items redraw too.
     */
    public void applyNightMode() {
        if (BaseApplication.getAppContext().getNightModeParent()) {
            mUrlEditText.setBackground(null);
            mUrlEditText.setTextColor(Color.parseColor("#F8FAFC"));
            mUrlEditText.setHintTextColor(Color.parseColor("#94A3B8"));
            findViewById(R.id.search_input_container).setBackgroundResource(R.drawable.bg_search_input_night);
            int night = Color.parseColor("#94A3B8");
            iv_scan.setColorFilter(night);
            iv_clear_input.setColorFilter(night);
            iv_go_search.setColorFilter(night);
            iv_back.setColorFilter(night);
            if (delectButton != null) {
                delectButton.setColorFilter(night);
            }
            if (v_input_divider != null) {
                v_input_divider.setBackgroundColor(Color.parseColor("#374151"));
            }
            if (v_shortcut_divider != null) {
                v_shortcut_divider.setBackgroundColor(Color.parseColor("#374151"));
            }
            if (iv_engine_arrow != null) {
                iv_engine_arrow.setColorFilter(night);
            }
            if (tv_shortcut_edit != null) {
                tv_shortcut_edit.setTextColor(Color.parseColor("#94A3B8"));
            }
            if (tv_shortcut_copy != null) {
                tv_shortcut_copy.setTextColor(Color.parseColor("#94A3B8"));
            }
            if (tv_shortcut_paste != null) {
                tv_shortcut_paste.setTextColor(Color.parseColor("#94A3B8"));
            }
        } else {
            mUrlEditText.setBackground(null);
            mUrlEditText.setTextColor(Color.parseColor("#111827"));
            mUrlEditText.setHintTextColor(Color.parseColor("#9CA3AF"));
            findViewById(R.id.search_input_container).setBackgroundResource(R.drawable.bg_search_input);
            iv_scan.clearColorFilter();
            iv_clear_input.clearColorFilter();
            iv_go_search.clearColorFilter();
            iv_back.clearColorFilter();
            if (delectButton != null) {
                delectButton.clearColorFilter();
            }
            if (v_input_divider != null) {
                v_input_divider.setBackgroundColor(Color.parseColor("#E5E7EB"));
            }
            if (v_shortcut_divider != null) {
                v_shortcut_divider.setBackgroundColor(Color.parseColor("#E5E7EB"));
            }
            if (iv_engine_arrow != null) {
                iv_engine_arrow.clearColorFilter();
            }
            if (tv_shortcut_edit != null) {
                tv_shortcut_edit.setTextColor(Color.parseColor("#6B7280"));
            }
            if (tv_shortcut_copy != null) {
                tv_shortcut_copy.setTextColor(Color.parseColor("#6B7280"));
            }
            if (tv_shortcut_paste != null) {
                tv_shortcut_paste.setTextColor(Color.parseColor("#6B7280"));
            }
        }
        refreshQuickActionStyle();
        // 日夜间切换后按当前输入重新刷新图标
        String text = mUrlEditText.getText().toString().trim();
        updateUIForText(text);
    }

    public void initData() {
        // Rebuilds suggestions from the current untrimmed text, using an empty string if the edit
        // text is not bound yet.
        String text = mUrlEditText != null ? mUrlEditText.getText().toString() : "";
        initData(text);
    }

    /**
     * 更新快捷操作列表
     */
    private void initData(String text) {
        // Suggestions are produced only when the view's context is a SearchBaseActivity; under any
        // other context this does nothing. Binding is posted, so it runs on the view's message
        // queue after the current work finishes.
        if (getContext() instanceof SearchBaseActivity) {
            SearchBaseActivity activity = (SearchBaseActivity) getContext();
            List<SuggestionItem> newData = activity.buildSuggestionItems(text);
            post(() -> bindQuickActions(newData));
        }
    }

    private void bindQuickActions(List<SuggestionItem> newData) {
        try {
            String cacheKey = buildQuickActionsCacheKey(newData);
            // Identical data is skipped only once the adapter exists, so the first call always
            // creates it.
            if (mAdapterSimple != null && TextUtils.equals(mQuickActionsCacheKey, cacheKey)) {
                return;
            }
            mQuickActionsCacheKey = cacheKey;
            mSearchQuickBean = newData;

            // The first bind creates the adapter with the list and forwards its callbacks to
            // mListener. It returns right after because the adapter already holds the items; later
            // binds swap the items and refresh the whole list.
            if (mAdapterSimple == null) {
                mAdapterSimple = new SearchQuickAdapter(getContext(), mSearchQuickBean, mUrlEditText,
                        new SearchQuickAdapter.ActionCallback() {
                            @Override
                            public void onTextApplied(String name) {
                                if (mListener != null) {
                                    mListener.onTextApplied(name);
                                }
                            }

                            @Override
                            public void onMoreClicked() {
                                if (mListener != null) {
                                    mListener.onMoreClicked();
                                }
                            }

                            @Override
                            public void onItemSaved(String url, String bookmarkName) {
                                // A saved item is stored through BrowserConfig, and its url is
                                // recorded as a search.
                                BrowserConfig.getInstance().putHeader(url, bookmarkName);
                                if (mListener != null) {
                                    mListener.onSearchRecorded(url);
                                }
                            }

                            @Override
                            public void onSearchFinished() {
                                if (mListener != null) {
                                    mListener.onSearchFinished();
                                }
                            }

                            @Override
                            public void onQuerySubmitted(String query) {
                                if (mListener != null) {
                                    mListener.onQuerySubmitted(query);
                                }
                            }
                        });
                mRv_bottom_simple.setAdapter(mAdapterSimple);
                return;
            }
            mAdapterSimple.setItems(mSearchQuickBean);
            mAdapterSimple.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one type|label|url; segment per item, in order, writing a null label or url as empty
     * and skipping null items. For example, an item with type 2, label "Go" and no url yields
     * "2|Go|;". A null or empty list, or one holding only nulls, gives "".
     */
    private String buildQuickActionsCacheKey(List<SuggestionItem> items) {
        if (items == null || items.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder(items.size() * 16);
        for (SuggestionItem item : items) {
            if (item == null) {
                continue;
            }
            builder.append(item.type).append('|')
                    .append(item.label != null ? item.label : "").append('|')
                    .append(item.url != null ? item.url : "").append(';');
        }
        return builder.toString();
    }

    /**
     * Each call cancels the previous pending runnable and posts a new one, so rapid typing yields
     * one dispatch carrying the last text. Empty text is posted with zero delay, so clearing
     * updates the listener and suggestions right away.
     */
    private void dispatchTextChanged(String text) {
        if (mPendingTextChangedRunnable != null) {
            removeCallbacks(mPendingTextChangedRunnable);
        }
        mPendingTextChangedRunnable = () -> {
            if (mListener != null) {
                mListener.onTextChangeDispatched(text);
            }
            initData(text);
        };
        // 清空输入时立即更新；有内容时延迟分发，连续输入只处理最后一次
        long delay = TextUtils.isEmpty(text) ? 0L : TEXT_CHANGE_DISPATCH_DELAY_MS;
        postDelayed(mPendingTextChangedRunnable, delay);
    }

    /**
     * Dropping the pending runnable stops a dispatch to the listener after the view has left the
     * window.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (mPendingTextChangedRunnable != null) {
            removeCallbacks(mPendingTextChangedRunnable);
            mPendingTextChangedRunnable = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Edit mode grows the input container to 160 dp, aligns text to the top with 8 dp top padding,
     * hides the suffix and shows the done button. Leaving it restores wrap-content height,
     * vertical centring and zero padding. ll_input_container and tv_done are used without null
     * checks, so the layout must provide them.
     */
    public void setEditMode(boolean isEditMode) {
        if (ll_suffix != null) {
            ll_suffix.setVisibility(isEditMode ? GONE : VISIBLE);
        }
        tv_done.setVisibility(isEditMode ? VISIBLE : GONE);

        ViewGroup.LayoutParams params = ll_input_container.getLayoutParams();
        if (isEditMode) {
            params.height = ScreenUtils.dpToPx(160.0F);
            mUrlEditText.setGravity(Gravity.TOP);
            mUrlEditText.setPadding(0, ScreenUtils.dpToPx(8.0F), 0, 0);
        } else {
            params.height = LayoutParams.WRAP_CONTENT;
            mUrlEditText.setGravity(Gravity.CENTER_VERTICAL);
            mUrlEditText.setPadding(0, 0, 0, 0);
        }
        ll_input_container.setLayoutParams(params);
    }

    /**
     * Exposes the live EditText; changes made through it still pass through the text watcher and
     * its debounce.
     */
    public EditText getUrlEditText() {
        return mUrlEditText;
    }

    public ImageView getEngineIconView() {
        return v_left;
    }

    public void showBack(boolean show) {
    }

    public SearchViewBar(Context context) {
        this(context, null);
    }

    public SearchViewBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so init runs exactly once per instance, during construction.
     */
    public SearchViewBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
