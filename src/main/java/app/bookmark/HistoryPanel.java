/*
 * Builds and drives a history screen inside a dialog layer with two pages: grouped web history and
 * a flat list of video playback history. It supports search, multi-select delete, duplicate
 * removal, clearing and cloud sync. The constructors only create the layer. The layer's show
 * callback runs onShow, which builds the views once and reuses them on later shows, reloading data
 * each time. Loads finish in callbacks from HistoryUtils or HistoryHelper and hop to the UI
 * thread, where the shared loadToken counter lets only the newest request bind. The webTab flag
 * picks the store, adapter and empty text for every action, and closing pushes unsynced history in
 * the background.
 */
package app.bookmark;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.norvanex.modulebase.beans.HistoryChildBean;
import com.norvanex.modulebase.beans.HistoryGroupBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.HistorySyncClient;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.utils.HistoryActionMenu;
import com.norvanex.moduleuser.utils.HistoryHelper;
import com.norvanex.moduleuser.utils.HistoryUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import per.goweii.anylayer.Layer;
import per.goweii.anylayer.dialog.DialogLayer;

import app.util.ActivityLauncher;
import app.util.AppUtils;
import app.util.ScreenUtils;
import app.util.ThemeUtils;
import app.util.ToastUtils;

import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.prefs.FeatureKeys;

import app.menu.UserSession;

import app.database.dao.HistoryDao;

import com.norvanex.modulebase.views.progress.EaseInterpolator;

import per.goweii.anylayer.AnyLayer;

import app.adapter.GroupedListAdapter;

/**
 * Holds the layer, both lists and all panel state. One instance can be shown many times, because
 * onShow keeps the views it built as long as the layer returns the same content view.
 */
public class HistoryPanel {
    /**
     * Fixed at construction. True picks the centred tab layout, which updatePanelLayout sizes.
     * False picks the full-screen layout with swipe dismiss. The flag also changes list paddings
     * and many styling choices.
     */
    private final boolean compact;
    /**
     * Null when the Context constructor receives something that is not an Activity. The load and
     * search callbacks check getActivity() for null before posting to the UI thread.
     */
    private Activity activity;
    public DialogLayer dialog;
    /**
     * Last full web result from loadHistory. Web searches pass this list to
     * HistoryUtils.searchHistory, so a search filters what was last loaded instead of querying the
     * store again.
     */
    ArrayList<HistoryGroupBean> groupBeans;
    /**
     * Last full video result from loadHistory, used the same way by video searches. Select-all on
     * the video tab does nothing while this is still null.
     */
    private ArrayList<HistoryChildBean> videoBeans;

    /**
     * Normal and edit bottom bars, swapped by setEditMode. On repeat shows, setEditMode is only
     * called when both were found.
     */
    private LinearLayout navNormal;
    private LinearLayout navEdit;
    /**
     * The icon is taken from the sync button's first child, and only when the button is a
     * LinearLayout whose first child is an ImageView. Otherwise it stays null and every tint step
     * skips it.
     */
    private View syncButton;
    private ImageView syncIcon;
    private TextView syncStatus;
    private View emptyState;
    private TextView emptyMessage;
    private ImageView emptyIcon;
    private RecyclerView webList;
    private RecyclerView videoList;
    private ViewPager2 pager;
    private HistoryAdapter2 webAdapter;
    private HistoryAdapter3 videoAdapter;
    private View hostView;

