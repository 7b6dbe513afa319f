package com.norvanex.moduleuser.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moduledatabase.sql.model.NewBookmarkBean;
import com.norvanex.modulebase.beans.BookNetItem;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.utils.BookmarkCloudSync;
import com.norvanex.moduleuser.utils.BookmarkUtils;

import com.google.gson.reflect.TypeToken;
import com.norvanex.modulebase.beans.HuLianListBean;
import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.SyncUploader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import app.bookmark.BookmarkAdapter;
import app.prefs.BookmarkPrefs;
import app.util.AppUtils;
import app.util.BrowserConfig;
import app.util.FileUtils;
import app.util.HashUtils;
import app.util.ThemeUtils;
import app.util.ToastUtils;
import custom.FirefoxCacheChecker;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import per.goweii.anylayer.widget.SwipeLayout;

/**
 * Bookmark page of the desktop bookmarks: one device at a time out of the linked desktop devices
 * (their trees are downloaded one by one), the Firefox bookmarks when a Firefox cache is there,
 * and the cloud desktop bookmarks read through BookmarkCloudSync. The title opens the device
 * picker. Folders open in place on a stack, like the local folder page; the page state (device,
 * folder path and scroll anchor) can be saved and restored.
 */
public class DesktopBookmarkView extends FrameLayout {

    /** Md5 key of the cloud desktop device, the device this page shows. */
    public static final String CLOUD_DEVICE_MD5 = "bookmark-cloud-desktop";

    public interface BackListener {
        void onSwipeBack();

        void onHomeClick();

        void onDismiss();
    }

    public interface PageStateChangeListener {
        void onPageStateChanged();
    }

    /** Scroll anchor of one folder level: first visible position and its top offset. */
    static class ScrollState {
        int position;
        int offset;
    }

    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();

    final Context mContext;
    /** Devices in display order: the linked devices, then Firefox, then the cloud desktop. */
    final ArrayList<HuLianListBean.DataBean> mDeviceData = new ArrayList<>();
    int currentDeviceIndex = 0;
    /** Each device's bookmark tree by device md5. */
    final HashMap<String, ArrayList<NewBookmarkBean>> md5Cache = new HashMap<>();
    /** Top entries of all devices together; null after the device set or a tree changed. */
    ArrayList<NewBookmarkBean> mAllList;
    BackListener mBackListener;
    private PageStateChangeListener mPageStateChangeListener;
    /** The root (the desktop roots) is at the bottom and never popped. */
    final Stack<NewBookmarkBean> mFolderStack = new Stack<>();
    /** Same depth as mFolderStack. */
    final Stack<ScrollState> mScrollStateStack = new Stack<>();
    boolean mStarFilterOn = false;

    private final SwipeLayout swipeLayout;
    private final RecyclerView rvList;
    private final BookmarkAdapter mAdapter;
    private final TextView tvTitle;
    private final TextView tvBreadcrumb;
    private final TextView tvEmpty;
    private final TextView mFabStarFilter;
    private final ImageView ivBack;
    private final ImageView ivHome;

    private List<NewBookmarkBean> mLastFullData = new ArrayList<>();
    private boolean isEditMode = false;
    private ArrayList<String> pendingFolderIds;
    private String pendingDeviceMd5;
    private int pendingScrollPosition = -1;
    private int pendingScrollOffset = 0;

    public DesktopBookmarkView(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_desktop_bookmark, this, true);
        swipeLayout = findViewById(R.id.swipe_layout_desktop);
        rvList = findViewById(R.id.rv_desktop_list);
        tvTitle = findViewById(R.id.tv_desktop_title);
        tvBreadcrumb = findViewById(R.id.tv_desktop_breadcrumb);
        tvEmpty = findViewById(R.id.tv_desktop_empty);
        mFabStarFilter = findViewById(R.id.fab_desktop_star);
        ivBack = findViewById(R.id.iv_desktop_back);
        ivHome = findViewById(R.id.iv_desktop_home);

