/*
 * Shows the contents of one bookmark folder as a swipeable page. The user can go down into
 * subfolders and back, search below the shown folder, filter starred items, and in edit mode
 * reorder, pin, move or delete entries. Navigation lives in two parallel stacks: mFolderStack
 * holds the folder chain with the shown folder on top, and mScrollStateStack holds one scroll
 * anchor per level, so going up restores the parent's position. Loads, searches and deletes run on
 * GeekThreadPools and post their results back; each load or search bumps dataRequestVersion, so a
 * late result for an older request is dropped. Order changes stay in the adapter until
 * saveDataOrder writes them, and triggerBookmarkUpload then starts a sync whose progress comes
 * back through the SyncCallback methods.
 */
package com.norvanex.moduleuser.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bookmark.BookmarkAdapter;

import com.example.moduledatabase.sql.model.NewBookmarkBean;
import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.v3.TipDialog;
import com.norvanex.modulebase.beans.BookNetItem;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.utils.BookmarkCloudSync;
import com.norvanex.moduleuser.utils.BookmarkSyncHelper;
import com.norvanex.moduleuser.utils.BookmarkUtils;

import custom.BookmarkManager;

import app.menu.UserSession;

import app.util.DeviceUtils;
import app.util.KeyboardUtils;
import app.util.ThemeUtils;
import app.util.ToastUtils;
import app.util.WebUtils;

import app.prefs.BookmarkPrefs;

import dao.BookmarkDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import per.goweii.anylayer.widget.SwipeLayout;

/**
 * 文件夹书签浏览页
 */
public class FolderBookmarkView extends FrameLayout implements BookmarkSyncHelper.SyncCallback {


    /**
     * Host callbacks for closing the page, opening a folder outside the current chain, settings,
     * home, toolbox and the sync pill. Every call site checks it for null, so the view still works
     * with no listener set.
     */
    FolderActionListener mListener;

    /**
     * Context given to the constructor. It is cast to AppCompatActivity for the edit dialogs, and
     * checked with instanceof before the first sync, the delete progress dialog and uploads.
     */
    Context mContext;
    //-2属于个人书签的密码组，id唯一
    private static final String PWID = "-2";

    /**
     * 路径栈（最后一个元素为当前展示的文件夹元数据）
     */
    private Stack<NewBookmarkBean> mFolderStack = new Stack<>();

    /**
     * Scroll anchor for one folder level: the adapter position of the first visible row, and that
     * row's top edge in pixels relative to the list. The offset is negative when the row is partly
     * scrolled off the top.
     */
    private static class ScrollState {
        int scrollPosition;
        int scrollOffset;

        ScrollState() {
            this(0, 0);
        }

        /**
         * Negative positions, such as RecyclerView.NO_POSITION (-1), are stored as 0. The offset
         * is kept as given.
         */
        ScrollState(int pos, int offset) {
            this.scrollPosition = Math.max(pos, 0);
            this.scrollOffset = offset;
        }
    }

    /**
     * Kept at the same depth as mFolderStack: every push or pop there is matched here.
     * ensureScrollStateStack brings the depths back in line by pushing fresh 0,0 states or popping
     * extras.
     */
    private Stack<ScrollState> mScrollStateStack = new Stack<>();

    private TextView tvTitle;
    private RecyclerView rvFolderList;
    private BookmarkAdapter mAdapter;
    private SwipeLayout swipeLayoutOuter;
    private SwipeLayout swipeLayoutInner;
    private LinearLayout llBreadcrumb;
    private View llSearchBar;
    private EditText etSearch;
    private ImageView ivSearchClose;
    private View llSyncStatus;
    private TextView tvSyncStatus;
    private View vSyncDot;
    private ImageView ivSyncIcon;
    private ImageView ivFolderSettings;
    // 空状态
    private View llEmptyState;
    private View flEmptyIconBg;
    private ImageView ivEmptyIcon;
    private TextView tvEmptyTitle;
    private TextView tvEmptySubtitle;
    /**
     * Visible only in restricted mode, where a click runs emptyAction. clearRestrictedMode hides
     * it again and removes its listener.
     */
    private TextView btnEmptyAction;

    // 底部按钮控制
    private View mClBottomRoot;
    /**
     * setEditMode swaps these two bottom bars. It slides one down by 200dp and returns the other
     * to translation 0, so both stay in the layout and only their offsets change.
     */
    private LinearLayout navBottomNormal;
    private LinearLayout navBottomEdit;

    // 底部导航栏状态
    private LinearLayout btnNavTopBottom;
    /**
     * The icon's rotation doubles as the state of the scroll button. At 180 the next tap scrolls
     * to the last row; at any other angle it scrolls to the first row.
     */
    private ImageView ivNavTopBottom;
    private TextView tvNavTopBottom;

    // 编辑模式
    private boolean isEditMode = false;
    /**
     * Set when a drag or the pin action changes the adapter order. It is cleared when edit mode
     * starts and just before saveDataOrder writes, so each change is stored once.
     */
    private boolean manualOrderDirty = false;
    ItemTouchHelper mTouchHelper;

    // 异步加载
    private int dataRequestVersion = 0;
    /**
     * Target to scroll to once the next load finishes. These fields mean something only while
     * hasPendingScrollRestore is true, and in that time getSavedScrollPosition and
     * getSavedScrollOffset return them instead of reading the list.
     */
    private int pendingScrollPosition = 0;
    private int pendingScrollOffset = 0;
    private boolean hasPendingScrollRestore = false;
    /**
     * Last anchor read from the live list by captureScrollAnchor for the shown folder. Each
     * level's own copy lives in mScrollStateStack.
     */
    private int savedScrollPosition = 0;
    private int savedScrollOffset = 0;
    /**
     * Read at click time by the empty-state button, so a later showRestrictedResetState call
     * replaces the action without rebinding the listener.
     */
    private Runnable emptyAction;
    /**
     * While true, loadData, reloadCurrentFolder and search show the blank restricted panel instead
     * of data. Async results that arrive after it was set check it again before touching the list.
     */
    private boolean isRestrictedMode = false;
    private PageStateChangeListener mPageStateChangeListener;

    // 星标过滤
    private TextView mFabStarFilter;
    private boolean mStarFilterOn = false;
    /**
     * Unfiltered, sorted children of the shown folder from the last accepted loadData. The star
     * filter, the star button's visibility and mergeVisibleOrder all read it, so it must be
     * current before any of them runs.
     */
    private List<NewBookmarkBean> mLastFullData = new ArrayList<>();

    /**
     * Host callbacks. onFolderOpenRequest fires when a breadcrumb names a folder that is not on
     * the stack. onDismiss comes from the back icon, and onSwipeDismiss from a swipe on the root
     * level.
     */
    public static interface FolderActionListener {
        /**
         * 打开子文件夹（用于栈结构）
         */
        void onFolderOpenRequest(NewBookmarkBean folderBean);

        void dismiss();

        void onSwipeDismiss();

        void onToolboxClick();

        void onSettingsClick();

        void onHomeClick();

        void onSyncStatusClick();

        void onDismiss();
    }


    /**
     * @param folderId    文件夹ID
     * @param folderTitle 文件夹标题
     */
    public FolderBookmarkView(Context context, String folderId, String folderTitle) {
        super(context);

        // The starting folder is known only by its id and title. Both stacks get their first entry
        // before init, because init reads mFolderStack.peek() for the title and loads that
        // folder's children.
        NewBookmarkBean bean = new NewBookmarkBean();
        bean.setId(folderId);
        bean.setTitle(folderTitle);
        mFolderStack.push(bean);
        mScrollStateStack.push(new ScrollState());
        init(context);
    }


