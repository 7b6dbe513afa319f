/*
 * Shows the user's bookmarks in a dialog layer: a main list that is built on a worker thread, with
 * any number of folder and desktop views slid in over it. The constructor builds the dialog. Each
 * time the dialog is shown, onLayerShow wires the views and restores the page the user last had
 * open, which was saved as JSON in preferences. Opened folders are pushed onto layerStack and into
 * folderContainer, and handleBack2 pops them, so those two and the mode field must change
 * together. Entering the folder with id "-2" first checks a password against a stored MD5 hash.
 * Cloud-sync and link-check results are kept in netBookmarks and handed to every view.
 */
package app.bookmark;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moduledatabase.sql.model.NewBookmarkBean;
import com.geek.thread.GeekThreadPools;
import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.util.InputInfo;
import com.kongzue.dialog.v3.InputDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulebase.beans.AddLocalEvent;
import com.norvanex.modulebase.beans.BookNetItem;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.UpdateFragmentBook;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.ui.view.BookmarkEditDialog;
import com.norvanex.moduleuser.ui.view.DesktopBookmarkView;
import com.norvanex.moduleuser.ui.view.FolderBookmarkView;
import com.norvanex.moduleuser.utils.BookmarkCloudSync;
import com.norvanex.moduleuser.utils.BookmarkMenuHelper;
import com.norvanex.moduleuser.utils.BookmarkSyncHelper;
import com.norvanex.moduleuser.utils.BookmarkUtils;
import com.norvanex.moduleuser.utils.LinkChecker;

import custom.BookmarkManager;

import app.menu.UserSession;
import dao.BookmarkDao;
import per.goweii.anylayer.AnyLayer;
import app.prefs.BookmarkPrefs;
import app.util.ActivityLauncher;
import app.util.BrowserConfig;
import app.util.DeviceUtils;
import app.util.FileUtils;
import app.util.HashUtils;
import app.util.KeyboardUtils;
import app.util.ScreenUtils;
import app.util.ThemeUtils;
import app.util.ToastUtils;
import app.util.WebUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import per.goweii.anylayer.Layer;
import per.goweii.anylayer.dialog.DialogLayer;
import per.goweii.anylayer.widget.SwipeLayout;

/**
 * Owns one DialogLayer per instance. The Activity passed in is used for strings, dialogs and
 * posting to the UI thread.
 */
public class BookmarkLayer {

    /**
     * Overwritten by every exportHtml call with the full path of the newest export file. Because
     * it is static, it is shared by all instances.
     */
    public static String exportPath;
    private Activity activity;
    private final boolean tabMode;
    public DialogLayer layer;
    private RecyclerView recyclerView;
    private EditText searchInput;
    /**
     * The folder and desktop views pushed over the main list, with the top view as the last
     * element. openLayer adds to this list and to folderContainer together. resetLayers clears
     * both at once. handleBack2 removes the entry at once, but the view stays in the container
     * until its slide-out animation ends.
     */
    List<View> layerStack = new ArrayList<>();
    private BookmarkAdapter2 adapter;
    private FrameLayout folderContainer;
    /**
     * Link-check results keyed by BookNetItem.getKey(). This same map instance is given to the
     * adapter and to every pushed view, and onAddEvent clears it in place rather than replacing
     * it.
     */
    private HashMap<String, BookNetItem> netBookmarks;
    /**
     * The same results as a list, in arrival order. checkItem serialises this list back into
     * preferences, so it is the form that survives a restart.
     */
    private ArrayList<BookNetItem> netBookmarkList;
    private int mode = 0; // 0: main list, 1: folder mode, 2: desktop folder
    /**
     * Changed only through setEditMode2, which ignores calls that would not change the value.
     */
    private boolean editMode = false;
    private View contentView;
    /**
     * Together with contentView, this tells onLayerShow whether the views were already wired.
     * Wiring them a second time would add a second TextWatcher and a second scroll listener.
     */
    private boolean initialized = false;
    /**
     * When both this flag and pendingSync are set as edit mode ends, setEditMode2 writes the list
     * order through syncThenRun before cloud sync resumes. Entering edit mode clears both.
     */
    private boolean hasPendingSync = false;
    private BookmarkAdapter pendingSync;
    private TextView starFilterView;
    /**
     * Switches the main list between loadMainList and loadStarredList. updateStarFilterVisibility
     * forces it back to false once no starred bookmark is left.
     */
    boolean starOnly = false;
    /**
     * Id of the starred bookmark that last caused a vibration, so a starred row at the top of the
     * list vibrates only once. It resets to null whenever the top row is not a starred URL, so
     * returning to the same row vibrates again.
     */
    private String lastHapticId = null;

    /**
     * init runs at once, so the dialog object exists before the first show. Its child views,
     * however, are only looked up in onLayerShow.
     */
    public BookmarkLayer(Activity activity, boolean tabMode) {
        this.tabMode = tabMode;
        this.activity = activity;
        init();
    }

    private void init() {
        // Runs before the dialog is built so that netBookmarks is never null when setupRecycler
        // later hands it to the adapter.
        loadNetBookmarks();

        // 创建 AnyLayer 对话框
        int color_b =  BaseApplication.getAppContext().getNightModeParent() ? (tabMode ? ThemeUtils.COLOR_OVERLAY : ThemeUtils.COLOR_BLACK)
                : (tabMode ? ThemeUtils.COLOR_SHADOW : Color.parseColor("#EEF2FF"));
        // The background colour chosen here is computed again in applyTheme on every show, so a
        // night-mode change after construction still takes effect. Touches outside the dialog and
        // the back key do not cancel it. The back key is routed to the listener registered below
        // instead.
        layer = AnyLayer.dialog(activity)
                .contentView(tabMode ? R.layout.layer_bookmark_tab : R.layout.layer_bookmark)
                .outsideInterceptTouchEvent(false)
                .cancelableOnClickKeyBack(false)
                .gravity(tabMode ? 17 : 119)
                .avoidStatusBar(!tabMode)
                .backgroundColorInt(color_b)
                .onVisibleChangeListener(new Layer.OnVisibleChangeListener() {
                    @Override
                    public void onDismiss(Layer target) {
                        // Leads to onLayerHide, which unregisters from EventBus, so events stop
                        // arriving while the dialog is hidden.
                        BookmarkLayer.this.onLayerHide();
                    }

                    @Override
                    public void onShow(Layer target) {
                        BookmarkLayer.this.onLayerShow();
                    }
                });

        // Swipe-to-dismiss is set up only outside tab mode. setSwipeDirection2 later switches this
        // direction on the enclosing SwipeLayout between the value set here and zero.
        if (!tabMode) {
            layer.swipeDismiss(4);
        }
        // Always returns true, even when handleBack2 returns false, so the framework never
        // dismisses the dialog by itself. handleBack2 dismisses it once there is nothing left to
        // go back from.
        layer.onKeyBackListener(new Layer.OnKeyBackListener() {
            @Override
            public boolean onKeyBack() {
                handleBack2();
                return true; // 消费事件
            }
        });

    }

    public boolean isTabMode() {
        return tabMode;
    }

    public boolean isShowing() {
        Layer shownLayer = layer;
        return shownLayer != null && shownLayer.isShown();
    }

    /**
     * Claims only request code 1102, the code that verifyDeviceCredential uses for the credential
     * screen. A confirmed credential wipes the encrypted folder, while a cancel is consumed
     * without effect. Returns false for any other code so the host activity can handle it.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 1102) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            clearEncryptedBookmarks();
        }
        return true;
    }

    /**
     * Registration is checked on every show because onLayerHide unregisters on every dismiss.
     */
    protected void onLayerShow() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        View view = layer.getContentView();
        if (view == null) {
            return;
        }

        // Example: the default home is set to the bookmark folder and REEMBERLASTPATH is off. Then
        // openMainPage is true, so the main list is not loaded, and restoreLastState(false) ends
        // in showInitialPage, which pushes folder "0" without animation. Building the main list
        // would be wasted work in that case.
        boolean openMainPage = shouldStartAtRoot();
        // Runs on every show, not only the first, so the tab-mode panel is resized again after a
        // rotation between shows.
        layoutPanel(view);

        starFilterView = view.findViewById(R.id.fab_star_filter);
        if (starFilterView != null) {
            // The click only swaps which list is loaded and the button label. Visibility is left
            // to updateStarFilterVisibility.
            starFilterView.setOnClickListener(v -> {
                starOnly = !starOnly;
                if (starOnly) {
                    loadStarredList();
                } else {
                    loadMainList();
                }
                updateStarFilterText();
            });
        }
        updateStarFilterVisibility();

        // The same content view is being shown again, so its listeners are already attached.
        // Setting the search text to empty fires the TextWatcher, which reloads the main list by
        // itself. That is why loadMainList is called directly only when the search box was already
        // empty.
        if (initialized && contentView == view) {
            resetLayers();
            if (searchInput != null) {
                if (!TextUtils.isEmpty(searchInput.getText())) {
                    searchInput.setText("");
                } else if (!openMainPage) {
                    loadMainList();
                }
            }
            applyTheme(view);
            restoreLastState(!openMainPage);
            return;
        }

        // First show for this content view: look up the views and attach listeners exactly once.
        contentView = view;
        initialized = true;
        folderContainer = view.findViewById(R.id.folder_stack_container);
        recyclerView = view.findViewById(R.id.rv_main);
        searchInput = view.findViewById(R.id.et_search);

        // Runs after folderContainer is assigned, so any leftover views are removed from the real
        // container and the swipe direction is reset.
        resetLayers();