        NewBookmarkBean root = new NewBookmarkBean();
        root.setId("0");
        root.setTitle(context.getString(R.string.desktop_bookmarks));
        mFolderStack.push(root);
        mScrollStateStack.push(new ScrollState());

        mAdapter = new BookmarkAdapter();
        mAdapter.setListener(new BookmarkItemListener(this));
        rvList.setLayoutManager(new LinearLayoutManager(context));
        rvList.setAdapter(mAdapter);
        rvList.setItemAnimator(null);
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    saveCurrentFolderScrollState();
                    notifyPageStateChanged();
                }
            }
        });

        ivBack.setOnClickListener(v -> {
            if (mBackListener != null) {
                mBackListener.onSwipeBack();
            }
        });
        tvTitle.setOnClickListener(v -> {
            if (mDeviceData.size() > 1) {
                new DeviceSelectorDialog(mContext, mDeviceData, currentDeviceIndex, this::selectDevice).show();
            }
        });
        ivHome.setOnClickListener(v -> {
            if (mBackListener != null) {
                mBackListener.onHomeClick();
            }
        });
        mFabStarFilter.setOnClickListener(v -> {
            mStarFilterOn = !mStarFilterOn;
            updateFabUi();
            applyStarFilter();
        });
        swipeLayout.setOnSwipeListener(new SwipeLayout.OnSwipeListener() {
            @Override
            public void onEnd(int direction, float progress) {
                // A swipe goes up one folder; on the root it closes this page.
                if (direction == 4 && !handleBack() && mBackListener != null) {
                    mBackListener.onSwipeBack();
                }
            }

            @Override
            public void onStart(int direction, float progress) {
            }

            @Override
            public void onSwiping(int direction, float progress) {
            }
        });

        refreshSwipeDirection();
        updateBreadcrumb();
        updateFabUi();
        applyNightMode();
        loadInitialData();
    }

    public void setOnBackClickListener(BackListener listener) {
        this.mBackListener = listener;
    }

    public void setOnPageStateChangeListener(PageStateChangeListener listener) {
        this.mPageStateChangeListener = listener;
    }

    /**
     * Reads the device list; the listener then selects a device and downloads every tree.
     */
    public void loadInitialData() {
        CloudApiClient.getInstance().fetchHuLianList(SyncUploader.huLianToken, "1", new BookmarkDeviceListener(this));
    }

    /** Appends the Firefox bookmarks as a device when a Firefox bookmark cache exists. */
    final void addFirefoxBookmarkDeviceIfAvailable(ArrayList<HuLianListBean.DataBean> list) {
        if (!FirefoxCacheChecker.isAvailable()) {
            return;
        }
        File path = new File(FileUtils.getDataPath() + "/" + "bookmarks");
        if (!path.exists()) {
            return;
        }
        ArrayList<NewBookmarkBean> firefox = BrowserConfig.getInstance().getGson().fromJson(FileUtils.readFile(path),
                new TypeToken<ArrayList<NewBookmarkBean>>() {
                }.getType());
        HuLianListBean.DataBean device = new HuLianListBean.DataBean();
        device.setName(mContext.getString(R.string.from_firefox));
        device.setMd5(HashUtils.md5(device.getName()));
        device.setUpdatetime((int) (BookmarkPrefs.getLong("FIREFOXSYNCTIME", 0L) / 1000L));
        md5Cache.put(device.getMd5(), firefox != null ? firefox : new ArrayList<>());
        list.add(device);
    }

    /** Appends the cloud desktop bookmarks as a device; its tree comes from loadCloudBookmarks. */
    final void addCloudBookmarkDevice(ArrayList<HuLianListBean.DataBean> list) {
        HuLianListBean.DataBean device = new HuLianListBean.DataBean();
        device.setName(mContext.getString(R.string.desktop_bookmarks));
        device.setMd5(CLOUD_DEVICE_MD5);
        list.add(device);
    }

    final int findDeviceIndexByMd5(String md5) {
        for (int i = 0; i < mDeviceData.size(); i++) {
            if (TextUtils.equals(mDeviceData.get(i).getMd5(), md5)) {
                return i;
            }
        }
        return -1;
    }

    /** Downloads one linked device's tree; Firefox and the cloud device have no download address. */
    final void downloadDeviceData(HuLianListBean.DataBean device, int deviceIndex) {
        if (TextUtils.isEmpty(device.getDownloadurl()) || md5Cache.containsKey(device.getMd5())) {
            return;
        }
        Request request = new Request.Builder().url(device.getDownloadurl()).get().build();
        HTTP_CLIENT.newCall(request).enqueue(new CloudDownloadCallback(this, device, deviceIndex));
    }

    /** Reads the cloud desktop tree; shown at once if the cloud device is selected. */
    final void loadCloudBookmarks() {
        BookmarkCloudSync.fetchDesktopBookmarks((ok, bookmarks, updatedAt) -> {
            md5Cache.put(CLOUD_DEVICE_MD5, bookmarks != null ? bookmarks : new ArrayList<>());
            mAllList = null;
            if (isCurrentCloudDevice() && mFolderStack.size() == 1) {
                setAdapterData(new ArrayList<>(BookmarkUtils.sortBookmarks(currentChildren())));
            }
            tryRestorePendingState();
        });
    }

    /**
     * Strips wrapper levels around a downloaded tree: a single titled node gives its children, a
     * single untitled node is unwrapped again; other lists stay as they are.
     */
    final ArrayList<NewBookmarkBean> findFirstBook(ArrayList<NewBookmarkBean> bookmarks) {
        try {
            if (bookmarks.size() == 1) {
                if (!TextUtils.isEmpty(bookmarks.get(0).getTitle())) {
                    return bookmarks.get(0).getChildren();
                } else {
                    return findFirstBook(bookmarks.get(0).getChildren());
                }
            }
            return bookmarks;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /** Shows the device's root; the tree appears when its download is done. */
    final void selectDevice(int index) {
        currentDeviceIndex = index;
        while (mFolderStack.size() > 1) {
            mFolderStack.pop();
            mScrollStateStack.pop();
        }
        mFolderStack.peek().setTitle(mDeviceData.get(index).getName());
        setAdapterData(new ArrayList<>(BookmarkUtils.sortBookmarks(currentChildren())));
        refreshSwipeDirection();
        updateBreadcrumb();
        notifyPageStateChanged();
    }

    final void showEmptyDeviceState() {
        tvEmpty.setText(R.string.no_pc_book_data);
        setAdapterData(new ArrayList<>());
        updateBreadcrumb();
    }

    /**
     * Shows the given entries of the current folder, through the star filter.
     */
    final void setAdapterData(ArrayList<NewBookmarkBean> data) {
        mLastFullData = data != null ? data : new ArrayList<>();
        applyStarFilter();
        updateStarFabVisibility();
        if (pendingScrollPosition >= 0) {
            int position = pendingScrollPosition;
            int offset = pendingScrollOffset;
            pendingScrollPosition = -1;
            rvList.post(() -> {
                if (rvList.getLayoutManager() instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) rvList.getLayoutManager()).scrollToPositionWithOffset(position, offset);
                }
            });
        }
    }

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
        mAdapter.setBookmarks(showList);
        tvEmpty.setVisibility(showList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    final void updateStarFabVisibility() {
        ArrayList<String> stars = BookmarkPrefs.getBookmarkStars();
        boolean hasStar = false;
        for (NewBookmarkBean b : mLastFullData) {
            if (b != null && stars.contains(b.getId())) {
                hasStar = true;
                break;
            }
        }
        mFabStarFilter.setVisibility(hasStar ? View.VISIBLE : View.GONE);
        // No starred entry left while the filter is on: the filter is turned off.
        if (!hasStar && mStarFilterOn) {
            mStarFilterOn = false;
            updateFabUi();
            applyStarFilter();
        }
    }

    final void updateFabUi() {
        mFabStarFilter.setSelected(mStarFilterOn);
        mFabStarFilter.setText(mStarFilterOn ? "★" : "☆");
    }

    /** Stars changed elsewhere: the filter and its button follow. */
    public void onStarChanged() {
        applyStarFilter();
        updateStarFabVisibility();
    }

    /** Swiping is off in edit mode. */
    final void refreshSwipeDirection() {
        swipeLayout.setSwipeDirection(isEditMode ? 0 : 4);
    }

    final void updateBreadcrumb() {
        tvTitle.setText(mFolderStack.peek().getTitle());
        StringBuilder path = new StringBuilder();
        for (NewBookmarkBean folder : mFolderStack) {
            if (path.length() > 0) {
                path.append(" / ");
            }
            path.append(folder.getTitle());
        }
        tvBreadcrumb.setText(path.toString());
        tvBreadcrumb.setVisibility(mFolderStack.size() > 1 ? View.VISIBLE : View.GONE);
    }

    final void notifyPageStateChanged() {
        if (mPageStateChangeListener != null) {
            mPageStateChangeListener.onPageStateChanged();
        }
    }

    final void saveCurrentFolderScrollState() {
        if (mScrollStateStack.isEmpty() || !(rvList.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager lm = (LinearLayoutManager) rvList.getLayoutManager();
        int position = lm.findFirstVisibleItemPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        View first = lm.findViewByPosition(position);
        ScrollState state = mScrollStateStack.peek();
        state.position = position;
        state.offset = first != null ? first.getTop() : 0;
    }

    /** The next setAdapterData scrolls to this anchor. */
    final void requestScrollRestore(int position, int offset) {
        pendingScrollPosition = position;
        pendingScrollOffset = offset;
    }

    final boolean isCurrentCloudDevice() {
        return TextUtils.equals(getCurrentDeviceMd5(), CLOUD_DEVICE_MD5);
    }

    final void showCloudBookmarkMenu(NewBookmarkBean bean) {
        AppUtils.showMessage(mContext, -1, R.string.tip, R.string.delete, (dialog, v) -> {
            deleteBookmarkAsync(bean);
            return false;
        });
    }

    /** Deletes the entry in the cloud, then reloads the page. */
    final void deleteBookmarkAsync(NewBookmarkBean bean) {
        BookmarkCloudSync.modifyBookmark("delete", bean, null, null, (ok, bookmarks, updatedAt) -> {
            ToastUtils.showGlobalToast(mContext.getString(ok ? R.string.msg_deleted : R.string.book_error));
            if (ok) {
                loadInitialData();
            }
        });
    }

    /**
     * Goes up one folder. Returns false on the root, where the caller closes the page.
     */
    public boolean handleBack() {
        if (mFolderStack.size() <= 1) {
            return false;
        }
        mFolderStack.pop();
        mScrollStateStack.pop();
        ScrollState state = mScrollStateStack.peek();
        requestScrollRestore(state.position, state.offset);
        setAdapterData(new ArrayList<>(BookmarkUtils.sortBookmarks(currentChildren())));
        refreshSwipeDirection();
        updateBreadcrumb();
        notifyPageStateChanged();
        return true;
    }

    private List<NewBookmarkBean> currentChildren() {
        ArrayList<NewBookmarkBean> children = null;
        if (mFolderStack.size() > 1) {
            children = mFolderStack.peek().getChildren();
        } else if (getCurrentDeviceMd5() != null) {
            children = md5Cache.get(getCurrentDeviceMd5());
        }
        return children != null ? children : new ArrayList<>();
    }

    public void setEditMode(boolean edit) {
        isEditMode = edit;
        mAdapter.setSelectionMode(edit);
        refreshSwipeDirection();
    }

    public int getSelectedCount() {
        return mAdapter.getSelectedUrls().size();
    }

    public void setNetArr(HashMap<String, BookNetItem> netArr) {
        mAdapter.setNetItems(netArr);
    }

    public void applyNightMode() {
        boolean night = BaseApplication.getAppContext().getNightModeParent();
        findViewById(R.id.ll_desktop_root).setBackgroundColor(night ? ThemeUtils.COLOR_BLACK : Color.parseColor("#F5F3FF"));
        int textColor = night ? ThemeUtils.COLOR_LIGHT : Color.parseColor("#111827");
        tvTitle.setTextColor(textColor);
        tvBreadcrumb.setTextColor(night ? ThemeUtils.COLOR_GRAY : Color.parseColor("#6B7280"));
        tvEmpty.setTextColor(night ? ThemeUtils.COLOR_GRAY : Color.parseColor("#6B7280"));
        ivBack.setColorFilter(textColor);
        ivHome.setColorFilter(textColor);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Restores a saved page: the folder path (ids below the root) and the scroll anchor of the
     * innermost folder. Applied at once if the data is loaded, else after loading.
     */
    public void restorePageState(String deviceMd5, ArrayList<String> folderIds, int scrollPosition, int scrollOffset) {
        pendingDeviceMd5 = deviceMd5;
        pendingFolderIds = folderIds != null ? folderIds : new ArrayList<>();
        requestScrollRestore(scrollPosition, scrollOffset);
        tryRestorePendingState();
    }

    /**
     * Selects the pending device and opens the pending folder path as far as its folders still
     * exist. Waits while the device list or that device's tree is not there yet.
     */
    final void tryRestorePendingState() {
        if (pendingFolderIds == null || mDeviceData.isEmpty()) {
            return;
        }
        int index = pendingDeviceMd5 != null ? findDeviceIndexByMd5(pendingDeviceMd5) : currentDeviceIndex;
        if (index < 0) {
            pendingFolderIds = null;
            return;
        }
        if (!md5Cache.containsKey(mDeviceData.get(index).getMd5())) {
            return;
        }
        ArrayList<String> ids = pendingFolderIds;
        pendingFolderIds = null;
        if (index != currentDeviceIndex || mFolderStack.size() > 1) {
            int position = pendingScrollPosition;
            int offset = pendingScrollOffset;
            pendingScrollPosition = -1;
            selectDevice(index);
            requestScrollRestore(position, offset);
        }
        List<NewBookmarkBean> level = currentChildren();
        for (String id : ids) {
            NewBookmarkBean next = null;
            for (NewBookmarkBean b : level) {
                if (b != null && TextUtils.isEmpty(b.getUrl()) && TextUtils.equals(b.getId(), id)) {
                    next = b;
                    break;
                }
            }
            if (next == null) {
                break;
            }
            mFolderStack.push(next);
            mScrollStateStack.push(new ScrollState());
            level = currentChildren();
        }
        setAdapterData(new ArrayList<>(BookmarkUtils.sortBookmarks(currentChildren())));
        refreshSwipeDirection();
        updateBreadcrumb();
    }

    public String getCurrentDeviceMd5() {
        if (currentDeviceIndex < 0 || currentDeviceIndex >= mDeviceData.size()) {
            return null;
        }
        return mDeviceData.get(currentDeviceIndex).getMd5();
    }

    public ArrayList<String> getFolderPathIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 1; i < mFolderStack.size(); i++) {
            ids.add(mFolderStack.get(i).getId());
        }
        return ids;
    }

    public int getSavedScrollPosition() {
        saveCurrentFolderScrollState();
        return mScrollStateStack.peek().position;
    }

    public int getSavedScrollOffset() {
        saveCurrentFolderScrollState();
        return mScrollStateStack.peek().offset;
    }
}
