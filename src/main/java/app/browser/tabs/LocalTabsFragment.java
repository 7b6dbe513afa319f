/*
 * Shows the browser's open tabs in a panel as grid or list cards, and wires the panel's bottom
 * buttons to tab events. onCreateView binds the views, then setupRecyclerView picks a layout
 * manager, adapter and item animator for the current mode and calls loadTabs. loadTabs either
 * rebuilds the whole thumbnails list, one entry per tab, or updates only the current tab's entry.
 * Entries are file paths, URLs, a fixed placeholder string or null. Bitmaps captured later are
 * saved on a background pool and posted back to the UI thread, where their slot is found again by
 * tab identity.
 */
package app.browser.tabs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.geek.thread.GeekThreadPools;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.views.WrapContentGridLayoutManager;
import com.norvanex.modulebase.views.WrapContentLinearLayoutManager;
import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.adapters.TabAdapter;
import com.norvanex.modulefunc.utils.CacheCleaner;
import com.norvanex.modulefunc.utils.PanelUtils;
import com.norvanex.modulefunc.views.ViewpageInnerRecyclerView;
import com.norvanex.modulewebbase.utils.BrowserCallback;

import browser.api.BrowserActivity;
import browser.api.WebTab;

import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.util.BitmapUtils;
import app.util.DeviceUtils;
import app.util.FileUtils;
import app.util.HashUtils;
import app.util.ScreenUtils;
import app.util.ThemeUtils;
import app.util.UuidUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class LocalTabsFragment extends Fragment {
    public ViewpageInnerRecyclerView recyclerView;
    private TabAdapter gridAdapter;
    private TabAdapter listAdapter;
    /**
     * True for grid cards and false for the list. Read from the stored preference in bindViews and
     * flipped and saved by toggleGridMode.
     */
    private boolean gridMode;
    private ItemTouchHelper itemTouchHelper;
    /**
     * The callback and the touch helper are created once and reused across mode switches; only the
     * callback's listener changes.
     */
    private TabSwipeCallback swipeCallback;
    private View rootView;
    public View bottomActions;

    /**
     * Set only by the activity-taking constructor and passed to loadTabs only on the grid path.
     * resolveThumbnail treats pageTitle as a file path, not as display text.
     */
    private String pageTitle;
    private Bitmap snapshot;

    public LocalTabsFragment() {
    }

    /**
     * The activity is later cast to both BrowserActivity and BrowserCallback, so it has to
     * implement both.
     */
    public LocalTabsFragment(Activity context, String data, Bitmap snapshot) {
        this.context = context;
        this.pageTitle = data;
        this.snapshot = snapshot;
    }


    /**
     * Posting defers the work until after the current layout pass. Item decorations are
     * invalidated and both the list and its parent re-laid out, so card sizes follow a selection
     * change. Exceptions are printed, not rethrown.
     */
    private void relayout() {
        if (recyclerView == null){
            return;
        }
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    recyclerView.invalidateItemDecorations();
                    recyclerView.requestLayout();
                    View view = (View) recyclerView.getParent();
                    if (view != null)
                        view.requestLayout();
                } catch (Exception throwables) {
                    throwables.printStackTrace();
                }
            }
        });

    }


    /**
     * One entry per tab, in tab order: a local image path, an http URL, the placeholder string
     * when a local file is missing, or null while a capture is pending. Both adapters are built
     * with this list.
     */
    ArrayList<String> thumbnails = new ArrayList<>();


    /**
     * -1 until checkThemeChanged first runs; after that, 1 for night or incognito and 2 otherwise.
     */
    int themeMode = -1;


    /**
     * Must run before initRecyclerView, because it sets recyclerView and gridMode. The
     * layout-change listener recomputes columns only in grid mode, so the column count follows
     * width changes.
     */
    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.rl_webview);
        recyclerView.setHasFixedSize(false);
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (!gridMode) return;
                updateSpanCount();
            }
        });
        // If nothing is stored, this defaults to grid only when neither DeviceUtils.isMainBuild
        // nor DeviceUtils.isOfficial holds.
        gridMode = BookmarkPrefs.getBoolean("drwpic", !DeviceUtils.isMainBuild(context) && !DeviceUtils.isOfficial());

        View backPadLayout = view.findViewById(R.id.ll_backpad);
        if (backPadLayout != null) {
            backPadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }


        bottomActions = view.findViewById(R.id.cl_bottom_actions);
        View btnClearAll = view.findViewById(R.id.btn_clear_all);
        View btnNewTab = view.findViewById(R.id.btn_new_tab);
        View btnIncognito = view.findViewById(R.id.btn_incognito);

        // Closes the panel first, then posts a sticky CLEARTAB event, so a subscriber that
        // registers later still gets it.
        if (btnClearAll != null) {
            btnClearAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.CLEARTAB, ""));
                }
            });
        }

        // Unlike the other two buttons, this one leaves the panel open while it posts the sticky
        // ADDTAB event.
        if (btnNewTab != null) {
            btnNewTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.ADDTAB, ""));
                }
            });
        }

        // Closes the panel and then posts a plain, non-sticky incognito event.
        if (btnIncognito != null) {
            btnIncognito.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    openIncognito();
                }
            });
        }

        applyTheme(view);
    }

    private void dismiss() {
        PanelUtils.getInstance((Activity) context).dismissLayer();
    }

    private void openIncognito() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DOINCOGIN, ""));
    }

    private void initRecyclerView() {
        setupRecyclerView();
    }

    /**
     * Target card width. At density 2.625 it is 498.75 px, so a 1000 px wide list gets 1000 /
     * 498.75 = 2 columns.
     */
    private static final int COLUMN_WIDTH_DP = 190;

    /**
     * Runs again on every mode toggle. The touch helper is reattached and a new layout manager and
     * animator are installed each time, but each adapter is built only on first use and then kept.
     */
    private void setupRecyclerView() {
        if (swipeCallback == null) {
            swipeCallback = new TabSwipeCallback();
            swipeCallback.setDragEnabled(true);
            swipeCallback.setSwipeEnabled(true);
        }

        if (itemTouchHelper == null) {
            itemTouchHelper = new ItemTouchHelper(swipeCallback);
        }
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // The view may have no width yet before its first layout, so the first span count can come
        // from a fallback width. The posted updateSpanCount corrects it once layout has happened.
        if (gridMode) {
            int sp = getSpanCount(context,COLUMN_WIDTH_DP);
            int spanCount = computeSpanCount(recyclerView, COLUMN_WIDTH_DP);
            WrapContentGridLayoutManager grid = new WrapContentGridLayoutManager(context,spanCount);
            grid.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(grid);

            // The starting selection is the tab container's current index at creation. Later
            // changes go through setAdapterSelection and updateCurrentTab.
            if (gridAdapter == null) {
                gridAdapter = new TabAdapter(thumbnails, context, new PanelUtils.TabSelectListener() {
                    @Override
                    public void onTabSelected(int position) {
                        relayout();
                    }
                }, ((BrowserActivity) context).getTabContainer().getCurrentIndex());
            }

            // 网格模式使用无动画
            try {
                // Zero add duration and no change animation, so grid cards and replaced thumbnails
                // appear at once.
                DefaultItemAnimator animator = new DefaultItemAnimator();
                animator.setAddDuration(0);
                animator.setSupportsChangeAnimations(false);
                recyclerView.setItemAnimator(animator);
            } catch (Exception ignored) {
            }

            recyclerView.setAdapter(gridAdapter);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    updateSpanCount();
                }
            });
            // Gestures reach whichever adapter is set here, so this has to be updated on every
            // mode switch.
            swipeCallback.setListener(gridAdapter);
            // Clearing forces loadTabs into a full rebuild that uses the constructor's path and
            // snapshot. The list branch keeps existing entries and may only update the current
            // tab.
            thumbnails.clear();
            loadTabs(null, pageTitle, snapshot);
        } else {
            LinearLayoutManager lm = new WrapContentLinearLayoutManager(context);
            lm.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(lm);

            if (listAdapter == null) {
                listAdapter = new TabAdapter(thumbnails, context, new PanelUtils.TabSelectListener() {
                    @Override
                    public void onTabSelected(int position) {
                        relayout();
                    }
                }, ((BrowserActivity) context).getTabContainer().getCurrentIndex());
                listAdapter.setAddCardMode(true);
            }

            // 列表模式使用SwipeItemAnimator支持关闭动画
            SwipeItemAnimator animator = new SwipeItemAnimator();
            // The list animator slides removed cards out sideways, while added cards still appear
            // instantly.
            animator.setAddDuration(0);
            animator.setSupportsChangeAnimations(false);
            recyclerView.setItemAnimator(animator);

            recyclerView.setAdapter(listAdapter);

            swipeCallback.setListener(listAdapter);
            loadTabs(null, null, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // 统一的span计算
    private int computeSpanCount(View rv, int columnWidthDp) {
        // Uses the first positive width from this order: the view's laid-out width, its measured
        // width, the parent's laid-out width, the parent's measured width (each minus horizontal
        // padding), and finally the screen width. The result is truncated and raised to at least
        // 2. For example, 1080 px at density 3 gives 1080 / 570 = 1.89, which becomes 1 and then
        // 2.
        DisplayMetrics dm = rv.getResources().getDisplayMetrics();
        float columnWidthPx = android.util.TypedValue.applyDimension(
                android.util.TypedValue.COMPLEX_UNIT_DIP,
                columnWidthDp,
                dm);
        int availableWidth = rv.getWidth() - rv.getPaddingLeft() - rv.getPaddingRight();
        if (availableWidth <= 0) {
            availableWidth = rv.getMeasuredWidth() - rv.getPaddingLeft() - rv.getPaddingRight();
        }
        if (availableWidth <= 0 && rv.getParent() instanceof View) {
            View parent = (View) rv.getParent();
            availableWidth = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            if (availableWidth <= 0) {
                availableWidth = parent.getMeasuredWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            }
        }
        if (availableWidth <= 0) {
            availableWidth = dm.widthPixels;
        }
        int calculated = (int) (availableWidth / columnWidthPx);
        return Math.max(calculated, 2);
    }

    /**
     * Only acts while the grid manager is installed. It requests layout only when the count
     * actually changes, so repeated layout-change callbacks don't keep triggering new layouts.
     */
    private void updateSpanCount() {
        if (recyclerView == null) return;
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (!(lm instanceof WrapContentGridLayoutManager)) return;
        WrapContentGridLayoutManager grid = (WrapContentGridLayoutManager) lm;
        int spanCount = computeSpanCount(recyclerView, COLUMN_WIDTH_DP);
        if (grid.getSpanCount() != spanCount) {
            grid.setSpanCount(spanCount);
            recyclerView.requestLayout();
        }
    }

    /**
     * Same division, but against the full screen width with no padding or parent checks. A 720 px
     * screen at density 2 gives 720 / 380 = 1, which is raised to 2.
     */
    public static int getSpanCount(Context context, int sizeDp) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int widthPixels = dm.widthPixels;
        int spanCount = (int) (widthPixels / TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                sizeDp,
                dm));
        return spanCount < 2 ? 2 : spanCount;
    }

    /**
     * Updates both adapters, since either one may be shown after a toggle.
     */
    private void setAdapterSelection(int position) {
        if (gridAdapter != null) {
            gridAdapter.setSelectedIndex(position);
        }
        if (listAdapter != null) {
            listAdapter.setSelectedIndex(position);
        }
    }

    /**
     * Passes a live snapshot to the adapter that is currently shown. A null bitmap does nothing,
     * so the adapter's current cached bitmap stays in place.
     */
    private void applyBitmap(Bitmap bitmap) {
        if (bitmap == null) return;
        try {
            TabAdapter adapter = (TabAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCachedBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns true when the tab count differs from the thumbnail count, or when the
     * night/incognito mode differs from the last call. On the first call only the count can
     * trigger it. The new mode is always stored, so a theme flip is reported once. Example: 3
     * tabs, 3 entries, stored mode 2, and incognito now on gives 1, so the result is true.
     */
    private boolean checkThemeChanged(List<WebTab> tabs) {
        boolean isNightModeParent = BaseApplication.getAppContext().getNightModeParent();
        boolean isIncognito = BaseApplication.getAppContext().isOpenIncognitog()  != 0;
        int newThemeMode = (isNightModeParent || isIncognito) ? 1 : 2;
        boolean themeChanged = (tabs.size() != thumbnails.size()) || (themeMode != -1 && themeMode != newThemeMode);
        themeMode = newThemeMode;
        return themeChanged;
    }

    /**
     * The adapter reloads its tab data before the full redraw.
     */
    private void refreshAdapter() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            if (adapter instanceof TabAdapter) {
                TabAdapter tAdapter = (TabAdapter) adapter;
                tAdapter.refreshTabs();
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Selection and snapshot are applied before the loop. For each tab: a resolved path is stored
     * as is. With no path, the current tab keeps null and starts a delayed capture, and every
     * other tab gets the placeholder.
     */
    private void rebuildThumbnails(List<WebTab> tabs, int currentIndex, String title, Bitmap snapshot) {
        setAdapterSelection(currentIndex);
        thumbnails.clear();
        applyBitmap(snapshot);

        for (int i = 0; i < tabs.size(); i++) {
            WebTab tab = tabs.get(i);
            String url = tab.getUrl();
            String thumbnailPath = resolveThumbnail(tab, url, currentIndex, i, title);
            // Adding a slot first makes index i exist for set, and leaves null in place for a tab
            // whose capture is still pending.
            thumbnails.add(null);
            if (!TextUtils.isEmpty(thumbnailPath)) {
                thumbnails.set(i, thumbnailPath);
            } else if (i == currentIndex) {
                captureThumbnail(tab, url, i);
            } else {
                thumbnails.set(i, "revovery");
            }
        }
        refreshAdapter();
    }

    /**
     * Checks in this order: the caller's path for the current tab, if that file exists; then the
     * tab's stored image path; then, for a non-current tab with views while
     * DeviceUtils.isEnabled(), a snapshot-directory file named by the URL's MD5. Returns null if
     * none applies, and the placeholder when a local path is missing on disk.
     */
    private String resolveThumbnail(WebTab tab, String url, int currentIndex, int position, String providedTitle) {
        if (currentIndex == position &&
                !TextUtils.isEmpty(providedTitle) &&
                new File(providedTitle).exists()) {
            return providedTitle;
        }

        String extraTitleImagePath = tab.getExtraTitleImagePath();

        // 没有缓存的标题图片且不是当前标签页时，尝试使用磁盘上该标签页的截图
        if (TextUtils.isEmpty(extraTitleImagePath) &&
                DeviceUtils.isEnabled() &&
                currentIndex != position &&
                !tab.getViewList().isEmpty()) {
            extraTitleImagePath = FileUtils.getSnapshotDir() + "/" + HashUtils.md5(url);
        }

        if (TextUtils.isEmpty(extraTitleImagePath)) {
            return null;
        }

        // 验证文件是否存在
        if (!new File(extraTitleImagePath).exists() && !extraTitleImagePath.startsWith("http")) {
            return "revovery";
        }

        return extraTitleImagePath;
    }

    /**
     * Incremental path, used when the list already matches the tab count. It moves the selection
     * if needed and drops the adapter's old cached bitmap. Then it either stores the given path at
     * index or starts a capture. An index past the end of the list falls back to a full rebuild.
     */
    private void updateThumbnail(int index, String title, Bitmap snapshot) {
        WebTab tab = ((BrowserActivity) context).getTabContainer().getCurrentTab();
        // A missing current tab or a negative index leaves everything unchanged, including the
        // adapter's cached bitmap.
        if (tab == null || index < 0) {
            return;
        }
        String url = tab.getUrl();

        TabAdapter adapter = (TabAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            if (adapter.getSelectedIndex() != index) {
                updateCurrentTab(index);
            }
            resetAdapterBitmap(adapter);
        }

        if (index >= thumbnails.size()) {
            rebuildThumbnails(((BrowserCallback) context).getWebConfig().getTabs(), index, title, snapshot);
            return;
        }

        if (snapshot != null && adapter != null) {
            adapter.setCachedBitmap(snapshot);
        }

        if (!TextUtils.isEmpty(title)) {
            thumbnails.set(index, title);
            if (adapter != null) {
                adapter.selectTab(index);
            }
        } else {
            captureThumbnail(tab, url, index);
            // With no path, the card is reselected now only if a live snapshot is there to draw;
            // when the capture finishes, updateCurrentTab reselects it.
            if (adapter != null && snapshot != null) {
                adapter.selectTab(index);
            }
        }
    }

    /**
     * Waits 500 ms on the app's handler and asks the tab for a bitmap. The bitmap is saved on a
     * thread pool, stored on the tab, and then written into the list on the UI thread. Exceptions
     * at any stage are printed and the slot is left as it was.
     */
    private void captureThumbnail(WebTab tab, String url, int position) {
        BaseApplication.getAppContext().getHandler().postDelayed(() -> {
            try {
                tab.captureBitmap((bitmap, viewPagerPosition) -> {
                    // A null or recycled bitmap can't be saved, so that capture is dropped.
                    if (bitmap == null || bitmap.isRecycled()) {
                        return;
                    }
                    GeekThreadPools.executeWithGeekThreadPool(() -> {
                        try {
                            // The MD5 of the URL plus a random id gives each capture its own file,
                            // so repeated captures of one URL don't share a key.
                            String key = HashUtils.md5(url) + UuidUtils.randomId();
                            String thumbnailPath = BitmapUtils.saveBitmap(key, bitmap, 100);
                            tab.setExtra_title_imagePath(thumbnailPath);
                            // Tabs may have been closed or moved during the delay and the save, so
                            // the slot is found again by identity. It is written only if the tab
                            // still has an index inside the list.
                            rootView.post(() -> {
                                try {
                                    List<WebTab> tabs = ((BrowserActivity) context).getTabContainer().getTabs();
                                    int currentPosition = tabs.indexOf(tab);
                                    if (currentPosition >= 0 && currentPosition < thumbnails.size()) {
                                        thumbnails.set(currentPosition, thumbnailPath);
                                        updateCurrentTab(currentPosition);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }, position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 500);
    }

    /**
     * If the container's current tab differs from the adapter's selection, selectTab is called for
     * the old selection before the index moves to the current tab. selectTab is then called for
     * position either way.
     */
    private void updateCurrentTab(int position) {
        try {
            int newPosition = ((BrowserActivity) context).getTabContainer().getCurrentIndex();
            if (recyclerView != null) {
                TabAdapter adapter = (TabAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                    int previous = adapter.getSelectedIndex();
                    if (newPosition != previous) {
                        adapter.selectTab(previous);
                        adapter.setSelectedIndex(newPosition);
                    }
                    adapter.selectTab(position);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears a cached snapshot and redraws only the card the adapter reports as bound to it; -1
     * means no card is bound.
     */
    private void resetAdapterBitmap(TabAdapter adapter) {
        try {
            if (adapter.getCachedBitmap() != null) {
                adapter.setCachedBitmap(null);
                int currentPosition = adapter.getBoundPosition();
                if (currentPosition != -1) {
                    adapter.notifyItemChanged(currentPosition);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isGridMode() {
        return gridMode;
    }

    Context context;


    /**
     * Null tabs means the tabs are read from the activity's web config. After the update, the set
     * of images the adapter still references goes to CacheCleaner.cleanTabImages. Any exception is
     * printed, which can leave the list partly updated.
     */
    public void loadTabs(List<WebTab> tabs, String title, Bitmap snapshot) {
        try {
            if (tabs == null) {
                tabs = ((BrowserCallback) context).getWebConfig().getTabs();
            }
            int currentIndex = ((BrowserActivity) context).getTabContainer().getCurrentIndex();

            // An empty list always takes the full rebuild, which covers the first load and the
            // grid path that cleared it.
            if (checkThemeChanged(tabs) || thumbnails.isEmpty()) {
                rebuildThumbnails(tabs, currentIndex, title, snapshot);
            } else {
                updateThumbnail(currentIndex, title, snapshot);
            }

            TabAdapter adapter = (TabAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                HashSet<String> activeThumbnails = adapter.collectCachedUrls();
                CacheCleaner.cleanTabImages(activeThumbnails);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
    }

    /**
     * Redraws both adapters, including the hidden one, and then reapplies the panel colors for the
     * current night/incognito state.
     */
    public void refreshAdapters() {
        if (listAdapter != null) {
            listAdapter.refreshTabs();
            listAdapter.notifyDataSetChanged();
        }
        if (gridAdapter != null) {
            gridAdapter.refreshTabs();
            gridAdapter.notifyDataSetChanged();
        }
        if (rootView != null) {
            applyTheme(rootView);
        }
    }

    /**
     * Scrolls to index, then plays the grid adapter's open animation from its current view. It
     * passes that tab's stored entry, the title text shown on the card and the cached snapshot. It
     * uses the grid adapter whenever one has been created. An out-of-range index or a missing view
     * throws, and the exception is printed.
     */
    public void refreshThumbnailAt(int index) {
        recyclerView.scrollToPosition(index);
        try {
            if (gridAdapter != null) {
                gridAdapter.setTransitionPending(true);
                View view = gridAdapter.getCurrentView();
                String path = thumbnails.get(index);
                List<WebTab> tabs = ((BrowserActivity) context).getTabContainer().getTabs();
                WebTab tab = tabs.get(index);
                TextView tvTitle = view.findViewById(R.id.tv_title);
                String title = tvTitle.getText().toString();
                Bitmap snapshot = gridAdapter.getCachedBitmap();
                gridAdapter.playOpenAnimation(view, tab, path, title, snapshot);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks a transition as pending on each adapter that exists, not only on the one being shown.
     */
    public void scrollTo(int index) {
        recyclerView.scrollToPosition(index);
        if (gridAdapter != null) {
            gridAdapter.setTransitionPending(true);
        }
        if (listAdapter != null) {
            listAdapter.setTransitionPending(true);
        }
    }

    /**
     * Flips and stores the mode, then rebuilds the list setup so the new layout manager, adapter
     * and animator take effect.
     */
    public void toggleGridMode() {
        gridMode = !gridMode;
        BookmarkPrefs.setBoolean("drwpic", gridMode);
        if (BrowserSettings.isPadMode()) {
            setupRecyclerView();
        } else {
            setupRecyclerView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // One that the system re-creates (no-argument constructor) takes its activity here.
        if (context == null) context = requireActivity();
        // rootView is set before binding because captureThumbnail later posts its result through
        // it.
        View view = inflater.inflate(R.layout.layout_local_tabs, container, false);
        rootView = view;
        bindViews(view);
        initRecyclerView();
        return view;
    }

    /**
     * Replaces the default fade-out on removal with a slide to the right by the card's width.
     * translationX is reset when an animation ends or is cancelled, so recycled views aren't drawn
     * shifted.
     */
    public class SwipeItemAnimator extends DefaultItemAnimator {

        @Override
        public boolean animateRemove(RecyclerView.ViewHolder holder) {
            final View view = holder.itemView;
            dispatchRemoveStarting(holder);
            // Starts from the current translationX, so a card that was swiped part way continues
            // from where the finger left it.
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX",
                    view.getTranslationX(), view.getWidth());
            animator.setDuration(getRemoveDuration());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The offset is reset before dispatchRemoveFinished, so the holder goes back
                    // to the pool unshifted.
                    animation.removeListener(this);
                    holder.itemView.setTranslationX(0f);
                    dispatchRemoveFinished(holder);
                }
            });
            animator.start();
            return true;
        }

        @Override
        public void endAnimation(RecyclerView.ViewHolder holder) {
            // 停止当前进行的动画
            holder.itemView.animate().cancel();
            // 重置View的属性
            holder.itemView.setTranslationX(0);
            // 调用父类方法
            super.endAnimation(holder);
        }

        @Override
        public void endAnimations() {
            // 取消所有进行中的动画
            if (recyclerView != null) {
                // Resets the offset of every attached child before the base class ends its own
                // tracked animations.
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    View child = recyclerView.getChildAt(i);
                    if (child != null) {
                        child.animate().cancel();
                        child.setTranslationX(0);
                    }
                }
            }
            // 调用父类方法
            super.endAnimations();
        }
    }


    /**
     * Only the top two corners are rounded: the radii array holds x/y pairs for top-left,
     * top-right, bottom-right and bottom-left. A stroke is added only for a positive width.
     */
    private GradientDrawable createRoundedBackground(int color, int cornerRadiusDp, int strokeWidthDp, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        float cornerRadius = ScreenUtils.dpToPx(cornerRadiusDp);
        drawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0});
        if (strokeWidthDp > 0) {
            int strokeWidth = ScreenUtils.dpToPx(strokeWidthDp);
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }

    /**
     * Incognito takes precedence over night mode for each element that has both styles. Every
     * lookup is null-checked, so layouts missing some of these views still work.
     */
    private void applyTheme(View view) {
        boolean isNightModeParent = BaseApplication.getAppContext().getNightModeParent();
        boolean isIncognito = BaseApplication.getAppContext().isOpenIncognitog()  != 0;

        View clMuti = view.findViewById(R.id.cl_muti);
        if (clMuti != null) {
            // Color 0 has zero alpha, so in light mode the panel background is transparent.
            int bgColorMain = isNightModeParent ? ThemeUtils.colorBlack : 0;
            clMuti.setBackgroundColor(bgColorMain);
        }

        View clBottomActions = view.findViewById(R.id.cl_bottom_actions2);
        if (clBottomActions != null) {
            if (isIncognito) {
                clBottomActions.setBackgroundResource(R.drawable.bg_local_tabs_bottom_panel_incognito);
            } else if (isNightModeParent) {
                clBottomActions.setBackground(createRoundedBackground(ThemeUtils.colorNearBlack, 30, 1, ThemeUtils.colorDark2A));
            } else {
                clBottomActions.setBackgroundResource(R.drawable.bg_local_tabs_bottom_panel);
            }
        }

        View layoutBottomActionBar = view.findViewById(R.id.layout_bottom_action_bar);
        if (layoutBottomActionBar != null) {
            layoutBottomActionBar.setBackgroundColor(0x00000000);
        }

        ImageView ivNewTab = view.findViewById(R.id.iv_new_tab);
        TextView tvNewTab = view.findViewById(R.id.tv_new_tab);

        if (ivNewTab != null) {
            if (isIncognito) {
                ivNewTab.setBackgroundResource(R.drawable.bg_incognito_circle_border_6);
            } else if (isNightModeParent) {
                ivNewTab.setBackgroundResource(R.drawable.bg_local_tabs_new_tab_night);
            } else {
                ivNewTab.setBackgroundResource(R.drawable.bg_local_tabs_new_tab);
            }
        }
        if (tvNewTab != null) {
            if (isIncognito) {
                tvNewTab.setTextColor(Color.parseColor("#C084FC"));
            } else if (isNightModeParent) {
                tvNewTab.setTextColor(ThemeUtils.colorLight);
            } else {
                tvNewTab.setTextColor(Color.parseColor("#2D2D35"));
            }
        }

        // Gray in night mode or incognito, and a fixed light color otherwise.
        int clearAllDefaultColor = isNightModeParent ? ThemeUtils.colorGray : Color.parseColor("#A0AAB8");
        if (isIncognito) {
            clearAllDefaultColor = ThemeUtils.colorGray;
        }
        int clearAllTheme = clearAllDefaultColor;

        ImageView ivClearAll = view.findViewById(R.id.iv_clear_all);
        TextView tvClearAll = view.findViewById(R.id.tv_clear_all);

        if (ivClearAll != null) {
            ivClearAll.setColorFilter(clearAllTheme);
        }
        if (tvClearAll != null) {
            tvClearAll.setTextColor(clearAllTheme);
        }

        ImageView ivIncognito = view.findViewById(R.id.iv_incognito);
        TextView tvIncognito = view.findViewById(R.id.tv_incognito);

        // The incognito button shares the clear-all color unless incognito is on; then it uses the
        // same accent as the new-tab text.
        int incognitoTheme = isIncognito ? Color.parseColor("#C084FC") : clearAllTheme;
        if (ivIncognito != null) {
            ivIncognito.setColorFilter(incognitoTheme);
        }
        if (tvIncognito != null) {
            tvIncognito.setTextColor(incognitoTheme);
        }
    }


}