        // 设置按钮
        view.findViewById(R.id.iv_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityLauncher.startBookmarkSettleActivity(activity);
            }
        });

        // Must come before loadMainList. The list task posts adapter.setItems to the UI thread and
        // would fail if the adapter did not exist yet.
        setupRecycler();
        setupSearchInput(view);
        layoutPanel(view);
        if (!openMainPage) {
            loadMainList();
        }
        applyTheme(view);
        // Passed the inverse of openMainPage. In showInitialPage this value becomes the animate
        // flag for pushing the mobile folder.
        restoreLastState(!openMainPage);
    }

    protected void onLayerHide() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Gives the host activity handleBack2's result, so it can fall back to its own back handling
     * when this returns false.
     */
    public boolean onBackPressed() {
        return handleBack2();
    }

    /**
     * Empties the cached link-check results in place, both the map and the list. The JSON saved
     * under the preferences key is not touched, so the next constructor reads the old results
     * again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddEvent(AddLocalEvent event) {
        if (netBookmarks != null) {
            netBookmarks.clear();
        }
        if (netBookmarkList != null) {
            netBookmarkList.clear();
        }
        // This handler already runs on the main thread (ThreadMode.MAIN), so runOnUiThread
        // executes the block immediately. Every stacked view is updated, not just the top one,
        // because lower views show again when the top one is popped.
        getActivity().runOnUiThread(() -> {
            if (adapter != null) {
                adapter.setNetItems(netBookmarks);
            }
            if (!layerStack.isEmpty()) {
                for (View layerView : layerStack) {
                    if (layerView instanceof FolderBookmarkView) {
                        ((FolderBookmarkView) layerView).setNetArr(netBookmarks);
                    } else if (layerView instanceof DesktopBookmarkView) {
                        ((DesktopBookmarkView) layerView).setNetArr(netBookmarks);
                    }
                }
            }
            refreshCurrent();
        });
    }

    /** A bookmark saved elsewhere (the bar's star, an import, a sync) while the list shows. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateFragmentBook(UpdateFragmentBook event) {
        refreshCurrent();
    }

    /**
     * Edit mode is left first so that any pending order write and the cloud-sync resume still
     * happen. The state is saved before dismissing so the next show can reopen the same page.
     */
    public void dismissLayer() {
        if (layer != null) {
            if (editMode) {
                setEditMode2(false);
            }
            saveLastState();
            layer.dismiss();
        }
    }

    public void updateLayer() {
        Layer shownLayer = layer;
        if (shownLayer != null) {
            shownLayer.show();
        }
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Reads night mode fresh on each call, because this runs on every show and the setting may
     * have changed since the previous one.
     */
    private void applyTheme(View view) {
        boolean night = BaseApplication.getAppContext().getNightModeParent();
        int color_b =  night ? (tabMode ? ThemeUtils.COLOR_OVERLAY : ThemeUtils.COLOR_BLACK)
                : (tabMode ? ThemeUtils.COLOR_SHADOW : Color.parseColor("#EEF2FF"));
        if (layer != null) {
            layer.backgroundColorInt(color_b);
        }

        View contentPanel = view.findViewById(R.id.fl_bookmark_panel_content);
        // In tab mode, the outer view is transparent and the rounded panel drawable gives the
        // look. Otherwise the whole view is filled with a solid colour.
        if (tabMode) {
            view.setBackgroundColor(Color.TRANSPARENT);
            if (contentPanel != null) {
                contentPanel.setBackgroundResource(night ? R.drawable.bg_collect_bottom_sheet_night_pad : R.drawable.bg_collect_bottom_sheet_pad);
            }
        } else {
            int backgroundColor = night ? ThemeUtils.COLOR_BLACK : Color.parseColor("#EEF2FF");
            view.setBackgroundColor(backgroundColor);
        }
        if (recyclerView != null) {
            // Black only in the non-tab night case. In every other case it is transparent, so the
            // panel background shows through the list.
            recyclerView.setBackgroundColor(!tabMode && night ? ThemeUtils.COLOR_BLACK : Color.TRANSPARENT);
        }

        TextView title = view.findViewById(R.id.tv_title);
        if (title != null) {

            title.setTextColor(night ? ThemeUtils.COLOR_LIGHT : Color.parseColor("#111827"));
        }

        View searchBar = view.findViewById(R.id.ll_search_bar);
        if (searchBar != null) {
            if (night) {
                searchBar.setBackground(ThemeUtils.createRoundRect(ThemeUtils.COLOR_DARK_1A, 24));
            } else {
                searchBar.setBackgroundResource(R.drawable.shape_search_bar);
            }
        }

        ImageView searchIcon = view.findViewById(R.id.iv_search_icon);
        if (searchIcon != null) {
            if (night) {
                searchIcon.setColorFilter(ThemeUtils.COLOR_GRAY);
            } else {
                searchIcon.clearColorFilter();
            }
        }

        if (searchInput != null) {

            searchInput.setTextColor(night ? ThemeUtils.COLOR_LIGHT : Color.parseColor("#1F2937"));
            searchInput.setHintTextColor(night ? ThemeUtils.COLOR_GRAY : Color.parseColor("#9CA3AF"));
        }

        tintButton(view.findViewById(R.id.iv_back), night);
        tintButton(view.findViewById(R.id.iv_settings), night);

        // Rebinds the rows that already exist. Pushed views get their own applyNightMode call
        // below because the adapter does not draw them.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (!layerStack.isEmpty()) {
            for (View layerView : layerStack) {
                if (layerView instanceof FolderBookmarkView) {
                    ((FolderBookmarkView) layerView).applyNightMode();
                } else if (layerView instanceof DesktopBookmarkView) {
                    ((DesktopBookmarkView) layerView).applyNightMode();
                }
            }
        }
        updateStarFilterText();
    }

    /**
     * With night mode on, the icon gets a light tint on a dark circle. With it off, the tint is
     * cleared and a circle drawable is used, gray in tab mode and white otherwise.
     */
    private void tintButton(ImageView imageView, boolean night) {
        if (imageView == null) {
            return;
        }
        if (night) {
            imageView.setColorFilter(ThemeUtils.COLOR_LIGHT);
            imageView.setBackground(ThemeUtils.createCircle(ThemeUtils.COLOR_NEAR_BLACK));
        } else {
            imageView.clearColorFilter();
            imageView.setBackgroundResource(tabMode ? R.drawable.shape_circle_gray_100 : R.drawable.shape_circle_white);
        }
    }

    /**
     * Sizes the floating panel, in tab mode only, to fit within a 16 dp margin on every side.
     * Example with a density of 1, so dp equals px, on an 800×1280 screen: the available area is
     * 768×1248. The width is wider than 620, so preferred = max(460, 399) = 460, which falls
     * inside 360..620. The height is over 680, so preferred = max(680, 1048) = 1048, which is
     * clamped to the 840 maximum. A 400 px-wide phone gives an available width of 368 and
     * preferred 353, which is raised to 360.
     */
    private void layoutPanel(View view) {
        if (!tabMode || getActivity() == null || view == null) {
            return;
        }
        View panel = view.findViewById(R.id.ll_bookmark_panel);
        if (panel == null) {
            return;
        }

        Point point = ScreenUtils.getScreenSize(getActivity());
        int screenWidth = point.x;
        int screenHeight = point.y;
        // The screen size can be zero before the window is measured. Returning here leaves the
        // layout params from the XML unchanged.
        if (screenWidth <= 0 || screenHeight <= 0) {
            return;
        }

        int margin = ScreenUtils.dp2px(16.0f);
        int availableWidth = Math.max(0, screenWidth - margin * 2);
        int availableHeight = Math.max(0, screenHeight - margin * 2);
        if (availableWidth <= 0 || availableHeight <= 0) {
            return;
        }

        int minWidth = Math.min(availableWidth, ScreenUtils.dp2px(360.0f));
        int maxWidth = Math.min(availableWidth, ScreenUtils.dp2px(620.0f));
        int preferredWidth = availableWidth <= ScreenUtils.dp2px(620.0f)
                ? (int) (availableWidth * 0.96f)
                : Math.max(ScreenUtils.dp2px(460.0f), (int) (availableWidth * 0.52f));
        int panelWidth = clampSize(preferredWidth, minWidth, maxWidth);

        int minHeight = Math.min(availableHeight, ScreenUtils.dp2px(480.0f));
        int maxHeight = Math.min(availableHeight, ScreenUtils.dp2px(840.0f));
        int preferredHeight = availableHeight <= ScreenUtils.dp2px(680.0f)
                ? (int) (availableHeight * 0.96f)
                : Math.max(ScreenUtils.dp2px(680.0f), (int) (availableHeight * 0.84f));
        int panelHeight = clampSize(preferredHeight, minHeight, maxHeight);

        ViewGroup.LayoutParams lp = panel.getLayoutParams();
        ViewGroup.MarginLayoutParams params;
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            params = (ViewGroup.MarginLayoutParams) lp;
        } else {
            // Layout params of another kind are copied into MarginLayoutParams so that margins can
            // be set. The copy is only applied through setLayoutParams below.
            params = new ViewGroup.MarginLayoutParams(lp);
        }

        // Skips the update when nothing changed, because setLayoutParams requests a new layout
        // pass even when the values are the same.
        if (params.width == panelWidth
                && params.height == panelHeight
                && params.leftMargin == margin
                && params.topMargin == margin
                && params.rightMargin == margin
                && params.bottomMargin == margin) {
            return;
        }

        params.width = panelWidth;
        params.height = panelHeight;
        params.leftMargin = margin;
        params.topMargin = margin;
        params.rightMargin = margin;
        params.bottomMargin = margin;
        panel.setLayoutParams(params);
    }

    /**
     * With the callers here, min never exceeds max: both are capped by the same available size,
     * and the min constant is the smaller one. If that ever stopped holding, max would win.
     */
    private int clampSize(int preferred, int min, int max) {
        if (max < min) {
            return max;
        }
        return Math.max(min, Math.min(preferred, max));
    }

    /**
     * The back arrow dismisses the whole dialog rather than stepping back one level.
     */
    private void setupSearchInput(View view) {
        View ivBack = view.findViewById(R.id.iv_back);
        if (ivBack != null) {
            ivBack.setOnClickListener(v -> dismissLayer());
        }

        // 搜索输入框
        if (searchInput != null) {
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Any change that leaves the text empty reloads the full main list, even when
                    // starOnly is on. That includes the setText("") calls made by handleBack2,
                    // onSaveBookmarkTo and onLayerShow.
                    if (TextUtils.isEmpty(s.toString())) {
                        loadMainList();
                    } else {
                        searchBookmarks(s.toString());
                    }
                }
            });
        }

    }

    /**
     * Runs one DAO search per keystroke on the pool. Each result is copied into a fresh bean whose
     * display fields carry the highlighted matches, so the stored bean's title and URL stay plain.
     */
    private void searchBookmarks(String keyword) {
        GeekThreadPools.executeWithGeekThreadPool(() -> {
            List<NewBookmarkBean> results = BookmarkDao.searchBookmarks(keyword);
            List<BookmarkAdapter2.BookmarkRow> rows = new ArrayList<>();
            for (NewBookmarkBean bookmark : results) {
                // Type 3 is the same row type the main list uses for single bookmarks.
                BookmarkAdapter2.BookmarkRow row = new BookmarkAdapter2.BookmarkRow(3);
                NewBookmarkBean item = new NewBookmarkBean();
                item.setId(bookmark.getId());
                item.setUrl(bookmark.getUrl());
                item.setParentId(bookmark.getParentId());
                item.setDateAdded(bookmark.getDateAdded());
                item.setFavIconUrl(bookmark.getFavIconUrl());
                // HTML tags are stripped before highlighting, and the stripped text is also stored
                // as the title. The URL is highlighted exactly as stored.
                String title = WebUtils.stripHtmlTags(bookmark.getTitle());
                item.setShowTitle(WebUtils.highlightRedMatches(title, keyword));
                String url = bookmark.getUrl();
                item.setShowUrl(WebUtils.highlightRedMatches(url, keyword));
                // 所在文件夹路径，"..." 表示没有可显示的路径
                String folderPath = BookmarkDao.buildPath("", bookmark.getParentId(), 0);
                // The folder path is filled in only when buildPath returns something other than
                // "...". Otherwise the row has no path.
                if (!TextUtils.equals("...", folderPath)) {
                    item.setFilePathById(folderPath);
                }
                item.setTitle(title);
                item.setUrl(url);
                row.bookmark = item;
                rows.add(row);
            }
            if (getActivity() != null) {
                // setItems replaces the whole list, so whichever search finishes last decides what
                // is shown.
                getActivity().runOnUiThread(() -> adapter.setItems(rows));
            }
        });
    }

    private void setupRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new BookmarkAdapter2();
        adapter.setNetItems(netBookmarks);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Called on every scroll frame. hapticOnScroll returns early when the preference
                // is off, so the cost is one preferences read.
                hapticOnScroll();
            }
        });

        // 设置 BookmarkViews.BookmarkListener
        BookmarkViews.BookmarkListener bookmarkListener = new BookmarkViews.BookmarkListener() {
            @Override
            public void onItemClick(NewBookmarkBean bookmark) {
                try {
                    // The scheme check lowercases with Locale.ROOT, so the match does not depend
                    // on the device language. A javascript URL always posts TOURLDECTIP, whatever
                    // the BOOKOPENTYPE preference says.
                    boolean openNewTab = BookmarkPrefs.getBoolean("BOOKOPENTYPE", false);
                    String url = bookmark.getUrl();
                    if (url.toLowerCase(Locale.ROOT).startsWith("javascript")) {
                        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLDECTIP, url));
                    } else if (openNewTab) {
                        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, url));
                    } else {
                        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLDECTIP, url));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The dialog closes after any item click, even when posting the event threw.
                dismissLayer();
            }

            @Override
            public void onFolderClick(NewBookmarkBean folder) {
                // "-2" is the encrypted folder, so it goes through the password check. Every other
                // folder opens as a mode 1 folder view.
                if (TextUtils.equals("-2", folder.getId())) {
                    openEncryptedBookmark(folder);
                } else {
                    openBookmarkFolder(1, folder.getTitle(), folder.getId());
                }
            }

            @Override
            public void onItemMenu(View view, NewBookmarkBean bookmark) {
                // onRefresh reloads the main list in mode 0. Otherwise it reloads only a
                // FolderBookmarkView on top of the stack; a desktop view on top is left as it is.
                View layerRoot = layer.getContentView();
                Activity activity = BookmarkLayer.this.getActivity();
                BookmarkMenuHelper.BookmarkActionCallback callback = new BookmarkMenuHelper.BookmarkActionCallback() {
                    @Override
                    public void onDelete(NewBookmarkBean deleted) {
                        deleteBookmark(deleted);
                    }

                    @Override
                    public void onRefresh(NewBookmarkBean origin) {
                        if (mode == 0) {
                            loadMainList();
                        } else if (!layerStack.isEmpty()) {
                            View top = layerStack.get(layerStack.size() - 1);
                            if (top instanceof FolderBookmarkView) {
                                ((FolderBookmarkView) top).reloadCurrentFolder();
                            }
                        }
                    }

                    @Override
                    public void onPreview(String url) {
                        ActivityLauncher.startLightApp(getActivity(), url);
                    }
                };
                // The save-to callback is sent to onSaveBookmarkTo with the chosen folder path.
                // The dismiss reference lets the menu close the whole dialog.
                BookmarkMenuHelper.showBookmarkMenuWithPath(
                        layerRoot,
                        activity,
                        bookmark,
                        callback,
                        false,
                        BookmarkLayer.this::dismissLayer,
                        (bm, path) -> onSaveBookmarkTo(bm, path)
                );
            }

            @Override
            public void onItemDelete(NewBookmarkBean bookmark) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // The row is removed through BookmarkViews, then refreshAfterDataChange runs. In
                // the main list that only rebinds the adapter unless starOnly is on.
                BookmarkViews.removeBookmark(activity, bookmark);
                refreshAfterDataChange();
            }

            @Override
            public void onSelectionChanged(int selectionCount) {
                refreshSelectionCount();
            }

            @Override
            public void onDragStart(RecyclerView.ViewHolder viewHolder) {
            }

            @Override
            public void onDragEnd(RecyclerView.ViewHolder viewHolder) {
            }
        };

        adapter.setListener(bookmarkListener);
        // Maps the three special ids to their views: "0" opens the mobile folder, "-2" goes
        // through the password check, and "desktop" opens a mode 2 desktop view. Any other id is
        // an ordinary folder.
        adapter.setFolderListener(bookmark -> {
            if ("0".equals(bookmark.getId())) {
                openBookmarkFolder(1, activity.getString(R.string.mobile_bookmarks), "0");

            } else if ("-2".equals(bookmark.getId())) {
                openEncryptedBookmark(bookmark);
            } else if ("desktop".equals(bookmark.getId())) {
                openBookmarkFolder(2, activity.getString(R.string.desktop_bookmarks), "desktop");

            } else {
                openBookmarkFolder(1, bookmark.getTitle(), bookmark.getId());
            }
        });

        adapter.setDeleteListener(new BookmarkAdapter2.DeleteListener() {
            @Override
            public void onDeleteItem() {
                // Stores the reset time in the preferences, and getRecentSaved passes it to the
                // DAO query, so the recent-saved section starts again from this moment rather than
                // deleting any bookmarks.
                BookmarkPrefs.setLong("BOOKMARK_RECENT_SAVED_RESET_TIME", System.currentTimeMillis());
                loadMainList();
                ToastUtils.showGlobalToast(activity.getString(R.string.reset_recent_saved));
            }

            @Override
            public void onDeleteAll() {
                // Clears the stored id list that getMostUsed reads, which empties the most-used
                // section.
                BookmarkPrefs.clearRecentBookmarks();
                loadMainList();
                ToastUtils.showGlobalToast(activity.getString(R.string.cleared_most_used));
            }
        });

        adapter.setManageFoldersListener(() -> {
            BookmarkEditDialog dialog = new BookmarkEditDialog(activity, true, null);
            dialog.show();
            dialog.mBuild.onDismissListener(new DismissListener(this));
        });
    }

    /**
     * Builds the main list off the UI thread in a fixed order: a type 0 row; a type 1 row holding
     * the quick folders; a type 2 header followed by most-used rows or one type 4 empty row; then
     * a type 5 header followed by recent rows or an empty row. Rows under the most-used header are
     * selectable, and rows under the recent header are not.
     */
    private void loadMainList() {
        GeekThreadPools.executeWithGeekThreadPool(() -> {
            List<BookmarkAdapter2.BookmarkRow> rows = new ArrayList<>();

            List<NewBookmarkBean> topBookmarks = new ArrayList<>();

            // 1. 手机书签根目录
            NewBookmarkBean mobileFolder = new NewBookmarkBean();
            mobileFolder.setId("0");
            mobileFolder.setTitle(activity.getString(R.string.mobile_bookmarks));
            // The children of "0" are sorted before being attached, so the mobile folder tile
            // shows them in display order. Its child count is their number.
            List<NewBookmarkBean> children = BookmarkDao.listChildren("0");
            children = BookmarkUtils.sortBookmarks(children);
            ArrayList<NewBookmarkBean> children_ = new ArrayList<>(children);
            mobileFolder.setChildren(children_);
            mobileFolder.setChildNum(children_.size());
            topBookmarks.add(mobileFolder);

            // 2. 电脑书签
            NewBookmarkBean desktopFolder = new NewBookmarkBean();
            desktopFolder.setId("desktop");
            desktopFolder.setTitle(activity.getString(R.string.desktop_bookmarks));
            // The desktop tile gets an empty child list and no count. Its content is loaded by
            // DesktopBookmarkView when it opens.
            desktopFolder.setChildren(new ArrayList<>());
            topBookmarks.add(desktopFolder);

            // 3. 手机顶层普通文件夹，最多只展示 5 个
            List<NewBookmarkBean> allRootFolders = BookmarkDao.recentFolders(10);
            if (allRootFolders != null) {
                int maxFolders = 5;
                int addedCount = 0;
                for (NewBookmarkBean folder : allRootFolders) {
                    if (addedCount >= maxFolders) {
                        break;
                    }
                    if (!TextUtils.equals(folder.getId(), "0")
                            && !TextUtils.equals(folder.getId(), "-2")
                            && !isHiddenBookmark(folder)) {
                        folder.setChildNum(BookmarkDao.countChildren(folder.getId()));
                        topBookmarks.add(folder);
                        addedCount++;
                    }
                }
            }

            rows.add(new BookmarkAdapter2.BookmarkRow(0));
            BookmarkAdapter2.BookmarkRow quickRow = new BookmarkAdapter2.BookmarkRow(1);
            quickRow.bookmarks = topBookmarks;
            rows.add(quickRow);

            // 最常用
            List<NewBookmarkBean> mostUsed = getMostUsed();
            BookmarkAdapter2.BookmarkRow mostUsedHeader = new BookmarkAdapter2.BookmarkRow(2);
            mostUsedHeader.title = activity.getString(R.string.most_used);
            rows.add(mostUsedHeader);
            if (mostUsed == null || mostUsed.isEmpty()) {
                BookmarkAdapter2.BookmarkRow empty = new BookmarkAdapter2.BookmarkRow(4);
                empty.emptyTitle = activity.getString(R.string.empty_most_used);
                empty.emptySubtitle = activity.getString(R.string.empty_most_used_subtitle);
                empty.selectable = true;
                rows.add(empty);
            } else {
                for (NewBookmarkBean item : mostUsed) {
                    BookmarkAdapter2.BookmarkRow row = new BookmarkAdapter2.BookmarkRow(3);
                    row.bookmark = item;
                    row.selectable = true;
                    rows.add(row);
                }
            }

            // 最近保存
            List<NewBookmarkBean> recentSaved = getRecentSaved();
            BookmarkAdapter2.BookmarkRow recentHeader = new BookmarkAdapter2.BookmarkRow(5);
            recentHeader.title = activity.getString(R.string.recent_saved);
            rows.add(recentHeader);
            if (recentSaved == null || recentSaved.isEmpty()) {
                BookmarkAdapter2.BookmarkRow empty = new BookmarkAdapter2.BookmarkRow(4);
                empty.emptyTitle = activity.getString(R.string.empty_recent_saved);
                empty.emptySubtitle = activity.getString(R.string.empty_recent_saved_subtitle);
                empty.selectable = false;
                rows.add(empty);
            } else {
                for (NewBookmarkBean item : recentSaved) {
                    BookmarkAdapter2.BookmarkRow row = new BookmarkAdapter2.BookmarkRow(3);
                    row.bookmark = item;
                    row.selectable = false;
                    rows.add(row);
                }
            }

            if (getActivity() != null) {
                // The star button's visibility is refreshed together with the rows, so it follows
                // any star changes that were made while the list was rebuilt.
                getActivity().runOnUiThread(() -> {
                    adapter.setItems(rows);
                    updateStarFilterVisibility();
                });
            }
        });
    }

    /**
     * Keeps the order of the stored id list. Ids that no longer resolve to a bookmark, and
     * bookmarks inside the encrypted tree, are dropped silently. No limit is applied here.
     */
    private List<NewBookmarkBean> getMostUsed() {
        List<NewBookmarkBean> result = new ArrayList<>();
        List<String> orderedIds = BookmarkPrefs.getRecentBookmarks();
        if (orderedIds != null) {
            for (String id : orderedIds) {
                NewBookmarkBean item = BookmarkDao.findById(id, getActivity());
                if (item != null && !isHiddenBookmark(item)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    private List<NewBookmarkBean> getRecentSaved() {
        // A reset time of 0 (never reset) keeps every bookmark eligible. The loop then keeps the
        // first five that are not hidden.
        long resetTime = BookmarkPrefs.getLong("BOOKMARK_RECENT_SAVED_RESET_TIME", 0L);
        List<NewBookmarkBean> all = BookmarkDao.recentBookmarks(0, resetTime);
        List<NewBookmarkBean> result = new ArrayList<>();
        if (all != null) {
            int maxCount = 5;
            for (NewBookmarkBean item : all) {
                if (isHiddenBookmark(item)) {
                    continue;
                }
                result.add(item);
                if (result.size() >= maxCount) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Scans every URL bookmark and keeps those whose id is in the star list, so the order follows
     * listUrlBookmarks rather than the order in which stars were added. When nothing matches, a
     * single type 4 row shows the section title with an empty subtitle.
     */
    private void loadStarredList() {
        GeekThreadPools.executeWithGeekThreadPool(() -> {
            Activity ctx = getActivity();
            if (ctx == null) {
                return;
            }
            List<NewBookmarkBean> all = BookmarkDao.listUrlBookmarks();
            List<String> starredIds = BookmarkPrefs.getBookmarkStars();
            List<BookmarkAdapter2.BookmarkRow> rows = new ArrayList<>();
            if (all != null) {
                for (NewBookmarkBean bookmark : all) {
                    if (bookmark == null || TextUtils.isEmpty(bookmark.getUrl())) {
                        continue;
                    }
                    if (starredIds.contains(bookmark.getId()) && !isHiddenBookmark(bookmark)) {
                        BookmarkAdapter2.BookmarkRow row = new BookmarkAdapter2.BookmarkRow(3);
                        row.bookmark = bookmark;
                        rows.add(row);
                    }
                }
            }
            if (rows.isEmpty()) {
                BookmarkAdapter2.BookmarkRow empty = new BookmarkAdapter2.BookmarkRow(4);
                empty.emptyTitle = ctx.getString(R.string.bookmark_starred_section);
                empty.emptySubtitle = "";
                rows.add(empty);
            }
            ctx.runOnUiThread(() -> adapter.setItems(rows));
        });
    }

    /**
     * The button shows only on the main list (mode 0) and only when at least one star exists. When
     * the last star is gone, only the flag and the label change here; the callers decide which
     * list to reload.
     */
    private void updateStarFilterVisibility() {
        if (starFilterView == null) {
            return;
        }
        boolean hasStar = BookmarkPrefs.getBookmarkStarCount() > 0;
        boolean show = mode == 0 && hasStar;
        starFilterView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!hasStar && starOnly) {
            starOnly = false;
        }
        updateStarFilterText();
    }

    private void updateStarFilterText() {
        if (starFilterView == null) {
            return;
        }
        starFilterView.setText(starOnly
                ? R.string.bookmark_cancel_view
                : R.string.bookmark_view_starred);
    }

    private boolean isDefaultHomeBookmark() {
        return BookmarkPrefs.getInt("BOOKMARK_DEFAULT_HOME", 0) == 1;
    }

    /**
     * True means the page to open is the mobile folder pushed by showInitialPage, rather than any
     * saved folder. That holds only when the default home is the bookmark folder and either
     * remembering is off or no non-root state was saved.
     */
    private boolean shouldStartAtRoot() {
        if (!isDefaultHomeBookmark()) {
            return false;
        }
        if (!isRememberLastPath()) {
            return true;
        }
        LayerState state = loadLastState();
        return state == null || state.type == 0;
    }

    /**
     * Example: a starred bookmark A scrolls to the top and the device vibrates. Further scrolling
     * while A stays on top does nothing. A header row reaching the top resets lastHapticId, so A
     * vibrates again when it returns. getBookmarkAt returning null or a row without a URL counts
     * as "not starred".
     */
    private void hapticOnScroll() {
        boolean enabled = BookmarkPrefs.getBoolean("BOOKMARK_STAR_HAPTIC", false);
        if (!enabled || recyclerView == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager) || adapter == null) {
            return;
        }
        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        int pos = lm.findFirstVisibleItemPosition();
        if (pos == RecyclerView.NO_POSITION) {
            return;
        }
        NewBookmarkBean current = adapter.getBookmarkAt(pos);
        if (current == null || TextUtils.isEmpty(current.getUrl())) {
            lastHapticId = null;
            return;
        }
        String currentId = current.getId();
        if (!BookmarkPrefs.isBookmarkStarred(currentId)) {
            lastHapticId = null;
            return;
        }
        if (TextUtils.equals(currentId, lastHapticId)) {
            return;
        }
        lastHapticId = currentId;
        vibrateOnce();
    }

    /**
     * One 18 ms pulse. VibrationEffect is used on API 26 and above, and the older overload below
     * that. Any exception is only printed, so a missing vibrator or a refused call never breaks
     * scrolling.
     */
    private void vibrateOnce() {
        try {
            Activity ctx = getActivity();
            if (ctx == null) {
                return;
            }
            Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator == null || !vibrator.hasVibrator()) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(18, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                //noinspection deprecation
                vibrator.vibrate(18);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

    }

    /**
     * Entering edit mode suspends cloud sync and drops any stale pending order. When leaving with
     * a pending list, the order is written first, and showShareDialog and resumeSync run only
     * after that write. suppressSync stops the plain resume at the end from running before the
     * write finishes.
     */
    private void setEditMode2(boolean mode) {
        if (editMode == mode) {
            return;
        }
        boolean suppressSync = false;
        if (mode) {
            hasPendingSync = false;
            pendingSync = null;
            BookmarkCloudSync.suspendSync();
        } else if (hasPendingSync) {
            BookmarkAdapter list = pendingSync;
            if (list != null) {
                hasPendingSync = false;
                pendingSync = null;
                suppressSync = true;
                syncThenRun(list, () -> {
                    showShareDialog();
                    BookmarkCloudSync.resumeSync();
                });
            }
        }
        editMode = mode;
        // Only the main adapter and the top pushed view change mode. Lower views in the stack keep
        // whatever mode they had.
        adapter.setSelectMode(mode);

        if (!layerStack.isEmpty()) {
            View currentView = layerStack.get(layerStack.size() - 1);
            if (currentView instanceof FolderBookmarkView) {
                ((FolderBookmarkView) currentView).setEditMode(mode);
            } else if (currentView instanceof DesktopBookmarkView) {
                ((DesktopBookmarkView) currentView).setEditMode(mode);
            }
        }

        refreshSelectionCount();
        if (!mode && !suppressSync) {
            BookmarkCloudSync.resumeSync();
        }
    }

    /**
     * Works on a copy of the adapter's list, so later edits do not change what is written. An
     * empty or null list runs the callback at once, on the calling thread. Otherwise the callback
     * is always posted to the main handler, even if a write throws.
     */
    private void syncThenRun(BookmarkAdapter views, Runnable runnable) {
        if (views == null) {
            runnable.run();
            return;
        }
        ArrayList<NewBookmarkBean> list = new ArrayList<>(views.getBookmarks());
        if (list.size() == 0) {
            runnable.run();
            return;
        }
        long startTime = System.currentTimeMillis();
        GeekThreadPools.executeWithGeekThreadPool(() -> {
            // When DeviceUtils.isEnabled() is true, the positions are written through
            // BookmarkManager on the main thread instead of through the DAO here.
            if (DeviceUtils.isEnabled()) {
                BaseApplication.getAppContext().getHandler()
                        .post(() -> savePositionsOnMainThread(list, startTime, runnable));
                return;
            }
            try {
                Iterator<NewBookmarkBean> iterator = list.iterator();
                int position = 0;
                while (iterator.hasNext()) {
                    NewBookmarkBean bean = iterator.next();
                    // 加密文件夹只记录它在列表中的位置
                    if (TextUtils.equals(bean.getId(), "-2")) {
                        BookmarkPrefs.setInt("PWIDPOS", list.indexOf(bean));
                        continue;
                    }
                    BookmarkDao.updateSort(bean.getId(), null, null, null, position);
                    position++;
                }
                list.size();
                System.currentTimeMillis();
            } finally {
                BaseApplication.getAppContext().getHandler().post(runnable);
            }
        });
    }

    /**
     * Public and static so it can be posted from the worker. The finally block makes sure the
     * callback runs even if updatePositions throws.
     */
    public static void savePositionsOnMainThread(ArrayList list, long startTime, Runnable runnable) {
        try {
            BookmarkManager.updatePositions(list);
            list.size();
            System.currentTimeMillis();
        } finally {
            runnable.run();
        }
    }

    private void refreshSelectionCount() {
        if (mode == 0) {
            adapter.getSelectedKeys().size();
        } else if (!layerStack.isEmpty()) {
            View topView = layerStack.get(layerStack.size() - 1);
            if (topView instanceof FolderBookmarkView) {
                ((FolderBookmarkView) topView).getSelectedCount();
            } else if (topView instanceof DesktopBookmarkView) {
                ((DesktopBookmarkView) topView).getSelectedCount();
            }
        }
    }


    /**
     * Reads the saved link-check results. An empty string, JSON null or any parse error leaves an
     * empty list and an empty map. When two items share a key, the map keeps the later one while
     * the list keeps both.
     */
    private void loadNetBookmarks() {
        netBookmarks = new HashMap<>();
        String bookM = BookmarkPrefs.getString("LIANTONGLVXINXI", "");

        if (TextUtils.isEmpty(bookM)) {
            netBookmarkList = new ArrayList<>();
            return;
        }

        try {
            ArrayList<BookNetItem> items = BrowserConfig.getInstance().getGson()
                    .fromJson(bookM, new TypeToken<ArrayList<BookNetItem>>() {
                    }.getType());

            netBookmarkList = items;
            if (items == null) {
                netBookmarkList = new ArrayList<>();
                return;
            }

            for (BookNetItem bookNetItem : items) {
                netBookmarks.put(bookNetItem.getKey(), bookNetItem);

            }
        } catch (Exception e) {
            netBookmarkList = new ArrayList<>();
        }
    }

    /**
     * The first element of path is the root folder id. Clearing the search here also reloads the
     * main list through the TextWatcher.
     */
    private void onSaveBookmarkTo(NewBookmarkBean bookmark, ArrayList<String> path) {
        Context ctx = getActivity();
        if (ctx == null || path == null || path.isEmpty()) {
            return;
        }

        // 清空搜索
        if (searchInput != null && !TextUtils.isEmpty(searchInput.getText())) {
            searchInput.setText("");
            KeyboardUtils.hideKeyboard(searchInput);
        }

        String targetId = path.get(0);

        // 尝试复用当前栈顶的 FolderBookmarkView
        if (!layerStack.isEmpty()) {
            View topView = layerStack.get(layerStack.size() - 1);
            if (topView instanceof FolderBookmarkView) {
                FolderBookmarkView folderView = (FolderBookmarkView) topView;
                ArrayList<String> topPath = folderView.getFolderPathIds();
                // If the top folder view already has the same root, it navigates inside itself
                // rather than a new view being pushed on top.
                if (!topPath.isEmpty() && TextUtils.equals(topPath.get(0), targetId)) {
                    mode = 1;
                    folderView.restoreFolderPath(path);
                    saveLastState();
                    return;
                }
            }
        }

        // 加密目录走验证流程
        if (TextUtils.equals("-2", targetId)) {
            // For the encrypted root, the password check runs first. If createPasswordEntry
            // returns null, nothing is opened at all.
            NewBookmarkBean encryptedFolder = BookmarkUtils.createPasswordEntry();
            if (encryptedFolder != null) {
                verifyPasswordAndRun(encryptedFolder, () -> openFolderWithPath(1, encryptedFolder.getTitle(), encryptedFolder.getId(), path, null));
                return;
            }
        } else {
            // 普通目录直接打开
            openFolderWithPath(1, ctx.getString(R.string.mobile_bookmarks), "0", path, null);
        }
    }

    private void openBookmarkFolder(int mode, String title, String folderId) {
        openLayer(mode, title, folderId, null, null, true);
    }

    private void openFolderWithPath(int mode, String title, String folderId, List<String> folderPathIds, LayerState state) {
        openLayer(mode, title, folderId, folderPathIds, state, true);
    }

    /**
     * A plain open, with no path and no state, reuses a top view of the same kind. A folder view
     * navigates in place, and a desktop view only saves state. So a new view is pushed only when
     * the kind changes or when a path or saved state has to be restored.
     */
    private void openLayer(int mode, String title, String folderId, List<String> folderPathIds, LayerState state, boolean animate) {
        if (folderPathIds == null && state == null && !layerStack.isEmpty()) {
            View topView = layerStack.get(layerStack.size() - 1);
            if (mode == 1 && topView instanceof FolderBookmarkView) {
                NewBookmarkBean folderBean = new NewBookmarkBean();
                folderBean.setId(folderId);
                folderBean.setTitle(title);
                ((FolderBookmarkView) topView).openFolder(folderBean);
                saveLastState();
                return;
            } else if (mode == 2 && topView instanceof DesktopBookmarkView) {
                saveLastState();
                return;
            }
        }

        this.mode = mode;
        // Leaves the main-list swipe direction while a pushed view is on screen. resetLayers and
        // handleBack2 set it back when the stack empties.
        setSwipeDirection2(false);

        FrameLayout currentLayer;

        if (mode == 2) {

            DesktopBookmarkView desktopView = new DesktopBookmarkView(getActivity());
            desktopView.setOnBackClickListener(new DesktopBookmarkView.BackListener() {
                @Override
                public void onSwipeBack() {
                    handleBack2();
                }

                @Override
                public void onHomeClick() {
                    showRootList();
                }

                @Override
                public void onDismiss() {
                    dismissLayer();
                }
            });

            // Saves again whenever the user moves inside the desktop view, so the next show can
            // reopen the same page.
            desktopView.setOnPageStateChangeListener(() -> {
                saveLastState();
            });
            desktopView.setNetArr(netBookmarks);
            currentLayer = desktopView;

        } else {
            FolderBookmarkView folderView = new FolderBookmarkView(getActivity(), folderId, title);

            folderView.setNetArr(netBookmarks);

            folderView.setOnPageStateChangeListener(() -> {
                saveLastState();

            });
            // 设置文件夹管理监听器
            folderView.setOnFolderActionListener(new FolderBookmarkView.FolderActionListener() {
                @Override
                public void onToolboxClick() {
                    showSortDialog();
                }

                @Override
                public void onSettingsClick() {
                    // 直接跳转到书签设置页面
                    ActivityLauncher.startBookmarkSettleActivity(activity);
                }

                @Override
                public void onSyncStatusClick() {
                    openNetBookmarkDialog();
                }


                @Override
                public void onFolderOpenRequest(NewBookmarkBean folder) {
                    if (TextUtils.equals("-2", folder.getId())) {
                        openEncryptedBookmark(folder);
                        return;
                    }
                    openBookmarkFolder(1, folder.getTitle(), folder.getId());
                }

                @Override
                public void onHomeClick() {
                    showRootList();
                }

                @Override
                public void onDismiss() {
                    // Goes through this listener's own dismiss(), so both callbacks end in
                    // dismissLayer.
                    dismiss();
                }

                @Override
                public void dismiss() {
                    dismissLayer();
                }

                @Override
                public void onSwipeDismiss() {
                    // A swipe in a folder view steps back one level through handleBack2 rather
                    // than closing the dialog.
                    handleBack2();
                }
            });

            currentLayer = folderView;
        }

        // The view is attached before any restore call, so it belongs to the container when it
        // restores its page.
        folderContainer.addView(currentLayer);
        layerStack.add(currentLayer);
        // For a folder view, saved state (with scroll position) takes priority over a bare path. A
        // desktop view restores only from saved state.
        if (currentLayer instanceof FolderBookmarkView && state != null) {
            ((FolderBookmarkView) currentLayer).restorePageState(folderPathIds, state.scrollPosition, state.scrollOffset);
        } else if (currentLayer instanceof FolderBookmarkView && folderPathIds != null) {
            ((FolderBookmarkView) currentLayer).restoreFolderPath(folderPathIds);
        } else if (currentLayer instanceof DesktopBookmarkView && state != null) {
            ((DesktopBookmarkView) currentLayer).restorePageState(
                    state.deviceMd5,
                    state.desktopFolderIds,
                    state.desktopScrollPosition,
                    state.desktopScrollOffset);

        }
        // The no-animation branch is used by restores and by the restricted view, and places the
        // view at its final position at once.
        if (animate) {
            animateShowView(currentLayer);
        } else {
            currentLayer.setVisibility(View.VISIBLE);
            currentLayer.setTranslationX(0);
        }

        saveLastState();

    }

    /**
     * Changes only the mode and the saved state. Views are not removed, so callers clear the stack
     * first when they need that.
     */
    private void resetToRoot() {
        mode = 0;
        saveLastState();
    }

    private boolean containsEncryptedId(List<String> folderIds) {
        if (folderIds == null || folderIds.isEmpty()) {
            return false;
        }
        for (String id : folderIds) {
            if (TextUtils.equals("-2", id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives the title for a saved root id, or null when the path can no longer be restored. "-2"
     * yields null while encryption is off. Any other id needs a database row with an empty URL,
     * meaning a folder; a URL bookmark or a missing row gives null.
     */
    private String titleForId(String folderId) {
        if (TextUtils.equals("0", folderId)) {
            return activity.getString(R.string.mobile_bookmarks);
        }
        if (TextUtils.equals("-2", folderId)) {
            if (!BookmarkPrefs.isBookmarkEncryptEnabled()) {
                return null;
            }
            return activity.getString(R.string.add_pw);
        }
        if (TextUtils.equals("desktop", folderId)) {
            return activity.getString(R.string.desktop_bookmarks);
        }
        NewBookmarkBean bookmark = BookmarkDao.findById(folderId, getActivity());


        if (bookmark != null && TextUtils.isEmpty(bookmark.getUrl())) {
            return bookmark.getTitle();
        }
        return null;
    }

    void cleanupDuplicateBookmarks() {

        Context color_b = getActivity();
        // WaitDialog needs an AppCompatActivity, so without one nothing runs.
        if (!(color_b instanceof AppCompatActivity)) {
            return;
        }

        WaitDialog.show((AppCompatActivity) color_b, color_b.getString(R.string.please_wait));

        GeekThreadPools.executeWithGeekThreadPool(() -> {
            ArrayList<NewBookmarkBean> oldBookmarks = BookmarkDao.listFolders();
            ArrayList<NewBookmarkBean> oldBookmarks2 = BookmarkDao.listUrlBookmarks();
            int beforeCount = oldBookmarks.size();
            int beforeCountUrl = oldBookmarks2.size();
            // When DeviceUtils.isEnabled() is true, removeDuplicates runs on the main thread and
            // the recount goes back to the pool. Otherwise both run here on the worker.
            if (DeviceUtils.isEnabled()) {
                BaseApplication.getAppContext().getHandler().post(() -> {
                    BookmarkDao.removeDuplicates();
                    GeekThreadPools.executeWithGeekThreadPool(() -> cleanupDuplicates(beforeCount, beforeCountUrl));
                });
            } else {
                BookmarkDao.removeDuplicates();
                cleanupDuplicates(beforeCount, beforeCountUrl);
            }
        });
    }

    private void cleanupDuplicates(int beforeCount, int beforeCountUrl) {
        ArrayList<NewBookmarkBean> newBests = BookmarkDao.listFolders();
        ArrayList<NewBookmarkBean> newBests2 = BookmarkDao.listUrlBookmarks();
        int afterCount = newBests.size();
        int aftearCountUrl = newBests2.size();

        BaseApplication.getAppContext().getHandler().post(() -> {
            Context ctx = getActivity();
            if (ctx == null) {
                return;
            }
            // TipDialog.dismiss is the call this class pairs with WaitDialog.show to close the
            // waiting dialog.
            TipDialog.dismiss();

            // Example: 12 folders before and 10 after, 340 URLs before and 331 after: the toast
            // shows 2 and 9.
            ToastUtils.showGlobalToast(ctx.getString(R.string.conbin_doc) +
                    (beforeCount - afterCount) + ctx.getString(R.string.delete_same_url)
                    + (beforeCountUrl - aftearCountUrl));
            refreshCurrent();
        });
    }

    final void refreshCurrent() {
        // If encryption was switched off while the top folder path goes through "-2", that folder
        // view is dropped and the root is shown instead of being reloaded.
        if (!BookmarkPrefs.isBookmarkEncryptEnabled() && isInNetFolder()) {
            showRootWithPassword(false);
            return;
        }
        if (mode == 0) {
            // 主列表重新加载顶级书签数据
            loadMainList();
        } else {
            // 文件夹模式重新加载当前文件夹数据
            if (!layerStack.isEmpty()) {
                View currentView = layerStack.get(layerStack.size() - 1);
                if (currentView instanceof FolderBookmarkView) {
                    FolderBookmarkView folderView = (FolderBookmarkView) currentView;
                    folderView.reloadCurrentFolder();
                } else if (currentView instanceof DesktopBookmarkView) {
                    DesktopBookmarkView desktopView = (DesktopBookmarkView) currentView;
                    desktopView.loadInitialData();
                }
            }
        }
    }

    /*
     * 云端同步完成后刷新当前页面
     */
    final void refreshAfterSync() {
        // Same as refreshCurrent, except that a folder view reloads through reloadAfterCloudSync.
        if (!BookmarkPrefs.isBookmarkEncryptEnabled() && isInNetFolder()) {
            showRootWithPassword(false);
            return;
        }
        if (mode == 0) {
            // 主列表重新加载顶级书签数据
            loadMainList();
        } else {
            // 文件夹模式重新加载当前文件夹数据
            if (!layerStack.isEmpty()) {
                View currentView = layerStack.get(layerStack.size() - 1);
                if (currentView instanceof FolderBookmarkView) {
                    FolderBookmarkView folderView = (FolderBookmarkView) currentView;
                    folderView.reloadAfterCloudSync();
                } else if (currentView instanceof DesktopBookmarkView) {
                    DesktopBookmarkView desktopView = (DesktopBookmarkView) currentView;
                    desktopView.loadInitialData();
                }
            }
        }
    }

    /*
     * 刷新数据变化
     */
    final void refreshAfterDataChange() {
        // Lighter than refreshCurrent. In the main list it only rebinds the existing rows unless
        // starOnly is on. A desktop view on top gets onStarChanged instead of a full reload.
        if (BookmarkPrefs.getBookmarkStarCount() == 0) {
            starOnly = false;
        }
        updateStarFilterVisibility();
        if (mode == 0) {
            if (starOnly) {
                loadStarredList();
                return;
            } else if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            // 文件夹模式刷新当前文件夹
            if (!layerStack.isEmpty()) {
                View currentView = layerStack.get(layerStack.size() - 1);
                if (currentView instanceof DesktopBookmarkView) {
                    DesktopBookmarkView desktopView = (DesktopBookmarkView) currentView;
                    desktopView.onStarChanged();
                } else if (currentView instanceof FolderBookmarkView) {
                    FolderBookmarkView folderView = (FolderBookmarkView) currentView;
                    folderView.reloadCurrentFolder();
                }
            }
        }
    }

    /*
     * 检查所有链接并更新状态
     */
    final void checkAllLinks() {
        // Checks every URL bookmark with LinkChecker. Status codes 200–399 count as successes and
        // everything else as errors.
        WaitDialog.show((AppCompatActivity) getActivity(), activity.getString(R.string.bookmark_checking));

        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {

                ArrayList<NewBookmarkBean> newBookmarks = BookmarkDao.listUrlBookmarks();

                // 使用LinkChecker检查链接状态
                LinkChecker linkChecker = new LinkChecker();

                int finalSize = newBookmarks.size();
                // One-element arrays are used because the anonymous listener can only capture
                // effectively final locals but still needs to update these counters.
                final int[] progress = {0};
                final int[] lastPercent = {-1};
                final int[] successCount = {0};
                final int[] errorCount = {0};

                linkChecker.check(newBookmarks, new LinkChecker.LinkCheckListener() {
                    @Override
                    public void onResult(BookNetItem bookNetItem) {
                        // checkItem is synchronized on this layer, so its map, list and
                        // preferences updates run one call at a time.
                        checkItem(bookNetItem);
                        progress[0]++;

                        // 统计成功和错误数量
                        if (bookNetItem.getStatusCode() >= 200 && bookNetItem.getStatusCode() < 400) {
                            successCount[0]++;
                        } else {
                            errorCount[0]++;
                        }

                        try {
                            // 计算百分比
                            int currentPercent = (progress[0] * 100) / finalSize;

                            // 只有当百分比变化时才更新UI
                            if (currentPercent != lastPercent[0]) {
                                lastPercent[0] = currentPercent;

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            WaitDialog.show((AppCompatActivity) getActivity(),
                                                    getActivity().getString(R.string.bookmark_checking_progress, lastPercent[0]));

                                            // At 100 percent the waiting dialog is closed and the
                                            // success and error counts are shown. That happens
                                            // only when the last result arrives.
                                            if (lastPercent[0] == 100) {
                                                TipDialog.dismiss();

                                                ToastUtils.showGlobalToast(
                                                        getActivity().getString(R.string.bookmark_check_complete,
                                                                successCount[0], errorCount[0]));
                                            }
                                        } catch (Exception e) {
                                            // 忽略UI更新异常
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // 忽略进度计算异常
                        }
                    }
                });
            }
        });
    }

    /*
     * 检查单个书签并更新状态
     */
    private synchronized void checkItem(BookNetItem bookNetItem) {
        // Each result replaces its key in the map and is appended to the list. The whole list is
        // then written back to preferences, so results that are already in survive if the check
        // stops early. Only the top view is told about it here.
        try {
            // 更新netBookmarks和netBookmarkList
            netBookmarks.put(bookNetItem.getKey(), bookNetItem);
            netBookmarkList.add(bookNetItem);
            BookmarkPrefs.setString(
                    "LIANTONGLVXINXI",
                    BrowserConfig.getInstance().getGson().toJson(netBookmarkList)
            );

            // 通知UI更新
            getActivity().runOnUiThread(() -> {
                if (adapter != null) {
                    adapter.setNetItems(netBookmarks);

                }

                // 通知当前页面更新
                if (!layerStack.isEmpty()) {
                    View currentView = layerStack.get(layerStack.size() - 1);
                    if (currentView instanceof FolderBookmarkView) {
                        ((FolderBookmarkView) currentView).setNetArr(netBookmarks);
                    } else if (currentView instanceof DesktopBookmarkView) {
                        ((DesktopBookmarkView) currentView).setNetArr(netBookmarks);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * FolderBookmarkView serves as the sync callback. A desktop view on top, or an empty stack,
     * gives null.
     */
    final BookmarkSyncHelper.SyncCallback getCurrentSyncCallback() {
        if (!layerStack.isEmpty()) {
            View currentView = layerStack.get(layerStack.size() - 1);
            if (currentView instanceof FolderBookmarkView) {
                return (FolderBookmarkView) currentView;
            }
        }
        return null;
    }

    private void deleteBookmark(NewBookmarkBean bookmark) {
        // After the save completes, the current page is reloaded, a toast is shown, and a sync
        // download is started through showShareDialog.
        BookmarkUtils.saveBookmarkAsync(bookmark, () -> {
            Context ctx = getActivity();
            if (ctx == null) {
                return;
            }
            if (mode == 0) {
                loadMainList();
            } else if (!layerStack.isEmpty()) {
                View topView = layerStack.get(layerStack.size() - 1);
                if (topView instanceof FolderBookmarkView) {
                    ((FolderBookmarkView) topView).reloadCurrentFolder();
                }
            }
            ToastUtils.showToast(ctx, ctx.getString(R.string.delete_success));
            showShareDialog();
        });
    }

    private void openEncryptedBookmark(NewBookmarkBean bookmark) {
        verifyPasswordAndRun(bookmark, () -> openBookmarkFolder(1, bookmark.getTitle(), bookmark.getId()));
    }

    /**
     * There are three outcomes. With encryption off, the user is sent back to the root. With no
     * stored hash, the entered text's MD5 is saved as the new password but the folder is not
     * opened, so the user has to tap again. Otherwise a matching MD5 runs onSuccess and a wrong
     * one opens the restricted view.
     */
    private void verifyPasswordAndRun(NewBookmarkBean bookmark, Runnable onSuccess) {
        if (!BookmarkPrefs.isBookmarkEncryptEnabled()) {
            showRootWithPassword(false);
            return;
        }

        // The migration must run before the key is read, so a password stored in the older place
        // is found.
        BookmarkPrefs.migrateFromPrefs(activity);
        String savedPwd = BookmarkPrefs.getString("bookkey", "");

        if (TextUtils.isEmpty(savedPwd)) {
            InputDialog.build((AppCompatActivity) getActivity())
                    .setTitle(R.string.tip)
                    .setMessage(getActivity().getString(R.string.encrypted_bookmark_set_password))
                    .setInputText("")
                    .setOkButton(R.string.sure, (v, tr, op) -> {
                        if (!TextUtils.isEmpty(op)) {
                            BookmarkPrefs.setString("bookkey", HashUtils.md5(op));
                            ToastUtils.showGlobalToast(getActivity().getString(R.string.password_set_success));
                        }
                        return false;
                    })
                    .setCancelButton(R.string.cancel)
                    .setHintText(getActivity().getString(R.string.input_new_password))
                    .setCancelable(true)
                    .show();
            return;
        }

        InputInfo info = new InputInfo();
        info.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        InputDialog.build((AppCompatActivity) getActivity())
                .setTitle(R.string.tip)
                .setMessage(getActivity().getString(R.string.encrypted_bookmark_input_password))
                .setInputText("")
                .setInputInfo(info)
                .setOkButton(R.string.sure, (v, tr, op) -> {
                    if (TextUtils.equals(savedPwd, HashUtils.md5(op))) {
                        if (onSuccess != null) {
                            onSuccess.run();
                        } else {
                            openBookmarkFolder(1, bookmark.getTitle(), bookmark.getId());
                        }
                    } else {
                        showRestrictedFolder(bookmark);
                    }
                    return false;
                })
                .setCancelButton(R.string.cancel)
                .setHintText(getActivity().getString(R.string.input_pw))
                .setCancelable(true)
                .show();
    }

    /**
     * A wrong password still pushes the folder view, without animation, and then puts it into its
     * restricted reset state. The reset callback leads to the wipe confirmation.
     */
    private void showRestrictedFolder(NewBookmarkBean realBookmark) {
        if (getActivity() == null) {
            return;
        }
        openLayer(1, realBookmark.getTitle(), realBookmark.getId(), null, null, false);
        View currentView = null;
        if (!layerStack.isEmpty()) {
            currentView = layerStack.get(layerStack.size() - 1);

        }
        if (currentView instanceof FolderBookmarkView) {
            ((FolderBookmarkView) currentView).showRestrictedResetState("", "", () -> showResetPasswordDialog());
        }
    }

    private void showResetPasswordDialog() {
        Context color_b = getActivity();
        if (color_b == null) {
            return;
        }

        MessageDialog.show((AppCompatActivity) color_b, color_b.getString(R.string.tip), "重置密码会清空加密书签，您确定这样做吗")
                .setOkButton(R.string.sure, (baseDialog, v) -> {
                    verifyDeviceCredential();
                    return false;
                })
                .setCancelButton(R.string.cancel);
    }

    /**
     * On API 23 and above with a secure lock screen, the confirm-credential screen is started and
     * its result comes back in onActivityResult. If the intent is null, a toast is shown instead.
     * With no secure lock, or on an older API, the encrypted folder is wiped at once.
     */
    private void verifyDeviceCredential() {
        Activity ctx = getActivity();
        if (ctx == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            KeyguardManager km = (KeyguardManager) ctx.getSystemService(Activity.KEYGUARD_SERVICE);
            if (km != null && km.isDeviceSecure()) {
                Intent intent = km.createConfirmDeviceCredentialIntent(null, null);
                if (intent != null) {
                    ctx.startActivityForResult(intent, 1102);
                    return;
                }
                ToastUtils.showGlobalToast(ctx.getString(R.string.please_set_pw));
                return;
            }
        }

        clearEncryptedBookmarks();
    }

    private void clearEncryptedBookmarks() {
        Activity ctx = getActivity();
        if (ctx == null) {
            return;
        }
        GeekThreadPools.executeWithGeekThreadPool(() -> {
            // Deleting the "-2" subtree and emptying the stored hash means the next open of the
            // encrypted folder asks for a new password.
            BookmarkDao.deleteRecursive("-2");
            BookmarkPrefs.setString("bookkey", "");
            ToastUtils.showGlobalToast(ctx.getString(R.string.HomeActivity_clear_success));
            ctx.runOnUiThread(this::showRootList);
        });
    }

    /**
     * Despite the name, no password is asked. It clears the stack, then pushes the mobile folder
     * "0" when the default home is the bookmark folder, or shows the main list otherwise.
     */
    private void showRootWithPassword(boolean animate) {
        resetLayers();
        if (isDefaultHomeBookmark()) {
            Context ctx = getActivity();
            if (ctx != null) {
                openLayer(1, ctx.getString(R.string.mobile_bookmarks), "0", null, null, animate);
            }
            return;
        }
        loadMainList();
        resetToRoot();
    }

    /**
     * Always ends on the main list, whatever the default-home setting is, unlike
     * showRootWithPassword.
     */
    private void showRootList() {
        resetLayers();
        loadMainList();
        resetToRoot();
    }

    /**
     * Removes all pushed views at once, without animation. Leaving edit mode here can start a
     * pending order write. Callers still need to load a list themselves.
     */
    private void resetLayers() {
        mode = 0;
        if (editMode) {
            setEditMode2(false);
        }
        layerStack.clear();
        if (folderContainer != null) {
            folderContainer.removeAllViews();
        }
        setSwipeDirection2(true);
    }

    private void showShareDialog() {
        Activity ctx = getActivity();
        if (ctx == null) {
            return;
        }

        // Starts a sync download, passing the top folder view as callback when there is one.
        BookmarkSyncHelper.download(ctx, false, null, getCurrentSyncCallback());
    }

    private void openNetBookmarkDialog() {
        // Requires a logged-in user; otherwise only a toast is shown.
        if (UserSession.getCurrentUser() == null) {
            ToastUtils.showGlobalToast(activity.getString(R.string.please_login));
            return;
        }

        BookmarkSyncDialog2 dialog = new BookmarkSyncDialog2(activity);
        dialog.setOptionListener(new SyncListener(this));
        dialog.show3();
    }

    final void resetAppData() {
        Context ctx = getActivity();
        if (!(ctx instanceof AppCompatActivity)) {
            return;
        }
        WaitDialog.show((AppCompatActivity) ctx, ctx.getString(R.string.loading));
        GeekThreadPools.executeWithGeekThreadPool(() -> {
            // Follows the same DeviceUtils switch as cleanupDuplicateBookmarks. The completion
            // dialog is shown on the main handler after 2000 ms, whether or not deleteAll has
            // finished by then.
            if (DeviceUtils.isEnabled()) {
                BaseApplication.getAppContext().getHandler().post(BookmarkDao::deleteAll);
            } else {
                BookmarkDao.deleteAll();
            }
            BaseApplication.getAppContext().getHandler().postDelayed(() -> {
                TipDialog.dismiss();
                Context context = getActivity();
                if (!(context instanceof AppCompatActivity)) {
                    return;
                }
                MessageDialog.show((AppCompatActivity) context, context.getResources().getString(R.string.tip),
                        context.getResources().getString(R.string.change_success_app))
                        .setOnOkButtonClickListener(new QuitListener(this)).setCancelable(false);
            }, 2000);
        });
    }

    /**
     * Writes the bookmarks as nested DL/DT/H3 HTML into a timestamped file. Only the tree under
     * folder "0" is exported. Entries with a URL become A links, and entries without one become H3
     * folders, each followed by a DL block of its children.
     */
    final void exportHtml() {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                // The timestamp to the second gives each export its own file name. exportPath
                // keeps the newest one.
                String formatted = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String basename = "Nimbus_" + formatted;
                exportPath = FileUtils.getExportDirectory() + File.separator + basename + ".html";

                try {
                    File file = new File(exportPath);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    StringBuilder sb = new StringBuilder();
                    sb.append("<!-- Generated by nimbus bookmark tool! -->\r\n");
                    sb.append("<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n");
                    String title = getActivity().getString(R.string.bookmark_export_title);
                    sb.append("<TITLE>").append(title).append("</TITLE>\r\n");
                    sb.append("<H1>").append(title).append("</H1>\r\n");
                    sb.append("<DL><p>\r\n");
                    sb.append("<DT><H3 ADD_DATE=\"1601217732\" LAST_MODIFIED=\"1601217994\" PERSONAL_TOOLBAR_FOLDER=\"true\">").append(getActivity().getString(R.string.yjcollect)).append("</H3>\r\n");
                    sb.append("<DL><p>\r\n");
                    List<NewBookmarkBean> list = BookmarkDao.listChildren("0");
                    for (int i = 0; i < list.size(); i++) {
                        if (!TextUtils.isEmpty(list.get(i).getUrl())) {
                            sb.append("<DT><A HREF=\"").append(list.get(i).getUrl()).append("\" ADD_DATE=\"").append(list.get(i).getDateAdded()).append("\">")
                                    .append(list.get(i).getTitle()).append("</A>\r\n");
                        } else {
                            sb.append("<DT><H3 ADD_DATE=\"").append(list.get(i).getDateAdded()).append("\" LAST_MODIFIED=\"").append(list.get(i).getDateGroupModified()).append("\">")
                                    .append(list.get(i).getTitle()).append("</H3>\r\n");
                            sb.append("<DL><p>\r\n");
                            appendFolderHtml(sb, list.get(i).getId());
                            sb.append("</DL><p>\r\n");
                        }
                    }
                    sb.append("<DL><p>\r\n");
                    sb.append("</DL><p>");
                    try {
                        FileWriter fw = new FileWriter(file);
                        BufferedWriter bw = new BufferedWriter(fw);
                        bw.write(sb.toString());
                        bw.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    FileUtils.requestFolderPermission(848463, getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Recurses once per folder level. Example: folder F containing link L and subfolder G gives H3
     * F, DL, A L, H3 G, DL, the contents of G, and the matching closing tags.
     */
    private void appendFolderHtml(StringBuilder sb, String parentId) {
        List<NewBookmarkBean> list = BookmarkDao.listChildren(parentId);

        for (int i = 0; i < list.size(); i++) {
            NewBookmarkBean bookmark = list.get(i);
            if (!TextUtils.isEmpty(list.get(i).getUrl())) {
                sb.append("<DT><A HREF=\"").append(bookmark.getUrl()).append("\" ADD_DATE=\"").append(bookmark.getDateAdded()).append("\">")
                        .append(bookmark.getTitle()).append("</A>\r\n");
            } else {
                sb.append("<DT><H3 ADD_DATE=\"").append(bookmark.getDateAdded()).append("\" LAST_MODIFIED=\"").append(bookmark.getDateGroupModified()).append("\">")
                        .append(bookmark.getTitle()).append("</H3>\r\n");
                sb.append("<DL><p>\r\n");
                appendFolderHtml(sb, bookmark.getId());
                sb.append("</DL><p>\r\n");
            }

        }
    }

    /**
     * Despite the name, opens ToolboxDialog, and the menu choices are handled by MenuListener.
     */
    private void showSortDialog() {
        new ToolboxDialog(getActivity())
                .setListener(new MenuListener(this))
                .show();
    }

    /**
     * Despite the name, opens BookmarkSortDialog. A new sort order reloads the main list and the
     * top pushed view.
     */
    final void importBookmarks() {
        BookmarkSortDialog dialog = new BookmarkSortDialog(getActivity());
        dialog.setOnSortChangedListener(sortType -> {
            loadMainList();
            if (!layerStack.isEmpty()) {
                View currentView = layerStack.get(layerStack.size() - 1);
                if (currentView instanceof FolderBookmarkView) {
                    FolderBookmarkView folderView = (FolderBookmarkView) currentView;
                    folderView.reloadCurrentFolder();
                } else if (currentView instanceof DesktopBookmarkView) {
                    DesktopBookmarkView desktopView = (DesktopBookmarkView) currentView;
                    desktopView.loadInitialData();
                }
            }
        });

        dialog.show();
    }

    /*
     * 处理返回键逻辑
     */
    public boolean handleBack2() {

        // 如果有搜索内容,先清除
        if (searchInput != null && !TextUtils.isEmpty(searchInput.getText().toString())) {
            // Back is handled in this order: clear the search text, then leave edit mode, then let
            // the top view step back inside itself, then apply the default-home rule, then pop the
            // top view, and finally dismiss. Each step that acts returns true at once. Clearing
            // the search also reloads the main list through the TextWatcher.
            searchInput.setText("");
            KeyboardUtils.hideKeyboard(searchInput);
            return true;
        }

        if (editMode) {
            setEditMode2(false);
            return true;
        }

        // 如果有子层级,栈操作移除最上层返回上一级
        if (!layerStack.isEmpty()) {
            View topView = layerStack.get(layerStack.size() - 1);
            boolean canBack = false;

            // 检查当前页面是否可以返回
            if (topView instanceof FolderBookmarkView) {
                FolderBookmarkView folderView = (FolderBookmarkView) topView;
                canBack = folderView.handleBack();
                if (canBack) {
                    return true;
                }
                // When the default home is the bookmark folder and only one view is pushed, there
                // is no main list behind it to reveal. At the mobile root, back dismisses the
                // dialog; from any other root, folder "0" is pushed again.
                if (isDefaultHomeBookmark() && layerStack.size() == 1) {
                    if (isRootFolder(folderView)) {
                        resetLayers();
                        dismissLayer();
                    } else {
                        showRootWithPassword(false);
                    }
                    return true;
                }
            } else if (topView instanceof DesktopBookmarkView) {
                DesktopBookmarkView desktopView = (DesktopBookmarkView) topView;
                canBack = desktopView.handleBack();
                if (canBack) {
                    return true;
                }
                if (isDefaultHomeBookmark() && layerStack.size() == 1) {
                    showRootWithPassword(false);
                    return true;
                }
            }

            // 如果不能返回,执行栈操作
            layerStack.remove(layerStack.size() - 1);
            // Removed from the stack at once. The view stays in folderContainer until its
            // slide-out animation reaches the panel width.
            slideOutAndRemove(topView);

            // An empty stack means the main list is back. Swiping is restored and the saved state
            // goes back to type 0.
            if (layerStack.isEmpty()) {
                mode = 0;
                setSwipeDirection2(true);
                loadMainList();
                resetToRoot();
            } else {
                saveLastState();
            }
            return true;
        } else if (isShowing()) {
            resetToRoot();
            dismissLayer();
            return true;
        }

        return false;
    }

    /**
     * Hidden means the bookmark is inside the encrypted tree. The parent chain is walked until
     * "0", "desktop" or an empty id. visitedIds stops a cycle, and a missing parent counts as not
     * hidden. Example: bookmark B in folder F, where F's parent is "-2": B's parent F is looked
     * up, F.getParentId() is "-2", so B is hidden.
     */
    private boolean isHiddenBookmark(NewBookmarkBean bookmark) {
        if (bookmark == null) {
            return false;
        }
        if (TextUtils.equals("-2", bookmark.getId()) || TextUtils.equals("-2", bookmark.getParentId())) {
            return true;
        }

        String parentId = bookmark.getParentId();
        Set<String> visitedIds = new HashSet<>();
        while (!TextUtils.isEmpty(parentId)
                && !TextUtils.equals("0", parentId)
                && !TextUtils.equals("desktop", parentId)
                && visitedIds.add(parentId)) {
            NewBookmarkBean parent = BookmarkDao.findById(parentId, getActivity());
            if (parent == null) {
                return false;
            }
            if (TextUtils.equals("-2", parent.getId())
                    || TextUtils.equals("-2", parent.getParentId())) {
                return true;
            }
            parentId = parent.getParentId();
        }
        return false;
    }

    /**
     * True only when the top folder view's path is exactly ["0"], meaning it is at the mobile root
     * and not in a subfolder.
     */
    private boolean isRootFolder(FolderBookmarkView folderView) {
        if (folderView == null) {
            return false;
        }
        ArrayList<String> folderPathIds = folderView.getFolderPathIds();
        return folderPathIds.size() == 1 && TextUtils.equals("0", folderPathIds.get(0));
    }

    /**
     * Despite the name, reports whether the top folder view's path passes through the encrypted
     * folder "-2".
     */
    private boolean isInNetFolder() {
        if (layerStack.isEmpty()) {
            return false;
        }
        View currentView = layerStack.get(layerStack.size() - 1);
        if (!(currentView instanceof FolderBookmarkView)) {
            return false;
        }
        ArrayList<String> folderPathIds = ((FolderBookmarkView) currentView).getFolderPathIds();
        if (folderPathIds == null) {
            return false;
        }
        for (String id : folderPathIds) {
            if (TextUtils.equals("-2", id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Slides the view right over 300 ms and removes it from the container once the animated value
     * reaches the end. The final frame always carries the end value, so the removal does happen. A
     * width of 0 means the panel has not been laid out yet, and 1000 px is used instead.
     */
    private void slideOutAndRemove(View view) {

        try {

            if (!tabMode && view instanceof DesktopBookmarkView) {
                layer.getBackground().setColorFilter(BaseApplication.getAppContext().getNightModeParent() ? ThemeUtils.COLOR_BLACK
                        : Color.parseColor("#EEF2FF"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        int panelWidth = layer.getContentView().getWidth();

        if (panelWidth == 0) {
            panelWidth = 1000;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, panelWidth);
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        int finalPanelWidth = panelWidth;
        animator.addUpdateListener(animation -> {
            float value = (Float) animation.getAnimatedValue();
            view.setTranslationX(value);
            if (value >= finalPanelWidth) {
                folderContainer.removeView(view);
            }
        });
        animator.start();
    }

    /**
     * Mirror of slideOutAndRemove: slides in from the right to 0 and leaves the view in place. A
     * desktop view outside tab mode gets its own background tint, which slideOutAndRemove resets.
     */
    private void animateShowView(View view) {

        try {

            if (!tabMode && view instanceof DesktopBookmarkView) {
                layer.getBackground().setColorFilter(BaseApplication.getAppContext().getNightModeParent() ? ThemeUtils.COLOR_BLACK
                        : Color.parseColor("#F5F3FF"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        view.setVisibility(View.VISIBLE);
        int panelWidth = layer.getContentView().getWidth();
        if (panelWidth == 0) {
            panelWidth = 1000;
        }

        ValueAnimator animator = ValueAnimator.ofFloat(panelWidth, 0f);
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            float value = (Float) animation.getAnimatedValue();
            view.setTranslationX(value);
        });
        animator.start();
    }


    /**
     * Walks up the ancestors to the enclosing SwipeLayout. It gets the direction value given to
     * swipeDismiss in init when true, and zero when false. If no SwipeLayout is found, nothing
     * changes.
     */
    private void setSwipeDirection2(boolean canSwipeLeft) {
        View view = layer.getContentView();
        if (view == null) {
            return;
        }
        // 向上查找外层的 SwipeLayout
        for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof SwipeLayout) {
                ((SwipeLayout) parent).setSwipeDirection(canSwipeLeft ? 4 : 0);
                return;
            }
        }
    }

    /**
     * Saved with Gson under its field names, so renaming a field makes older saved state lose that
     * value. type follows mode. The folder fields are used for type 1 and the desktop fields for
     * type 2.
     */
    private static class LayerState {
        int type;
        ArrayList<String> folderIds;
        int scrollPosition;
        int scrollOffset;
        String deviceMd5;
        ArrayList<String> desktopFolderIds;
        int desktopScrollPosition;
        int desktopScrollOffset;
    }

    private boolean isRememberLastPath() {
        // Defaults to true, so the last position is remembered until the user turns it off.
        return BookmarkPrefs.getBoolean("REEMBERLASTPATH", true);
    }

    /**
     * When mode and the top view's kind disagree, type 0 is saved, so the next show starts from
     * the root rather than a mismatched page.
     */
    private void saveLastState() {
        if (!isRememberLastPath()) {
            clearLastState();
            return;
        }
        LayerState state = new LayerState();
        View topView = null;
        if (!layerStack.isEmpty()) {
            topView = layerStack.get(layerStack.size() - 1);
        }
        if (mode == 1 && topView instanceof FolderBookmarkView) {
            state.type = 1;
            FolderBookmarkView folderView = (FolderBookmarkView) topView;
            state.folderIds = folderView.getFolderPathIds();
            state.scrollPosition = folderView.getSavedScrollPosition();
            state.scrollOffset = folderView.getSavedScrollOffset();
        } else if (mode == 2 && topView instanceof DesktopBookmarkView) {
            state.type = 2;
            DesktopBookmarkView desktopView = (DesktopBookmarkView) topView;
            state.deviceMd5 = desktopView.getCurrentDeviceMd5();
            state.desktopFolderIds = desktopView.getFolderPathIds();
            state.desktopScrollPosition = desktopView.getSavedScrollPosition();
            state.desktopScrollOffset = desktopView.getSavedScrollOffset();
        } else {
            state.type = 0;
        }
        BookmarkPrefs.setString("BOOKMARK_LAYER_LAST_STATE", BrowserConfig.getInstance().getGson().toJson(state));
    }

    private void clearLastState() {
        BookmarkPrefs.setString("BOOKMARK_LAYER_LAST_STATE", "");
    }

    /**
     * Unreadable JSON is treated the same as no saved state.
     */
    private LayerState loadLastState() {
        if (!isRememberLastPath()) {
            return null;
        }
        String json = BookmarkPrefs.getString("BOOKMARK_LAYER_LAST_STATE", "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return BrowserConfig.getInstance().getGson().fromJson(json, LayerState.class);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * A type 2 state reopens the desktop view directly. A type other than 0, 1 or 2 opens nothing.
     * Types 0 and missing fall through to showInitialPage.
     */
    private void restoreLastState(boolean allowPasswordFlow) {
        if (!isRememberLastPath()) {
            clearLastState();
            showInitialPage(allowPasswordFlow);
            return;
        }
        LayerState state = loadLastState();
        if (state != null && state.type != 0) {
            if (state.type == 1) {
                restoreFolderState(state);
                return;
            }
            if (state.type == 2) {
                openLayer(2, getActivity().getString(R.string.desktop_bookmarks), "desktop", null, state, false);
            }
            return;
        }
        showInitialPage(allowPasswordFlow);
    }

    /**
     * allowPasswordFlow is passed on as the animate flag when pushing the mobile folder.
     */
    private void showInitialPage(boolean allowPasswordFlow) {
        Context ctx = getActivity();
        if (ctx == null) {
            return;
        }
        if (BookmarkPrefs.getInt("BOOKMARK_DEFAULT_HOME", 0) == 1) {
            openLayer(1, ctx.getString(R.string.mobile_bookmarks), "0", null, null, allowPasswordFlow);
        } else {
            resetToRoot();
        }
    }

    /**
     * Falls back to the root when the saved path is empty, its root title can no longer be found,
     * or it goes through "-2" while encryption is off. A path through "-2" asks for the password
     * again before the saved page and scroll position are restored.
     */
    private void restoreFolderState(LayerState state) {
        ArrayList<String> folderIds = state.folderIds;
        if (folderIds == null || folderIds.isEmpty()) {
            showRootWithPassword(false);
            return;
        }
        String rootId = folderIds.get(0);
        String title = titleForId(rootId);
        if (TextUtils.isEmpty(title)) {
            showRootWithPassword(false);
            return;
        }
        if (containsEncryptedId(folderIds)) {
            if (!BookmarkPrefs.isBookmarkEncryptEnabled()) {
                showRootWithPassword(false);
                return;
            }
            NewBookmarkBean encryptedFolder = new NewBookmarkBean();
            encryptedFolder.setId("-2");
            encryptedFolder.setTitle(titleForId("-2"));
            verifyPasswordAndRun(encryptedFolder, () -> openLayer(1, title, rootId, folderIds, state, false));
            return;
        }
        openLayer(1, title, rootId, folderIds, state, false);
    }
}