    /**
     * Binds views, wires listeners, builds the list, then loads data. setupRecyclerView must
     * create mAdapter before loadData, applyStarFilter and updateTopBottomVisibility use it. The
     * breadcrumb and sync pill are drawn once here, and again by setupNightMode at the end.
     */
    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_folder_bookmark, this, true);
        tvTitle = findViewById(R.id.tv_folder_title);
        rvFolderList = findViewById(R.id.rv_folder_list);
        swipeLayoutOuter = findViewById(R.id.swipe_layout_outer);
        swipeLayoutInner = findViewById(R.id.swipe_layout_inner);
        llBreadcrumb = findViewById(R.id.ll_breadcrumb);
        llSearchBar = findViewById(R.id.ll_folder_search_bar);
        etSearch = findViewById(R.id.et_folder_search);
        ivSearchClose = findViewById(R.id.iv_folder_search_close);
        llSyncStatus = findViewById(R.id.ll_sync_status);
        tvSyncStatus = findViewById(R.id.tv_sync_status);
        vSyncDot = findViewById(R.id.v_sync_dot);
        ivSyncIcon = findViewById(R.id.iv_sync_icon);
        ivFolderSettings = findViewById(R.id.iv_folder_settings);
        llEmptyState = findViewById(R.id.ll_empty_state);
        flEmptyIconBg = findViewById(R.id.fl_empty_icon_bg);
        ivEmptyIcon = findViewById(R.id.iv_empty_icon);
        tvEmptyTitle = findViewById(R.id.tv_empty_title);
        tvEmptySubtitle = findViewById(R.id.tv_empty_subtitle);
        btnEmptyAction = findViewById(R.id.btn_empty_action);

        // The title comes from the bottom stack entry, which is the only entry at this point.
        tvTitle.setText(mFolderStack.peek().getTitle());
        mClBottomRoot = findViewById(R.id.cl_bottom_root);
        navBottomNormal = findViewById(R.id.nav_bottom_normal);
        navBottomEdit = findViewById(R.id.nav_bottom_edit);
        btnNavTopBottom = findViewById(R.id.btn_nav_top_bottom);
        ivNavTopBottom = findViewById(R.id.iv_nav_top_bottom);
        tvNavTopBottom = findViewById(R.id.tv_nav_top_bottom);

        // 初始化底部按钮逻辑
        setupBottomNavListeners();

        // 2. 绑定事件
        // 返回按钮直接关闭页面，不进入上一层
        findViewById(R.id.iv_folder_back).setOnClickListener(v -> {
            // One tap clears a non-empty search, or else leaves edit mode. Only when neither is
            // active does the tap reach the host.
            if (consumeTransientBack()) {
                return;
            }
            if (mListener != null) {
                mListener.onDismiss();
            }
        });

        if (ivFolderSettings != null) {
            ivFolderSettings.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onSettingsClick();
                }
            });
        }

        if (llSyncStatus != null) {
            llSyncStatus.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onSyncStatusClick();
                }
            });
        }


        if (etSearch != null) {
            etSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs on every edit. The keyword is trimmed, so whitespace alone counts as
                    // empty: the clear icon hides and search() reloads the folder instead of
                    // searching.
                    String keyword = s.toString().trim();
                    if (ivSearchClose != null) {
                        ivSearchClose.setVisibility(TextUtils.isEmpty(keyword) ? View.GONE : View.VISIBLE);
                    }
                    search(keyword);
                }
            });
        }

        if (ivSearchClose != null) {
            // Setting empty text fires afterTextChanged, which reloads the folder's own list.
            ivSearchClose.setOnClickListener(v -> {
                if (etSearch != null) {
                    etSearch.setText(""); // 清空搜索框
                    KeyboardUtils.hideKeyboard(etSearch);
                }
            });
        }

        // 3. 设置 SwipeLayout 监听
        setupSwipeLayout();

        // 5. 设置 RecyclerView 和 Adapter
        setupRecyclerView();

        // 6. 更新面包屑
        updateBreadcrumb();

        // 7. 刷新滑动方向状态
        refreshSwipeDirection();

        // 8. 刷新同步状态UI
        refreshSyncStatus();

        // 获取 View
        mFabStarFilter = findViewById(R.id.fab_star_filter);

        // 设置点击监听
        if (mFabStarFilter != null) {
            // Toggling re-filters mLastFullData in memory. No database read happens.
            mFabStarFilter.setOnClickListener(v -> {
                mStarFilterOn = !mStarFilterOn;
                updateFabUi();
                applyStarFilter();
            });
        }

        // 9. 加载数据
        loadData();

        // 10. 设置夜间模式支持
        setupNightMode();

        // 11. 如果已登录，触发一次同步
        UserMsgBean userMsgBean = UserSession.getCurrentUser();
        // A first sync runs only for a signed-in user who has a uid, and only in an
        // AppCompatActivity host. post delays it until init has returned. reloadAfterCloudSync is
        // passed in for reloading, and this view is passed as the progress callback.
        if (userMsgBean != null && !TextUtils.isEmpty(userMsgBean.getUid()) && mContext instanceof AppCompatActivity) {
            post(() -> BookmarkSyncHelper.syncIfStale((AppCompatActivity) mContext, false, this::reloadAfterCloudSync, this));
        }
    }

    /**
     * Public entry for theme changes; it reapplies every colour and redraws the breadcrumb and
     * sync pill.
     */
    public void applyNightMode() {
        setupNightMode();
    }

    /**
     * 受限状态：清空列表并隐藏操作区
     */
    private void showRestrictedEmptyState() {
        // Empties the adapter and hides search, breadcrumb, settings, sync pill and bottom bar.
        // updateTopBottomVisibility then re-checks the scroll button against the emptied adapter
        // before the empty panel is shown.
        if (mAdapter != null) {
            mAdapter.setBookmarks(new ArrayList<>());
        }
        if (llSyncStatus != null) {
            llSyncStatus.setVisibility(View.GONE);
        }
        if (ivFolderSettings != null) {
            ivFolderSettings.setVisibility(View.GONE);
        }
        if (llSearchBar != null) {
            llSearchBar.setVisibility(View.GONE);
        }
        if (llBreadcrumb != null) {
            llBreadcrumb.setVisibility(View.GONE);
        }
        if (mClBottomRoot != null) {
            mClBottomRoot.setVisibility(View.GONE);
        }
        updateTopBottomVisibility();
        updateEmptyState(true);
    }

    /**
     * Shared by the back icon, the outer swipe and handleBack. The first press clears a search, a
     * later one leaves edit mode (which saves a changed order), and false is returned only when
     * neither was active, so the caller may go up or close.
     */
    private boolean consumeTransientBack() {
        if (etSearch != null && !TextUtils.isEmpty(etSearch.getText().toString())) {
            etSearch.setText("");
            KeyboardUtils.hideKeyboard(etSearch);
            return true;
        }
        if (isEditMode) {
            setEditMode(false);
            return true;
        }
        return false;
    }

    /**
     * With the filter on, keeps only items whose id is in the stored star list, in mLastFullData
     * order. With it off, hands mLastFullData itself to the adapter. Example: full list [a, b, c]
     * with stars {c, a} shows [a, c].
     */
    final void applyStarFilter() {
        List<NewBookmarkBean> showList;
        if (mStarFilterOn) {
            ArrayList<String> starIds = BookmarkPrefs.getBookmarkStars();
            showList = new ArrayList<>();
            for (NewBookmarkBean b : mLastFullData) {
                if (b != null && starIds.contains(b.getId())) {
                    showList.add(b);
                }
            }
        } else {
            showList = mLastFullData;
        }
        if (mAdapter != null) {
            mAdapter.setBookmarks(showList);
        }
        // An empty filtered result swaps the list for the empty panel, even when the folder still
        // holds unstarred items.
        updateEmptyState(showList == null || showList.isEmpty());
    }

    /**
     * The scroll-to-top/bottom button is shown only when the adapter has more than 13 rows. With
     * 13 or fewer it is gone.
     */
    private void updateTopBottomVisibility() {
        if (btnNavTopBottom != null && mAdapter != null) {
            if (mAdapter.getItemCount() > 13) {
                btnNavTopBottom.setVisibility(View.VISIBLE);
            } else {
                btnNavTopBottom.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the first direct ImageView child only; nested views are not searched. Theming a
     * container therefore works only when its icon sits directly inside it.
     */
    private ImageView getChildImageView(View parent) {
        if (!(parent instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) parent;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ImageView) {
                return (ImageView) child;
            }
        }
        return null;
    }

    /**
     * Same as getChildImageView but for TextView, so any TextView subclass that comes first among
     * the direct children is the one returned.
     */
    private TextView getChildTextView(View parent) {
        if (!(parent instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) parent;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                return (TextView) child;
            }
        }
        return null;
    }

    /**
     * Wires both bottom bars once. Each listener reads mFolderStack or the adapter at click time,
     * so the bars always act on the currently shown folder.
     */
    private void setupBottomNavListeners() {
        // 工具箱
        View toolboxView = findViewById(R.id.btn_nav_toolbox);
        if (toolboxView != null) {
            toolboxView.setOnClickListener(v -> {
                if (mListener != null) mListener.onToolboxClick();
            });
        }

        // 管理界面
        View manage = findViewById(R.id.btn_nav_manage);
        if (manage != null) {
            manage.setOnClickListener(v -> {
                // Opens the manage dialog without a confirm listener and registers
                // FolderDialogCloseCallback for this view on its dismissal.
                BookmarkEditDialog build = new BookmarkEditDialog((AppCompatActivity) mContext, true, null);
                build.show();
                build.mBuild.onDismissListener(new FolderDialogCloseCallback(this));
            });
        }

        // 添加书签
        View add = findViewById(R.id.btn_nav_add);
        if (add != null) {
            add.setOnClickListener(v -> {
                // 获取当前所在的文件夹ID
                String currentParentId = mFolderStack.peek().getId();
                // A new bookmark starts with empty title and url, with the shown folder's id as
                // its parent.
                BookmarkEditDialog build = new BookmarkEditDialog((AppCompatActivity) mContext, "", "", currentParentId);
                build.show();
                build.mBuild.onDismissListener(new FolderDialogDismissCallback(this));
            });
        }

        // 编辑进入
        View.OnClickListener editClick = v -> {
            // 切换编辑模式
            setEditMode(!isEditMode);
        };
        // 编辑入口点击
        View edit = findViewById(R.id.btn_nav_edit);
        if (edit != null) {
            // The edit button and the done button share one listener, so both toggle edit mode.
            edit.setOnClickListener(editClick);
        }
        // 返回顶部/底部
        if (btnNavTopBottom != null) {
            btnNavTopBottom.setOnClickListener(v -> {
                // Each tap scrolls one way and flips the icon and label to point the other way.
                // onFling in setupRecyclerView also sets them from the fling direction.
                if (ivNavTopBottom != null && rvFolderList != null && mAdapter != null) {
                    // 判断当前图标状态
                    if (ivNavTopBottom.getRotation() == 180) {
                        // 往下滑到底边
                        rvFolderList.smoothScrollToPosition(mAdapter.getItemCount() - 1);
                        ivNavTopBottom.setRotation(0);
                        if (tvNavTopBottom != null) tvNavTopBottom.setText(R.string.scroll_to_top_short);
                    } else {
                        // 往上滑到顶边
                        rvFolderList.smoothScrollToPosition(0);
                        ivNavTopBottom.setRotation(180);
                        if (tvNavTopBottom != null) tvNavTopBottom.setText(R.string.scroll_to_bottom_short);
                    }
                }
            });
        }

        // 完成
        View finish = findViewById(R.id.btn_edit_done);
        if (finish != null) {
            finish.setOnClickListener(editClick);
        }
        // 全选
        findViewById(R.id.btn_edit_select_all).setOnClickListener(v -> {
            // Select-all goes straight to the adapter's toggle.
            selectAll();
        });
        // 移动
        View move = findViewById(R.id.btn_edit_move);
        if (move != null) {
            move.setOnClickListener(v -> showMoveDialog());
        }
        // 置顶
        View top = findViewById(R.id.btn_edit_top);
        if (top != null) {
            top.setOnClickListener(v -> topSelectedBookmarks());
        }

        // 删除
        findViewById(R.id.btn_edit_delete).setOnClickListener(v -> {
            // The toast shows before deleteSelected, which returns quietly when nothing is
            // selected. updateEditModeUI normally disables this button in that case.
            ToastUtils.showGlobalToast(mContext.getString(R.string.delete_selected_items));
            deleteSelected();
        });

    }

    /**
     * Reads the night flag once and themes every fixed view. Dark mode uses ThemeUtils colours and
     * generated shapes; light mode uses fixed hex colours and drawables. The breadcrumb and sync
     * pill are rebuilt at the end because they read the flag when they are drawn, and
     * notifyDataSetChanged lets the adapter rebind its rows.
     */
    private void setupNightMode() {
        boolean isDark = BaseApplication.getAppContext().getNightModeParent();

        int bodyCol = isDark ? ThemeUtils.colorBlack: Color.parseColor("#EEF2FF");

        View containerView = findViewById(R.id.container_folder);
        if (containerView != null) {
            containerView.setBackgroundColor(bodyCol);
        }
        if (rvFolderList != null) {
            rvFolderList.setBackgroundColor(bodyCol);
        }
        if (tvTitle != null) {
            tvTitle.setTextColor(isDark ? ThemeUtils.colorLight : Color.parseColor("#111827"));
        }
        bindHeaderActionIcon(findViewById(R.id.iv_folder_back), isDark);
        bindHeaderActionIcon(ivFolderSettings, isDark);

        if (llSearchBar != null) {
            if (isDark) {
                llSearchBar.setBackground(ThemeUtils.createRoundRect(ThemeUtils.colorDark1A, 24));
            } else {
                llSearchBar.setBackgroundResource(R.drawable.shape_search_bar);
            }
            ImageView searchIcon = getChildImageView(llSearchBar);
            if (searchIcon != null) {
                searchIcon.setColorFilter(isDark ? ThemeUtils.colorGray : Color.parseColor("#9CA3AF"));
            }
        }
        if (etSearch != null) {
            etSearch.setTextColor(isDark ? ThemeUtils.colorLight : Color.parseColor("#1F2937"));
            etSearch.setHintTextColor(isDark ? ThemeUtils.colorGray : Color.parseColor("#9CA3AF"));
        }
        if (ivSearchClose != null) {
            ivSearchClose.setColorFilter(isDark ? ThemeUtils.colorGray : Color.parseColor("#9CA3AF"));
        }
        if (llEmptyState != null) {
            if (isDark) {
                llEmptyState.setBackground(ThemeUtils.createRoundRect(ThemeUtils.colorNearBlack, 12));
            } else {
                llEmptyState.setBackgroundResource(R.drawable.shape_empty_state_bg);
            }
        }
        if (flEmptyIconBg != null) {
            if (isDark) {
                flEmptyIconBg.setBackground(ThemeUtils.createCircle(ThemeUtils.colorDark30));
            } else {
                flEmptyIconBg.setBackgroundResource(R.drawable.shape_empty_icon_bg);
            }
        }
        if (ivEmptyIcon != null) {
            if (isDark) {
                ivEmptyIcon.setColorFilter(ThemeUtils.colorLight);
            } else {
                ivEmptyIcon.clearColorFilter();
            }
        }
        if (tvEmptyTitle != null) {
            tvEmptyTitle.setTextColor(isDark ? ThemeUtils.colorLight : Color.parseColor("#111827"));
        }
        if (tvEmptySubtitle != null) {
            tvEmptySubtitle.setTextColor(isDark ? ThemeUtils.colorGray : Color.parseColor("#6B7280"));
        }
        if (btnEmptyAction != null) {
            btnEmptyAction.setTextColor(isDark ? ThemeUtils.colorBlue : Color.parseColor("#3B82F6"));
            btnEmptyAction.setBackground(null);
        }

        if (mClBottomRoot != null) {
            mClBottomRoot.setBackgroundResource(isDark ? R.drawable.shape_bottom_nav_dark : R.drawable.shape_bottom_nav);
        }
        bindBottomAction(findViewById(R.id.btn_nav_edit), isDark ? ThemeUtils.colorGray : Color.parseColor("#9CA3AF"));
        bindBottomAction(findViewById(R.id.btn_nav_manage), isDark ? ThemeUtils.colorGray : Color.parseColor("#9CA3AF"));
        bindBottomAction(findViewById(R.id.btn_nav_add), isDark ? ThemeUtils.colorGray : Color.parseColor("#9CA3AF"));
        bindBottomAction(findViewById(R.id.btn_nav_toolbox), isDark ? ThemeUtils.colorGray : Color.parseColor("#9CA3AF"));
        bindBottomAction(btnNavTopBottom, isDark ? ThemeUtils.colorGray : Color.parseColor("#9CA3AF"));
        bindBottomAction(findViewById(R.id.btn_edit_top), isDark ? ThemeUtils.colorGray : Color.parseColor("#9CA3AF"));
        bindBottomAction(findViewById(R.id.btn_edit_select_all), isDark ? ThemeUtils.colorGray : Color.parseColor("#9CA3AF"));
        bindBottomAction(findViewById(R.id.btn_edit_move), isDark ? ThemeUtils.colorGray : Color.parseColor("#9CA3AF"));
        bindBottomAction(findViewById(R.id.btn_edit_delete), isDark ? ThemeUtils.colorRed : Color.parseColor("#EF4444"));
        // The done button is styled apart from the others: its icon gets a tinted circle
        // background and its label uses the accent colour rather than the muted bar colour.
        LinearLayout editDone = findViewById(R.id.btn_edit_done);
        if (editDone != null) {
            ImageView doneIcon = getChildImageView(editDone);
            TextView doneText = getChildTextView(editDone);
            if (doneIcon != null) {
                doneIcon.setColorFilter(isDark ? ThemeUtils.colorBlue : Color.WHITE);
                if (isDark) {
                    doneIcon.setBackground(ThemeUtils.createCircle(ThemeUtils.colorDark30));
                } else {
                    doneIcon.setBackgroundResource(R.drawable.shape_done_btn_bg);
                }
            }
            if (doneText != null) {
                doneText.setTextColor(isDark ? ThemeUtils.colorBlue : Color.parseColor("#3148D9"));
            }
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        refreshSyncStatus();
        updateBreadcrumb();
    }

    /**
     * Header icons get a tint plus a round background: a generated circle in dark mode, a drawable
     * in light mode.
     */
    private void bindHeaderActionIcon(ImageView iconView, boolean isDark) {
        if (iconView == null) return;
        iconView.setColorFilter(isDark ? ThemeUtils.colorLight : Color.parseColor("#111827"));
        if (isDark) {
            iconView.setBackground(ThemeUtils.createCircle(ThemeUtils.colorNearBlack));
        } else {
            iconView.setBackgroundResource(R.drawable.shape_circle_white);
        }
    }

    /**
     * Tints the container's first icon and first label with the same colour. A container lacking
     * either one is only partly themed.
     */
    private void bindBottomAction(LinearLayout container, int color) {
        if (container == null) return;
        ImageView icon = getChildImageView(container);
        TextView label = getChildTextView(container);
        if (icon != null) {
            icon.setColorFilter(color);
        }
        if (label != null) {
            label.setTextColor(color);
        }
    }

    /**
     * Creates mAdapter, which many methods later use without a null check. With no item animator,
     * list changes from setBookmarks and moveItem apply without animation.
     */
    private void setupRecyclerView() {
        rvFolderList.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new BookmarkAdapter();
        rvFolderList.setAdapter(mAdapter);
        rvFolderList.setItemAnimator(null);

        rvFolderList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The anchor is recorded on every scroll step and once more at idle. The host is
                // told about a page state change only at idle, not for each step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    captureScrollAnchor();
                    notifyPageStateChanged();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                captureScrollAnchor();
            }
        });

        rvFolderList.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // 根据惯性滚动方向切换图标
                if (ivNavTopBottom != null && btnNavTopBottom != null && btnNavTopBottom.getVisibility() == View.VISIBLE) {
                    // A negative vertical velocity puts the button into its scroll-to-bottom
                    // state, and any other value into scroll-to-top. The button is touched only
                    // while it is visible. Returning false leaves the fling to RecyclerView.
                    if (velocityY < 0) {
                        // 切换为“到底部”状态
                        ivNavTopBottom.setRotation(180);
                        if (tvNavTopBottom != null) tvNavTopBottom.setText(R.string.scroll_to_bottom_short);
                    } else {
                        // 切换为“到顶部”状态
                        ivNavTopBottom.setRotation(0);
                        if (tvNavTopBottom != null) tvNavTopBottom.setText(R.string.scroll_to_top_short);
                    }
                }
                return false;
            }
        });

        // --- 拖拽排序 ---
        mTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public boolean isLongPressDragEnabled() {
                // Long press never starts a drag, so a drag begins only where startDrag is called
                // on mTouchHelper.
                return false;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // 仅允许上下拖动，不允许侧滑
                if (mAdapter.isSelectionMode()) {
                    return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
                }
                return makeMovementFlags(0, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Only sort type 0 allows reordering; any other stored value refuses each move
                // with a toast.
                if (BookmarkPrefs.getInt("BOOKMARKSORTTYPE", 0) != 0) {
                    // 非手动排序模式下禁止调整顺序
                    ToastUtils.showGlobalToast(mContext.getString(R.string.not_sort));
                    return false;
                }
                int fromPos = viewHolder.getAdapterPosition();
                int toPos = target.getAdapterPosition();
                // A holder that is being laid out reports NO_POSITION. The move is refused rather
                // than moving the wrong row.
                if (fromPos == RecyclerView.NO_POSITION || toPos == RecyclerView.NO_POSITION) return false;
                mAdapter.moveItem(fromPos, toPos);
                // The database is not touched here. The new order is written by saveDataOrder when
                // edit mode ends, or before a move or delete.
                manualOrderDirty = true;
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // The lifted look is applied for any non-idle action state, and clearView undoes
                // it when the interaction ends.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder != null) {
                    // 被拖起时的淡化和微缩放效果
                    viewHolder.itemView.setAlpha(0.8f);
                    viewHolder.itemView.setScaleX(1.02f);
                    viewHolder.itemView.setScaleY(1.02f);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setAlpha(1.0f);
                viewHolder.itemView.setScaleX(1.0f);
                viewHolder.itemView.setScaleY(1.0f);
            }
        });
        mTouchHelper.attachToRecyclerView(rvFolderList);

        // 绑定交互监听
        mAdapter.setListener(new FolderItemListener(this));
    }

    /**
     * 打开子文件夹
     */
    public void openFolder(NewBookmarkBean bean) {
        // Saves the current level's anchor before pushing, so handleBack can return to it. The new
        // level starts at 0,0 and the star filter is switched off. loadData then scrolls the new
        // list to the top through the pending restore.
        clearRestrictedMode();
        saveCurrentFolderScrollState();
        mFolderStack.push(bean);
        mScrollStateStack.push(new ScrollState());
        tvTitle.setText(bean.getTitle());
        refreshSwipeDirection();
        requestScrollRestore(0, 0);
        if (mStarFilterOn) {
            mStarFilterOn = false;
            updateFabUi();
        }
        loadData();
        updateBreadcrumb();
        notifyPageStateChanged();
    }

    private void notifyPageStateChanged() {
        if (mPageStateChangeListener != null) {
            mPageStateChangeListener.onPageStateChanged();
        }
    }


    /**
     * 板块：滑动事件
     */
    private void setupSwipeLayout() {
        // Both swipe layouts get listeners, but refreshSwipeDirection gives direction 4 to only
        // one of them at a time. On the root level a swipe closes the page; on deeper levels it
        // goes up one folder.
        if(swipeLayoutOuter!=null){
            // 只有在第一层时才监听Outer层
            swipeLayoutOuter.setOnSwipeListener(new SwipeLayout.OnSwipeListener() {
                @Override
                public void onStart(int direction, float progress) {
                }

                @Override
                public void onSwiping(int direction, float progress) {
                }

                @Override
                public void onEnd(int direction, float progress) {
                    if (direction == 4) {
                        // A swipe that only clears a search or leaves edit mode does not close the
                        // page.
                        if (!consumeTransientBack() && mListener != null) {
                            mListener.onSwipeDismiss();
                        }
                    }
                }
            });
        }
        if(swipeLayoutInner!=null){
            // 第二层及以后监听Inner层
            swipeLayoutInner.setOnSwipeListener(new SwipeLayout.OnSwipeListener() {
                @Override
                public void onStart(int direction, float progress) {
                }

                @Override
                public void onSwiping(int direction, float progress) {
                }

                @Override
                public void onEnd(int direction, float progress) {
                    if (direction == 4) {
                        // handleBack's result is not needed here, because the inner layout has
                        // direction 4 only when there is a parent to return to.
                        handleBack();
                    }
                }
            });
        }

    }

    /**
     * Called after every stack change. The root level gives direction 4 to the outer layout and 0
     * to the inner one; deeper levels swap the two.
     */
    private void refreshSwipeDirection() {
        // 根层由 Outer 层处理滑动，子层由 Inner 层处理滑动
        if (mFolderStack.size() == 1) {
            if (swipeLayoutOuter != null) {
                swipeLayoutOuter.setSwipeDirection(4);
            }
            if (swipeLayoutInner != null) {
                swipeLayoutInner.setSwipeDirection(0);
            }
        } else {
            if (swipeLayoutOuter != null) {
                swipeLayoutOuter.setSwipeDirection(0);
            }
            if (swipeLayoutInner != null) {
                swipeLayoutInner.setSwipeDirection(4);
            }
        }
    }

    /**
     * Writes into the top ScrollState, which belongs to the shown folder, after bringing the stack
     * depths back in line. Negative positions become 0.
     */
    private void updateCurrentFolderScrollState(int scrollPosition, int scrollOffset) {
        ensureScrollStateStack();
        if (mScrollStateStack.isEmpty()) return;
        ScrollState state = mScrollStateStack.peek();
        state.scrollPosition = Math.max(scrollPosition, 0);
        state.scrollOffset = scrollOffset;
    }

    /**
     * Skipped during a search: search rows are not the folder's rows, and their positions would
     * overwrite the folder's anchor. Example: first visible row 7 whose top is 30px above the list
     * gives position 7, offset -30.
     */
    private void captureScrollAnchor() {
        if (rvFolderList == null || isSearchActive()) return;
        if (!(rvFolderList.getLayoutManager() instanceof LinearLayoutManager)) return;

        LinearLayoutManager layoutManager = (LinearLayoutManager) rvFolderList.getLayoutManager();
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        if (firstVisiblePosition == RecyclerView.NO_POSITION) return;

        View firstVisibleView = layoutManager.findViewByPosition(firstVisiblePosition);
        savedScrollPosition = Math.max(firstVisiblePosition, 0);
        // If the first visible row has no view yet, the offset falls back to 0.
        savedScrollOffset = firstVisibleView == null ? 0 : firstVisibleView.getTop();
        updateCurrentFolderScrollState(savedScrollPosition, savedScrollOffset);
    }

    /**
     * Only records the target. Scrolling happens after the next loadData result lands, through
     * applyPendingScrollRestore.
     */
    private void requestScrollRestore(int scrollPosition, int scrollOffset) {
        hasPendingScrollRestore = true;
        pendingScrollPosition = Math.max(scrollPosition, 0);
        pendingScrollOffset = scrollOffset;
    }

    /**
     * Clamps the stored position into range before scrolling. If the folder shrank, position 40
     * with 25 items goes to 24. An empty list drops the pending restore and zeroes both saved
     * anchors.
     */
    private void restoreScrollAnchor() {
        if (!(rvFolderList.getLayoutManager() instanceof LinearLayoutManager)
                || mAdapter == null) {
            return;
        }

        int itemCount = mAdapter.getItemCount();
        if (itemCount <= 0) {
            hasPendingScrollRestore = false;
            pendingScrollPosition = 0;
            pendingScrollOffset = 0;
            savedScrollPosition = 0;
            savedScrollOffset = 0;
            return;
        }

        int safePosition = Math.max(pendingScrollPosition, 0);
        int maxPosition = itemCount - 1;
        safePosition = Math.min(safePosition, maxPosition);

        ((LinearLayoutManager) rvFolderList.getLayoutManager())
                .scrollToPositionWithOffset(safePosition, pendingScrollOffset);
    }

    /**
     * Scrolls twice in nested posts, and each pass checks that no newer load started. Only after
     * the second pass is the pending flag cleared, the target copied into the saved anchor and the
     * host notified.
     */
    private void applyPendingScrollRestore(int requestVersion) {
        if (!hasPendingScrollRestore || rvFolderList == null) {
            return;
        }
        rvFolderList.post(() -> {
            if (requestVersion != dataRequestVersion) return;
            restoreScrollAnchor();
            rvFolderList.post(() -> {
                if (requestVersion != dataRequestVersion) return;
                restoreScrollAnchor();
                hasPendingScrollRestore = false;
                savedScrollPosition = pendingScrollPosition;
                savedScrollOffset = pendingScrollOffset;
                notifyPageStateChanged();
            });
        });
    }

    /**
     * Delete, move and pin go to half alpha and stop taking clicks while nothing is selected.
     */
    final void updateEditModeUI() {
        int selectedCount = getSelectedCount();
        boolean hasSelection = selectedCount > 0;
        setEditActionEnabled(findViewById(R.id.btn_edit_delete), hasSelection);
        setEditActionEnabled(findViewById(R.id.btn_edit_move), hasSelection);
        setEditActionEnabled(findViewById(R.id.btn_edit_top), hasSelection);
    }
    private void setEditActionEnabled(View action, boolean enabled) {
        if (action == null) return;
        action.setAlpha(enabled ? 1f : 0.5f);
        action.setClickable(enabled);
        action.setEnabled(enabled);
    }


    /**
     * 板块：搜索
     */
    private boolean isSearchActive() {
        // Uses the trimmed text, so spaces alone do not count as an active search.
        return !TextUtils.isEmpty(getSearchKeyword());
    }
    private String getSearchKeyword() {
        return etSearch == null ? "" : etSearch.getText().toString().trim();
    }
    /**
     * An empty keyword reloads the folder. Otherwise the whole database is searched, only results
     * below the shown folder are kept, and a display copy is built for each. The posted result is
     * dropped if a newer request started, the box text changed, or restricted mode began.
     */
    private void search(String keyword) {
        if (isRestrictedMode) {
            return;
        }
        if (TextUtils.isEmpty(keyword)) {
            reloadCurrentFolder();
            return;
        }

        final int requestVersion = ++dataRequestVersion;
        final String targetFolderId = mFolderStack.peek().getId();
        GeekThreadPools.executeWithGeekThreadPool(() -> {
            List<NewBookmarkBean> searchResults = BookmarkDao.searchBookmarks(keyword);
            List<NewBookmarkBean> filtered = new ArrayList<>();
            for (NewBookmarkBean bean : searchResults) {
                // The descendant check runs for each result, and each one walks parent rows
                // through BookmarkDao, all inside the pool task.
                if (!isDescendantOf(bean, targetFolderId)) continue;
                // Copies carry id, url, parent, icon and index, plus highlighted showTitle and
                // showUrl. The title is stripped of tags before highlighting, and the raw title is
                // kept as well.
                NewBookmarkBean displayBean = new NewBookmarkBean();
                displayBean.setId(bean.getId());
                displayBean.setUrl(bean.getUrl());
                displayBean.setParentId(bean.getParentId());
                displayBean.setFavIconUrl(bean.getFavIconUrl());
                displayBean.setIndex(bean.getIndex());
                String titleText = WebUtils.stripHtmlTags(bean.getTitle());
                displayBean.setShowTitle(WebUtils.highlightRedMatches(titleText, keyword));
                displayBean.setShowUrl(WebUtils.highlightRedMatches(bean.getUrl(), keyword));
                String path = BookmarkDao.buildPathRecursive("", bean.getParentId(), 0);
                // A path equal to "..." is left off the display copy.
                if (!TextUtils.equals("...", path)) {
                    displayBean.setFilePathById(path);
                }
                displayBean.setTitle(bean.getTitle());
                filtered.add(displayBean);
            }
            post(() -> {
                if (requestVersion != dataRequestVersion) return;
                // A second guard: results for a keyword the user has since changed are dropped
                // even if the version still matches.
                if (!TextUtils.equals(keyword, getSearchKeyword())) return;
                if (isRestrictedMode) {
                    showRestrictedEmptyState();
                    return;
                }
                mAdapter.setBookmarks(filtered);
                updateEmptyState(filtered.isEmpty());
                updateTopBottomVisibility();
            });
        });
    }
    /**
     * Walks up parent ids with findById until it meets rootFolderId (true). It stops with false at
     * an empty id or "0", a missing parent, or an id seen before. Root "0" accepts everything.
     * Example: a bean in C, with C under B and B under A, checked against A: parents C, then B,
     * then A, so true.
     */
    private boolean isDescendantOf(NewBookmarkBean bean, String rootFolderId) {
        if (TextUtils.equals("0", rootFolderId)) return true;
        String currentParentId = bean.getParentId();
        Set<String> visited = new HashSet<>();
        while (!TextUtils.isEmpty(currentParentId) && !TextUtils.equals("0", currentParentId)) {
            if (TextUtils.equals(currentParentId, rootFolderId)) return true;
            if (!visited.add(currentParentId)) return false;
            NewBookmarkBean parent = BookmarkDao.findById(currentParentId, getContext());
            if (parent == null) break;
            currentParentId = parent.getParentId();
        }
        return false;
    }
    /**
     * The list and the empty panel are never shown together; one is VISIBLE and the other GONE.
     */
    private void updateEmptyState(boolean isEmpty) {
        if (llEmptyState != null) {
            llEmptyState.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
        if (rvFolderList != null) {
            rvFolderList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Returns early when not restricted. Otherwise it restores the normal empty-folder texts and
     * icon, removes the action button and its listener, and shows again the controls that
     * showRestrictedEmptyState hid.
     */
    private void clearRestrictedMode() {
        if (!isRestrictedMode) return;
        isRestrictedMode = false;
        emptyAction = null;
        if (btnEmptyAction != null) {
            btnEmptyAction.setVisibility(View.GONE);
            btnEmptyAction.setOnClickListener(null);
        }
        if (flEmptyIconBg != null) {
            flEmptyIconBg.setVisibility(View.VISIBLE);
        }
        if (tvEmptyTitle != null) {
            tvEmptyTitle.setVisibility(View.VISIBLE);
            tvEmptyTitle.setText(R.string.folder_bookmark_empty_title);
        }
        if (tvEmptySubtitle != null) {
            tvEmptySubtitle.setVisibility(View.VISIBLE);
            tvEmptySubtitle.setText(R.string.folder_bookmark_empty_subtitle);
        }
        if (llSyncStatus != null) {
            llSyncStatus.setVisibility(View.VISIBLE);
        }
        if (ivFolderSettings != null) {
            ivFolderSettings.setVisibility(View.VISIBLE);
        }
        if (llSearchBar != null) {
            llSearchBar.setVisibility(View.VISIBLE);
        }
        if (llBreadcrumb != null) {
            llBreadcrumb.setVisibility(View.VISIBLE);
        }
        if (mClBottomRoot != null) {
            mClBottomRoot.setVisibility(View.VISIBLE);
        }
        refreshSyncStatus();
    }

    /***
     * 板块：返回上一层（滑动返回）
     *
     */
    public boolean handleBack() {
        // Transient state is handled first, then one level is popped unless already at the root.
        // The parent's ScrollState, kept since it was left, becomes the pending restore. Returns
        // false only at the root with nothing transient, so the caller can close.
        if (consumeTransientBack()) {
            return true;
        }
        if (mFolderStack.size() > 1) {
            saveCurrentFolderScrollState();
            mFolderStack.pop();
            // Guarded pop: the scroll stack may already be shorter, and ensureScrollStateStack in
            // getCurrentFolderScrollState restores the depth.
            if (!mScrollStateStack.isEmpty()) {
                mScrollStateStack.pop();
            }
            ScrollState targetState = getCurrentFolderScrollState();
            tvTitle.setText(mFolderStack.peek().getTitle());
            refreshSwipeDirection();
            requestScrollRestore(targetState.scrollPosition, targetState.scrollOffset);
            loadData();
            updateBreadcrumb();
            notifyPageStateChanged();
            return true;
        }
        return false;
    }
    /***
     *
     * 板块：移动，删除，置顶
     *
     */

    /**
     * 删除单个书签
     */
    final void deleteBookmarkAsync(NewBookmarkBean b) {
        // When BookmarkUtils reports back, the list reloads at the current anchor, a deleted toast
        // shows, and a sync is requested.
        BookmarkUtils.saveBookmarkAsync(b, () -> {
            reloadCurrentFolder();
            if (getContext() != null) {
                ToastUtils.showShortToast(getContext(), getContext().getString(R.string.msg_deleted));
            }
            triggerBookmarkUpload();
        });
    }

    /**
     * Rejects an empty selection with a toast. Otherwise any unsaved drag order is written first,
     * and the move runs after that.
     */
    final void moveSelectedBookmarksToParentV2(ArrayList<NewBookmarkBean> selected, String targetId) {
        if (selected == null || selected.isEmpty()) {
            ToastUtils.showGlobalToast(mContext.getString(R.string.please_select_book));
            return;
        }
        commitPendingManualOrder(() -> moveSelectedBookmarksAfterOrderCommit(selected, targetId));
    }
    /**
     * DeviceUtils.isEnabled() picks one of two paths: BookmarkManager on the calling thread, or
     * direct database updates in the pool. Both skip the target folder itself and any folder
     * (empty url) that isAncestor reports for the target, with a toast per skipped item.
     */
    private void moveSelectedBookmarksAfterOrderCommit(ArrayList<NewBookmarkBean> selected, String targetId) {
        if (DeviceUtils.isEnabled()) {
            ArrayList<NewBookmarkBean> needUpdates = new ArrayList<>();
            boolean hasPwEntry = false;

            for (NewBookmarkBean bean : selected) {
                // The password group entry is never moved; selecting it only adds a toast.
                if (TextUtils.equals(bean.getId(), PWID)) {
                    hasPwEntry = true;
                    continue;
                }
                if (TextUtils.equals(bean.getId(), targetId)) {
                    ToastUtils.showGlobalToast(bean.getTitle() + "：" + mContext.getString(R.string.no_move_self));
                    continue;
                }
                if (TextUtils.isEmpty(bean.getUrl()) && BookmarkDao.isAncestor(bean.getId(), targetId)) {
                    ToastUtils.showGlobalToast(bean.getTitle() + "：" + mContext.getString(R.string.no_move_child_folder));
                    continue;
                }
                needUpdates.add(bean);
            }

            // After a real update the reload waits 500 ms. With only the password entry selected,
            // the toast shows with no delay and nothing reloads.
            boolean hasRealUpdate = !needUpdates.isEmpty();
            if (hasRealUpdate) {
                BookmarkManager.updateFolder(needUpdates, targetId);
            }
            // Nothing was moved and nothing needs a toast.
            if (!hasPwEntry && !hasRealUpdate) {
                return;
            }

            boolean finalHasPwEntry = hasPwEntry;
            boolean delayNeeded = hasRealUpdate;
            postDelayed(() -> {
                if (finalHasPwEntry) {
                    ToastUtils.showToastText(mContext.getString(R.string.pw_doc_no_move));
                }
                if (hasRealUpdate) {
                    reloadCurrentFolder();
                    triggerBookmarkUpload();
                }
            }, delayNeeded ? 500 : 0);
            return;
        }
        GeekThreadPools.executeWithGeekThreadPool(() -> {
            boolean moved = false;
            // New sort values count up from the target's child count plus one in selection order.
            // A target with 4 children gives 5, 6, 7.
            int maxSort = BookmarkDao.listChildren(targetId).size() + 1;
            for (NewBookmarkBean bean : selected) {
                String id = bean.getId();
                if (TextUtils.equals(id, targetId)) {
                    ToastUtils.showGlobalToast(bean.getTitle() + "：" + mContext.getString(R.string.no_move_self));
                    continue;
                }
                if (TextUtils.isEmpty(bean.getUrl()) && BookmarkDao.isAncestor(id, targetId)) {
                    ToastUtils.showGlobalToast(bean.getTitle() + "：" + mContext.getString(R.string.no_move_child_folder));
                    continue;
                }
                BookmarkDao.updateSort(id, null, null, targetId, maxSort);
                maxSort++;
                moved = true;
            }
            // The reload and upload are posted back from the pool, and only when at least one row
            // was updated.
            if (moved) {
                post(() -> {
                    reloadCurrentFolder();
                    triggerBookmarkUpload();
                });
            }
        });
    }

    /**
     * Accepts a path only when its first id matches the current root id. It clears any search,
     * then rebuilds the stack through restoreFolderPath with the scroll at the top.
     */
    final void navigateToBookmarkFolderPath(ArrayList<String> folderPathIds) {
        if (folderPathIds == null || folderPathIds.isEmpty()) return;
        ArrayList<String> currentPathIds = getFolderPathIds();
        // 仅在同一根目录下才恢复路径
        if (currentPathIds.isEmpty() || !TextUtils.equals(currentPathIds.get(0), folderPathIds.get(0))) return;
        if (etSearch != null && !TextUtils.isEmpty(etSearch.getText())) {
            etSearch.setText("");
            KeyboardUtils.hideKeyboard(etSearch);
        }
        restoreFolderPath(folderPathIds);
    }


    /**
     * 移动书签到指定父集
     */

    private void showMoveDialog() {
        // The selection is read in list order and handed to FolderConfirmListener at this moment.
        // A selection made after the dialog opens is not seen.
        ArrayList<NewBookmarkBean> selected = getSelectedBookmarks();
        if (selected.isEmpty()) {
            ToastUtils.showGlobalToast(mContext.getString(R.string.please_select_book));
            return;
        }
        BookmarkEditDialog build = new BookmarkEditDialog(mContext, true, new FolderConfirmListener(this, selected));
        build.show();
    }
    /**
     * 置顶书签
     */

    private void topSelectedBookmarks() {
        // Pins the selection in the adapter only. Selected folders go to the very top. Selected
        // bookmarks go to the top as well, or just after all folders when CLASSTOP is on. Each
        // group keeps its order. Example with CLASSTOP: [F1, F2, B1, B2], select F2 and B2, gives
        // [F2, F1, B2, B1].
        if (mAdapter == null) return;
        if (BookmarkPrefs.getInt("BOOKMARKSORTTYPE", 0) != 0) {
            ToastUtils.showGlobalToast(mContext.getString(R.string.not_sort));
            return;
        }
        // getSelectedUrls holds values compared against bean ids everywhere in this view.
        Set<String> selectedIds = new HashSet<>(mAdapter.getSelectedUrls());
        if (selectedIds.isEmpty()) {
            ToastUtils.showGlobalToast(mContext.getString(R.string.please_select_book));
            return;
        }
        ArrayList<NewBookmarkBean> items = new ArrayList<>(mAdapter.getBookmarks());
        ArrayList<NewBookmarkBean> folders = new ArrayList<>();
        ArrayList<NewBookmarkBean> bookmarks = new ArrayList<>();
        Iterator<NewBookmarkBean> it = items.listIterator();
        while (it.hasNext()) {
            NewBookmarkBean bean = it.next();
            if (bean == null || !selectedIds.contains(bean.getId())) continue;
            if (TextUtils.isEmpty(bean.getUrl())) {
                folders.add(bean);
            } else {
                bookmarks.add(bean);
            }
            // Iterator removal pulls the selected items out of the copy while walking it; they are
            // re-added at their new places below.
            it.remove();
        }
        if (folders.isEmpty() && bookmarks.isEmpty()) return;

        if (!folders.isEmpty()) {
            items.addAll(0, folders);
        }

        int bookmarkInsertIndex;
        boolean classTop = BookmarkPrefs.getBoolean("CLASSTOP", false);
        if (classTop) {
            int folderCount = 0;
            for (NewBookmarkBean bean : items) {
                if (bean != null && TextUtils.isEmpty(bean.getUrl())) {
                    folderCount++;
                }
            }
            // Counts every folder left in the list, the pinned ones included, so bookmarks land
            // right after the last folder.
            bookmarkInsertIndex = folderCount;
        } else {
            bookmarkInsertIndex = 0;
        }

        if (!bookmarks.isEmpty()) {
            items.addAll(bookmarkInsertIndex, bookmarks);
        }

        mAdapter.setBookmarks(items);
        // Only the adapter changed. The dirty flag makes leaving edit mode, or a later move or
        // delete, write this order to storage.
        manualOrderDirty = true;
        updateEditModeUI();
        updateTopBottomVisibility();
        int finalBookmarkInsertIndex = bookmarkInsertIndex;
        if (rvFolderList != null) {
            // After 500 ms the list scrolls to the index where the pinned bookmarks start.
            rvFolderList.postDelayed(() -> {
                rvFolderList.smoothScrollToPosition(finalBookmarkInsertIndex);
            }, 500);

        }

    }
    public void deleteSelected() {
        ArrayList<NewBookmarkBean> selected = getSelectedBookmarks();
        if (selected.isEmpty()) return;
        // A pending drag order is saved first, so the order of the remaining items survives the
        // delete.
        commitPendingManualOrder(() -> deleteSelectedAfterOrderCommit(selected));
    }
    /**
     * A progress dialog is shown only for an AppCompatActivity host. Otherwise the delete runs
     * with a null dialog, and the progress helpers do nothing.
     */
    private void deleteSelectedAfterOrderCommit(ArrayList<NewBookmarkBean> selected) {
        TipDialog tipDialog = null;
        if (mContext instanceof AppCompatActivity) {
            tipDialog = TipDialog.build((AppCompatActivity) mContext);
            tipDialog.setMessage("loading...0%").showNoAutoDismiss();
        }
        TipDialog finalTipDialog = tipDialog;
        GeekThreadPools.executeWithGeekThreadPool(() -> deleteSelectedBookmarks(selected, finalTipDialog));
    }

    /**
     * With DeviceUtils enabled, BookmarkManager removes all targets at once. Otherwise each item
     * posts a sticky DELETEBOOKMARKBYPATH event with its path and url, is deleted recursively, and
     * reports (i+1)*100/total: 3 items give 33, 66, 100. The dialog is dismissed in finally,
     * before the reload is posted.
     */
    private void deleteSelectedBookmarks(ArrayList<NewBookmarkBean> selected, TipDialog tipDialog) {
        ArrayList<NewBookmarkBean> targets = new ArrayList<>(selected);
        boolean hasPwEntry = false;
        for (NewBookmarkBean bean : targets) {
            // Only decides which toast text shows at the end; the password entry stays in targets.
            if (bean != null && TextUtils.equals(bean.getId(), PWID)) {
                hasPwEntry = true;
                break;
            }
        }
        try {
            if (DeviceUtils.isEnabled()) {
                BookmarkManager.removeBookmarks(targets);
                updateDeleteProgress(tipDialog, 100);
            } else {
                int total = targets.size();
                for (int i = 0; i < total; i++) {
                    NewBookmarkBean bean = targets.get(i);
                    if (bean == null) continue;
                    try {
                        String folderId = "";
                        String breadcrumbPath = BookmarkDao.buildPath(folderId, bean.getId(), 0);
                        // A failure while building the path or posting the event is printed and
                        // skipped, so the database delete still runs for that item.
                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.DELETEBOOKMARKBYPATH, breadcrumbPath,bean.getUrl()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    BookmarkDao.deleteRecursive(bean.getId());
                    updateDeleteProgress(tipDialog, (i + 1) * 100 / total);
                }
            }
        } finally {
            dismissDeleteProgress(tipDialog);
        }
        final boolean finalHasPwEntry = hasPwEntry;
        post(() -> {
            reloadCurrentFolder();
            triggerBookmarkUpload();
            if(finalHasPwEntry){
                ToastUtils.showGlobalToast(getResources().getString(R.string.pw_delete_success_nopw));
            }else {
                ToastUtils.showGlobalToast(getResources().getString(R.string.delete_success));
            }
        });
    }
    /**
     * Clamps the value to 0..100 and posts it, since this is called from the pool task.
     */
    private void updateDeleteProgress(TipDialog tipDialog, int progress) {
        if (tipDialog == null) return;
        post(() -> tipDialog.setMessage("loading..." + Math.max(0, Math.min(progress, 100)) + "%"));
    }

    private void dismissDeleteProgress(TipDialog tipDialog) {
        if (tipDialog == null) return;
        // Posts TipDialog's static dismiss. tipDialog only decides whether it is posted.
        post(TipDialog::dismiss);
    }

    /***
     *
     * 板块：编辑模式控制布局和操作
     *
     */

    /**
     * 获取选中的书签列表
     */
    private ArrayList<NewBookmarkBean> getSelectedBookmarks() {
        // Returns beans in list order, not tap order, by walking the adapter rows and keeping
        // those whose id is selected.
        ArrayList<NewBookmarkBean> selected = new ArrayList<>();
        if (mAdapter != null) {
            Set<String> selectedIds = new HashSet<>(mAdapter.getSelectedUrls());
            if (!selectedIds.isEmpty()) {
                for (NewBookmarkBean item : mAdapter.getBookmarks()) {
                    if (item != null && selectedIds.contains(item.getId())) {
                        selected.add(item);
                    }
                }
            }
        }
        return selected;
    }
    /**
     * Entering edit mode clears the dirty flag and suspends cloud sync. Leaving with a changed
     * order saves it, then requests an upload and resumes sync in the save callback; leaving
     * without changes resumes at once. Each suspend is therefore matched by one resume.
     */
    public void setEditMode(boolean edit) {
        if (this.isEditMode == edit) return;
        boolean savedOrder = false;
        if (edit) {
            manualOrderDirty = false;
            BookmarkCloudSync.suspendSync();
        } else if (manualOrderDirty) {
            manualOrderDirty = false;
            saveDataOrder(mAdapter, () -> {
                triggerBookmarkUpload();
                BookmarkCloudSync.resumeSync();
            });
            savedOrder = true;
        }
        this.isEditMode = edit;
        // Selection mode is also what getMovementFlags checks, so dragging switches on and off
        // with it.
        mAdapter.setSelectionMode(edit);
        updateEditModeUI();

        // The bars slide by 200dp turned into pixels: at density 3 that is 600px.
        int slideDistance = (int) (200 * getResources().getDisplayMetrics().density);
        if (edit) {
            // 进入编辑模式：隐藏正常底部栏，显示编辑底部栏
            if (navBottomNormal != null) navBottomNormal.animate().translationY(slideDistance).setDuration(200).start();
            if (navBottomEdit != null) navBottomEdit.animate().translationY(0).setDuration(200).start();
        } else {
            // 退出编辑模式：显示正常底部栏，隐藏编辑底部栏
            if (navBottomNormal != null) navBottomNormal.animate().translationY(0).setDuration(200).start();
            if (navBottomEdit != null) navBottomEdit.animate().translationY(slideDistance).setDuration(200).start();
            if (!savedOrder) {
                BookmarkCloudSync.resumeSync();
            }
        }
    }
    /**
     * Runs afterCommit at once when the order is unchanged. Otherwise the flag is cleared before
     * saving, so a second call does not save again.
     */
    private void commitPendingManualOrder(Runnable afterCommit) {
        if (!manualOrderDirty) {
            afterCommit.run();
            return;
        }
        manualOrderDirty = false;
        saveDataOrder(mAdapter, afterCommit);
    }
    /**
     * Merges the visible order into the full folder list, snapshots it and writes it. With
     * DeviceUtils enabled, BookmarkManager.sortBookmarks runs in a post. Otherwise each row's
     * index is written through updateSort on the calling thread. finish runs in every case,
     * including a null adapter, an empty list or a thrown error.
     */
    private void saveDataOrder(BookmarkAdapter adapter, Runnable finish) {
        if (adapter == null) {
            finish.run();
            return;
        }
        List<NewBookmarkBean> data = mergeVisibleOrder(adapter.getBookmarks());
        // 拷贝一份快照，避免在异步线程期间数据被修改造成异常
        final ArrayList<NewBookmarkBean> snapshot = new ArrayList<>(data);
        if (snapshot.size() == 0) {
            finish.run();
            return;
        }
        final long startAt = System.currentTimeMillis();
        if (DeviceUtils.isEnabled()) {
            post(() -> {
                try {
                    BookmarkManager.sortBookmarks(snapshot);
                    int count = snapshot.size();
                    long elapsedMs = System.currentTimeMillis() - startAt;
                } finally {
                    finish.run();
                }
            });
        } else {
            try {
                int i = 0;
                for (NewBookmarkBean b : snapshot) {
                    // The password entry is left out of the numbering and its list position goes
                    // to PWIDPOS. Example: [x, pw, y] stores PWIDPOS 1 and gives x sort 0, y sort
                    // 1.
                    if (TextUtils.equals(b.getId(), PWID)) {
                        int pos = snapshot.indexOf(b);
                        BookmarkPrefs.setInt("PWIDPOS", pos);
                        continue;
                    }
                    BookmarkDao.updateSort(b.getId(), null, null, null, i);
                    i++;
                }
                int count = snapshot.size();
                long elapsedMs = System.currentTimeMillis() - startAt;
            } finally {
                finish.run();
            }
        }
    }
    /**
     * When the star filter or a search shows only part of the folder, the visible order is placed
     * into the slots those items hold in the full folder list, so hidden items keep their places.
     */
    private List<NewBookmarkBean> mergeVisibleOrder(List<NewBookmarkBean> visible) {
        // Without a filter or a search, the visible list is already the full list.
        if (!mStarFilterOn && !isSearchActive()) return visible;
        // byId starts with every full item. Items found among the visible ones are removed, so
        // what remains are the hidden items.
        HashMap<String, NewBookmarkBean> byId = new HashMap<>();
        for (NewBookmarkBean b : mLastFullData) {
            if (b != null) byId.put(b.getId(), b);
        }
        ArrayList<NewBookmarkBean> ordered = new ArrayList<>();
        for (NewBookmarkBean b : visible) {
            NewBookmarkBean full = b == null ? null : byId.remove(b.getId());
            // Visible rows missing from mLastFullData, such as search hits from deeper folders,
            // are left out.
            if (full != null) ordered.add(full);
        }
        ArrayList<NewBookmarkBean> merged = new ArrayList<>();
        int next = 0;
        // Walking the full list, each slot held by a visible item takes the next item in visible
        // order, while hidden items stay where they are. Example: full [a, b, c, d] with visible
        // order [d, b] gives [a, d, c, b].
        for (NewBookmarkBean b : mLastFullData) {
            if (b != null && !byId.containsKey(b.getId()) && next < ordered.size()) {
                merged.add(ordered.get(next++));
            } else {
                merged.add(b);
            }
        }
        return merged;
    }

    public void selectAll() {
        mAdapter.toggleSelectAll();
    }

    /**
     * 板块：导航面包屑
     */
    private void updateBreadcrumb() {
        // In the pool, builds the ancestor chain by walking parent ids up from the shown folder
        // and inserting each at the front, so the top ancestor comes first. The password group id
        // gets a made-up entry whose parent is "0", and the folder with id "0" is titled with the
        // mobile bookmarks string. visitedIds stops on a repeat, and a missing parent ends the
        // walk.
        if (mFolderStack.isEmpty()) return;
        String targetFolderId = mFolderStack.peek().getId();
        GeekThreadPools.executeWithGeekThreadPool(() -> {
            List<NewBookmarkBean> pathItems = new ArrayList<>();
            Set<String> visitedIds = new HashSet<>();
            if (!TextUtils.equals(targetFolderId, "0")) {
                NewBookmarkBean currentFolder = BookmarkDao.findById(targetFolderId, mContext);
                if (currentFolder != null) {
                    String parentId = currentFolder.getParentId();
                    while (!TextUtils.isEmpty(parentId) && visitedIds.add(parentId)) {
                        NewBookmarkBean parent;
                        if (TextUtils.equals(parentId, PWID)) {
                            parent = new NewBookmarkBean();
                            parent.setId(PWID);
                            parent.setTitle(mContext.getString(R.string.add_pw));
                            parent.setParentId("0");
                        } else {
                            parent = BookmarkDao.findById(parentId, mContext);
                        }
                        if (parent == null) break;
                        if (TextUtils.equals(parent.getId(), "0")) {
                            parent.setTitle(mContext.getString(R.string.mobile_bookmarks));
                        }
                        pathItems.add(0, parent);
                        parentId = parent.getParentId();
                    }
                }
            }
            post(() -> renderBreadcrumb(pathItems));
        });
    }
    /**
     * Rebuilds from scratch each time. Ancestors [R, A] under the current folder C render as home
     * › R › A › C, and C's title is read from the stack top when the render runs.
     */
    private void renderBreadcrumb(List<NewBookmarkBean> pathItems) {
        llBreadcrumb.removeAllViews();
        addHomeNode();
        for (NewBookmarkBean parent : pathItems) {
            addBreadcrumbDivider();
            addParentNode(parent);
        }
        addBreadcrumbDivider();
        addCurrentNode(mFolderStack.peek().getTitle());
    }
    /**
     * The home node does not navigate in this view; it hands the tap to the host.
     */
    private void addHomeNode() {
        boolean isDark = BaseApplication.getAppContext().getNightModeParent();
        TextView home = new TextView(mContext);
        home.setText(R.string.homepage);
        home.setTextSize(13);
        home.setTypeface(null, Typeface.BOLD);
        home.setTextColor(isDark ? ThemeUtils.colorGray : Color.parseColor("#6B7280"));
        home.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onHomeClick();
            }
        });
        llBreadcrumb.addView(home);
    }
    private void addParentNode(NewBookmarkBean parent) {
        boolean isDark = BaseApplication.getAppContext().getNightModeParent();
        TextView pNode = new TextView(mContext);
        pNode.setText(parent.getTitle());
        pNode.setTextSize(13);
        pNode.setTypeface(null, Typeface.BOLD);
        pNode.setTextColor(isDark ? ThemeUtils.colorGray : Color.parseColor("#6B7280"));
        pNode.setOnClickListener(v -> navigateToBreadcrumbFolder(parent));
        llBreadcrumb.addView(pNode);
    }
    private void addCurrentNode(String title) {
        boolean isDark = BaseApplication.getAppContext().getNightModeParent();
        TextView cNode = new TextView(mContext);
        cNode.setText(title);
        cNode.setTextSize(13);
        cNode.setTypeface(null, Typeface.BOLD);
        cNode.setTextColor(isDark ? ThemeUtils.colorBlue : Color.parseColor("#3148D9"));
        llBreadcrumb.addView(cNode);
    }
    /**
     * The chevron is 14dp square, and its margins are 8 raw pixels on each side, not scaled by
     * density.
     */
    private void addBreadcrumbDivider() {
        boolean isDark = BaseApplication.getAppContext().getNightModeParent();
        ImageView divider = new ImageView(mContext);
        divider.setImageResource(R.drawable.ic_collect_chevron_right);
        divider.setColorFilter(isDark ? ThemeUtils.colorMidGray : Color.parseColor("#D1D5DB"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (int) (14 * getResources().getDisplayMetrics().density),
                (int) (14 * getResources().getDisplayMetrics().density)
        );
        int margin = 8;
        params.setMargins(margin, 0, margin, 0);
        llBreadcrumb.addView(divider, params);
    }
    /**
     * Searches the stack from the top for the tapped id. If found, pops back to that level and
     * restores its saved anchor. A tapped ancestor that was never pushed, such as one above the
     * starting folder, is handed to the host instead.
     */
    private void navigateToBreadcrumbFolder(NewBookmarkBean target) {
        if (target == null || TextUtils.isEmpty(target.getId()) || mFolderStack.isEmpty()) return;
        String targetId = target.getId();
        if (TextUtils.equals(targetId, mFolderStack.peek().getId())) return;
        int targetIndex = -1;
        for (int i = mFolderStack.size() - 1; i >= 0; i--) {
            NewBookmarkBean item = mFolderStack.get(i);
            if (item != null && TextUtils.equals(targetId, item.getId())) {
                targetIndex = i;
                break;
            }
        }
        if (targetIndex < 0) {
            if (mListener != null) {
                mListener.onFolderOpenRequest(target);
            }
            return;
        }
        // The anchor is saved before the search is cleared, because saving is skipped while a
        // search is active.
        saveCurrentFolderScrollState();
        if (etSearch != null && !TextUtils.isEmpty(etSearch.getText())) {
            etSearch.setText("");
            KeyboardUtils.hideKeyboard(etSearch);
        }
        while (mFolderStack.size() > targetIndex + 1) {
            mFolderStack.pop();
            if (!mScrollStateStack.isEmpty()) {
                mScrollStateStack.pop();
            }
        }
        ensureScrollStateStack();
        if (mFolderStack.peek() != null) {
            // The stack entry takes the breadcrumb bean's title, which comes from the database, so
            // the header shows its current name.
            mFolderStack.peek().setTitle(target.getTitle());
        }
        ScrollState targetState = getCurrentFolderScrollState();
        tvTitle.setText(mFolderStack.peek().getTitle());
        refreshSwipeDirection();
        requestScrollRestore(targetState.scrollPosition, targetState.scrollOffset);
        loadData();
        updateBreadcrumb();
        notifyPageStateChanged();
    }

    /**
     * 板块：加载数据与清除星标
     */
    public void loadData() {
        // In the pool: reads the children, adds the password entry at root "0", fills in child
        // counts for folders, and sorts. The posted result is kept only if it is still the newest
        // request and the same folder is still on top. It then becomes mLastFullData and feeds the
        // star filter, the scroll button, the pending restore and the star button.
        if (isRestrictedMode) {
            showRestrictedEmptyState();
            return;
        }
        if (mFolderStack.isEmpty()) return;
        final int requestVersion = ++dataRequestVersion;
        final String targetFolderId = mFolderStack.peek().getId();
        GeekThreadPools.executeWithGeekThreadPool(() -> {
            List<NewBookmarkBean> raw = BookmarkDao.listChildren(targetFolderId);
            if (TextUtils.equals(targetFolderId, "0")) {
                // The list returned by insertPasswordEntry replaces raw, so the password entry is
                // counted and sorted along with the rest.
                raw = BookmarkUtils.insertPasswordEntry(raw);
            }
            for (NewBookmarkBean b : raw) {
                if (TextUtils.isEmpty(b.getUrl())) {
                    b.setChildNum(BookmarkDao.countChildren(b.getId()));
                }
            }
            List<NewBookmarkBean> sortedList = BookmarkUtils.sortBookmarks(raw);
            post(() -> {
                if (requestVersion != dataRequestVersion) return;
                if (mFolderStack.isEmpty()
                        || !TextUtils.equals(targetFolderId, mFolderStack.peek().getId())) {
                    return;
                }
                if (isRestrictedMode) {
                    showRestrictedEmptyState();
                    return;
                }
                // 缓存完整数据，星标过滤在本地完成
                mLastFullData = new ArrayList<>(sortedList);
                applyStarFilter();
                updateTopBottomVisibility();
                applyPendingScrollRestore(requestVersion);
                updateStarFabVisibility();
            });
        });
    }

    /**
     * Keeps the user's place: the live anchor, or a target still pending, becomes the restore
     * target for the reload.
     */
    public void reloadCurrentFolder() {
        if (isRestrictedMode) {
            showRestrictedEmptyState();
            return;
        }
        requestScrollRestore(getSavedScrollPosition(), getSavedScrollOffset());
        loadData();
    }


    /**
     * 板块自定义方法
     */
    public void restoreFolderPath(List<String> folderPathIds) {
        restorePageState(folderPathIds, 0, 0);
    }
    /**
     * Rebuilds the stack from ids whose first must equal the current root; otherwise only
     * restricted mode is left. Each following id is pushed only if it resolves to a folder with an
     * empty url, and a repeat, a missing id or a bookmark ends the walk. Example: [0, A, X, B]
     * with X gone leaves 0 › A. The given anchor is stored on the deepest level.
     */
    public void restorePageState(List<String> folderPathIds, int scrollPosition, int scrollOffset) {
        clearRestrictedMode();
        if (folderPathIds == null || folderPathIds.isEmpty() || mFolderStack.isEmpty()) return;
        String rootId = mFolderStack.firstElement().getId();
        if (!TextUtils.equals(rootId, folderPathIds.get(0))) return;
        while (mFolderStack.size() > 1) {
            mFolderStack.pop();
            if (!mScrollStateStack.isEmpty()) {
                mScrollStateStack.pop();
            }
        }
        ensureScrollStateStack();
        Set<String> seen = new HashSet<>();
        seen.add(rootId);
        for (int i = 1; i < folderPathIds.size(); i++) {
            String folderId = folderPathIds.get(i);
            if (!seen.add(folderId)) break;
            NewBookmarkBean folder = resolveFolderForPathRestore(folderId);
            if (folder == null || !TextUtils.isEmpty(folder.getUrl())) break;
            mFolderStack.push(folder);
            mScrollStateStack.push(new ScrollState());
        }
        updateCurrentFolderScrollState(scrollPosition, scrollOffset);
        tvTitle.setText(mFolderStack.peek().getTitle());
        refreshSwipeDirection();
        requestScrollRestore(scrollPosition, scrollOffset);
        loadData();
        updateBreadcrumb();
        notifyPageStateChanged();
    }
    /**
     * 板块：工具类
     */
    private void ensureScrollStateStack() {
        // Pads with fresh 0,0 states or trims from the top, so the scroll stack ends with exactly
        // one entry per folder level.
        while (mScrollStateStack.size() < mFolderStack.size()) {
            mScrollStateStack.push(new ScrollState());
        }
        while (mScrollStateStack.size() > mFolderStack.size()) {
            mScrollStateStack.pop();
        }
    }
    /**
     * During a search the folder's anchor stays as it was before the search started.
     */
    private void saveCurrentFolderScrollState() {
        if (isSearchActive()) return;
        captureScrollAnchor();
        updateCurrentFolderScrollState(savedScrollPosition, savedScrollOffset);
    }
    /**
     * A detached 0,0 state is returned only when both stacks are empty; otherwise the top entry
     * itself is returned and can be changed in place.
     */
    private ScrollState getCurrentFolderScrollState() {
        ensureScrollStateStack();
        if (mScrollStateStack.isEmpty()) {
            return new ScrollState();
        }
        return mScrollStateStack.peek();
    }
    /**
     * The password group id gets the entry built by BookmarkUtils rather than a database lookup.
     */
    private NewBookmarkBean resolveFolderForPathRestore(String folderId) {
        if (TextUtils.equals(PWID, folderId)) {
            return BookmarkUtils.createPasswordEntry();
        }
        return BookmarkDao.findById(folderId, mContext);
    }
    /**
     * Lists ids root first and skips null or empty ones, which is the form restorePageState and
     * navigateToBookmarkFolderPath accept.
     */
    public ArrayList<String> getFolderPathIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (NewBookmarkBean bean : mFolderStack) {
            if (bean != null && !TextUtils.isEmpty(bean.getId())) {
                ids.add(bean.getId());
            }
        }
        return ids;
    }

    /**
     * While a restore is pending the list has not reached its target, so the target is reported.
     * Otherwise the live list is read first.
     */
    public int getSavedScrollPosition() {
        if (hasPendingScrollRestore) {
            return pendingScrollPosition;
        }
        captureScrollAnchor();
        return savedScrollPosition;
    }
    public int getSavedScrollOffset() {
        if (hasPendingScrollRestore) {
            return pendingScrollOffset;
        }
        captureScrollAnchor();
        return savedScrollOffset;
    }

    /**
     * Reads mAdapter without a null check, so it needs setupRecyclerView to have run.
     */
    public int getSelectedCount() {
        return mAdapter.getSelectedUrls().size();
    }

    public void setNetArr(HashMap<String, BookNetItem> netArr) {
        if (mAdapter != null) {
            mAdapter.setNetItems(netArr);
        }
    }

    public void setOnFolderActionListener(FolderActionListener listener) {
        this.mListener = listener;
    }

    public void setOnPageStateChangeListener(PageStateChangeListener listener) {
        this.mPageStateChangeListener = listener;
    }

    /**
     * 同步回调
     */
    @Override
    public void onSyncStart(String message) {
        // setSyncingState posts its work, so this may be called from any thread.
        setSyncingState(true);
    }

    @Override
    public void onSyncProgress(int percent, int totalCount) {
        // post moves the text update onto the UI thread whichever thread reports progress.
        post(() -> {
            if (tvSyncStatus != null) {
                tvSyncStatus.setText(mContext.getString(R.string.folder_bookmark_sync_progress_format, percent, totalCount));
            }
        });
    }

    @Override
    public void onSyncSuccess(String message) {
        post(() -> {
            if (tvSyncStatus != null) {
                tvSyncStatus.setText(message);
            }
        });
    }

    @Override
    public void onSyncFailed(String errorMessage) {
        post(() -> {
            if (tvSyncStatus != null) {
                tvSyncStatus.setText(errorMessage);
            }
        });
    }

    @Override
    public void onSyncFinished() {
        setSyncingState(false);
    }

    /**
     * Needs an Activity host. It calls BookmarkSyncHelper.download with this view as the callback,
     * so the sync pill shows its progress.
     */
    private void triggerBookmarkUpload() {
        if (!(mContext instanceof Activity)) return;
        BookmarkSyncHelper.download((Activity) mContext, false, null, this);
    }

    /**
     * Posted so it can be called from the sync. At the root it only reloads. Deeper down, if any
     * level no longer matches the database, it resets to the root: clears the search and star
     * filter, cuts both stacks to one level and scrolls to the top. Otherwise it reloads in place.
     * Every branch refreshes the sync pill.
     */
    public void reloadAfterCloudSync() {
        post(() -> {
            if (mFolderStack.isEmpty()) {
                refreshSyncStatus();
                return;
            }
            if (mFolderStack.size() == 1) {
                reloadCurrentFolder();
                refreshSyncStatus();
                return;
            }
            // 路径中任意一级已失效时回到书签根目录，否则刷新当前文件夹
            if (!isCurrentFolderPathValid()) {
                int depthBefore = mFolderStack.size();
                String deepFid = mFolderStack.peek().getId();
                if (etSearch != null && !TextUtils.isEmpty(etSearch.getText())) {
                    etSearch.setText("");
                    KeyboardUtils.hideKeyboard(etSearch);
                }
                mStarFilterOn = false;
                updateFabUi();
                while (mFolderStack.size() > 1) {
                    mFolderStack.pop();
                }
                // The scroll stack is rebuilt rather than popped, so the root's old anchor is
                // dropped as well.
                mScrollStateStack.clear();
                mScrollStateStack.push(new ScrollState());
                savedScrollPosition = 0;
                savedScrollOffset = 0;
                hasPendingScrollRestore = false;
                tvTitle.setText(mFolderStack.peek().getTitle());
                refreshSwipeDirection();
                requestScrollRestore(0, 0);
                loadData();
                updateBreadcrumb();
                notifyPageStateChanged();
                refreshSyncStatus();
                return;
            }
            reloadCurrentFolder();
            refreshSyncStatus();
        });
    }

    /**
     * 校验文件夹栈中每一级是否仍是存在的文件夹，且其父级与栈中上一级一致
     */
    private boolean isCurrentFolderPathValid() {
        // Checks each adjacent pair of stack entries. Example: stack [0, A, B] is valid only if A
        // resolves to a folder whose parent is 0, and B to a folder whose parent is A.
        for (int i = 1; i < mFolderStack.size(); i++) {
            NewBookmarkBean parent = mFolderStack.get(i - 1);
            NewBookmarkBean child = mFolderStack.get(i);
            if (parent == null || child == null) return false;
            String parentId = parent.getId();
            String childId = child.getId();
            if (TextUtils.isEmpty(childId)) return false;
            NewBookmarkBean resolved = resolveFolderForPathRestore(childId);
            if (resolved == null) return false;
            if (!TextUtils.isEmpty(resolved.getUrl())) return false;
            if (!TextUtils.equals(resolved.getParentId(), parentId)) return false;
        }
        return true;
    }

    /**
     * Needs all four sync views. Starting shows the syncing look and spins the icon once every
     * 1000 ms without end. Stopping clears the spin and lets refreshSyncStatus choose the idle
     * look.
     */
    public void setSyncingState(boolean isSyncing) {
        if (llSyncStatus == null || tvSyncStatus == null || vSyncDot == null || ivSyncIcon == null) {
            return;
        }
        post(() -> {
            boolean isDark = BaseApplication.getAppContext().getNightModeParent();
            if (isSyncing) {
                llSyncStatus.setVisibility(View.VISIBLE);
                llSyncStatus.setAlpha(1.0f);
                if (isDark) {
                    llSyncStatus.setBackground(ThemeUtils.createRoundRect(ThemeUtils.colorDark24, 16));
                    vSyncDot.setBackground(ThemeUtils.createCircle(ThemeUtils.colorBlue));
                    tvSyncStatus.setTextColor(ThemeUtils.colorBlue);
                    ivSyncIcon.setColorFilter(ThemeUtils.colorBlue);
                } else {
                    llSyncStatus.setBackgroundResource(R.drawable.shape_capsule_blue_50);
                    vSyncDot.setBackgroundResource(R.drawable.shape_circle_blue_500);
                    tvSyncStatus.setTextColor(Color.parseColor("#3B82F6"));
                    ivSyncIcon.setColorFilter(Color.parseColor("#3B82F6"));
                }
                tvSyncStatus.setText(R.string.history_syncing);
                RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setInterpolator(new LinearInterpolator());
                rotate.setRepeatCount(Animation.INFINITE);
                rotate.setDuration(1000);
                ivSyncIcon.startAnimation(rotate);
            } else {
                ivSyncIcon.clearAnimation();
                refreshSyncStatus();
            }
        });
    }

    /**
     * The flag is set first, so later loads and results already in flight keep the blank state. An
     * empty title or subtitle hides that line. Clearing the search text fires search(""), which
     * returns at once while the flag is set.
     */
    public void showRestrictedResetState(String title, String subtitle, Runnable action) {
        isRestrictedMode = true;
        emptyAction = action;
        if (tvEmptyTitle != null) {
            tvEmptyTitle.setText(title);
            tvEmptyTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
        if (tvEmptySubtitle != null) {
            tvEmptySubtitle.setText(subtitle);
            tvEmptySubtitle.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        }
        if (flEmptyIconBg != null) {
            flEmptyIconBg.setVisibility(View.GONE);
        }
        if (btnEmptyAction != null) {
            btnEmptyAction.setVisibility(View.VISIBLE);
            btnEmptyAction.setOnClickListener(v -> {
                if (emptyAction != null) {
                    emptyAction.run();
                }
            });
        }
        if (etSearch != null && !TextUtils.isEmpty(etSearch.getText())) {
            etSearch.setText("");
        }
        showRestrictedEmptyState();
    }
    /**
     * Two looks. A signed-in user with the sync preference on (default true) gets the active look,
     * reading history_synced once LASTUPLOADBOOKTIMEv2 holds anything but "0". Everyone else gets
     * a dimmed look at alpha 0.5, reading nologin or bookmark_sync_closed. The pill is made
     * visible in both cases.
     */
    public void refreshSyncStatus() {
        if (llSyncStatus == null) return;
        boolean isDark = BaseApplication.getAppContext().getNightModeParent();
        UserMsgBean currentUser = UserSession.getCurrentUser();
        boolean isSyncOpen = BookmarkPrefs.getBoolean("UserPreference_cbtonet", true);

        if (currentUser != null && isSyncOpen) {
            llSyncStatus.setVisibility(View.VISIBLE);
            llSyncStatus.setAlpha(1.0f);
            if (isDark) {
                llSyncStatus.setBackground(ThemeUtils.createRoundRect(ThemeUtils.colorDark24, 16));
                if (vSyncDot != null) vSyncDot.setBackground(ThemeUtils.createCircle(ThemeUtils.colorGreen));
                if (tvSyncStatus != null) tvSyncStatus.setTextColor(ThemeUtils.colorGreen);
                if (ivSyncIcon != null) ivSyncIcon.setColorFilter(ThemeUtils.colorGreen);
            } else {
                llSyncStatus.setBackgroundResource(R.drawable.shape_capsule_green_50);
                if (vSyncDot != null) vSyncDot.setBackgroundResource(R.drawable.shape_circle_green_500);
                if (tvSyncStatus != null) tvSyncStatus.setTextColor(Color.parseColor("#16A34A"));
                if (ivSyncIcon != null) ivSyncIcon.setColorFilter(Color.parseColor("#16A34A"));
            }
            String last = BookmarkPrefs.getString("LASTUPLOADBOOKTIMEv2", "0");
            if (!"0".equals(last)) {
                tvSyncStatus.setText(R.string.history_synced);
            } else {
                tvSyncStatus.setText(R.string.bookmark_not_synced);
            }
        } else {
            llSyncStatus.setVisibility(View.VISIBLE);
            llSyncStatus.setAlpha(0.5f);
            if (isDark) {
                llSyncStatus.setBackground(ThemeUtils.createRoundRect(ThemeUtils.colorDark30, 16));
                if (vSyncDot != null) vSyncDot.setBackground(ThemeUtils.createCircle(ThemeUtils.colorMidGray));
                if (tvSyncStatus != null) tvSyncStatus.setTextColor(ThemeUtils.colorGray);
                if (ivSyncIcon != null) ivSyncIcon.setColorFilter(ThemeUtils.colorGray);
            } else {
                llSyncStatus.setBackgroundResource(R.drawable.shape_capsule_gray_100);
                if (vSyncDot != null) vSyncDot.setBackgroundResource(R.drawable.shape_circle_gray_100);
                if (tvSyncStatus != null) tvSyncStatus.setTextColor(Color.parseColor("#9CA3AF"));
                if (ivSyncIcon != null) ivSyncIcon.setColorFilter(Color.parseColor("#9CA3AF"));
            }
            if (currentUser == null) {
                tvSyncStatus.setText(R.string.nologin);
            } else {
                tvSyncStatus.setText(R.string.bookmark_sync_closed);
            }
        }
    }

    /**
     * The label shows the action the next tap performs: cancel while filtering, view starred
     * otherwise.
     */
    private void updateFabUi() {
        if (mFabStarFilter == null) return;
        mFabStarFilter.setText(mStarFilterOn ? R.string.bookmark_cancel_view : R.string.bookmark_view_starred);
    }

    /**
     * Shows the star button only when the loaded folder has at least one starred item. If none
     * remain while the filter is on, the filter switches off and the full list returns.
     */
    final void updateStarFabVisibility() {
        if (mFabStarFilter == null) return;
        ArrayList<String> stars = BookmarkPrefs.getBookmarkStars();
        boolean hasStar = false;
        for (NewBookmarkBean b : mLastFullData) {
            if (b != null && stars.contains(b.getId())) {
                hasStar = true;
                break;
            }
        }
        mFabStarFilter.setVisibility(hasStar ? View.VISIBLE : View.GONE);
        // 数据中已无星标书签但筛选仍开启 → 清除筛选状态 + 刷新列表
        if (!hasStar && mStarFilterOn) {
            mStarFilterOn = false;
            applyStarFilter();
        }
        updateFabUi();
    }

    /**
     * Called after navigation, after a scroll comes to rest, and after a pending restore lands. At
     * those points a host can read getFolderPathIds and the saved anchor.
     */
    public interface PageStateChangeListener {
        void onPageStateChanged();
    }
}