    private boolean editMode = false;
    /**
     * True while the websites page is current. Only the tab click handlers change it. Loads,
     * searches, select-all, delete, duplicate removal and the delayed sync all read it to pick
     * their data source.
     */
    boolean webTab = true;
    /**
     * Together with hostView, decides whether onShow takes the short refresh path or builds
     * everything.
     */
    private boolean initialized = false;
    /**
     * Read again on each show from the preference stored under FeatureKeys.autoClearHistoryKey.
     * When true, runPendingSync runs HistoryUtils.removeDuplicateHistory and resets this flag, so
     * the removal happens at most once per show.
     */
    private boolean syncPending = false;
    /**
     * Set when the search box is emptied. The next bindWebList then refills the size-limited list
     * instead of keeping only the groups the search left visible.
     */
    private boolean searchCleared = false;
    /**
     * Keeps runPendingSync from starting a second duplicate removal while one is running. It is
     * cleared inside the completion callback, before that callback posts to the UI thread.
     */
    private volatile boolean syncing = false;
    /**
     * Re-entry guard read by startSync, onSyncClick and updateSyncStatus. It is volatile because
     * the sync itself runs on the thread pool while these readers run on the UI thread.
     */
    volatile boolean syncInProgress = false;
    /**
     * Every loadHistory and searchHistory increments this and captures the new value; a callback
     * binds only if its value is still current. Example: a load takes 5, then typing starts a
     * search that takes 6. When the load's callback arrives, 5 differs from 6, so it returns
     * without binding.
     */
    private volatile int loadToken = 0;
    /**
     * Trimmed search text. It is empty when no search is active, and the reload and sync paths
     * test for that.
     */
    String searchQuery = "";
    /**
     * The pending debounced search. It is cancelled on each keystroke and on dismiss.
     */
    private Runnable searchRunnable;
    /**
     * Posted 800 ms after a follow-up web load. When it fires, it starts a sync only if the web
     * tab is still current and no search text is present.
     */
    private final Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            if (webTab && TextUtils.isEmpty(searchQuery)) {
                startSync(true);
            }
        }
    };

    public HistoryPanel(Context context) {
        this(context, false);
    }

    /**
     * The activity is kept only when the context is one. The layer is then built from that
     * possibly null field.
     */
    public HistoryPanel(Context context, boolean compact) {
        this.compact = compact;
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
        createDialog();
    }

    public HistoryPanel(Activity activity, boolean compact) {
        this.compact = compact;
        this.activity = activity;
        createDialog();
    }

    /**
     * Compact mode uses the tab layout centred on screen. The full mode fills the screen and also
     * calls swipeDismiss(4). The show and dismiss callbacks of the layer drive onShow and onDismiss.
     */
    private void createDialog() {
        // The background colour is picked once here from night mode. applyTheme sets it again on
        // every show, so a mode change between shows still takes effect.
        boolean night = BaseApplication.getAppContext().getNightModeParent();
        dialog = AnyLayer.dialog(activity)
                .contentView(compact ? R.layout.layer_history_tab : R.layout.layer_history)
                .outsideInterceptTouchEvent(false)
                .avoidStatusBar(true)
                .gravity(compact ? Gravity.CENTER : Gravity.FILL)
                .backgroundColorInt(night ? ThemeUtils.colorOverlay : Color.parseColor("#F9FAFF"))
                .onVisibleChangeListener(new Layer.OnVisibleChangeListener() {
                    @Override
                    public void onDismiss(Layer layer) {
                        // Both callbacks forward to the panel's own hooks. Every show therefore
                        // passes through onShow, and every dismissal through onDismiss.
                        HistoryPanel.this.onDismiss();
                    }

                    @Override
                    public void onShow(Layer layer) {
                        HistoryPanel.this.onShow();
                    }
                })
                .interceptKeyEvent(true);
        if (!compact) {
            dialog.swipeDismiss(4);
        }
    }

    /**
     * Runs on every show. On the first show, or when the layer hands back a different content
     * view, it looks up the views, builds both lists and wires all listeners. Later shows with the
     * same view only redo layout and theme, leave edit mode, run any pending duplicate removal and
     * reload.
     */
    protected void onShow() {
        View root = dialog.getContentView();
        // Without a content view nothing can be bound. No state is touched, so a later show tries
        // again.
        if (root == null) return;
        syncPending = BookmarkPrefs.getBoolean(FeatureKeys.autoClearHistoryKey, false);
        // Short path for repeat shows. Adapters, listeners and lists already exist, so only state
        // that may have changed while hidden is refreshed, and loadHistory(true) may schedule a
        // sync.
        if (initialized && hostView == root) {
            updatePanelLayout(root);
            applyTheme(root);
            if (navNormal != null && navEdit != null) setEditMode(false);
            runPendingSync();
            loadHistory(true);
            return;
        }
        // Recording the view first lets the next show take the short path. The same view is used
        // to post the delayed search and the delayed sync.
        this.hostView = root;
        initialized = true;
        updatePanelLayout(root);

        pager = root.findViewById(R.id.vp_history);
        // Swiping is off, so the page changes only through setCurrentItem calls made by the tab
        // click handlers.
        pager.setUserInputEnabled(false);
        // Both lists are built in code and handed whole to the pager adapter below. The fields
        // therefore always refer to the views the pager shows, and list adapters are attached to
        // them directly.
        webList = new RecyclerView(getActivity());
        webList.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
        webList.setClipToPadding(false);
        int listPad = ScreenUtils.dpToPx(compact ? 16 : 24);
        // With clipToPadding off, rows scroll through the bottom padding instead of being clipped
        // at its edge. The padding is 112 dp in full mode and 24 dp in compact mode.
        webList.setPadding(listPad, 0, listPad, ScreenUtils.dpToPx(compact ? 24 : 112));
        webList.setHasFixedSize(true);
        // With no item animator, each notifyDataSetChanged rebinds rows without change animations.
        webList.setItemAnimator(null);
        webList.setLayoutManager(new LinearLayoutManager(getActivity()));

        videoList = new RecyclerView(getActivity());
        videoList.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
        videoList.setClipToPadding(false);
        videoList.setPadding(listPad, 0, listPad, ScreenUtils.dpToPx(compact ? 24 : 112));
        videoList.setHasFixedSize(true);
        videoList.setItemAnimator(null);
        videoList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Fixed two-page adapter. Because the view type equals the position, page 0 always wraps
        // webList and page 1 wraps videoList. onBindViewHolder is empty because each list binds
        // its own adapter.
        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                return position;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return (viewType == 0) ? new RecyclerView.ViewHolder(webList) {
                } : new RecyclerView.ViewHolder(videoList) {
                };
            }
        });

        // Keeps the tab state in step with the page. If the page changed without webTab changing,
        // clicking the matching tab runs its handler, which sets webTab and loads. When a tab
        // click caused the change, webTab already matches, so only the empty state is refreshed.
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                boolean isWeb = position == 0;
                if (webTab != isWeb) {
                    if (isWeb) {
                        root.findViewById(R.id.tv_tab_websites).performClick();
                    } else {
                        root.findViewById(R.id.tv_tab_videos).performClick();
                    }
                }
                updateEmptyState();
            }
        });

        // Closing also starts the background push of unsynced history in close.
        root.findViewById(R.id.iv_back).setOnClickListener(v -> close());

        EditText etSearch = root.findViewById(R.id.et_search);
        // Only the final text matters. afterTextChanged forwards it to the debounce logic in
        // onSearchTextChanged.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onSearchTextChanged(s.toString());
            }
        });

        root.findViewById(R.id.iv_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startBookmarkSettleActivity(activity);
            }
        });

        navNormal = root.findViewById(R.id.ll_nav_normal);
        navEdit = root.findViewById(R.id.ll_nav_edit);
        syncButton = root.findViewById(R.id.ll_sync);
        // The sync button and its first child are type-checked before the cast, because the two
        // layouts may differ.
        if (syncButton instanceof LinearLayout) {
            View iconView = ((LinearLayout) syncButton).getChildAt(0);
            if (iconView instanceof ImageView) {
                syncIcon = (ImageView) iconView;
            }
        }
        syncStatus = root.findViewById(R.id.tv_sync_status);
        emptyState = root.findViewById(R.id.ll_empty_state);
        emptyMessage = root.findViewById(R.id.tv_empty_msg);
        emptyIcon = root.findViewById(R.id.iv_empty_icon);

        if (syncButton != null) {
            syncButton.setOnClickListener(v -> onSyncClick());
        }

        // Only a confirmation is shown here. The clearing is left to ClearHistoryClickListener,
        // which receives this panel.
        root.findViewById(R.id.ll_btn_clear).setOnClickListener(v -> {
            AppUtils.showMessage(
                    activity,
                    R.mipmap.icon_app,
                    R.string.ClearHistory,
                    R.string.NoUndoMessage,
                    new ClearHistoryClickListener(this)
            );
        });

        root.findViewById(R.id.ll_btn_edit).setOnClickListener(v -> setEditMode(true));

        // The tab is read when the button is clicked. Both stores report completion through done,
        // which hops to the UI thread before showing the toast and reloading the current tab.
        root.findViewById(R.id.ll_btn_dedup).setOnClickListener(v -> {
            Runnable done = () -> getActivity().runOnUiThread(() -> {
                ToastUtils.showGlobalToast(getActivity().getString(R.string.dedup_success));
                reload();
            });
            if (webTab) {
                HistoryUtils.removeDuplicateHistory(done);
            } else {
                HistoryHelper.removeDuplicateHistory(done);
            }
        });

        // Works as a toggle. If every child of every shown group is already selected, the id and
        // group-name selections are cleared. Otherwise every child id and group name is added, so
        // a partial selection becomes full. With no groups, allSelected stays true and the clear
        // is a no-op.
        root.findViewById(R.id.ll_btn_select_all).setOnClickListener(v -> {
            if (webTab && webAdapter != null) {
                boolean allSelected = true;
                for (HistoryGroupBean g : webAdapter.getGroups()) {
                    for (HistoryChildBean c : g.getChildList()) {
                        if (!webAdapter.getSelectedIds().contains(c.getId())) {
                            allSelected = false;
                            // This break leaves only the inner loop. The outer loop keeps
                            // scanning, but nothing can set the flag back to true.
                            break;
                        }
                    }
                }
                if (allSelected) {
                    webAdapter.getSelectedIds().clear();
                    webAdapter.getSelectedUrls().clear();
                } else {
                    for (HistoryGroupBean g : webAdapter.getGroups()) {
                        // The URL selection set is filled with group names, one per shown group.
                        webAdapter.getSelectedUrls().add(g.getName());
                        for (HistoryChildBean c : g.getChildList()) {
                            webAdapter.getSelectedIds().add(c.getId());
                        }
                    }
                }
                webAdapter.notifyDataSetChanged();
            } else if (!webTab && videoAdapter != null && videoBeans != null) {
                // On the video tab, "all selected" is judged against the items currently shown.
                boolean allSelected = true;
                // A null item list counts as all selected. That takes the clear branch and skips
                // the loop below, which would otherwise iterate it.
                if (videoAdapter.getItems() != null) {
                    for (HistoryChildBean bean : videoAdapter.getItems()) {
                        if (!videoAdapter.getSelectedIds().contains(bean.getId())) {
                            allSelected = false;
                            break;
                        }
                    }
                }
                if (allSelected) {
                    videoAdapter.getSelectedIds().clear();
                } else {
                    for (HistoryChildBean bean : videoAdapter.getItems()) {
                        videoAdapter.getSelectedIds().add(bean.getId());
                    }
                }
                videoAdapter.notifyDataSetChanged();
            }
        });

        // Deletes the current tab's selected ids. A missing adapter yields an empty set, so
        // nothing happens. On completion, edit mode is left, which also clears selections, and
        // then the tab reloads.
        root.findViewById(R.id.ll_btn_delete).setOnClickListener(v -> {
            HashSet<Long> ids = webTab ? (webAdapter != null ? webAdapter.getSelectedIds() : new HashSet<>())
                    : (videoAdapter != null ? videoAdapter.getSelectedIds() : new HashSet<>());
            if (!ids.isEmpty()) {
                Runnable done = () -> getActivity().runOnUiThread(() -> {
                    setEditMode(false);
                    ToastUtils.showGlobalToast(getActivity().getString(R.string.delete_success));
                    reload();
                });
                if (webTab) {
                    HistoryUtils.deleteHistory(ids, done);
                } else {
                    HistoryHelper.deleteHistoryByIds(ids, done);
                }
            }
        });

        root.findViewById(R.id.ll_btn_done).setOnClickListener(v -> setEditMode(false));

        TextView tvWeb = root.findViewById(R.id.tv_tab_websites);
        TextView tvVideo = root.findViewById(R.id.tv_tab_videos);
        View indicator = root.findViewById(R.id.v_tab_indicator);

        // Sets the starting label colours from webTab without animation. The click handlers
        // animate later changes.
        updateTabColors(tvWeb, tvVideo);
        // Ignored when already on the web tab. Otherwise it moves the pager, slides the indicator
        // back to the left, cross-fades both label colours over 250 ms, leaves edit mode and loads
        // without scheduling a sync.
        tvWeb.setOnClickListener(v -> {
            if (webTab) return;
            webTab = true;
            int selectedColor = getSelectedColor();
            int unselectedColor = getUnselectedColor();
            pager.setCurrentItem(0, true);
            indicator.animate().translationX(0).setDuration(250).setInterpolator(new EaseInterpolator()).start();
            // The colour is fed through ArgbEvaluator so each channel, including alpha, is
            // interpolated between the two colours.
            ValueAnimator selectAnim = ValueAnimator.ofObject(new ArgbEvaluator(), unselectedColor, selectedColor);
            selectAnim.setDuration(250);
            selectAnim.addUpdateListener(a -> tvWeb.setTextColor((int) a.getAnimatedValue()));
            selectAnim.start();
            ValueAnimator unselectAnim = ValueAnimator.ofObject(new ArgbEvaluator(), selectedColor, unselectedColor);
            unselectAnim.setDuration(250);
            unselectAnim.addUpdateListener(a -> tvVideo.setTextColor((int) a.getAnimatedValue()));
            unselectAnim.start();
            setEditMode(false);
            loadHistory(false);
        });
        // Mirror of the web tab handler for the video page. Its load never schedules a sync,
        // because followUp only matters on the web tab.
        tvVideo.setOnClickListener(v -> {
            if (!webTab) return;
            webTab = false;
            int selectedColor = getSelectedColor();
            int unselectedColor = getUnselectedColor();
            pager.setCurrentItem(1, true);
            // Shifts the indicator right by its own width, placing it one indicator-width from the
            // start.
            indicator.animate().translationX(indicator.getWidth()).setDuration(250).setInterpolator(new EaseInterpolator()).start();
            ValueAnimator selectAnim = ValueAnimator.ofObject(new ArgbEvaluator(), unselectedColor, selectedColor);
            selectAnim.setDuration(250);
            selectAnim.addUpdateListener(a -> tvVideo.setTextColor((int) a.getAnimatedValue()));
            selectAnim.start();
            ValueAnimator unselectAnim = ValueAnimator.ofObject(new ArgbEvaluator(), selectedColor, unselectedColor);
            unselectAnim.setDuration(250);
            unselectAnim.addUpdateListener(a -> tvWeb.setTextColor((int) a.getAnimatedValue()));
            unselectAnim.start();
            setEditMode(false);
            loadHistory(false);
        });

        // The first show ends like a repeat show: theme, sync status, pending duplicate removal,
        // then a load whose follow-up may schedule a sync.
        applyTheme(root);
        updateSyncStatus();
        runPendingSync();
        loadHistory(true);
    }

    /**
     * Does nothing unless the preference asked for it and no earlier run is still busy. When
     * duplicate removal finishes, it reloads the web list, or reruns the active search, but only
     * if the panel is still visible on the web tab.
     */
    private void runPendingSync() {
        if (!syncPending || syncing) return;
        syncPending = false;
        syncing = true;
        HistoryUtils.removeDuplicateHistory(() -> {
            syncing = false;
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    if (!isShowing() || !webTab) return;
                    if (TextUtils.isEmpty(searchQuery)) {
                        loadHistory(false);
                    } else {
                        searchHistory(searchQuery);
                    }
                });
            }
        });
    }

    /**
     * Cancels the pending debounced search and the delayed sync, so neither fires after the panel
     * closes. Loads already in flight are dropped later by the isShowing check in their UI
     * callbacks.
     */
    protected void onDismiss() {
        if (hostView != null) {
            if (searchRunnable != null) {
                hostView.removeCallbacks(searchRunnable);
            }
            hostView.removeCallbacks(reloadRunnable);
        }
    }

    /**
     * Reload without a follow-up sync. It is used after deletes, duplicate removal and actions
     * from the item menu.
     */
    final void reload() {
        loadHistory(false);
    }

    /**
     * Claims a new token, then loads from the store for the current tab. The result is saved into
     * groupBeans or videoBeans in the callback, but bound on the UI thread only if the token is
     * still newest and the panel is shown. followUp only matters on the web tab, where it
     * schedules a delayed sync after binding.
     */
    final void loadHistory(boolean followUp) {
        final int token = ++loadToken;
        if (webTab) {
            HistoryUtils.loadHistoryGroups(groups -> {
                // The token is checked twice. The first check stops a stale result from
                // overwriting groupBeans. The second, on the UI thread, catches a newer request
                // that started between the callback and the posted task.
                if (token != loadToken) return;
                groupBeans = groups;
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(() -> {
                    if (token != loadToken || !isShowing()) return;
                    bindWebList(groupBeans);
                    if (followUp) {
                        scheduleReload();
                    }
                });
            });
        } else {
            HistoryHelper.loadPlayerHistory(getActivity(), beans -> {
                if (token != loadToken) return;
                videoBeans = beans;
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(() -> {
                    if (token != loadToken || !isShowing()) return;
                    bindVideoList(videoBeans);
                });
            });
        }
    }

    /**
     * Filters the last loaded list under the same token rule, but checks the token only before
     * binding, not before posting. It never changes groupBeans or videoBeans, so clearing the
     * search can still show the full data.
     */
    private void searchHistory(String keyword) {
        final int token = ++loadToken;
        if (webTab) {
            HistoryUtils.searchHistory(groupBeans, keyword, groups -> {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(() -> {
                    if (token != loadToken || !isShowing()) return;
                    bindWebList(groups);
                });
            });
        } else {
            HistoryHelper.searchHistory(videoBeans, keyword, beans -> {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(() -> {
                    if (token != loadToken || !isShowing()) return;
                    bindVideoList(beans);
                });
            });
        }
    }

    /**
     * Restarts an 800 ms timer, so several follow-up loads inside that window lead to a single
     * reloadRunnable run. Nothing is scheduled before the views exist, on the video tab, or while
     * a search is active.
     */
    private void scheduleReload() {
        if (hostView == null || !webTab || !TextUtils.isEmpty(searchQuery)) return;
        hostView.removeCallbacks(reloadRunnable);
        hostView.postDelayed(reloadRunnable, 800);
    }

    /**
     * Tab label colours are read from the current night mode on each call, so both the animations
     * and applyTheme follow a mode change.
     */
    private int getSelectedColor() {
        return BaseApplication.getAppContext().getNightModeParent() ? ThemeUtils.colorLight : Color.WHITE;
    }

    private int getUnselectedColor() {
        return BaseApplication.getAppContext().getNightModeParent() ? ThemeUtils.colorGray : Color.parseColor("#991C1F4A");
    }

    private void updateTabColors(TextView tabWeb, TextView tabVideo) {
        if (tabWeb != null && tabVideo != null) {
            int selectedColor = getSelectedColor();
            int unselectedColor = getUnselectedColor();
            tabWeb.setTextColor(webTab ? selectedColor : unselectedColor);
            tabVideo.setTextColor(webTab ? unselectedColor : selectedColor);
        }
    }

    /**
     * A first bind, the first after the search is cleared, any search result and any bind while
     * the list is empty fill the list with a size-limited subset. Other binds keep showing only the
     * groups that were visible before, matched by group name. This keeps a refresh from expanding
     * a trimmed list.
     */
    private void bindWebList(ArrayList<HistoryGroupBean> groups) {
        // Example: a load holding 500 children shows only the first groups. A later refresh
        // collects those groups' names and shows only their refreshed versions, even if new groups
        // arrived. Clearing the search or an empty list makes the next bind refill the limited
        // view instead.
        boolean needFill = webAdapter == null || searchCleared || !TextUtils.isEmpty(searchQuery)
                || webAdapter.getGroups() == null || webAdapter.getGroups().isEmpty();
        // The flag is consumed by this bind whether or not it was the reason for the refill.
        searchCleared = false;
        HashSet<String> oldUrls = new HashSet<>();
        if (!needFill) {
            for (HistoryGroupBean bean : webAdapter.getGroups()) {
                if (bean != null && bean.getName() != null) {
                    oldUrls.add(bean.getName());
                }
            }
        }
        // The adapter and its listener are created on the first bind only. Later binds swap in new
        // groups with setGroups.
        if (webAdapter == null) {
            webAdapter = new HistoryAdapter2(groups);
            webAdapter.setListener(new GroupedListAdapter.ExpandableItemListener<HistoryGroupBean, HistoryChildBean>() {
                @Override
                public void onGroupExpanded(HistoryGroupBean beans, boolean isExpand) {
                }

                @Override
                public boolean onGroupLongClick(HistoryGroupBean beans) {
                    // A group long-press asks whether to clear that group. Returning true consumes
                    // the press.
                    confirmClearGroup(beans);
                    return true;
                }

                @Override
                public boolean onGroupClick(HistoryGroupBean beans, boolean isExpand) {
                    // Returning false leaves group clicks to the adapter's own handling.
                    return false;
                }

                @Override
                public boolean onChildLongClick(HistoryGroupBean beans, HistoryChildBean bean) {
                    // The action menu is anchored to the layer's content view. Its callback either
                    // reloads after a delete or opens the URL and closes the panel.
                    HistoryActionMenu.showHistoryActions(dialog.getContentView(), activity, bean, new HistoryActionMenu.HistoryActionCallback() {
                        @Override
                        public void onDeleted() {
                            reload();
                        }

                        @Override
                        public void onOpenNewPage(String url, boolean newPage) {
                            if (newPage) {
                                // Both events are posted sticky through EventBus, so a subscriber
                                // that registers after the panel closes still receives the last
                                // one.
                                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, url));
                            } else {
                                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, url));
                            }
                            close();
                        }
                    });
                    return true;
                }

                @Override
                public void onChildClick(HistoryGroupBean beans, HistoryChildBean bean) {
                    // In select mode a tap toggles the row's id. Otherwise the web path posts an
                    // open event whose kind comes from the HISTORYOPENTYPE preference, which
                    // defaults to a new tab, and the other path launches the video player. Either
                    // way the panel then closes.
                    if (webAdapter.isSelectMode()) {
                        if (webAdapter.getSelectedIds().contains(bean.getId())) {
                            webAdapter.getSelectedIds().remove(bean.getId());
                        } else {
                            webAdapter.getSelectedIds().add(bean.getId());
                        }
                        webAdapter.notifyDataSetChanged();
                    } else {
                        if (webTab) {
                            String url = bean.getRawUrl();
                            if (BookmarkPrefs.getBoolean("HISTORYOPENTYPE", true)) {
                                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, url));
                            } else {
                                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, url));
                            }
                        } else {
                            ActivityLauncher.startVideoActivity(activity, bean.getRawUrl(), bean.getRawTitle());
                        }
                        close();
                    }
                }
            });
            webList.setAdapter(webAdapter);
        } else {
            webAdapter.setGroups(groups);
        }
        // When onShow rebuilt the lists for a new content view, webAdapter survives but the new
        // webList has no adapter. This line attaches it.
        if (webList != null && webList.getAdapter() != webAdapter) {
            webList.setAdapter(webAdapter);
        }
        // The limited fill and the name filter both rebuild the adapter's group list in place, so
        // the notify that follows covers either case.
        if (needFill) {
            fillLimitedList(groups);
        } else {
            filterSelected(groups, oldUrls);
        }
        webAdapter.notifyDataSetChanged();
        updateEmptyState();
    }

    /**
     * Shows everything for small histories; otherwise only the first few non-empty groups.
     */
    private void fillLimitedList(ArrayList<HistoryGroupBean> groups) {
        // The shown list is cleared first, so null or empty input leaves an empty list and the
        // empty state appears.
        if (webAdapter == null) return;
        webAdapter.getGroups().clear();
        if (groups == null || groups.isEmpty()) return;
        int total = 0;
        for (HistoryGroupBean bean : groups) {
            if (bean != null) total += bean.getChildCount();
        }
        // Up to 300 children in total, every group is shown unchanged, including empty groups.
        if (total <= 300) {
            webAdapter.getGroups().addAll(groups);
            return;
        }
        int groupCount = 0;
        int childCount = 0;
        for (HistoryGroupBean bean : groups) {
            if (bean == null || bean.getChildCount() <= 0) continue;
            // Groups are added until three are shown or at least 200 children have been reached.
            // The first non-empty group always goes in. Example with 150, 80, 40 and 90 children
            // (360 total): 150 is added, then 80 (230 children), then 230 is at least 200, so two
            // groups show. A single group of 400 still shows alone.
            if (groupCount > 0 && (groupCount >= 3 || childCount >= 200)) break;
            webAdapter.getGroups().add(bean);
            groupCount++;
            childCount += bean.getChildCount();
        }
    }

    /**
     * Keeps, in the new result's order, only non-empty groups whose name was shown before. An
     * empty name set leaves the list empty.
     */
    private void filterSelected(ArrayList<HistoryGroupBean> groups, HashSet<String> urls) {
        if (webAdapter == null) return;
        webAdapter.getGroups().clear();
        if (groups == null || groups.isEmpty() || urls == null || urls.isEmpty()) {
            return;
        }
        for (HistoryGroupBean bean : groups) {
            if (bean != null && bean.getChildCount() > 0 && urls.contains(bean.getName())) {
                webAdapter.getGroups().add(bean);
            }
        }
    }

    /**
     * Unlike the web list, videos are always shown in full, with no size limit and no filtering by
     * earlier contents. Like the web path, it re-attaches the adapter to a rebuilt list.
     */
    private void bindVideoList(ArrayList<HistoryChildBean> items) {
        if (videoAdapter == null) {
            videoAdapter = new HistoryAdapter3(items);
            videoAdapter.setListener(bean -> {
                if (videoAdapter.isSelectMode()) {
                    if (videoAdapter.getSelectedIds().contains(bean.getId())) {
                        videoAdapter.getSelectedIds().remove(bean.getId());
                    } else {
                        videoAdapter.getSelectedIds().add(bean.getId());
                    }
                    videoAdapter.notifyDataSetChanged();
                } else {
                    ActivityLauncher.startVideoActivity(activity, bean.getRawUrl(), bean.getRawTitle());
                    close();
                }
            });
            videoList.setAdapter(videoAdapter);
        } else {
            videoAdapter.setItems(items);
        }
        if (videoList != null && videoList.getAdapter() != videoAdapter) {
            videoList.setAdapter(videoAdapter);
        }
        updateEmptyState();
    }

    /**
     * Debounces typing by 250 ms: each change cancels the search still waiting. The posted
     * runnable reads searchQuery when it runs, so it uses the latest text. Clearing the box
     * reloads at once, which also takes a new token and so drops any search result still in
     * flight.
     */
    private void onSearchTextChanged(String text) {
        searchQuery = text == null ? "" : text.trim();
        if (hostView != null && searchRunnable != null) {
            hostView.removeCallbacks(searchRunnable);
        }
        if (TextUtils.isEmpty(searchQuery)) {
            searchCleared = true;
            loadHistory(false);
            return;
        }
        searchRunnable = () -> searchHistory(searchQuery);
        if (hostView != null) {
            hostView.postDelayed(searchRunnable, 250);
        } else {
            // Before the first show there is no view to post on, so the search runs at once.
            searchRunnable.run();
        }
    }

    /**
     * Checks run in order. Nothing happens while a sync runs or without an activity. A logged-out
     * user is sent to bookmark settings. When sync is off, a prompt offers its settings screen.
     * Only then does it show a toast and start the sync.
     */
    private void onSyncClick() {
        if (syncInProgress || getActivity() == null) return;

        if (UserSession.getUser() == null) {
            ActivityLauncher.startBookmarkSettleActivity(activity);
            return;
        }
        if (!isSyncAvailable()) {
            AppUtils.showMessage(activity, -1, R.string.tip, R.string.please_open_hulian, new OnDialogButtonClickListener() {
                @Override
                public boolean onClick(BaseDialog baseDialog, View v) {
                    ActivityLauncher.startYunSettleActivity(activity);
                    return false;
                }
            });
            return;
        }
        if (!BookmarkPrefs.isHistorySyncEnabled()) {
            ActivityLauncher.startBookmarkSettleActivity(activity);
            return;
        }
        ToastUtils.showGlobalToast(getActivity().getString(R.string.history_syncing_records));
        syncNow();
    }

    private void syncNow() {
        startSync(true);
    }

    /**
     * 启动同步（防重入）
     */
    private void startSync(boolean auto) {
        if (syncInProgress) {
            return;
        }

        // With sync turned off, only the status text is refreshed.
        if (!isSyncAvailable()) {
            updateSyncStatus();
            return;
        }

        // Set before the UI update and the pool submit, so any call made meanwhile returns at the
        // guard above.
        syncInProgress = true;

        if (getActivity() != null) {
            // Posted so the status text is updated on the UI thread whichever caller starts the
            // sync.
            getActivity().runOnUiThread(this::updateSyncStatus);
        }

        // The worker receives this panel and the auto flag. Both callers in this class pass true.
        GeekThreadPools.executeWithGeekThreadPool(new SyncHistoryRunnable(this, auto));
    }

    private boolean isSyncAvailable() {
        return BookmarkPrefs.isHistorySyncEnabled();
    }

    /**
     * Picks one status in priority order: syncing, logged out, sync off, then synced or not yet
     * synced. The last choice depends on whether a positive time was stored under
     * SYNCHISTORYTIMEv2; zero or missing counts as never synced. It returns early until onShow has
     * found the views.
     */
    final void updateSyncStatus() {
        if (syncStatus == null || syncButton == null) return;

        boolean night = BaseApplication.getAppContext().getNightModeParent();

        if (syncInProgress) {
            updateSyncButton(true, night);
            syncStatus.setText(R.string.history_syncing);
            return;
        }

        if (UserSession.getUser() == null) {
            updateSyncButton(false, night);
            syncStatus.setText(R.string.nologin);
            return;
        }

        if (!isSyncAvailable()) {
            updateSyncButton(false, night);
            syncStatus.setText(R.string.unopne);
            return;
        }

        if (!BookmarkPrefs.isHistorySyncEnabled()) {
            updateSyncButton(false, night);
            syncStatus.setText(R.string.bookmark_sync_closed);
            return;
        }

        updateSyncButton(true, night);
        long lastTime = BookmarkPrefs.getLong("SYNCHISTORYTIMEv2", 0L);
        syncStatus.setText(lastTime > 0 ? R.string.history_synced : R.string.history_yun);
    }

    /**
     * enabled only changes the look, with full or half alpha and a blue or grey tint. The button
     * stays enabled and clickable either way, and onSyncClick decides what a tap does.
     */
    private void updateSyncButton(boolean enabled, boolean night) {
        syncButton.setAlpha(enabled ? 1f : 0.5f);
        syncButton.setEnabled(true);
        syncButton.setClickable(true);

        if (night) {
            if (enabled) {
                if (compact) {
                    syncButton.setBackgroundResource(R.drawable.bg_history_tab_action_night);
                } else {
                    syncButton.setBackground(ThemeUtils.createStrokedRect(
                            ThemeUtils.colorDark30, 16, 1, ThemeUtils.colorDark2A));
                }
                if (syncStatus != null) syncStatus.setTextColor(ThemeUtils.colorBlue);
                if (syncIcon != null) syncIcon.setColorFilter(ThemeUtils.colorBlue);
            } else {
                if (compact) {
                    syncButton.setBackground(ThemeUtils.createRoundRect(ThemeUtils.colorDark30, 16));
                } else {
                    syncButton.setBackground(ThemeUtils.createStrokedRect(
                            ThemeUtils.colorDark30, 16, 1, ThemeUtils.colorDark2A));
                }
                if (syncStatus != null) syncStatus.setTextColor(ThemeUtils.colorGray);
                if (syncIcon != null) syncIcon.setColorFilter(ThemeUtils.colorGray);
            }
        } else {
            // In day mode the background depends only on compact, while the text colour and icon
            // tint follow enabled.
            syncButton.setBackgroundResource(compact ? R.drawable.shape_rounded_xl_white : R.drawable.bg_history_sync);
            if (syncStatus != null) {
                syncStatus.setTextColor(enabled
                        ? Color.parseColor("#3148D9")
                        : Color.parseColor("#9CA3AF"));
            }
            if (syncIcon != null) {
                if (enabled) {
                    syncIcon.clearColorFilter();
                } else {
                    syncIcon.setColorFilter(Color.parseColor("#9CA3AF"));
                }
            }
        }
    }

    /**
     * Swaps the normal and edit bars, the edit and delete containers, and both adapters' select
     * mode. Leaving edit mode clears every selection, so tab switches and finished deletes start
     * fresh. navNormal and navEdit are used without null checks, so this needs onShow to have
     * found them.
     */
    private void setEditMode(boolean edit) {
        editMode = edit;
        navNormal.setVisibility(edit ? View.GONE : View.VISIBLE);
        navEdit.setVisibility(edit ? View.VISIBLE : View.GONE);
        View navContainer = dialog.getContentView().findViewById(R.id.ll_btn_edit_container);
        View delContainer = dialog.getContentView().findViewById(R.id.ll_btn_delete_container);
        if (navContainer != null) navContainer.setVisibility(edit ? View.GONE : View.VISIBLE);
        if (delContainer != null) delContainer.setVisibility(edit ? View.VISIBLE : View.GONE);

        if (webAdapter != null) {
            webAdapter.setSelectMode(edit);
            if (!edit) {
                webAdapter.getSelectedIds().clear();
                webAdapter.getSelectedUrls().clear();
            }
        }
        if (videoAdapter != null) {
            videoAdapter.setSelectMode(edit);
            if (!edit) {
                videoAdapter.getSelectedIds().clear();
            }
        }
    }

    /**
     * Tints only the button's first child, and only when it is an ImageView. white removes any
     * tint and ignores color.
     */
    private void tintButton(View btn, int color, boolean white) {
        if (btn instanceof ViewGroup) {
            View img = ((ViewGroup) btn).getChildAt(0);
            if (img instanceof ImageView) {
                if (white) {
                    ((ImageView) img).clearColorFilter();
                } else {
                    ((ImageView) img).setColorFilter(color);
                }
            }
        }
    }

    /**
     * Only direct children are tinted: images get a colour filter and text views a text colour.
     */
    private void tintChildren(View v, int color) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View c = vg.getChildAt(i);
                if (c instanceof ImageView) {
                    ((ImageView) c).setColorFilter(color);
                } else if (c instanceof TextView) {
                    ((TextView) c).setTextColor(color);
                }
            }
        }
    }

    /**
     * Compact mode only: sizes the centred panel from the screen size with 16 dp margins on every
     * side. It returns without change if the activity, the panel or a usable screen size is
     * missing.
     */
    private void updatePanelLayout(View root) {
        if (!compact || getActivity() == null || root == null) return;
        View panel = root.findViewById(R.id.ll_history_panel);
        if (panel == null) return;

        Point screenSize = ScreenUtils.getScreenSize(getActivity());
        int screenWidth = screenSize.x;
        int screenHeight = screenSize.y;
        if (screenWidth <= 0 || screenHeight <= 0) return;

        int outerMargin = ScreenUtils.dpToPx(16);
        int availableWidth = Math.max(0, screenWidth - outerMargin * 2);
        int availableHeight = Math.max(0, screenHeight - outerMargin * 2);
        if (availableWidth <= 0 || availableHeight <= 0) return;

        int minWidth = Math.min(availableWidth, ScreenUtils.dpToPx(320));
        int maxWidth = Math.min(availableWidth, ScreenUtils.dpToPx(560));
        // On narrow space the width is 96% of what is available. On wide space it is half, but at
        // least 420 dp, then clamped to 320–560 dp and to the space. Example at one pixel per dp
        // on a 400×800 screen: available 368×768, so width 368×0.96 = 353, which lies within
        // 320–368.
        int targetWidth = availableWidth <= ScreenUtils.dpToPx(560)
                ? (int) (availableWidth * 0.96f)
                : Math.max(ScreenUtils.dpToPx(420), (int) (availableWidth * 0.50f));
        targetWidth = clamp(targetWidth, minWidth, maxWidth);

        int minHeight = Math.min(availableHeight, ScreenUtils.dpToPx(420));
        int maxHeight = Math.min(availableHeight, ScreenUtils.dpToPx(760));
        // Height uses 96% up to 600 dp of space, otherwise 82% with a 600 dp floor, clamped to
        // 420–760 dp. Continuing the example: 768 exceeds 600, so max(600, 629) = 629, which lies
        // within 420–760.
        int targetHeight = availableHeight <= ScreenUtils.dpToPx(600)
                ? (int) (availableHeight * 0.96f)
                : Math.max(ScreenUtils.dpToPx(600), (int) (availableHeight * 0.82f));
        targetHeight = clamp(targetHeight, minHeight, maxHeight);

        ViewGroup.LayoutParams params = panel.getLayoutParams();
        // Plain params are wrapped so the margins below can be set.
        if (!(params instanceof ViewGroup.MarginLayoutParams)) {
            params = new ViewGroup.MarginLayoutParams(params);
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) params;
        // setLayoutParams is skipped when nothing changed, so repeat shows on the same screen do
        // not cause a relayout.
        if (lp.width == targetWidth
                && lp.height == targetHeight
                && lp.leftMargin == outerMargin
                && lp.topMargin == outerMargin
                && lp.rightMargin == outerMargin
                && lp.bottomMargin == outerMargin) {
            return;
        }
        lp.width = targetWidth;
        lp.height = targetHeight;
        lp.leftMargin = outerMargin;
        lp.topMargin = outerMargin;
        lp.rightMargin = outerMargin;
        lp.bottomMargin = outerMargin;
        panel.setLayoutParams(lp);
    }

    /**
     * max wins when the range is inverted. The callers build ranges from the same available size,
     * so min never exceeds max there.
     */
    private int clamp(int value, int min, int max) {
        if (max < min) return max;
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Shows the empty view for the current tab when its adapter is missing or shows nothing. On
     * the web tab this means the trimmed list, not all stored history.
     */
    private void updateEmptyState() {
        if (emptyState == null || emptyMessage == null) return;
        boolean empty;
        String msg;
        if (webTab) {
            empty = webAdapter == null || webAdapter.getGroups() == null || webAdapter.getGroups().isEmpty();
            msg = getActivity().getString(R.string.history_empty_web);
        } else {
            empty = videoAdapter == null || videoAdapter.getItems() == null || videoAdapter.getItems().isEmpty();
            msg = getActivity().getString(R.string.history_empty_video);
        }
        emptyState.setVisibility(empty ? View.VISIBLE : View.GONE);
        emptyMessage.setText(msg);
    }

    /**
     * Reapplies every night- or day-dependent colour and background on each show, so a mode change
     * between shows takes effect. It ends by refreshing both adapters and calling
     * updateSyncStatus, which recolours the sync text after the colour set below.
     */
    private void applyTheme(View root) {
        boolean night = BaseApplication.getAppContext().getNightModeParent();
        if (dialog != null) {
            dialog.backgroundColorInt(night ? ThemeUtils.colorOverlay : Color.parseColor("#F9FAFF"));
        }

        View panel = root.findViewById(R.id.ll_sync);
        View contentPanel = root.findViewById(R.id.ll_history_panel);
        View panelContainer = root.findViewById(R.id.fl_history_panel_content);
        if (compact) {
            root.setBackgroundColor(Color.TRANSPARENT);
            View target = panelContainer != null ? panelContainer : contentPanel;
            if (target != null) {
                target.setBackgroundResource(night
                        ? R.drawable.bg_collect_bottom_sheet_night_pad
                        : R.drawable.bg_collect_bottom_sheet_pad);
            }
        } else {
            // In day mode the plain colour is replaced by the drawable background set next.
            root.setBackgroundColor(night ? ThemeUtils.colorBlack : Color.TRANSPARENT);
            if (!night) {
                root.setBackgroundResource(R.drawable.bg_history_layer);
            }
        }
        // Lists and pager are transparent except in full night mode, where they match the root's
        // black.
        int listBgColor = compact ? Color.TRANSPARENT : (night ? ThemeUtils.colorBlack : Color.TRANSPARENT);
        if (webList != null) webList.setBackgroundColor(listBgColor);
        if (videoList != null) videoList.setBackgroundColor(listBgColor);
        if (pager != null) pager.setBackgroundColor(listBgColor);

        View bottomNav = root.findViewById(R.id.fl_bottom_nav);
        if (bottomNav != null) {
            bottomNav.setBackgroundResource(night ? R.drawable.shape_bottom_nav_dark : R.drawable.shape_bottom_nav);
        }

        View bgCircle1 = root.findViewById(R.id.iv_bg_circle1);
        if (bgCircle1 != null) bgCircle1.setVisibility(night ? View.GONE : View.VISIBLE);
        View bgCircle2 = root.findViewById(R.id.iv_bg_circle2);
        if (bgCircle2 != null) bgCircle2.setVisibility(night ? View.GONE : View.VISIBLE);

        TextView tvTitle = root.findViewById(R.id.tv_title);
        if (tvTitle != null) {
            tvTitle.setTextColor(night ? ThemeUtils.colorLight : Color.parseColor("#1C1F4A"));
        }

        View llSearchBar = root.findViewById(R.id.ll_search_bar);
        if (llSearchBar != null) {
            if (night) {
                llSearchBar.setBackground(ThemeUtils.createRoundRect(ThemeUtils.colorDark1A, 24));
            } else if (compact) {
                llSearchBar.setBackgroundResource(R.drawable.shape_search_bar);
            } else {
                llSearchBar.setBackgroundResource(R.drawable.bg_history_search);
            }
        }
        EditText etSearch = root.findViewById(R.id.et_search);
        if (etSearch != null) {
            etSearch.setTextColor(night ? ThemeUtils.colorLight : Color.parseColor("#1C1F4A"));
            etSearch.setHintTextColor(night ? ThemeUtils.colorGray : Color.parseColor("#801C1F4A"));
        }
        ImageView ivSearchIcon = root.findViewById(R.id.iv_search_icon);
        if (ivSearchIcon != null) {
            ivSearchIcon.setColorFilter(night ? ThemeUtils.colorGray : Color.parseColor("#801C1F4A"));
        }

        ImageView ivBack = root.findViewById(R.id.iv_back);
        // The back icon is styled like the settings icon. Its image is a close glyph in compact
        // mode and a back arrow in full mode.
        styleIconButton(ivBack, night);
        if (compact) {
            ivBack.setImageResource(R.drawable.ic_ext_close);
        } else {
            ivBack.setImageResource(R.drawable.ic_history_back);
        }
        styleIconButton(root.findViewById(R.id.iv_settings), night);

        View clTabs = root.findViewById(R.id.cl_tabs);
        if (clTabs != null) {
            if (night) {
                clTabs.setBackground(ThemeUtils.createRoundRect(ThemeUtils.colorNearBlack, 16));
            } else {
                clTabs.setBackgroundResource(R.drawable.bg_history_tabs);
            }
        }
        View vTabIndicator = root.findViewById(R.id.v_tab_indicator);
        if (vTabIndicator != null) {
            if (night) {
                vTabIndicator.setBackground(ThemeUtils.createRoundRect(ThemeUtils.colorDark24, 12));
            } else {
                vTabIndicator.setBackgroundResource(R.drawable.bg_history_tab_indicator);
            }
        }
        TextView tabWebsites = root.findViewById(R.id.tv_tab_websites);
        TextView tabVideos = root.findViewById(R.id.tv_tab_videos);
        if (tabWebsites != null && tabVideos != null) {
            updateTabColors(tabWebsites, tabVideos);
        }

        if (panel != null) {
            if (night) {
                if (compact) {
                    panel.setBackgroundResource(R.drawable.bg_history_tab_action_night);
                } else {
                    panel.setBackground(ThemeUtils.createStrokedRect(
                            ThemeUtils.colorDark30, 16, 1, ThemeUtils.colorDark2A));
                }
            } else {
                if (compact) {
                    panel.setBackgroundResource(R.drawable.shape_rounded_xl_white);
                } else {
                    panel.setBackgroundResource(R.drawable.bg_history_sync);
                }
            }
        }
        if (syncStatus != null) {
            syncStatus.setTextColor(night ? ThemeUtils.colorBlue : Color.parseColor("#3148D9"));
        }

        View llBtnEdit = root.findViewById(R.id.ll_btn_edit);
        if (llBtnEdit != null) {
            if (night) {
                llBtnEdit.setBackground(createStrokedDrawable(ThemeUtils.colorBlue, 4, ThemeUtils.colorDark24));
            } else {
                llBtnEdit.setBackgroundResource(R.drawable.bg_history_edit_btn);
            }
            // In day mode the tint is removed, so the 0 colour is never applied.
            tintButton(llBtnEdit, night ? Color.WHITE : 0, !night);
        }
        TextView tvBtnEditLabel = root.findViewById(R.id.tv_btn_edit_label);
        if (tvBtnEditLabel != null) {
            tvBtnEditLabel.setTextColor(night ? ThemeUtils.colorBlue : Color.parseColor("#3148D9"));
        }

        // These action rows use tintChildren, so every direct icon and label child gets the same
        // colour.
        tintChildren(root.findViewById(R.id.ll_btn_clear), night ? ThemeUtils.colorGray : Color.parseColor("#9CA3AF"));
        tintChildren(root.findViewById(R.id.ll_btn_dedup), night ? ThemeUtils.colorGray : Color.parseColor("#9CA3AF"));
        tintChildren(root.findViewById(R.id.ll_btn_select_all), night ? ThemeUtils.colorGray : Color.parseColor("#801C1F4A"));
        tintChildren(root.findViewById(R.id.ll_btn_done), night ? ThemeUtils.colorGray : Color.parseColor("#801C1F4A"));

        View llBtnDelete = root.findViewById(R.id.ll_btn_delete);
        if (llBtnDelete != null) {
            if (night) {
                llBtnDelete.setBackground(createStrokedDrawable(ThemeUtils.colorRed, 4, ThemeUtils.colorDark24));
            } else {
                llBtnDelete.setBackgroundResource(R.drawable.bg_history_delete_btn);
            }
            tintButton(llBtnDelete, night ? Color.WHITE : 0, !night);
        }
        TextView tvBtnDeleteLabel = root.findViewById(R.id.tv_btn_delete_label);
        if (tvBtnDeleteLabel != null) {
            tvBtnDeleteLabel.setTextColor(night ? ThemeUtils.colorRed : Color.parseColor("#EF4444"));
        }

        if (emptyMessage != null) {
            emptyMessage.setTextColor(night ? ThemeUtils.colorGray : Color.parseColor("#801C1F4A"));
        }
        if (emptyIcon != null) {
            emptyIcon.setColorFilter(night ? ThemeUtils.colorGray : Color.parseColor("#801C1F4A"));
        }

        if (webAdapter != null) webAdapter.refresh();
        if (videoAdapter != null) videoAdapter.refresh();
        updateSyncStatus();
    }

    /**
     * A circle filled with bg and stroked with strokeDp converted to pixels.
     */
    private GradientDrawable createStrokedDrawable(int bg, int strokeDp, int strokeColor) {
        GradientDrawable d = ThemeUtils.createCircle(bg);
        d.setStroke(ScreenUtils.dpToPx(strokeDp), strokeColor);
        return d;
    }

    /**
     * Night mode tints the icon and draws a rounded background without elevation. Day mode clears
     * the tint and, in full mode only, adds 4 dp of elevation.
     */
    private void styleIconButton(ImageView iv, boolean night) {
        if (iv == null) return;
        if (night) {
            iv.setColorFilter(ThemeUtils.colorLight);
            iv.setBackground(ThemeUtils.createRoundRect(ThemeUtils.colorNearBlack, 20));
            iv.setElevation(0);
        } else {
            iv.clearColorFilter();
            iv.setBackgroundResource(compact ? R.drawable.shape_circle_gray_100 : R.drawable.bg_history_icon_btn);
            iv.setElevation(compact ? 0 : ScreenUtils.dpToPx(4));
        }
    }

    /**
     * Needs a group with a non-empty name and an activity. Deleting the group after confirmation
     * is left to DeleteGroupClickListener.
     */
    private void confirmClearGroup(HistoryGroupBean group) {
        if (group == null || TextUtils.isEmpty(group.getName()) || activity == null) return;
        AppUtils.showMessage(activity, R.mipmap.icon_app, R.string.tip, R.string.clear_today, new DeleteGroupClickListener(this, group));
    }

    /**
     * Showing the layer reaches onShow through the visibility listener set in createDialog.
     */
    public void show() {
        if (dialog != null) dialog.show();
    }

    /**
     * Dismisses first, which runs onDismiss, then pushes history not yet synced on the thread pool
     * when a user is logged in and sync is on. The user id is parsed as an int. Any exception from
     * the parse, the query or the push is caught and printed, so close itself never fails.
     */
    public void close() {
        if (dialog != null) dialog.dismiss();
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    UserMsgBean sysUser = UserSession.getUser();
                    if (sysUser != null && BookmarkPrefs.isHistorySyncEnabled() && isSyncAvailable()) {
                        HistorySyncClient client = new HistorySyncClient(getActivity());
                        List<HistoryChildBean> list = HistoryDao.getUnsyncedHistory();
                        client.pushHistory(
                                Integer.parseInt(sysUser.getUserId()),
                                BrowserSettings.getDeviceId(),
                                list
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Every UI-thread load and search callback checks this, so results arriving after dismissal
     * are not bound.
     */
    public boolean isShowing() {
        return dialog != null && dialog.isShown();
    }
}
