/*
 * Hosts a customizable home grid of icons, folders and widgets in a RecyclerView laid out by
 * SpannedGridLayoutManager, drawn over a background image that is cached on disk and refreshed
 * when it gets old. setInitParams must run first: it stores the account parameters, feeds cached
 * or default home data to a HomeLoadCallback synchronously, and then starts a network sync on a
 * pool thread whose results pass through wrapNetworkCallback. Lists reach the shared dataList
 * through applyHomeData; the adapter renders that list, and the long-press menu, drag-and-merge,
 * folder dialogs and local icon operations change it and then call uploadData, which debounces by
 * 600 ms before handing off to SaveConfigTask. The view also turns horizontal swipes into slide
 * progress for a SlideCallback, shows an offline badge with the last sync error, and sends events
 * outward through the static globalListener. The static accessors at the end give helper classes
 * in this package access to private state and methods.
 */
package com.norvanex.rainhome.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.grid.span.SpannedGridLayoutManager;
import com.geek.thread.GeekThreadPools;
import com.geek.thread.ThreadPriority;
import com.geek.thread.ThreadType;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulerainhome.R;
import com.norvanex.rainhome.beans.EngineItem;
import com.norvanex.rainhome.beans.HomeData;
import com.norvanex.rainhome.beans.HomeItem;
import com.norvanex.rainhome.beans.HomeItemExtra;
import com.norvanex.rainhome.beans.IconConfig;

import app.background.BackgroundCodec;
import app.background.HomeDataStore;
import app.background.HomeRemote;
import app.background.KvStore;
import app.home.cards.HomeAdapter;
import app.home.settings.HomeSettingsPanel;
import app.slide.SlideCallback;
import app.grid.span.SpanSize;
import app.util.BrowserConfig;
import app.util.FileUtils;
import app.util.HashUtils;
import app.util.ScreenUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 雨屏 (Rain Home) 核心视图
 *
 * <p>通过全局事件监听器（{@link OnEventListener}）与宿主通信。</p>
 *
 * <p><b>离线模式：</b></p>
 * <ul>
 *   <li>无缓存数据时加载默认数据</li>
 *   <li>本地有未同步修改时标记待同步，恢复连接后上传</li>
 * </ul>
 */
public class RainHomeView extends FrameLayout {

    private static final String TAG = "RainHomeView";
    // 背景缓存刷新间隔（3 天）
    private static final long BACKGROUND_REFRESH_INTERVAL_MS = 259200000L;
    private static final String RAIN_ICON_BASE_URL = "https://cdn.example/upload/static/rains/";
    /**
     * Minimum ratio of horizontal to vertical travel for a home swipe. With dy = 20 px, dx must be
     * more than 30 px before shouldStartHorizontalHomeGesture picks a direction.
     */
    private static final float HORIZONTAL_GESTURE_RATIO = 1.5f;
    /**
     * Finger travel in pixels over which slide progress moves from 1 to 0. A 125 px drag reports
     * 0.5, and anything from 250 px up reports 0.
     */
    private static final float HORIZONTAL_BACK_ANIM_DISTANCE_PX = 250f;

    /**
     * Swipe state machine: NONE until a direction is chosen, BACK for a rightward drag, FORWARD
     * for a leftward one, and BLOCKED once the drag is judged vertical or a second finger lands.
     * BLOCKED lasts until the next ACTION_DOWN resets the mode in beginHorizontalHomeGesture.
     */
    private static final int HORIZONTAL_MODE_NONE = -1;
    private static final int HORIZONTAL_MODE_BACK = 0;
    private static final int HORIZONTAL_MODE_FORWARD = 1;
    private static final int HORIZONTAL_MODE_BLOCKED = 99;

    /**
     * Lookup table for normalizeIconOp, keyed by exact URL or short code. Each value is a
     * two-element array: icon file name at index 0 and internal path at index 1.
     */
    private static final Map<String, String[]> HOME_ICON_URL_REPLACEMENTS = createHomeIconUrlReplacements();

    /**
     * Outward event channel used by onEvent. The shown code sends the types "SEARCH", "URL" and
     * "OTHER", with the search text, a link or a command string as the key.
     */
    public interface OnEventListener {
        void onEvent2(String type, String key);
    }

    // 静态事件监听器
    static OnEventListener globalListener = null;

    private RecyclerView recyclerView;
    private EditText etSearch;
    private ViewGroup flBackground;
    private ImageView ivBackground;
    private LinearLayout llErrorPanel;
    private TextView tvErrorMessage;
    private Button btnRetry;
    /**
     * Settings button. Its area, the search box and the popup menu are excluded from starting a
     * horizontal home swipe.
     */
    private ImageView fabSettings;

    /** 离线徽标（半透明药丸按钮） */
    private View llOfflineBadge;
    private TextView tvOfflineBadge;
    private View vOfflineDot;

    /**
     * Stays null until setupRecyclerView runs, which updateSpanCount allows only after home data
     * has loaded. Code that calls notify methods on it assumes the grid already exists.
     */
    HomeAdapter adapter;

    /**
     * Both the drag helper and the touch interceptor are replaced on every setupRecyclerView call,
     * and the old instances are detached first so listeners do not pile up.
     */
    private ItemTouchHelper mItemTouchHelper;
    private RecyclerView.OnItemTouchListener mTouchListener; // Interceptor

    // 离线模式状态
    private boolean isOfflineMode = false;
    // 标记：当前加载的是否为默认数据
    private boolean usingDefaultData = false;
    // 最近一次同步失败的错误信息（供离线信息面板展示）
    private String lastErrorCode = null;
    /**
     * Filled by recordLastError and cleared by exitOfflineMode. The offline panel reads them
     * through showOfflinePanel.
     */
    private String lastErrorDetail = null;
    private long lastErrorTime = 0;

    // 数据缓存
    List<HomeItem> dataList = new ArrayList<>();
    /**
     * Set by the first applyHomeData call. updateSpanCount builds the grid only after this is
     * true, so an empty adapter is never created during startup.
     */
    private boolean hasLoadedHomeData = false;
    /**
     * -1 means no span count has been computed yet, so the first updateSpanCount call always sees
     * a change.
     */
    private int spanCount = -1;
    /**
     * Height-to-width ratio of one grid cell, computed in setupRecyclerView and handed to
     * FolderEditDialog so folder contents use the same cell shape.
     */
    private float mItemAspectRatio; // 存储计算出的卡片宽高比

    // 当前的图标配置
    private int currentIconSize = 46;
    /**
     * Default icon look, in dp where it is a size. The icon size can be replaced at startup by the
     * "ICONSIZE" value from KvStore; the package setters change these values without rebuilding
     * the grid.
     */
    private int currentIconRadius = 12;
    private String iconTextColor = "#333333";
    private int currentOuterBackgroundOpacity = 93;

    // 搜索引擎设置
    private List<EngineItem> engineList = new ArrayList<>();
    /**
     * URL of the selected search engine. It is passed to the adapter and included in every upload.
     */
    private String selectedEngine = ""; // URL

    /**
     * Display density captured in init. dp2px depends on it, so it must be set before any dp
     * conversion.
     */
    private float density;
    private int settingsTopOffsetPx;
    private int thinStrokeWidthPx;
    /**
     * Mutated copies of the layout backgrounds, so that color and stroke changes affect only this
     * view's drawables and not others that share the same drawable state.
     */
    private GradientDrawable fabSettingsBackground;
    private GradientDrawable offlineBadgeBackground;

    // 当前设置的背景URL
    private String currentBackgroundUrl = "";

    /**
     * Cache keys for updateThemeColor. The background and FAB styling is reapplied only when the
     * night flag or the background URL differs from the last values applied.
     */
    private boolean themeVisualApplied = false;
    private boolean lastAppliedNight = false;
    private String lastAppliedBackgroundUrl = null;

    /**
     * True only while a downloaded or cached bitmap is showing: showBackgroundBitmap sets it and
     * showDefaultBackground clears it. It forces white text and dark badge colors through
     * shouldUseWhiteText.
     */
    private boolean hasCustomBackgroundVisible = false;

    // 拖拽状态辅助变量
    RecyclerView.ViewHolder mergeTarget = null;
    /**
     * Set through package accessors during drag. On ACTION_UP with a mergeTarget present, the
     * interceptor hides the dragged item's view.
     */
    RecyclerView.ViewHolder potentialMergeTarget = null;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Alias of mainHandler, so the long-press and menu timers share the main queue with uploads
     * and UI posts; removeCallbacks on either handler reaches the same runnables.
     */
    private final Handler touchHandler = mainHandler; // Handler for touch timing
    private RecyclerView.ViewHolder currentTouchViewHolder;
    private View menuView;
    private boolean isMenuShown = false;
    private boolean isLongPressDetected = false;
    private float downX, downY;
    private float horizontalDownRawX;
    private float horizontalDownRawY;
    private int horizontalGestureTouchSlop;
    private int horizontalGestureMode = HORIZONTAL_MODE_NONE;
    private boolean isHorizontalHomeGestureActive = false;

    /**
     * Set from outside through setItemDragging. While true, canUseHorizontalHomeGesture refuses
     * the home swipe.
     */
    private boolean isItemDragging = false;
    private SlideCallback mHomeFragment;
    /**
     * A single shared instance, so uploadData can cancel a pending run by identity before
     * rescheduling it.
     */
    private final Runnable uploadRunnable = this::uploadDataInner;
    // 正在刷新中的背景 URL，避免重复刷新
    private final Set<String> refreshingBackgroundUrls = Collections.synchronizedSet(new HashSet<>());
    /**
     * Fixed palette: the day container fill, the semi-transparent FAB and badge backgrounds for
     * night and day, and the popup menu colors.
     */
    private static final int COLOR_DAY_BACKGROUND = Color.parseColor("#F9FAFB");
    private static final int COLOR_FAB_NIGHT_BACKGROUND = Color.parseColor("#EE1E1E1E");
    private static final int COLOR_FAB_NIGHT_STROKE = Color.parseColor("#2D2D2D");
    private static final int COLOR_FAB_DAY_BACKGROUND = Color.parseColor("#EEFFFFFF");
    private static final int COLOR_MENU_STROKE = Color.parseColor("#EEEEEE");
    private static final int COLOR_MENU_EDIT_TEXT = Color.parseColor("#2C2C2C");
    private static final int COLOR_MENU_DIVIDER = Color.parseColor("#E0E0E0");
    private static final int COLOR_MENU_DELETE_TEXT = Color.parseColor("#FF4D4F");

    /**
     * All three constructors end in init, so inflation and view binding happen the same way
     * whether the view comes from code or XML.
     */
    public RainHomeView(Context context) {
        super(context);
        init(context);
    }

    public RainHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RainHomeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Density must be read first because dp2px, used in the next two lines and throughout,
        // multiplies by it.
        density = getResources().getDisplayMetrics().density;
        settingsTopOffsetPx = dp2px(30);
        thinStrokeWidthPx = Math.max(1, dp2px(1));
        horizontalGestureTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // HomeDataStore must be initialized before restoreStartupBackground below, which reads
        // cached home data and the persisted background through it.
        HomeDataStore.init(context);
        // -1 is the "not stored" sentinel; the field default of 46 stays in that case.
        int localIconSize = KvStore.getInt("ICONSIZE", -1);
        if (localIconSize != -1) {
            currentIconSize = localIconSize;
        }

        // Inflate Layout
        LayoutInflater.from(context).inflate(R.layout.view_rain_home, this, true);

        // Bind Views
        recyclerView = findViewById(R.id.recyclerView);
        // Keeps up to 100 offscreen item views bound, so scrolling back does not rebind widgets.
        recyclerView.setItemViewCacheSize(100); // 设置缓存大小，优化滚动性能
        flBackground = findViewById(R.id.fl_background);
        ivBackground = findViewById(R.id.iv_background);
        // Runs as soon as ivBackground is bound and before the rest of the views are looked up. It
        // also sets currentBackgroundUrl from cache, which later canApplyBackground checks compare
        // against.
        restoreStartupBackground();
        llErrorPanel = findViewById(R.id.ll_error_panel);
        tvErrorMessage = findViewById(R.id.tv_error_message);
        btnRetry = findViewById(R.id.btn_retry);
        etSearch = findViewById(R.id.et_search);

        // Setup Retry Button
        btnRetry.setOnClickListener(v -> {
            // Retry hides the error panel first and then starts a fresh network sync with the
            // stored parameters.
            llErrorPanel.setVisibility(GONE);
            loadData();
        });

        // Setup Search Bar Enter Listener
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            // Accepts either the keyboard's search action or a hardware Enter key-down. It returns
            // true even for an empty query, so the key is consumed, but no SEARCH event is sent
            // for empty text.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                            && event.getAction() == KeyEvent.ACTION_DOWN)) {
                String query = etSearch.getText().toString();
                if (!TextUtils.isEmpty(query)) {
                    onEvent("SEARCH", query);
                }
                return true;
            }
            return false;
        });

        // Setup Settings Fab
        fabSettings = findViewById(R.id.fab_settings);
        // Only a GradientDrawable background is mutated and kept; any other background type leaves
        // fabSettingsBackground null, and getFabSettingsBackground tries again later.
        if (fabSettings != null && fabSettings.getBackground() instanceof GradientDrawable) {
            fabSettingsBackground = (GradientDrawable) fabSettings.getBackground().mutate();
            fabSettings.setBackground(fabSettingsBackground);
        }
        fabSettings.setOnClickListener(v -> openSettings());

        // Setup Offline Badge
        llOfflineBadge = findViewById(R.id.ll_offline_badge);
        tvOfflineBadge = findViewById(R.id.tv_offline_badge);
        vOfflineDot = findViewById(R.id.v_offline_dot);
        // Same treatment as the FAB: the badge keeps its own mutable GradientDrawable so
        // updateOfflineBadge can recolor it.
        if (llOfflineBadge != null && llOfflineBadge.getBackground() instanceof GradientDrawable) {
            offlineBadgeBackground = (GradientDrawable) llOfflineBadge.getBackground().mutate();
            llOfflineBadge.setBackground(offlineBadgeBackground);
        }
        if (llOfflineBadge != null) {
            llOfflineBadge.setOnClickListener(v -> showOfflinePanel());
        }

        // Applies the day or night background and FAB tint right away. The adapter does not exist
        // yet, and false skips refreshing it.
        updateThemeColor(false);
    }

    /**
     * Account and environment parameters set by setInitParams. loadData, uploads, logo upload and
     * the error report use the first four; "" is the default until they are set.
     */
    private String mServiceApi = "";
    private String mUsername = "";
    private String mCk = "";
    private String mDevid = "";
    private boolean mNight = false;
    private HomeRemote.HomeDataCallback mParseListener;
    private String mVersion = "0";
    private String mCore = "";
    private String mProd = "";
    private String mLang = "zh-CN";
    private boolean mHulian = false;



    /**
     * 设置初始化参数
     */
    public void setInitParams(String serviceApi, String username, String ck, String devid, boolean night,
                              String version, String core, String prod, String lang, boolean hulian) {
        // Only version and lang get replacements for null ("0" and "zh-CN"); the other strings are
        // stored exactly as passed and may be null.
        this.mServiceApi = serviceApi;
        this.mUsername = username;
        this.mCk = ck;
        this.mDevid = devid;
        this.mNight = night;
        this.mVersion = version != null ? version : "0";
        this.mCore = core;
        this.mProd = prod;
        this.mLang = lang != null ? lang : "zh-CN";
        this.mHulian = hulian;

        // A new parse callback replaces any earlier one on every call. Cache and network results
        // that arrive afterwards go to this instance.
        mParseListener = new HomeLoadCallback(this);

        // 先从缓存加载数据（同步）
        loadDataFromCache();

        // 异步加载网络数据
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                // Network sync runs on a real-time pool thread, after the synchronous cache load
                // above has already filled the grid.
                loadData();
            }
        }, ThreadType.REAL_TIME_THREAD, ThreadPriority.REAL_TIME);
    }

    /**
     * 从缓存加载数据（同步操作）。
     */
    private void loadDataFromCache() {
        // Prefers cached home data and falls back to the bundled default. usingDefaultData is set
        // before onLoaded so the listener and the offline panel see the correct source. Nothing
        // happens if no parse listener exists, and any exception is swallowed so startup continues
        // with an empty grid.
        try {
            final HomeRemote.HomeDataCallback listener = mParseListener;
            if (listener != null) {
                HomeData cached = HomeDataStore.loadHomeData();
                if (cached != null) {
                    usingDefaultData = false;
                    listener.onLoaded(cached);
                } else {
                    // 无缓存时加载默认数据
                    HomeData defaultData = HomeRemote.loadDefaultHomeData(getContext());
                    if (defaultData != null) {
                        usingDefaultData = true;
                        listener.onLoaded(defaultData);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The slide target for horizontal home swipes. While it is null, the gesture can neither be
     * reserved nor started.
     */
    public void setHome(SlideCallback homeFragment) {
        this.mHomeFragment = homeFragment;
    }

    /**
     * 从网络加载数据
     */
    public void loadData(String serviceApi, String username, String ck, String devid) {
        // Null ck and devid become empty strings; serviceApi and username are passed as they are.
        // Results come back through wrapNetworkCallback rather than going directly to the parse
        // listener.
        HomeRemote.syncHomeData(
                getContext(), serviceApi, username, ck == null ? "" : ck, devid == null ? "" : devid, "",
                wrapNetworkCallback());
    }

    /**
     * 内部使用：用类保存的参数加载数据
     */
    public void loadData() {
        loadData(mServiceApi, mUsername, mCk, mDevid);
    }

    /**
     * 包装网络回调：成功时解除离线状态，并转发给解析监听器
     */
    private HomeRemote.HomeDataCallback wrapNetworkCallback() {
        // Errors pass straight to the parse listener. A successful load clears usingDefaultData
        // and posts exitOfflineMode to the main handler, so the badge is changed on the UI thread
        // whichever thread delivers the callback.
        return new HomeRemote.HomeDataCallback() {
            @Override
            public void onError(Exception e) {
                if (mParseListener != null) {
                    mParseListener.onError(e);
                }
            }

            @Override
            public void onLoaded(HomeData data) {
                usingDefaultData = false;
                mainHandler.post(() -> exitOfflineMode());
                if (mParseListener != null) {
                    mParseListener.onLoaded(data);
                }
            }
        };
    }

    /**
     * 直接设置数据
     */
    public void setData(List<HomeItem> items) {
        // Public entry that goes through the same dedupe, diff and adapter path as network and
        // cache loads.
        applyHomeData(items);
    }

    private void applyHomeData(List<HomeItem> items) {
        if (items == null) {
            return;
        }
        // Decides whether dataList must be replaced. It is replaced when ensureUniqueIds rewrote
        // any ID or when isSameList finds any field difference; otherwise the adapter only gets a
        // configuration refresh with the last argument true.
        boolean changed = false;

        List<HomeItem> listToProcess = items;
        if (items == dataList) {
            // 防止 dataList.clear() 清空了同一个列表
            listToProcess = new ArrayList<>(items);
        }

        // Fix ID conflicts
        if (ensureUniqueIds(listToProcess)) {
            // IDs were fixed, treat as changed
            changed = true;
        }

        // 只要数据内容有变化（或者ID被修正），就更新
        if (!changed && isSameList(dataList, listToProcess)) {
            // 仍然调用 Adapter 刷新配置
        } else {
            // Reached on any difference. Example: a title edit in one icon makes isSameItem return
            // false, so the whole list is swapped in below.
            changed = true;
        }
        // Set before updateSpanCount so that call may build the RecyclerView on the first load.
        hasLoadedHomeData = true;
        if (changed) {
            dataList.clear();
            dataList.addAll(listToProcess);
        }

        // false skips the adapter theme refresh here, because updateConfig below already passes
        // the white-text and night flags.
        updateThemeColor(false);

        // When updateSpanCount rebuilt the grid, the new adapter already wraps dataList, so
        // updateConfig is skipped. Otherwise the existing adapter gets the current config, and a
        // full rebind happens only when the content actually changed.
        boolean spanRecalculated = updateSpanCount();
        if (adapter != null && !spanRecalculated) {
            adapter.updateConfig(currentIconSize, currentIconRadius, iconTextColor, currentOuterBackgroundOpacity,
                    engineList, selectedEngine, shouldUseWhiteText(), mNight, !changed);
            if (changed) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Startup path: getStartupBackgroundFile sets currentBackgroundUrl as a side effect and
     * returns a cached file or null. With a file, allowDefaultFallback is true, so a file that
     * cannot be decoded still ends on the default background.
     */
    private void restoreStartupBackground() {
        if (ivBackground == null) {
            return;
        }
        File cacheFile = getStartupBackgroundFile();
        if (cacheFile != null) {
            dispatchLocalBackgroundResult(currentBackgroundUrl, cacheFile, true);
            return;
        }
        showDefaultBackground();
    }

    /**
     * Shows the background for bgContent. An empty value clears the persisted record and shows the
     * default. An existing cache file is shown at once, then on a pool thread it is migrated to
     * PNG and refreshed if stale. Without a cache file, a download starts only if bgContent is
     * still the current URL.
     */
    private void applyBackgroundImage(String bgContent) {
        if (ivBackground == null) {
            return;
        }

        if (TextUtils.isEmpty(bgContent)) {
            HomeDataStore.clearPersistedBackground();
            showDefaultBackground();
            return;
        }

        // Writes always go to the ".png" path, while reads may come from a legacy extensionless
        // file returned by resolveBackgroundCacheFile.
        File pngFile = getBackgroundCacheFile(bgContent);
        File cacheFile = resolveBackgroundCacheFile(bgContent);
        if (cacheFile.exists()) {
            dispatchLocalBackgroundResult(bgContent, cacheFile, false);
            GeekThreadPools.executeWithGeekThreadPool(() -> {
                migrateBackgroundCacheToPngIfNeeded(cacheFile, pngFile);
                // After migration the new PNG is preferred for the age check. A freshly written
                // PNG has a current modification time, so migrating also postpones the next
                // refresh by a full interval.
                File preferredCacheFile = pngFile.exists() ? pngFile : cacheFile;
                refreshBackgroundCacheIfNeeded(bgContent, preferredCacheFile, pngFile);
            });
            return;
        }

        // Stops downloads for a URL that is no longer current, so a late result cannot replace a
        // newer background.
        if (!canApplyBackground(bgContent)) {
            return;
        }

        // Values that BackgroundCodec treats as background paths are fetched through fetchConfig;
        // anything else is downloaded as image bytes. Both write into the PNG cache path.
        if (BackgroundCodec.isBackgroundPath(bgContent)) {
            loadBgBackground(bgContent, pngFile);
        } else {
            loadNormalBackground(bgContent, pngFile);
        }
    }

    /**
     * Null becomes "", so later TextUtils.equals checks compare against an empty string rather
     * than null. It then notifies the host with two events.
     */
    private void setBackgroundUrl(String bgUrl) {
        currentBackgroundUrl = bgUrl == null ? "" : bgUrl;
        onEvent("OTHER", "translateBottom");
        onEvent("URL", "ktllq://updatehome");
    }

    /**
     * Adds a cache-busting timestamp parameter. "a.jpg" becomes "a.jpg?t=<millis>", and
     * "a.jpg?x=1" becomes "a.jpg?x=1&t=<millis>".
     */
    private String buildBackgroundRefreshUrl(String bgContent) {
        String separator = bgContent.contains("?") ? "&" : "?";
        return bgContent + separator + "t=" + System.currentTimeMillis();
    }

    /**
     * Applying the file touches ivBackground, so it runs inline on the main thread and is posted
     * there otherwise. Pool threads and download callbacks can call this directly.
     */
    private void dispatchLocalBackgroundResult(final String requestUrl, final File cacheFile, final boolean showDefaultOnMissing) {
        Runnable applyTask = () -> applyLocalBackgroundFile(requestUrl, cacheFile, showDefaultOnMissing);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            applyTask.run();
        } else {
            mainHandler.post(applyTask);
        }
    }

    /**
     * A missing file shows the default only when fallback is allowed, the URL is still current and
     * no custom bitmap is on screen. A decode failure is handled the same way. A successful decode
     * is shown and its path persisted, so the next startup can restore it.
     */
    private void applyLocalBackgroundFile(String requestUrl, File cacheFile, boolean allowDefaultFallback) {
        if (cacheFile == null || !cacheFile.exists()) {
            if (allowDefaultFallback && canApplyBackground(requestUrl) && !hasCustomBackgroundVisible) {
                showDefaultBackground();
            }
            return;
        }
        if (!canApplyBackground(requestUrl)) {
            return;
        }

        Bitmap bitmap = decodeLocalBackgroundBitmap(cacheFile);
        if (bitmap != null) {
            showBackgroundBitmap(requestUrl, bitmap);
            persistBackgroundCache(requestUrl, cacheFile);
        } else if (allowDefaultFallback && !hasCustomBackgroundVisible) {
            showDefaultBackground();
        }
    }

    /**
     * Runs on a pool thread. It skips when there is no content or cache file, when the file is
     * younger than the refresh interval, or when the same URL is already in
     * refreshingBackgroundUrls; add returns false for that duplicate. This method adds the entry
     * but never removes it.
     */
    private void refreshBackgroundCacheIfNeeded(final String bgContent, final File currentCacheFile, final File pngCacheFile) {
        if (TextUtils.isEmpty(bgContent) || currentCacheFile == null || !currentCacheFile.exists()) {
            return;
        }
        if (!shouldRefreshBackgroundCache(currentCacheFile) || !refreshingBackgroundUrls.add(bgContent)) {
            return;
        }

        // The download uses the timestamped URL, while bgContent stays the cache key and the
        // currency check, so a refreshed image lands in the same file.
        final String refreshUrl = buildBackgroundRefreshUrl(bgContent);
        if (BackgroundCodec.isBackgroundPath(bgContent)) {
            refreshBgBackground(refreshUrl, bgContent, pngCacheFile);
        } else {
            refreshNormalBackground(refreshUrl, bgContent, pngCacheFile);
        }
    }

    /**
     * First-time loads: FileDownloadCallback and ByteDownloadCallback get the target PNG file and
     * the original content string.
     */
    private void loadBgBackground(String bgContent, File cacheFile) {
        HomeRemote.fetchConfig(bgContent, new FileDownloadCallback(this, cacheFile, bgContent));
    }

    private void loadNormalBackground(String bgContent, File cacheFile) {
        HomeRemote.downloadImage(bgContent, new ByteDownloadCallback(this, cacheFile, bgContent));
    }

    /**
     * Refresh variants: they also receive refreshUrl, and their callbacks are the cache-only
     * types.
     */
    private void refreshBgBackground(String refreshUrl, String bgContent, File cacheFile) {
        HomeRemote.fetchConfig(refreshUrl, new FileCacheCallback(this, cacheFile, bgContent, refreshUrl));
    }

    private void refreshNormalBackground(String refreshUrl, String bgContent, File cacheFile) {
        HomeRemote.downloadImage(refreshUrl, new ByteCacheCallback(this, cacheFile, bgContent, refreshUrl));
    }

    /**
     * Re-encodes a user-picked image as PNG into the cache file for bgContent and records it as
     * the persisted background. Any failure, including an undecodable image, is swallowed and
     * nothing is saved.
     */
    private void cacheBackgroundFromUri(String bgContent, Uri uri) {
        try {
            File inputFile = BackgroundCodec.resolveFile(uri);
            if (inputFile == null || !inputFile.exists()) return;

            File cacheFile = getBackgroundCacheFile(bgContent);
            Bitmap bitmap = BitmapFactory.decodeFile(inputFile.getAbsolutePath());
            if (bitmap == null) {
                throw new IOException("Failed to decode picked background: " + inputFile.getAbsolutePath());
            }
            saveBitmapToFile(cacheFile, bitmap);
            persistBackgroundCache(bgContent, cacheFile);
        } catch (Exception ignored) {
        }
    }

    /**
     * Throws IOException when the bytes are not a decodable image, so callers can treat a bad
     * download as a failure instead of writing an empty file.
     */
    private void saveDecodedBackgroundAsPng(File cacheFile, byte[] responseBytes) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeByteArray(responseBytes, 0, responseBytes.length);
        if (bitmap == null) {
            throw new IOException("Failed to decode background bytes for png cache");
        }
        saveBitmapToFile(cacheFile, bitmap);
    }

    /** 将旧格式的缓存文件转存为 PNG 缓存 */
    private void migrateBackgroundCacheToPngIfNeeded(File sourceFile, File pngFile) {
        // Skips when there is nothing to migrate, when the PNG already exists, or when both paths
        // name the same file. A decode failure leaves the legacy file in use.
        if (sourceFile == null || pngFile == null || !sourceFile.exists() || pngFile.exists()
                || TextUtils.equals(sourceFile.getAbsolutePath(), pngFile.getAbsolutePath())) {
            return;
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(sourceFile.getAbsolutePath());
            if (bitmap != null) {
                saveBitmapToFile(pngFile, bitmap);
            }
        } catch (Exception ignored) {
        }
    }

    private Bitmap decodeLocalBackgroundBitmap(File cacheFile) {
        if (cacheFile == null || !cacheFile.exists()) {
            return null;
        }
        try {
            // First pass reads only the image dimensions, without allocating pixels, so the sample
            // size can be chosen before the real decode.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(cacheFile.getAbsolutePath(), bounds);

            // Second pass decodes at the power-of-two reduction chosen for the view size, which
            // limits memory for very large wallpapers.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = calculateInSampleSize(bounds, getBackgroundDecodeWidth(), getBackgroundDecodeHeight());
            return BitmapFactory.decodeFile(cacheFile.getAbsolutePath(), options);
        } catch (Exception e) {
            cacheFile.getAbsolutePath();
            return null;
        }
    }

    /**
     * Guards against showing a bitmap for a URL that stopped being current while it was loading.
     */
    private void showBackgroundBitmap(String bgContent, Bitmap bitmap) {
        if (!canApplyBackground(bgContent)) {
            return;
        }
        hasCustomBackgroundVisible = true;
        ivBackground.setVisibility(VISIBLE);
        ivBackground.setImageBitmap(bitmap);
    }

    private void saveBitmapToFile(File target, Bitmap bitmap) throws IOException {
        File parent = target.getParentFile();
        // The second exists check covers a directory created by another thread between the first
        // check and mkdirs; only a directory that still does not exist raises an error.
        if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.exists()) {
            throw new IOException("Failed to create background cache dir: " + parent.getAbsolutePath());
        }
        try (FileOutputStream out = new FileOutputStream(target)) {
            // PNG is lossless, so the quality value has no effect here. try-with-resources closes
            // the stream even if compress fails.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        }
    }

    /**
     * A lastModified of 0 or less, as reported for a missing or unreadable file, forces a refresh.
     * Example: a file written four days ago is 345,600,000 ms old, which is at least the
     * 259,200,000 ms interval, so it refreshes.
     */
    private boolean shouldRefreshBackgroundCache(File cacheFile) {
        long lastModified = cacheFile.lastModified();
        return lastModified <= 0 || System.currentTimeMillis() - lastModified >= BACKGROUND_REFRESH_INTERVAL_MS;
    }

    /**
     * Sets currentBackgroundUrl as a side effect. With cached home data, the URL comes from
     * BackgroundCodec.firstNonEmpty over the two background fields, and an empty result means no
     * file and therefore the default background. Without cached data, the persisted URL is used
     * and the generic persisted file is allowed as a fallback.
     */
    private File getStartupBackgroundFile() {
        HomeData cached = HomeDataStore.loadHomeData();
        if (cached != null) {
            String bgUrl = BackgroundCodec.firstNonEmpty(cached.getBackgroundv2(), cached.getBackground());
            currentBackgroundUrl = bgUrl != null ? bgUrl : "";
            if (TextUtils.isEmpty(currentBackgroundUrl)) {
                return null;
            }
            return resolvePersistedBackgroundFile(currentBackgroundUrl, false);
        }

        String persistedUrl = HomeDataStore.getPersistedBackgroundUrl();
        currentBackgroundUrl = persistedUrl != null ? persistedUrl : "";
        return resolvePersistedBackgroundFile(currentBackgroundUrl, true);
    }

    /**
     * Cache names are the MD5 of the content string. The current format adds ".png"; the legacy
     * format below has no extension.
     */
    private File getBackgroundCacheFile(String bgContent) {
        return new File(FileUtils.getBackgroundDir(), HashUtils.md5(bgContent) + ".png");
    }

    private File getLegacyBackgroundCacheFile(String bgContent) {
        return new File(FileUtils.getBackgroundDir(), HashUtils.md5(bgContent));
    }

    /** 优先使用 PNG 缓存，不存在时回退到旧格式缓存 */
    private File resolveBackgroundCacheFile(String bgContent) {
        // Returns the PNG path even when neither file exists, so callers must still check
        // exists().
        File pngFile = getBackgroundCacheFile(bgContent);
        if (!pngFile.exists()) {
            File legacyFile = getLegacyBackgroundCacheFile(bgContent);
            if (legacyFile.exists()) {
                return legacyFile;
            }
        }
        return pngFile;
    }

    /**
     * Lookup order: the persisted file recorded for exactly this URL, then a cache file found by
     * hash (recorded as persisted when found), then, if allowed, whatever file was persisted last
     * regardless of its URL.
     */
    private File resolvePersistedBackgroundFile(String bgContent, boolean allowGenericPersistedFallback) {
        File persisted = getPersistedBackgroundFileForUrl(bgContent);
        if (persisted != null) {
            return persisted;
        }

        if (!TextUtils.isEmpty(bgContent)) {
            File cacheFile = resolveBackgroundCacheFile(bgContent);
            if (cacheFile.exists()) {
                persistBackgroundCache(bgContent, cacheFile);
                return cacheFile;
            }
        }

        return allowGenericPersistedFallback ? getPersistedBackgroundFile() : null;
    }

    /**
     * Returns the persisted file only when its recorded URL equals bgContent exactly; any other
     * URL or an empty value returns null.
     */
    private File getPersistedBackgroundFileForUrl(String bgContent) {
        if (TextUtils.isEmpty(bgContent)) {
            return null;
        }
        String persistedUrl = HomeDataStore.getPersistedBackgroundUrl();
        if (!TextUtils.equals(bgContent, persistedUrl)) {
            return null;
        }
        return getPersistedBackgroundFile();
    }

    /**
     * A recorded path whose file is gone or is a directory is cleared from the store, so the stale
     * entry is not checked again.
     */
    private File getPersistedBackgroundFile() {
        String cachePath = HomeDataStore.getPersistedBackgroundPath();
        if (TextUtils.isEmpty(cachePath)) {
            return null;
        }
        File cacheFile = new File(cachePath);
        if (cacheFile.exists() && cacheFile.isFile()) {
            return cacheFile;
        }
        HomeDataStore.clearPersistedBackground();
        return null;
    }

    /**
     * Records the URL and absolute path together. Nothing is recorded for an empty URL or a
     * missing file.
     */
    private void persistBackgroundCache(String bgContent, File cacheFile) {
        if (TextUtils.isEmpty(bgContent) || cacheFile == null || !cacheFile.exists()) {
            return;
        }
        HomeDataStore.savePersistedBackground(bgContent, cacheFile.getAbsolutePath());
    }

    /**
     * A null bgContent always passes, so callers that do not know the URL can still apply; any
     * other value must equal currentBackgroundUrl exactly.
     */
    private boolean canApplyBackground(String bgContent) {
        return ivBackground != null && (bgContent == null || TextUtils.equals(bgContent, currentBackgroundUrl));
    }

    /**
     * Before layout the view reports width 0, so the screen size is used instead; the minimum of 1
     * avoids dividing by zero later.
     */
    private int getBackgroundDecodeWidth() {
        if (ivBackground != null && ivBackground.getWidth() > 0) {
            return ivBackground.getWidth();
        }
        return Math.max(getResources().getDisplayMetrics().widthPixels, 1);
    }

    private int getBackgroundDecodeHeight() {
        if (ivBackground != null && ivBackground.getHeight() > 0) {
            return ivBackground.getHeight();
        }
        return Math.max(getResources().getDisplayMetrics().heightPixels, 1);
    }

    /**
     * Doubles the sample size while both halved dimensions still reach the target. Example:
     * 4320x7680 into 1080x1920 gives halves 2160x3840; size 1 passes, size 2 passes with 1920 and
     * 1080 still equal to the targets, size 4 fails, so the result is 4 and the decode is
     * 1080x1920.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return Math.max(inSampleSize, 1);
    }

    /**
     * In night mode the image view is hidden and the container's night color shows through; in day
     * mode the bundled immersive drawable is shown.
     */
    private void showDefaultBackground() {
        if (ivBackground == null) {
            return;
        }
        hasCustomBackgroundVisible = false;
        if (mNight) {
            ivBackground.setVisibility(GONE);
        } else {
            ivBackground.setVisibility(VISIBLE);
            ivBackground.setImageResource(R.drawable.bg_default_immersive);
        }
    }

    /**
     * White text is used in night mode or over any custom wallpaper, whatever the wallpaper's
     * brightness.
     */
    private boolean shouldUseWhiteText() {
        return mNight || hasCustomBackgroundVisible;
    }

    /**
     * Columns are derived from the screen width, not this view's width. The method returns true
     * only when it rebuilt the RecyclerView. Before any data has loaded, it only records the new
     * count.
     */
    private boolean updateSpanCount() {
        if (recyclerView == null) {
            return false;
        }
        int width = ScreenUtils.getScreenWidth(getContext());
        if (width == 0) {
            return false;
        }

        // Example: icon size 46 at density 3 gives 138 px, plus 60 px for 20 dp, so each column is
        // 198 px; 1080 / 198 = 5 columns. The floor of 3 keeps small screens usable.
        int targetWidthPx = (int) (currentIconSize * density) + dp2px(20);
        int newSpanCount = Math.max(3, width / targetWidthPx);

        if (spanCount != newSpanCount) {
            spanCount = newSpanCount;

            if (hasLoadedHomeData) {
                setupRecyclerView(getContext());
                return true;
            }
        }

        // Covers the first data load when the span count did not change, for example when
        // onSizeChanged had already computed it.
        if (adapter == null && hasLoadedHomeData) {
            setupRecyclerView(getContext());
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the adapter, layout manager, decoration and touch handling from the current
     * settings. The adapter wraps dataList itself, not a copy, so later changes to dataList
     * followed by notify calls show up directly.
     */
    private void setupRecyclerView(Context context) {
        if (mItemTouchHelper != null) {
            mItemTouchHelper.attachToRecyclerView(null);
        }
        if (mTouchListener != null) {
            recyclerView.removeOnItemTouchListener(mTouchListener);
        }
        updateThemeColor(false);

        adapter = new HomeAdapter(context, dataList, currentIconSize, currentIconRadius,
                iconTextColor, currentOuterBackgroundOpacity, engineList, selectedEngine,
                shouldUseWhiteText(), mNight);
        adapter.setOnItemClickListener((item, position) -> handleItemClick(item));
        // Any change the adapter reports triggers the debounced upload.
        adapter.setOnDataChangeListener(() -> uploadData());

        // 使用 SpannedGridLayoutManager
        SpannedGridLayoutManager manager = new SpannedGridLayoutManager(
                SpannedGridLayoutManager.Orientation.VERTICAL, spanCount);

        // 保持统一的高宽比逻辑
        int origTextSize = 12;
        // Cell height is padding, icon and one 12sp text line. Example: density 3 and font scale 1
        // give 12 + 138 + 36 = 186 px against a 138 px icon, a ratio of about 1.35.
        int padding = dp2px(4);
        int iconSizePx = (int) (currentIconSize * density);
        int textheight = sp2px(origTextSize);
        int all = padding + iconSizePx + textheight;
        mItemAspectRatio = (float) all / (float) iconSizePx;

        manager.setItemAspectRatio(mItemAspectRatio);

        // 设置 SpanConfiguration
        manager.setSpanSizeLookup(new SpannedGridLayoutManager.SpanSizeLookup(position -> {
            // Positions outside dataList fall back to 1x1, which can happen while the adapter and
            // list are briefly out of step.
            if (dataList == null || position >= dataList.size()) {
                return new SpanSize(1, 1);
            }
            HomeItem item = dataList.get(position);
            int w = 1;
            int h = 1;

            // 处理 Widget/Spacer 尺寸
            if (item.getType() == 2) {
                // Only widgets (type 2) get custom sizes; icons and folders stay 1x1. An explicit
                // full-width flag or grid width wins. A grid height applies in either case, but if
                // only a height is given, the name rules below still run and may replace it.
                boolean handled = false;
                if (item.getExtra() != null) {
                    if (item.getExtra().isFullWidth()) {
                        w = spanCount;
                        handled = true;
                    } else if (item.getExtra().getGridWidth() > 0) {
                        w = Math.min(item.getExtra().getGridWidth(), spanCount);
                        handled = true;
                    }
                    if (item.getExtra().getGridHeight() > 0) {
                        h = item.getExtra().getGridHeight();
                    }
                }

                // Name rules run in order and later ones overwrite earlier ones. Example:
                // "weather" is first made full width and then set to 2x1; "hot-search" is min(4,
                // spanCount) by 2, so with 3 columns it is 3x2. Since spanCount is at least 3, a
                // width of 2 always fits.
                if (!handled) {
                    String widget = item.getWidget();
                    if ("spacer".equals(widget) || "logo".equals(widget) || "search".equals(widget)
                            || "ai-search".equals(widget) || "yiyan".equals(widget)
                            || "weather".equals(widget)
                            || "clock".equals(widget)) {
                        w = spanCount;
                    }
                    if ("clock".equals(widget)) {
                        // 时钟/日历 -> 1行
                        h = 1;
                    }
                    if ("ai-search".equals(widget)) {
                        h = 2;
                    }
                    if ("weather".equals(widget)) {
                        w = 2;
                        h = 1;
                    }
                    if ("food-choice".equals(widget)) { // 吃什么 只占2格
                        w = 2;
                        h = 1;
                    }
                    if ("hot-search".equals(widget)) { // 热点 -> 最多4格宽、2行
                        w = Math.min(4, spanCount);
                        h = 2;
                    }

                    // 默认处理：未知组件给默认值 2x1
                    if (!(
                                "spacer".equals(widget) ||
                                "logo".equals(widget) ||
                                "search".equals(widget) ||
                                "ai-search".equals(widget) ||
                                "yiyan".equals(widget) ||
                                "weather".equals(widget) ||
                                "clock".equals(widget) ||
                                "hot-search".equals(widget) ||
                                "food-choice".equals(widget)
                        )){
                        // Any widget name outside the known set gets 2x1.
                        w = 2;
                        h = 1;
                    }
                }

            }
            return new SpanSize(w, h);
        }));

        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        // Removes old spacing so that repeated rebuilds do not stack decorations.
        while (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }

        // 8 dp spacing, split as half on each side and a full gap below. At density 3 that is 12
        // px left, 12 px right and 24 px below each item.
        int spacing = (int) (8 * density);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = spacing;
                outRect.left = spacing / 2;
                outRect.right = spacing / 2;
            }
        });

        // TouchHelper
        int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Drag and drop is handled by DragCallback; the interceptor below starts drags manually
        // through startDrag.
        mItemTouchHelper = new ItemTouchHelper(new DragCallback(this));
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        // Two timers run from ACTION_DOWN: at 300 ms a long press is marked, which allows a move
        // to start a drag; at 600 ms the context menu opens. Both do nothing while isDrag is set.
        final Runnable LongPressRunnable = () -> {
            if (isDrag) {
                return;
            }
            isLongPressDetected = true;
        };
        final Runnable runnable = () -> {
            if (isDrag) {
                return;
            }
            isMenuShown = true;
            showMenu(currentTouchViewHolder);
        };
        // The interceptor returns false for every event, so it only watches touches and never
        // takes them from the RecyclerView.
        mTouchListener = new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Each new touch closes any open menu and resets the long-press flag. The
                        // timers start only when the touch lands on an item.
                        hideMenu();
                        downX = e.getX();
                        downY = e.getY();
                        isLongPressDetected = false;
                        View childView = rv.findChildViewUnder(downX, downY);
                        if (childView != null) {
                            currentTouchViewHolder = rv.getChildViewHolder(childView);
                            touchHandler.postDelayed(LongPressRunnable, 300);
                            touchHandler.postDelayed(runnable, 600);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (currentTouchViewHolder != null) {
                            float dx = Math.abs(e.getX() - downX);
                            float dy = Math.abs(e.getY() - downY);
                            // Moving past the touch slop cancels both timers. With the menu open,
                            // the menu closes and a drag starts; after 300 ms without a menu, a
                            // drag starts; before 300 ms, the move is left to scrolling.
                            if (dx > touchSlop || dy > touchSlop) {
                                touchHandler.removeCallbacks(runnable);
                                touchHandler.removeCallbacks(LongPressRunnable);
                                if (isMenuShown) {
                                    hideMenu();
                                    mItemTouchHelper.startDrag(currentTouchViewHolder);
                                    isMenuShown = false;
                                } else {
                                    if (isLongPressDetected) {
                                        mItemTouchHelper.startDrag(currentTouchViewHolder);
                                    }
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        touchHandler.removeCallbacks(runnable);
                        touchHandler.removeCallbacks(LongPressRunnable);
                        isLongPressDetected = false;
                        // When a merge target was recorded during the drag, the touched item's
                        // view is made invisible at release.
                        if (mergeTarget != null && currentTouchViewHolder != null) {
                            currentTouchViewHolder.itemView.setVisibility(INVISIBLE);
                        }
                        currentTouchViewHolder = null;
                        break;
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        };
        recyclerView.addOnItemTouchListener(mTouchListener);
    }

    /**
     * Starts each touch from scratch. The parent is asked not to intercept only when a home swipe
     * could start here, so vertical scrolling in ancestors still works elsewhere.
     */
    private void beginHorizontalHomeGesture(MotionEvent event) {
        horizontalDownRawX = event.getRawX();
        horizontalDownRawY = event.getRawY();
        horizontalGestureMode = HORIZONTAL_MODE_NONE;
        isHorizontalHomeGestureActive = false;
        requestParentDisallowInterceptTouchEvent(shouldReserveHorizontalHomeGesture(event));
    }

    /**
     * Needs a slide target, BrowserConfig position 1, a single finger, and a start point outside
     * the FAB, the menu and the search box.
     */
    private boolean shouldReserveHorizontalHomeGesture(MotionEvent event) {
        return mHomeFragment != null && BrowserConfig.getInstance().getPosition() == 1
                && event.getPointerCount() == 1
                && !isHorizontalGestureExcludedStart(event.getRawX(), event.getRawY());
    }

    /**
     * Checked on every intercepted event. Any drag, long press, open menu or vertical translation
     * of the RecyclerView turns the swipe off; if one was active, onInterceptTouchEvent cancels
     * it.
     */
    private boolean canUseHorizontalHomeGesture() {
        return mHomeFragment != null && BrowserConfig.getInstance().getPosition() == 1
                && !isDrag
                && !isItemDragging
                && !isLongPressDetected
                && !isMenuShown
                && (recyclerView == null || recyclerView.getTranslationY() == 0f);
    }

    /**
     * Decides direction from raw movement since ACTION_DOWN. A clearly vertical move blocks the
     * swipe for the rest of this touch; a move shorter than the start distance waits; an ambiguous
     * move blocks once its vertical part passes the slop.
     */
    private boolean shouldStartHorizontalHomeGesture(MotionEvent event) {
        if (horizontalGestureMode == HORIZONTAL_MODE_BLOCKED || event.getPointerCount() != 1) {
            return false;
        }
        if (isHorizontalGestureExcludedStart(horizontalDownRawX, horizontalDownRawY)) {
            return false;
        }

        float dx = event.getRawX() - horizontalDownRawX;
        float dy = event.getRawY() - horizontalDownRawY;
        float absX = Math.abs(dx);
        float absY = Math.abs(dy);
        // Example: slop 8 px at density 3 gives max(16, 54) = 54 px. dx = 60, dy = 10 then passes
        // both ratio checks and starts BACK; dx = 10, dy = 30 is blocked as vertical.
        int startDistance = Math.max(horizontalGestureTouchSlop * 2, dp2px(18));

        if (absY > horizontalGestureTouchSlop && absY > absX * HORIZONTAL_GESTURE_RATIO) {
            horizontalGestureMode = HORIZONTAL_MODE_BLOCKED;
            return false;
        }

        if (absX < startDistance) {
            return false;
        }
        // Example: dx = 60, dy = 50 passes the distance test, but 60 ≤ 75, and 50 is above the
        // slop, so the touch is blocked.
        if (absX <= absY * HORIZONTAL_GESTURE_RATIO) {
            if (absY > horizontalGestureTouchSlop) {
                horizontalGestureMode = HORIZONTAL_MODE_BLOCKED;
            }
            return false;
        }
        // A rightward drag (positive dx) means back; a leftward drag means forward.
        horizontalGestureMode = dx > 0 ? HORIZONTAL_MODE_BACK : HORIZONTAL_MODE_FORWARD;
        return true;
    }

    /**
     * Intercepting from here on makes the children receive ACTION_CANCEL, so any pending tap or
     * item press is dropped; the menu is closed first.
     */
    private void startHorizontalHomeGesture(MotionEvent event) {
        isHorizontalHomeGestureActive = true;
        hideMenu();
        requestParentDisallowInterceptTouchEvent(true);
        updateHorizontalHomeGesture(event);
    }

    /**
     * Example: BACK with dx = 100 reports 1 − 100/250 = 0.6, and dx = 300 clamps to 0. FORWARD
     * mirrors this with negative values, so dx = −100 reports −0.6. Movement against the chosen
     * direction reports ±1.
     */
    private void updateHorizontalHomeGesture(MotionEvent event) {
        if (mHomeFragment == null) {
            return;
        }
        float dx = event.getRawX() - horizontalDownRawX;
        if (horizontalGestureMode == HORIZONTAL_MODE_BACK) {
            float translate = 1f - Math.max(0f, dx) / HORIZONTAL_BACK_ANIM_DISTANCE_PX;
            mHomeFragment.onSlideProgress(clampFloat(translate, 0f, 1f));
        } else if (horizontalGestureMode == HORIZONTAL_MODE_FORWARD) {
            float translate = 1f - Math.max(0f, -dx) / HORIZONTAL_BACK_ANIM_DISTANCE_PX;
            mHomeFragment.onSlideProgress(-clampFloat(translate, 0f, 1f));
        }
    }

    /**
     * The finally block resets the gesture state and releases the parent even if onSlideEnd
     * throws.
     */
    private void finishHorizontalHomeGesture() {
        try {
            if (mHomeFragment != null) {
                mHomeFragment.onSlideEnd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            resetHorizontalHomeGesture();
        }
    }

    /**
     * Restores the start position (1 for back, −1 for forward) before ending, so the host settles
     * back without navigating. NONE or BLOCKED modes send nothing.
     */
    private void cancelHorizontalHomeGesture() {
        try {
            if (mHomeFragment != null) {
                if (horizontalGestureMode == HORIZONTAL_MODE_BACK) {
                    mHomeFragment.onSlideProgress(1f);
                    mHomeFragment.onSlideEnd();
                } else if (horizontalGestureMode == HORIZONTAL_MODE_FORWARD) {
                    mHomeFragment.onSlideProgress(-1f);
                    mHomeFragment.onSlideEnd();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            resetHorizontalHomeGesture();
        }
    }

    /**
     * Clears the active flag and mode and lets ancestors intercept again.
     */
    private void resetHorizontalHomeGesture() {
        isHorizontalHomeGestureActive = false;
        horizontalGestureMode = HORIZONTAL_MODE_NONE;
        requestParentDisallowInterceptTouchEvent(false);
    }

    private void requestParentDisallowInterceptTouchEvent(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    private boolean isHorizontalGestureExcludedStart(float rawX, float rawY) {
        return isPointInsideView(fabSettings, rawX, rawY)
                || isPointInsideView(menuView, rawX, rawY)
                || isPointInsideView(etSearch, rawX, rawY);
    }

    /**
     * Compares raw pointer coordinates with the view's global visible rectangle; null, hidden or
     * fully clipped views never match.
     */
    private boolean isPointInsideView(View view, float rawX, float rawY) {
        if (view == null || view.getVisibility() != VISIBLE) {
            return false;
        }
        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect)) {
            return false;
        }
        return rect.contains((int) rawX, (int) rawY);
    }

    private float clampFloat(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Limits a value to 0..100; 120 becomes 100 and −5 becomes 0. Helpers reach it through
     * doClampPercentage.
     */
    private int clampPercentage(int value) {
        return Math.max(0, Math.min(100, value));
    }

    public boolean isLongPressDetected() {
        return isLongPressDetected;
    }

    /**
     * Rounds to the nearest pixel. At density 1.5, 1 dp gives (int) 2.0 = 2. It returns 0 for
     * everything if density has not been set yet.
     */
    public int dp2px(float dp) {
        return (int) (dp * density + 0.5f);
    }

    /**
     * Uses the system's scaled text density, so the result follows the user's font scale; it is
     * truncated, not rounded.
     */
    public int sp2px(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                getContext().getResources().getDisplayMetrics());
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * The top inset becomes a top margin on the grid, and the FAB and offline badge sit 30 dp
     * below it. setLayoutParams is called only when a value actually changes, which avoids
     * needless relayouts. A cast failure is caught and logged.
     */
    public void setPaddingTop(int paddingTop) {
        try {
            if (this.recyclerView != null) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.recyclerView.getLayoutParams();
                if (layoutParams.topMargin != paddingTop) {
                    layoutParams.topMargin = paddingTop;
                    this.recyclerView.setLayoutParams(layoutParams);
                }
            }

            if (this.fabSettings != null) {
                FrameLayout.LayoutParams fabLayoutParams = (FrameLayout.LayoutParams) this.fabSettings
                        .getLayoutParams();
                int fabTopMargin = settingsTopOffsetPx + paddingTop;
                if (fabLayoutParams.topMargin != fabTopMargin) {
                    fabLayoutParams.topMargin = fabTopMargin;
                    this.fabSettings.setLayoutParams(fabLayoutParams);
                }
            }

            applyBadgeTopMargin(paddingTop);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only the grid's bottom margin; the FAB and badge are not moved.
     */
    public void setPaddingBottom(int paddingBottom) {
        try {
            if (recyclerView != null) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
                if (layoutParams.bottomMargin != paddingBottom) {
                    layoutParams.bottomMargin = paddingBottom;
                    recyclerView.setLayoutParams(layoutParams);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Combined form of the two setters above, so both margins change in a single layout pass.
     */
    public void setMPadding(int paddingTop, int paddingBottom) {
        try {
            if (recyclerView != null) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
                if (layoutParams.topMargin != paddingTop || layoutParams.bottomMargin != paddingBottom) {
                    layoutParams.topMargin = paddingTop;
                    layoutParams.bottomMargin = paddingBottom;
                    recyclerView.setLayoutParams(layoutParams);
                }
            }

            if (fabSettings != null) {
                FrameLayout.LayoutParams fabLayoutParams = (FrameLayout.LayoutParams) fabSettings
                        .getLayoutParams();
                int fabTopMargin = settingsTopOffsetPx + paddingTop;
                if (fabLayoutParams.topMargin != fabTopMargin) {
                    fabLayoutParams.topMargin = fabTopMargin;
                    fabSettings.setLayoutParams(fabLayoutParams);
                }
            }

            applyBadgeTopMargin(paddingTop);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Convenience form that also refreshes the adapter's theme.
     */
    private void updateThemeColor() {
        updateThemeColor(true);
    }

    /**
     * The background and FAB styling is applied only on the first call or after the night flag or
     * background URL changed. The adapter theme (when requested) and the offline badge are
     * refreshed on every call.
     */
    private void updateThemeColor(boolean refreshAdapter) {
        boolean useWhiteText = shouldUseWhiteText();

        // Background Logic
        if (!themeVisualApplied || lastAppliedNight != mNight
                || !TextUtils.equals(lastAppliedBackgroundUrl, currentBackgroundUrl)) {
            // In night mode the container takes the browser's configured color, and a default
            // background image is hidden, while a custom wallpaper stays visible.
            if (mNight) {
                if (flBackground != null) {
                    flBackground.setBackgroundColor(BrowserConfig.getInstance().getColor());
                }

                if (ivBackground != null && !hasCustomBackgroundVisible) {
                    ivBackground.setVisibility(GONE);
                }
            } else {
                if (flBackground != null) {
                    flBackground.setBackgroundColor(COLOR_DAY_BACKGROUND);
                }
                if (ivBackground != null && !hasCustomBackgroundVisible) {
                    showDefaultBackground();
                }
            }

            // FAB Icon Tint
            if (fabSettings != null) {
                // Night: white icon tint over a dark translucent pill with a dark stroke. Day:
                // original tint over a light translucent pill with a white stroke.
                if (mNight) {
                    fabSettings.setColorFilter(Color.WHITE);
                    GradientDrawable fabBg = getFabSettingsBackground();
                    if (fabBg != null) {
                        fabBg.setColor(COLOR_FAB_NIGHT_BACKGROUND);
                        fabBg.setStroke(thinStrokeWidthPx, COLOR_FAB_NIGHT_STROKE);
                    }
                } else {
                    fabSettings.clearColorFilter();
                    GradientDrawable fabBg = getFabSettingsBackground();
                    if (fabBg != null) {
                        fabBg.setColor(COLOR_FAB_DAY_BACKGROUND);
                        fabBg.setStroke(thinStrokeWidthPx, Color.WHITE);
                    }
                }
            }

            // Remembers what was applied, so the next call can skip this block when nothing
            // changed.
            themeVisualApplied = true;
            lastAppliedNight = mNight;
            lastAppliedBackgroundUrl = currentBackgroundUrl;
        }

        // Sync Adapter Theme
        if (adapter != null && refreshAdapter) {
            adapter.updateTheme(useWhiteText, mNight);
        }

        // 离线徽标也跟随亮暗/壁纸模式刷新配色
        updateOfflineBadge();
    }

    /**
     * Falls back to mutating lazily when init could not capture the drawable.
     */
    private GradientDrawable getFabSettingsBackground() {
        if (fabSettingsBackground == null && fabSettings != null
                && fabSettings.getBackground() instanceof GradientDrawable) {
            fabSettingsBackground = (GradientDrawable) fabSettings.getBackground().mutate();
            fabSettings.setBackground(fabSettingsBackground);
        }
        return fabSettingsBackground;
    }

    /**
     * Dispatch by item type: 0 opens the item URL, 1 opens the folder dialog, and type 2 widgets
     * react by name. Clicks inside a folder come back here through onItemClicked.
     */
    private void handleItemClick(HomeItem item) {
        if (item.getType() == 0) {
            // Icon: Open URL
            openUrl(item.getUrl());
        }
        else if (item.getType() == 1) {
            // Folder: Open FolderEditDialog
            FolderEditDialog dialog = new FolderEditDialog(getContext(), mItemAspectRatio, item, mNight,
                    new FolderEditDialog.FolderListener() {
                        @Override
                        public void onItemRemoved(HomeItem removedItem) {
                            // indexOf returns −1 if the folder is no longer in dataList, and the
                            // removed item is then appended. Example: a folder at index 3 that
                            // still has children gets the removed icon inserted at index 4; an
                            // emptied folder is replaced by the icon at index 3.
                            int folderIndex = dataList.indexOf(item);
                            if (item.getChild() == null || item.getChild().isEmpty()) {
                                // Empty folder: replace with the child (degrade to icon)
                                if (folderIndex != -1) {
                                    dataList.set(folderIndex, removedItem);
                                } else {
                                    dataList.add(removedItem);
                                }
                            } else {
                                // Non-empty: extract child as a new icon in the list
                                if (folderIndex != -1) {
                                    dataList.add(folderIndex + 1, removedItem);
                                } else {
                                    dataList.add(removedItem);
                                }
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            uploadData();
                        }

                        @Override
                        public void onFolderChanged() {
                            // Handle empty folder status
                            if (item.getChild() == null || item.getChild().isEmpty()) {
                                // A folder left with no children after an edit is removed from the
                                // grid, followed by a full rebind and an upload.
                                dataList.remove(item);
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            uploadData();
                        }

                        @Override
                        public void onItemClicked(HomeItem clickedItem) {
                            handleItemClick(clickedItem);
                        }
                    });
            dialog.showFolderDialog();
        }
        else if (item.getType() == 2) {
             // Widget
             if ("search".equals(item.getWidget())) {
                 performSearch();
             } else if ("weather".equals(item.getWidget())) {
                 new WeatherLocationDialog().show(getContext());
             }else if ("logo".equals(item.getWidget())) {
                // Logo: Pick Image -> Scale -> Upload
                if (getContext() instanceof FragmentActivity) {
                    // Only a FragmentActivity host can show the picker. A null result does
                    // nothing; otherwise a scaled copy is uploaded, or the original when scaling
                    // returned null.
                    ImagePickDialog.show(((FragmentActivity) getContext()), (pickedUri) -> {
                        if (pickedUri == null) return;

                        Uri scaledUri = IconEditDialog.saveScaledImage(getContext(), pickedUri);
                        if (scaledUri != null) {
                            uploadLogo(scaledUri, item);
                        } else {
                            // 如果缩放失败，使用原图
                            uploadLogo(pickedUri, item);
                        }
                    });
                }
            }
        }
    }

    /**
     * Shows a wait dialog, which requires the context to be an AppCompatActivity.
     * LogoUploadCallback receives the upload result for this logo item.
     */
    private void uploadLogo(Uri imageUri, HomeItem logoItem) {
        WaitDialog.show((AppCompatActivity) getContext(), "loading...");
        HomeRemote.uploadImage(getContext(), imageUri, mServiceApi, mUsername, new LogoUploadCallback(this, logoItem));
    }

    /**
     * 执行搜索跳转
     */
    private void performSearch() {
        onEvent("URL", "ktllq://gosearch");
    }

    private void openUrl(String url) {
        if (url != null && !url.isEmpty()) {
            onEvent("URL", url);
        }
    }

    /**
     * Indices come from the drag. Dropping on a folder moves the icon into it; dropping on an icon
     * creates a new folder holding both. Dropping on a widget changes nothing, but uploadData
     * still runs.
     */
    private void handleMerge(int fromIndex, int toIndex) {
        if (fromIndex >= dataList.size() || toIndex >= dataList.size())
            return;

        HomeItem fromItem = dataList.get(fromIndex);
        HomeItem toItem = dataList.get(toIndex);

        // Case: Merge From Icon -> To Folder
        if (toItem.getType() == 1) {
            // Example: moving index 2 onto a folder at index 5 removes index 2, so the folder
            // shifts to index 4, and that is the position notified below.
            fromItem.setParent(toItem.getId());
            if (toItem.getChild() == null)
                toItem.setChild(new ArrayList<>());
            toItem.getChild().add(fromItem);

            // Update Folder Thumbnails
            updateFolderThumbnails(toItem);

            // Remove from Root
            dataList.remove(fromIndex);
            adapter.notifyItemRemoved(fromIndex);

            // Notify folder changed (it's already at toIndex, but its content changed)
            // But toIndex might have shifted if fromIndex < toIndex
            int currentToIndex = fromIndex < toIndex ? toIndex - 1 : toIndex;
            adapter.notifyItemChanged(currentToIndex);
        }
        // Case: Merge From Icon -> To Icon (Create Folder)
        else if (toItem.getType() == 0) {
            // The new folder gets a "folder-" ID with a random UUID, and the target icon becomes
            // its first child.
            HomeItem newFolder = new HomeItem();
            newFolder.setType(1);
            newFolder.setTitle(getContext().getString(R.string.label_folder));
            newFolder.setId("folder-" + UUID.randomUUID().toString());
            newFolder.setChild(new ArrayList<>());

            // Add both items to new folder
            toItem.setParent(newFolder.getId());
            newFolder.getChild().add(toItem);

            fromItem.setParent(newFolder.getId());
            newFolder.getChild().add(fromItem);

            updateFolderThumbnails(newFolder);

            // Replace To Item with Folder
            dataList.set(toIndex, newFolder);
            // The folder replaces the target first, then the dragged item is removed, so toIndex
            // is still valid at the first notify.
            adapter.notifyItemChanged(toIndex);

            // Remove From Item
            dataList.remove(fromIndex);
            adapter.notifyItemRemoved(fromIndex);
        }

        uploadData();
    }

    /**
     * Folder previews show up to the first four children. Each uses the child's bgColor or
     * "#CCCCCC", and its default mark or the first character of its title. Example: a child titled
     * "Maps" with no extra gives "M" on "#CCCCCC".
     */
    private void updateFolderThumbnails(HomeItem folder) {
        if (folder.getExtra() == null)
            folder.setExtra(new HomeItemExtra());
        List<HomeItemExtra.ThumbnailItem> thumbnails = new ArrayList<>();
        int count = Math.min(folder.getChild().size(), 4);
        for (int i = 0; i < count; i++) {
            HomeItem child = folder.getChild().get(i);
            HomeItemExtra.ThumbnailItem t = new HomeItemExtra.ThumbnailItem();
            t.setBackground(child.getExtra() != null && child.getExtra().getBgColor() != null
                    ? child.getExtra().getBgColor()
                    : "#CCCCCC");
            t.setDefaultMark(child.getExtra() != null && child.getExtra().getDefaultMark() != null
                    ? child.getExtra().getDefaultMark()
                    : (child.getTitle() != null && !child.getTitle().isEmpty() ? child.getTitle().substring(0, 1) : ""));
            thumbnails.add(t);
        }
        folder.getExtra().setThumbnail(thumbnails);
    }

    /**
     * A 5 px blue outline with 12 dp corners. It replaces the view's background, and
     * removeDragBorder clears the background entirely rather than restoring the previous one.
     */
    private void addDragBorder(View view) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        drawable.setStroke(5, Color.BLUE);
        drawable.setCornerRadius(12 * density);
        view.setBackground(drawable);
    }

    private void removeDragBorder(View view) {
        view.setBackground(null);
    }

    /**
     * Builds a floating pill menu as a child of this FrameLayout, with Edit for icons (type 0) and
     * Delete for every item. Errors while building it are caught and logged.
     */
    private void showMenu(RecyclerView.ViewHolder target) {
        try {
            if (target == null || target.itemView == null)
                return;
            hideMenu();

            Context context = getContext();
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int paddingV = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
            int paddingH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics);
            int cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics);
            int elevation = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, metrics);

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setPadding(paddingV, paddingV, paddingV, paddingV);

            GradientDrawable menuBg = new GradientDrawable();
            menuBg.setColor(Color.WHITE);
            menuBg.setCornerRadius(cornerRadius);
            menuBg.setStroke(1, COLOR_MENU_STROKE);
            layout.setBackground(menuBg);
            layout.setElevation(elevation);
            layout.setOutlineProvider(ViewOutlineProvider.BACKGROUND);

            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

            // The type is read at the position the menu opened for; the click handlers below read
            // the position again because the list may have shifted.
            if (dataList.get(target.getAdapterPosition()).getType() == 0) {
                TextView tvEdit = new TextView(context);
                tvEdit.setText(getContext().getString(R.string.label_edit));
                tvEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                tvEdit.setTextColor(COLOR_MENU_EDIT_TEXT);
                tvEdit.setTypeface(null, Typeface.BOLD);
                tvEdit.setPadding(paddingH, paddingV, paddingH, paddingV);
                tvEdit.setGravity(Gravity.CENTER);
                tvEdit.setBackgroundResource(outValue.resourceId);

                tvEdit.setOnClickListener(v -> {
                    // IconEditDialog gets the current item, and HomeItemActionListener receives
                    // its edits together with the position found at click time.
                    int adapterPosition = target.getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        HomeItem item = dataList.get(adapterPosition);
                        if (item.getType() == 0) {
                            if (context instanceof FragmentActivity) {
                                IconEditDialog dialog = IconEditDialog.newInstance(item,
                                        mServiceApi, mUsername, mNight);
                                dialog.setOnEditListener(new HomeItemActionListener(this, adapterPosition));
                                dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "EditIconDialog");
                            }
                            hideMenu();
                            return;
                        }
                    }
                    Toast.makeText(context, "编辑功能待实现", Toast.LENGTH_SHORT).show();
                    hideMenu();
                });
                layout.addView(tvEdit);

                View divider = new View(context);
                LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics),
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics));
                divider.setBackgroundColor(COLOR_MENU_DIVIDER);
                divider.setLayoutParams(dividerParams);
                layout.addView(divider);
            }

            TextView tvDelete = new TextView(context);
            tvDelete.setText(R.string.delete);
            tvDelete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tvDelete.setTextColor(COLOR_MENU_DELETE_TEXT);
            tvDelete.setTypeface(null, Typeface.BOLD);
            tvDelete.setPadding(paddingH, paddingV, paddingH, paddingV);
            tvDelete.setGravity(Gravity.CENTER);
            tvDelete.setBackgroundResource(outValue.resourceId);

            tvDelete.setOnClickListener(v -> {
                // Deletes whatever item is at the holder's current position, updates the adapter
                // and schedules an upload. A holder no longer in the adapter only closes the menu.
                int position = target.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    dataList.remove(position);
                    adapter.notifyItemRemoved(position);

                    uploadData();
                }
                hideMenu();
            });
            layout.addView(tvDelete);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // The item position is converted to this FrameLayout's coordinates by adding the
            // RecyclerView's offset, because the menu is added to this view.
            float touchX = target.itemView.getX() + recyclerView.getX();
            float touchY = target.itemView.getY() + recyclerView.getY();

            float menuWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, metrics);
            // Centers a 180 dp menu over the item, then keeps it 16 dp from both edges. Example at
            // density 3: an item at x = 20 px, 100 px wide gives x = 20 + (100 − 540) / 2 = −200,
            // which is raised to 48.
            float x = touchX + (target.itemView.getWidth() - menuWidth) / 2f;

            float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics);
            if (x < margin)
                x = margin;
            if (getWidth() > 0 && x + menuWidth > getWidth() - margin) {
                x = getWidth() - menuWidth - margin;
            }

            // The 60 dp height is an estimate used for placement, not a measurement. The menu sits
            // 8 dp above the item and flips below it when that would leave less than 8 dp at the
            // top.
            float menuHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, metrics);
            float y = touchY - menuHeight - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);

            if (y < TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics)) {
                y = touchY + target.itemView.getHeight() + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);
            }

            params.leftMargin = (int) x;
            params.topMargin = (int) y;
            layout.setLayoutParams(params);

            // Starts transparent at 80% scale and grows from the bottom center over 300 ms.
            layout.setAlpha(0f);
            layout.setScaleX(0.8f);
            layout.setScaleY(0.8f);
            layout.setPivotX(menuWidth / 2f);
            layout.setPivotY(menuHeight);
            layout.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(300)
                    .setInterpolator(new android.view.animation.DecelerateInterpolator(1.5f))
                    .start();

            // menuView is kept so hideMenu can remove it and so the swipe exclusion can hit-test
            // it.
            addView(layout);
            menuView = layout;
            isMenuShown = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Can be called any number of times; with no menu it only clears the flag.
     */
    private void hideMenu() {
        if (menuView != null) {
            removeView(menuView);
            menuView = null;
        }
        isMenuShown = false;
    }

    /**
     * Drag highlight: a 10% scale-up at 70% opacity, undone by restoreView.
     */
    private void highlightView(View view) {
        view.animate().scaleX(1.1f).scaleY(1.1f).setDuration(100).start();
        view.setAlpha(0.7f);
    }

    private void restoreView(View view) {
        view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
        view.setAlpha(1.0f);
    }

    // ================== Drag State ==================

    boolean isDrag = false;

    /**
     * 设置是否处于拖拽状态
     * 拖拽时取消进行中的 home 横向滑动，避免手势冲突
     */
    public void setIsDrag(boolean drag) {
        // Starting a drag ends an active home swipe first, so the two gestures never run at the
        // same time.
        if (drag && isHorizontalHomeGestureActive) {
            cancelHorizontalHomeGesture();
        }
        this.isDrag = drag;
    }

    // ================== Data Upload & Listener ==================

    private void uploadData() {
        // Debounce: each call cancels the pending run and reschedules it 600 ms later, so three
        // edits within 600 ms produce one upload. It only posts, so any thread may call it.
        mainHandler.removeCallbacks(uploadRunnable);
        mainHandler.postDelayed(uploadRunnable, 600);
    }

    /**
     * Runs on the main thread. Empty strings pass the null check; only nulls from setInitParams
     * stop it. The actual save runs in SaveConfigTask on a pool thread.
     */
    private void uploadDataInner() {
        if (mServiceApi == null || mUsername == null || mCk == null || mDevid == null) {
            Toast.makeText(getContext(), "Missing initialization params", Toast.LENGTH_SHORT).show();
            return;
        }
        GeekThreadPools.executeWithGeekThreadPool(new SaveConfigTask(this));
    }

    /**
     * Asynchronous upload; the result goes to HomeSyncCallback. The background URL is sent for
     * both background fields.
     */
    private void performUpload(String contentBase64, String iconJson) {
        HomeRemote.pushHomeData(mServiceApi, mUsername, mCk, mDevid, contentBase64, currentBackgroundUrl,
                currentBackgroundUrl, selectedEngine, iconJson, new HomeSyncCallback(this));
    }

    /**
     * 同步上传配置，失败时按指数退避最多重试 3 次；
     * 仍失败则标记待同步并上报错误日志。
     */
    private void performUploadSync(String contentBase64, String iconJson) {
        // Blocks with sleeps, so it must not run on the main thread. Attempts 0 through 3 make up
        // to four tries, waiting 1 s, 2 s and 4 s before the retries, about 7 s in all.
        Exception lastError = null;
        int attempt = 0;
        boolean success = false;
        while (attempt <= 3 && !success) {
            try {
                if (attempt > 0) {
                    Thread.sleep(1000L * (long) Math.pow(2.0, attempt - 1));
                }
                HomeRemote.pushHomeDataSync(mServiceApi, mUsername, mCk, mDevid, contentBase64,
                        currentBackgroundUrl, currentBackgroundUrl, selectedEngine, iconJson);
                success = true;
                HomeDataStore.setPendingSync(false);
                mainHandler.post(() -> exitOfflineMode());
            } catch (Exception e) {
                lastError = e;
                attempt++;
                // An interrupt restores the thread's interrupt flag and stops retrying; the
                // failure path below still runs.
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        // After the last failure the data is marked pending so a later reconnect uploads it. A
        // toast appears only when not already offline, and an error report is sent from another
        // pool thread.
        if (!success && lastError != null) {
            HomeDataStore.setPendingSync(true);
            final Exception reportError = lastError;
            if (!isOfflineMode) {
                mainHandler.post(() -> Toast.makeText(getContext(),
                        "云端同步失败: " + reportError.getMessage(), Toast.LENGTH_SHORT).show());
            }
            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The report includes the request fields, with the cookie value replaced
                        // by "***" whenever it is non-empty.
                        HomeRemote.reportErrorAsync("LogReport: [Error=" + reportError.getMessage() + ", mServiceApi="
                                + mServiceApi + ", mUsername=" + mUsername
                                + ", mCk=" + (TextUtils.isEmpty(mCk) ? "" : "***") + ", mDevid="
                                + mDevid + ", contentBase64=" + contentBase64 + ", currentBackgroundUrl="
                                + currentBackgroundUrl + ", selectedEngine="
                                + selectedEngine + ", iconJson=" + iconJson + "]");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 询问用户是否使用云端配置覆盖本地配置
     */
    private void showUpdateConfirmDialog(String content, String iconJson) {
        // The host context must be an AppCompatActivity. Choosing the cloud clears the pending
        // flag and pulls the server data through the wrapped callback; the cancel path hands the
        // local content and icon JSON to SyncCancelListener.
        MessageDialog.show((AppCompatActivity) getContext(), getContext().getString(R.string.sync_title),
                getContext().getString(R.string.sync_message), getContext().getString(R.string.sync_positive),
                getContext().getString(R.string.sync_negative)).setCancelable(true)
                .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog dialog, View view) {
                        HomeDataStore.setPendingSync(false);
                        HomeRemote.syncHomeData(getContext(), mServiceApi, mUsername, mCk, mDevid, "",
                                wrapNetworkCallback());
                        return false;
                    }
                }).setOnCancelButtonClickListener(new SyncCancelListener(this, content, iconJson));
    }

    /**
     * The listener is static and shared by every instance; a later call replaces it.
     */
    public static void setClickListener(OnEventListener listener) {
        globalListener = listener;
    }

    /**
     * Static, so helpers can emit events without a view reference. Without a listener, the event
     * is dropped.
     */
    public static void onEvent(String type, String key) {
        if (globalListener != null) {
            globalListener.onEvent2(type, key);
        }
        if (TextUtils.equals(type, "SEARCH")) {
            // 搜索类事件
        } else if (TextUtils.equals(type, "URL")) {
            // 打开链接类事件
        }
    }

    // ================== Settings ==================

    private void openSettings() {
        // Needs a FragmentActivity. The panel gets the current look settings and a copy of
        // dataList, so edits in the panel do not change the grid directly. The activity is then
        // offered the panel through a reflective setSettingsLayer(HomeSettingsPanel) call; if that
        // method is missing, it is only logged.
        Context context = getContext();
        if (context instanceof FragmentActivity) {
            HomeSettingsPanel panel = new HomeSettingsPanel(context);
            panel.setListener(new HomeListener(this));
            panel.applySettings(currentIconSize, currentIconRadius, iconTextColor,
                    currentOuterBackgroundOpacity,
                    mServiceApi != null && !mServiceApi.isEmpty(),
                    currentBackgroundUrl,
                    mNight);
            // 设置 home items 数据
            panel.setHomeItems(new ArrayList<>(dataList));
            panel.show();

            try {
                java.lang.reflect.Method method = context.getClass().getMethod("setSettingsLayer",
                        HomeSettingsPanel.class);
                method.invoke(context, panel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, "Cannot open settings: Context is not FragmentActivity", Toast.LENGTH_SHORT).show();
        }
    }

    // ================== Touch Handling ==================

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Each touch begins on ACTION_DOWN. When the swipe is unavailable, the event goes to
        // normal interception, except that a swipe already running is cancelled and this event is
        // consumed.
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            beginHorizontalHomeGesture(event);
        }

        if (!canUseHorizontalHomeGesture()) {
            if (isHorizontalHomeGestureActive) {
                cancelHorizontalHomeGesture();
                return true;
            }
            return super.onInterceptTouchEvent(event);
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Once active, every move is intercepted here, and the children receive
                // ACTION_CANCEL.
                if (isHorizontalHomeGestureActive) {
                    updateHorizontalHomeGesture(event);
                    return true;
                }
                if (shouldStartHorizontalHomeGesture(event)) {
                    startHorizontalHomeGesture(event);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releases that arrive here belong to touches that never became a swipe, so only
                // the state is reset.
                resetHorizontalHomeGesture();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (isHorizontalHomeGestureActive) {
                    cancelHorizontalHomeGesture();
                    return true;
                } else {
                    // A second finger before the swipe starts blocks it for the rest of the touch.
                    horizontalGestureMode = HORIZONTAL_MODE_BLOCKED;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Swipe events arrive here after interception. Everything is consumed while active:
        // release finishes, and cancel or a second pointer returns the slide to its start.
        if (!isHorizontalHomeGestureActive) {
            return super.onTouchEvent(event);
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                updateHorizontalHomeGesture(event);
                return true;
            case MotionEvent.ACTION_UP:
                finishHorizontalHomeGesture();
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_DOWN:
                cancelHorizontalHomeGesture();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 如宿主传入尺寸为 0 的约束，兜底使用父控件尺寸。
        ViewParent parent = getParent();
        // Some hosts measure this view with size 0. Example: a width spec of size 0 inside a 1080
        // px parent becomes EXACTLY 1080. The parent's measured size and its laid-out size are
        // compared and the larger is used.
        if (parent instanceof View) {
            View parentView = (View) parent;
            int parentWidth = Math.max(parentView.getMeasuredWidth(), parentView.getWidth());
            int parentHeight = Math.max(parentView.getMeasuredHeight(), parentView.getHeight());

            if (MeasureSpec.getSize(widthMeasureSpec) == 0 && parentWidth > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY);
            }
            if (MeasureSpec.getSize(heightMeasureSpec) == 0 && parentHeight > 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // updateSpanCount reads the screen width, so this reacts to rotation-style changes rather
        // than to this view's own width w.
        super.onSizeChanged(w, h, oldw, oldh);
        // Recalculate span count for the new size
        updateSpanCount();
    }

    // ================== 离线模式 ==================

    public boolean isHomeDataLoaded() {
        return hasLoadedHomeData;
    }

    /** 应用徽标距首页容器顶部的额外间距（与设置按钮保持一致） */
    private void applyBadgeTopMargin(int paddingTop) {
        // Puts the badge at the same 30 dp offset below the top inset as the settings button.
        if (llOfflineBadge == null) return;
        try {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) llOfflineBadge.getLayoutParams();
            int topMargin = settingsTopOffsetPx + paddingTop;
            if (lp.topMargin != topMargin) {
                lp.topMargin = topMargin;
                llOfflineBadge.setLayoutParams(lp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 进入离线模式并显示离线徽标，可点击查看详情 */
    private void enterOfflineMode(Exception e) {
        // The badge colors depend on the current theme, so updateOfflineBadge runs after the flag
        // is set.
        isOfflineMode = true;
        recordLastError(e);
        updateOfflineBadge();
    }

    /** 解除离线徽标（云端确认恢复后调用） */
    private void exitOfflineMode() {
        // Clears the recorded error as well, so the panel shows no stale failure after recovery.
        isOfflineMode = false;
        lastErrorCode = null;
        lastErrorDetail = null;
        lastErrorTime = 0;
        updateOfflineBadge();
    }

    /** 刷新离线徽标的可见性与配色（随亮暗/壁纸模式切换） */
    private void updateOfflineBadge() {
        // Hidden whenever online, and recolored only while visible.
        if (llOfflineBadge == null) return;
        llOfflineBadge.setVisibility(isOfflineMode ? VISIBLE : GONE);
        if (!isOfflineMode) return;

        // The badge follows the same dark-or-light choice as the icon text, so a custom wallpaper
        // gets the dark pill even in day mode.
        boolean darkMode = shouldUseWhiteText();
        if (offlineBadgeBackground != null) {
            if (darkMode) {
                // 暗色模式 / 壁纸模式：深色半透明底 + 细描边
                offlineBadgeBackground.setColor(COLOR_FAB_NIGHT_BACKGROUND);
                offlineBadgeBackground.setStroke(thinStrokeWidthPx, COLOR_FAB_NIGHT_STROKE);
            } else {
                // 亮色模式：白色半透明底 + 白色细描边
                offlineBadgeBackground.setColor(COLOR_FAB_DAY_BACKGROUND);
                offlineBadgeBackground.setStroke(thinStrokeWidthPx, Color.WHITE);
            }
        }
        if (tvOfflineBadge != null) {
            tvOfflineBadge.setTextColor(darkMode ? Color.WHITE : COLOR_MENU_EDIT_TEXT);
        }
    }

    /** 记录最近一次同步失败的错误信息（供离线面板展示） */
    private void recordLastError(Exception e) {
        // Turns an exception into a short code for the panel. "HTTP Error: 503" gives "HTTP 503",
        // "Api Error: …" gives "API", and "Upload Failed: …" gives "UPLOAD". Anything else gives
        // the simple class name, with its message, or the full class name when the message is
        // empty, as the detail. A null exception gives "unknown".
        lastErrorTime = System.currentTimeMillis();
        if (e == null) {
            lastErrorCode = "unknown";
            lastErrorDetail = "";
            return;
        }
        String msg = e.getMessage();
        if (msg != null && msg.startsWith("HTTP Error: ")) {
            lastErrorCode = "HTTP " + msg.substring("HTTP Error: ".length()).trim();
            lastErrorDetail = msg;
        } else if (msg != null && msg.startsWith("Api Error: ")) {
            lastErrorCode = "API";
            lastErrorDetail = msg;
        } else if (msg != null && msg.startsWith("Upload Failed: ")) {
            lastErrorCode = "UPLOAD";
            lastErrorDetail = msg;
        } else {
            lastErrorCode = e.getClass().getSimpleName();
            lastErrorDetail = TextUtils.isEmpty(msg) ? e.getClass().getName() : msg;
        }
    }

    /** 弹出离线信息对话框（点击离线徽标触发） */
    private void showOfflinePanel() {
        try {
            HomeData latest = HomeDataStore.loadHomeData();
            // Reports time 0 when showing default data or when nothing is cached; otherwise it
            // uses the cached data's update time.
            long sortTime = (usingDefaultData || latest == null) ? 0 : latest.getUpdatetime();
            final boolean hasPendingChanges = HomeDataStore.isPendingSync();
            OfflinePanel.show(
                    getContext(),
                    usingDefaultData,
                    sortTime,
                    hasPendingChanges,
                    lastErrorCode,
                    lastErrorDetail,
                    lastErrorTime,
                    mNight,
                    result -> attemptReconnect(result)
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void attemptReconnect() {
        // Does nothing unless offline or holding unsynced edits.
        if (!isOfflineMode && !HomeDataStore.isPendingSync()) return;
        attemptReconnect(null);
    }

    public void attemptReconnect(OfflinePanel.ResultCallback callback) {
        // The live check result is handled on the main thread. Online with pending edits uploads
        // them; online without pending edits reloads from the server, which clears offline mode on
        // success. The callback gets the result either way.
        HomeRemote.checkLiveStatus(isLive ->
            mainHandler.post(() -> {
                if (isLive) {
                    if (HomeDataStore.isPendingSync()) {
                        uploadData();
                    } else {
                        // 重新拉取数据并解除离线标识
                        loadData();
                    }
                }
                if (callback != null) {
                    callback.onResult(isLive);
                }
            })
        );
    }

    @Override
    protected void onAttachedToWindow() {
        // A view attached while edits are pending retries the upload quietly if the server
        // responds; uploadData only posts, so the callback thread does not matter.
        super.onAttachedToWindow();
        // 有待同步的本地修改时，服务器可用则静默重试上传
        if (HomeDataStore.isPendingSync()) {
            HomeRemote.checkLiveStatus(isLive -> {
                if (isLive) {
                    uploadData();
                } else {
                    // 服务器不在线，保持静默
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Single-add wrapper; the change is applied to the cached data on a pool thread, not to
     * dataList directly.
     */
    public void addIconLocally(String title, String url, String logoUrl) {
        List<IconOp> ops = new ArrayList<>(1);
        ops.add(new IconOp(title, url, logoUrl, true));
        applyIconOpsToCache(ops);
    }

    /**
     * Single-remove wrapper; title and logo are null because only the URL is matched.
     */
    public void removeIconLocally(String url) {
        List<IconOp> ops = new ArrayList<>(1);
        ops.add(new IconOp(null, url, null, false));
        applyIconOpsToCache(ops);
    }

    public void applyIconOpsToCache(final List<IconOp> ops) {
        // Changes the stored home data off the main thread and then shows and uploads the result.
        // Synchronizing on the view serializes concurrent batches, so one batch cannot overwrite
        // another's saved result.
        if (ops == null || ops.isEmpty()) return;
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                synchronized (RainHomeView.this) {
                    // Starts from cached data, then the bundled default, then an empty HomeData,
                    // so the operation always has a list to change.
                    HomeData cached = HomeDataStore.loadHomeData();
                    if (cached == null) {
                        cached = HomeRemote.loadDefaultHomeData(getContext());
                    }
                    if (cached == null) cached = new HomeData();
                    List<HomeItem> list;
                    if (TextUtils.isEmpty(cached.getContent())) {
                        list = new ArrayList<>();
                    } else {
                        list = parseHomeItems(cached.getContent());
                    }
                    for (IconOp op : ops) {
                    }
                    for (IconOp op : ops) {
                        // Operations are normalized first, so a built-in link is matched and
                        // stored under its internal URL and icon. Operations without a URL are
                        // skipped.
                        IconOp normalized = normalizeIconOp(op);
                        if (normalized == null || TextUtils.isEmpty(normalized.url)) continue;
                        int idx = indexOfUrlIn(list, normalized.url);
                        if (normalized.add) {
                            // An add for a URL already at the top level updates title and logo
                            // only when the new values are non-empty; otherwise a new type 0 icon
                            // with a fresh ID is appended at the end.
                            if (idx >= 0) {
                                HomeItem existing = list.get(idx);
                                if (!TextUtils.isEmpty(normalized.title)) existing.setTitle(normalized.title);
                                if (!TextUtils.isEmpty(normalized.logoUrl)) existing.setIconUri(normalized.logoUrl);
                            } else {
                                HomeItem added = new HomeItem();
                                added.setId(UUID.randomUUID().toString());
                                added.setTitle(normalized.title);
                                added.setUrl(normalized.url);
                                added.setType(0);
                                added.setIconUri(normalized.logoUrl == null ? "" : normalized.logoUrl);
                                list.add(added);
                            }
                        } else {
                            // A remove deletes only the first top-level match; icons inside
                            // folders are not searched.
                            if (idx >= 0) list.remove(idx);
                        }
                    }
                    // The stored data is saved and marked pending before the UI update, so the
                    // change survives even if the upload fails.
                    cached.setContent(homeItemListToJson(list));
                    HomeDataStore.saveHomeData(cached);
                    HomeDataStore.setPendingSync(true);
                    // A copy is handed to the main thread, so applyHomeData works on a list this
                    // pool thread no longer touches.
                    final List<HomeItem> snapshot = new ArrayList<>(list);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            usingDefaultData = false;
                            applyHomeData(snapshot);
                            uploadData();
                        }
                    });
                }
            }
        });
    }

    /**
     * Linear scan of top-level items with exact string equality; it returns the first match or −1,
     * including for an empty URL.
     */
    private int indexOfUrlIn(List<HomeItem> list, String url) {
        if (list == null || TextUtils.isEmpty(url)) return -1;
        for (int i = 0; i < list.size(); i++) {
            HomeItem item = list.get(i);
            if (item != null && url.equals(item.getUrl())) {
                return i;
            }
        }
        return -1;
    }

    /** 规范化增删图标操作：已知的内置链接替换为内部地址与对应图标。 */
    private static IconOp normalizeIconOp(IconOp op) {
        // Returns the same op when there is no URL or no mapping for it. A mapped op keeps its
        // title and add flag but gets the internal URL built from index 1 and a logo URL built
        // from the icon base and index 0.
        if (op == null || TextUtils.isEmpty(op.url)) {
            return op;
        }
        String[] rep = HOME_ICON_URL_REPLACEMENTS.get(op.url);
        if (rep == null) {
            return op;
        }
        final String internalUrl = "ktllq://" + rep[1];
        final String logo = RAIN_ICON_BASE_URL + rep[0] + ".png";
        return new IconOp(op.title, internalUrl, logo, op.add);
    }

    /** 内置链接/编号 -> {图标文件名, 内部地址} */
    private static Map<String, String[]> createHomeIconUrlReplacements() {
        // Several keys share the same pair, so a short code and its full links become the same
        // internal icon.
        Map<String, String[]> map = new HashMap<>();
        map.put("1", new String[]{"icon_youhuiv2", "youhui"});
        map.put("2", new String[]{"icon_fanyiv2", "fanyi"});
        map.put("9", new String[]{"icon_vips", "gaoji"});
        map.put("7", new String[]{"icon_500pxv2", "news"});
        map.put("12", new String[]{"icon_jxv2", "jingxuan"});
        map.put("13", new String[]{"icon_olov2", "extension"});
        map.put("523", new String[]{"icon_chat", "aihelp"});
        map.put("https://api.norvanex.com/youhuihome?from=app", new String[]{"icon_youhuiv2", "youhui"});
        map.put("https://admin.yujianpay.com/h5/pages/translate/translate?from=ios",
                new String[]{"icon_fanyiv2", "fanyi"});
        map.put("https://admin.yujianpay.com/h5/pages/donate/donate?from=ios", new String[]{"icon_vips", "gaoji"});
        map.put("https://api.norvanex.com/api/Index/choice?theme=1&from=ios", new String[]{"icon_jxv2", "jingxuan"});
        map.put("https://admin.yujianpay.com/h5/pages/scripts/scripts?from=ios",
                new String[]{"icon_olov2", "extension"});
        map.put("https://third.norvanex.com/h5/pages/translate/translate?lang=zh", new String[]{"icon_fanyiv2", "fanyi"});
        map.put("https://third.norvanex.com/h5/pages/scripts/scripts?lang=zh", new String[]{"icon_olov2", "extension"});
        map.put("https://third.norvanex.com/h5/pages/youhui/youhui?lang=zh", new String[]{"icon_youhuiv2", "youhui"});
        return map;
    }

    // ================== Parsing Logic & Helpers ==================

    /** 为缺失或重复的 ID 重新分配唯一 ID，返回是否有修改 */
    private boolean ensureUniqueIds(List<HomeItem> list) {
        // IDs are checked depth-first across the whole tree with one shared set, so a child cannot
        // reuse any root ID. The first occurrence keeps its ID. Example: IDs [a, a, ""] keep the
        // first "a" and give the second and third random UUIDs.
        boolean changed = false;
        if (list == null) {
            return false;
        }
        HashSet<String> usedIds = new HashSet<>();
        for (HomeItem item : list) {
            changed |= checkAndSetId(item, usedIds);
        }
        return changed;
    }

    private boolean checkAndSetId(HomeItem item, Set<String> usedIds) {
        boolean changed = false;
        if (item == null) {
            return false;
        }
        String id = item.getId();
        if (!TextUtils.isEmpty(id) && !usedIds.contains(id)) {
            usedIds.add(id);
        } else {
            // A new UUID is drawn again until it is unused. It is written back into the item, so
            // the caller's list changes in place.
            String newId = UUID.randomUUID().toString();
            while (usedIds.contains(newId)) {
                newId = UUID.randomUUID().toString();
            }
            item.setId(newId);
            usedIds.add(newId);
            changed = true;
        }
        // Children are checked after their parent, sharing the same set.
        if (item.getChild() != null) {
            for (HomeItem child : item.getChild()) {
                changed |= checkAndSetId(child, usedIds);
            }
        }
        return changed;
    }

    /** 深拷贝图标（使用新的 ID） */
    private HomeItem copyHomeItem(HomeItem source) {
        // Deep copy with new IDs throughout. Copied children get the copy's ID as parent; the
        // top-level parent field is copied unchanged.
        if (source == null) {
            return null;
        }
        HomeItem copy = new HomeItem();
        copy.setId(UUID.randomUUID().toString());
        copy.setTitle(source.getTitle());
        copy.setUrl(source.getUrl());
        copy.setType(source.getType());
        copy.setWidget(source.getWidget());
        copy.setParent(source.getParent());
        copy.setIconUri(source.getIconUri());
        copy.setExtra(copyHomeItemExtra(source.getExtra()));
        if (source.getChild() != null) {
            List<HomeItem> children = new ArrayList<>(source.getChild().size());
            for (HomeItem child : source.getChild()) {
                HomeItem childCopy = copyHomeItem(child);
                if (childCopy != null) {
                    childCopy.setParent(copy.getId());
                    children.add(childCopy);
                }
            }
            copy.setChild(children);
        }
        return copy;
    }

    /**
     * Copies every field, including the thumbnails; null thumbnail entries are dropped.
     */
    private HomeItemExtra copyHomeItemExtra(HomeItemExtra source) {
        if (source == null) {
            return null;
        }
        HomeItemExtra copy = new HomeItemExtra();
        copy.setFullWidth(source.isFullWidth());
        copy.setGridWidth(source.getGridWidth());
        copy.setGridHeight(source.getGridHeight());
        copy.setBgColor(source.getBgColor());
        copy.setDefaultMark(source.getDefaultMark());
        copy.setLogoSrc(source.getLogoSrc());
        copy.setPlaceholder(source.getPlaceholder());
        copy.setModalMode(source.isModalMode());
        copy.setTextColor(source.getTextColor());
        copy.setBlurBackground(source.isBlurBackground());
        if (source.getThumbnail() != null) {
            List<HomeItemExtra.ThumbnailItem> thumbnails = new ArrayList<>(source.getThumbnail().size());
            for (HomeItemExtra.ThumbnailItem thumbnail : source.getThumbnail()) {
                if (thumbnail == null) {
                    continue;
                }
                HomeItemExtra.ThumbnailItem thumbnailCopy = new HomeItemExtra.ThumbnailItem();
                thumbnailCopy.setBackground(thumbnail.getBackground());
                thumbnailCopy.setDefaultMark(thumbnail.getDefaultMark());
                thumbnails.add(thumbnailCopy);
            }
            copy.setThumbnail(thumbnails);
        }
        return copy;
    }

    /**
     * Order-sensitive deep comparison; a null list and an empty list count as different.
     */
    private boolean isSameList(List<HomeItem> first, List<HomeItem> second) {
        if (first == second) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }
        if (first.size() != second.size()) {
            return false;
        }
        for (int i = 0; i < first.size(); i++) {
            if (!isSameItem(first.get(i), second.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares IDs, text fields, type, extra and children recursively. Any difference makes
     * applyHomeData replace the list.
     */
    private boolean isSameItem(HomeItem first, HomeItem second) {
        if (first == second) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }
        if (!TextUtils.equals(first.getId(), second.getId())) {
            return false;
        }
        if (!TextUtils.equals(first.getTitle(), second.getTitle())) {
            return false;
        }
        if (!TextUtils.equals(first.getUrl(), second.getUrl())) {
            return false;
        }
        if (first.getType() != second.getType()) {
            return false;
        }
        if (!TextUtils.equals(first.getWidget(), second.getWidget())) {
            return false;
        }
        if (!TextUtils.equals(first.getParent(), second.getParent())) {
            return false;
        }
        if (!TextUtils.equals(first.getIconUri(), second.getIconUri())) {
            return false;
        }
        if (!isSameExtra(first.getExtra(), second.getExtra())) {
            return false;
        }
        return isSameList(first.getChild(), second.getChild());
    }

    /**
     * Field-by-field comparison of widget sizing and styling, ending with the thumbnail list.
     */
    private boolean isSameExtra(HomeItemExtra first, HomeItemExtra second) {
        if (first == second) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }
        if (first.isFullWidth() != second.isFullWidth()) {
            return false;
        }
        if (first.getGridWidth() != second.getGridWidth()) {
            return false;
        }
        if (first.getGridHeight() != second.getGridHeight()) {
            return false;
        }
        if (!TextUtils.equals(first.getBgColor(), second.getBgColor())) {
            return false;
        }
        if (!TextUtils.equals(first.getDefaultMark(), second.getDefaultMark())) {
            return false;
        }
        if (!TextUtils.equals(first.getLogoSrc(), second.getLogoSrc())) {
            return false;
        }
        if (!TextUtils.equals(first.getPlaceholder(), second.getPlaceholder())) {
            return false;
        }
        if (first.isModalMode() != second.isModalMode()) {
            return false;
        }
        if (!TextUtils.equals(first.getTextColor(), second.getTextColor())) {
            return false;
        }
        if (first.isBlurBackground() != second.isBlurBackground()) {
            return false;
        }
        return isSameThumbnailList(first.getThumbnail(), second.getThumbnail());
    }

    /**
     * Pairwise, in order, on background and mark only.
     */
    private boolean isSameThumbnailList(List<HomeItemExtra.ThumbnailItem> first,
                                        List<HomeItemExtra.ThumbnailItem> second) {
        if (first == second) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }
        if (first.size() != second.size()) {
            return false;
        }
        for (int i = 0; i < first.size(); i++) {
            HomeItemExtra.ThumbnailItem a = first.get(i);
            HomeItemExtra.ThumbnailItem b = second.get(i);
            if (!TextUtils.equals(a.getBackground(), b.getBackground())) {
                return false;
            }
            if (!TextUtils.equals(a.getDefaultMark(), b.getDefaultMark())) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null list serializes as "[]", so the stored content is always a JSON array.
     */
    private String homeItemListToJson(List<HomeItem> list) {
        if (list == null) {
            return "[]";
        }
        JSONArray array = new JSONArray();
        for (HomeItem item : list) {
            array.put(homeItemToJsonObject(item));
        }
        return array.toString();
    }

    /**
     * Keys match those read by parseHomeItemList. With Android's JSONObject, putting a null value
     * removes the key, so null fields are left out rather than written as null. A JSONException is
     * logged and a partly filled object is returned.
     */
    private JSONObject homeItemToJsonObject(HomeItem item) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", item.getId());
            json.put("title", item.getTitle());
            json.put("url", item.getUrl());
            json.put("type", item.getType());
            json.put("widget", item.getWidget());
            json.put("parent", item.getParent());
            json.put("icon_uri", item.getIconUri());
            if (item.getExtra() != null) {
                JSONObject extraJson = new JSONObject();
                HomeItemExtra extra = item.getExtra();
                extraJson.put("fullWidth", extra.isFullWidth());
                extraJson.put("gridWidth", extra.getGridWidth());
                extraJson.put("gridHeight", extra.getGridHeight());
                extraJson.put("bgColor", extra.getBgColor());
                extraJson.put("default_mark", extra.getDefaultMark());
                extraJson.put("logoSrc", extra.getLogoSrc());
                extraJson.put("placeholder", extra.getPlaceholder());
                extraJson.put("modalMode", extra.isModalMode());
                extraJson.put("textColor", extra.getTextColor());
                extraJson.put("blurBackground", extra.isBlurBackground());
                if (extra.getThumbnail() != null) {
                    JSONArray thumbnails = new JSONArray();
                    for (HomeItemExtra.ThumbnailItem thumbnail : extra.getThumbnail()) {
                        JSONObject thumbnailJson = new JSONObject();
                        thumbnailJson.put("background", thumbnail.getBackground());
                        thumbnailJson.put("default_mark", thumbnail.getDefaultMark());
                        thumbnails.put(thumbnailJson);
                    }
                    extraJson.put("thumbnail", thumbnails);
                }
                json.put("extra", extraJson);
            }
            if (item.getChild() != null) {
                JSONArray children = new JSONArray();
                for (HomeItem child : item.getChild()) {
                    children.put(homeItemToJsonObject(child));
                }
                json.put("child", children);
                return json;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Key names here differ from the field names used in the item JSON, for example borderRadius
     * and backgroundOpacity.
     */
    private String iconConfigToJson(IconConfig config) {
        JSONObject json = new JSONObject();
        try {
            json.put("size", config.getSize());
            json.put("borderRadius", config.getBorderRadius());
            json.put("backgroundOpacity", config.getBackgroundOpacity());
            json.put("textColor", config.getTextColor());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Any parse error returns an empty list. A parsed list also gets its IDs deduplicated,
     * changing the items in place.
     */
    private List<HomeItem> parseHomeItems(String content) {
        List<HomeItem> list = new ArrayList<>();
        try {
            list = parseHomeItemList(new JSONArray(content));
            ensureUniqueIds(list);
        } catch (Exception ignored) {
        }
        return list;
    }

    /**
     * Inverse of homeItemToJsonObject. Non-object entries are skipped, and optString and optInt
     * give "" and 0 for missing keys, so absent fields come back as empty rather than null.
     */
    private List<HomeItem> parseHomeItemList(JSONArray array) {
        List<HomeItem> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null) {
                continue;
            }
            HomeItem item = new HomeItem();
            item.setId(json.optString("id"));
            item.setTitle(json.optString("title"));
            item.setUrl(json.optString("url"));
            item.setType(json.optInt("type"));
            item.setWidget(json.optString("widget"));
            item.setParent(json.optString("parent"));
            item.setIconUri(json.optString("icon_uri"));
            // extra and child are set only when present and of the right JSON type, so items
            // without them keep null there, which isSameItem treats as different from an empty
            // value.
            if (json.has("extra")) {
                JSONObject extraJson = json.optJSONObject("extra");
                if (extraJson != null) {
                    HomeItemExtra extra = new HomeItemExtra();
                    extra.setFullWidth(extraJson.optBoolean("fullWidth"));
                    extra.setGridWidth(extraJson.optInt("gridWidth"));
                    extra.setGridHeight(extraJson.optInt("gridHeight"));
                    extra.setBgColor(extraJson.optString("bgColor"));
                    extra.setDefaultMark(extraJson.optString("default_mark"));
                    extra.setLogoSrc(extraJson.optString("logoSrc"));
                    extra.setPlaceholder(extraJson.optString("placeholder"));
                    extra.setModalMode(extraJson.optBoolean("modalMode"));
                    extra.setTextColor(extraJson.optString("textColor"));
                    extra.setBlurBackground(extraJson.optBoolean("blurBackground"));
                    if (extraJson.has("thumbnail")) {
                        JSONArray thumbnailArray = extraJson.optJSONArray("thumbnail");
                        if (thumbnailArray != null) {
                            List<HomeItemExtra.ThumbnailItem> thumbnails = new ArrayList<>();
                            for (int j = 0; j < thumbnailArray.length(); j++) {
                                JSONObject thumbnailJson = thumbnailArray.optJSONObject(j);
                                if (thumbnailJson != null) {
                                    HomeItemExtra.ThumbnailItem thumbnail = new HomeItemExtra.ThumbnailItem();
                                    thumbnail.setBackground(thumbnailJson.optString("background"));
                                    thumbnail.setDefaultMark(thumbnailJson.optString("default_mark"));
                                    thumbnails.add(thumbnail);
                                }
                            }
                            extra.setThumbnail(thumbnails);
                        }
                    }
                    item.setExtra(extra);
                }
            }
            if (json.has("child")) {
                JSONArray children = json.optJSONArray("child");
                if (children != null) {
                    item.setChild(parseHomeItemList(children));
                }
            }
            list.add(item);
        }
        return list;
    }

    // ================== Accessors for helper classes in this package ==================

    static RecyclerView.ViewHolder getCurrentTouchViewHolder(RainHomeView view) {
        // Package accessors used by the helper classes in this package. They only read, write or
        // forward, with no extra checks, so the rules stated on the wrapped members apply
        // unchanged.
        return view.currentTouchViewHolder;
    }

    static String doIconConfigToJson(RainHomeView view, IconConfig config) {
        return view.iconConfigToJson(config);
    }

    static List<HomeItem> getDataList(RainHomeView view) {
        return view.dataList;
    }

    static int doIndexOfUrlIn(RainHomeView view, List<HomeItem> list, String url) {
        return view.indexOfUrlIn(list, url);
    }

    static float getDownX(RainHomeView view) {
        return view.downX;
    }

    static List<HomeItem> doParseHomeItems(RainHomeView view, String content) {
        return view.parseHomeItems(content);
    }

    static float getDownY(RainHomeView view) {
        return view.downY;
    }

    static void doPerformUploadSync(RainHomeView view, String contentBase64, String iconJson) {
        // Forwards to the blocking retry upload, so callers must already be off the main thread.
        view.performUploadSync(contentBase64, iconJson);
    }

    static boolean isCustomBackgroundVisible(RainHomeView view) {
        return view.hasCustomBackgroundVisible;
    }

    static void doRemoveDragBorder(RainHomeView view, View target) {
        view.removeDragBorder(target);
    }

    static String getIconTextColor(RainHomeView view) {
        return view.iconTextColor;
    }

    static void doRestoreView(RainHomeView view, View target) {
        view.restoreView(target);
    }

    static boolean getLongPressDetected(RainHomeView view) {
        return view.isLongPressDetected;
    }

    static void doSaveDecodedBackgroundAsPng(RainHomeView view, File file, byte[] bytes) throws IOException {
        // Propagates IOException from an undecodable image to the caller.
        view.saveDecodedBackgroundAsPng(file, bytes);
    }

    static boolean getMenuShown(RainHomeView view) {
        return view.isMenuShown;
    }

    static void doSetBackgroundUrl(RainHomeView view, String bgUrl) {
        // Also sends the two host events inside setBackgroundUrl.
        view.setBackgroundUrl(bgUrl);
    }

    static ImageView getIvBackground(RainHomeView view) {
        return view.ivBackground;
    }

    static void doShowDefaultBackground(RainHomeView view) {
        view.showDefaultBackground();
    }

    static LinearLayout getLlErrorPanel(RainHomeView view) {
        return view.llErrorPanel;
    }

    static void doShowUpdateConfirmDialog(RainHomeView view, String content, String iconJson) {
        view.showUpdateConfirmDialog(content, iconJson);
    }

    static String getCk(RainHomeView view) {
        return view.mCk;
    }

    static boolean doUpdateSpanCount(RainHomeView view) {
        // Returns true when the grid was rebuilt, which tells the caller that updateConfig is not
        // needed.
        return view.updateSpanCount();
    }

    static String getDevid(RainHomeView view) {
        return view.mDevid;
    }

    static void doUpdateThemeColor(RainHomeView view) {
        view.updateThemeColor();
    }

    static ItemTouchHelper getItemTouchHelper(RainHomeView view) {
        return view.mItemTouchHelper;
    }

    static void doUploadData(RainHomeView view) {
        view.uploadData();
    }

    static HomeRemote.HomeDataCallback getParseListener(RainHomeView view) {
        return view.mParseListener;
    }

    static HomeRemote.HomeDataCallback doWrapNetworkCallback(RainHomeView view) {
        return view.wrapNetworkCallback();
    }

    static String getServiceApi(RainHomeView view) {
        return view.mServiceApi;
    }

    static IconOp doNormalizeIconOp(IconOp op) {
        return normalizeIconOp(op);
    }

    static String getUsername(RainHomeView view) {
        return view.mUsername;
    }

    static Handler getMainHandler(RainHomeView view) {
        return view.mainHandler;
    }

    static RecyclerView.ViewHolder getMergeTarget(RainHomeView view) {
        return view.mergeTarget;
    }

    static RecyclerView.ViewHolder getPotentialMergeTarget(RainHomeView view) {
        return view.potentialMergeTarget;
    }

    static Set<String> getRefreshingBackgroundUrls(RainHomeView view) {
        return view.refreshingBackgroundUrls;
    }

    static String getSelectedEngine(RainHomeView view) {
        return view.selectedEngine;
    }

    static Handler getTouchHandler(RainHomeView view) {
        return view.touchHandler;
    }

    static TextView getTvErrorMessage(RainHomeView view) {
        return view.tvErrorMessage;
    }

    static void setCurrentIconRadius(RainHomeView view, int currentIconRadius) {
        // Setters such as this one change a value without rebuilding or refreshing; the grid
        // reflects it only after updateSpanCount, setupRecyclerView or an adapter update.
        view.currentIconRadius = currentIconRadius;
    }

    static void setCurrentIconSize(RainHomeView view, int currentIconSize) {
        view.currentIconSize = currentIconSize;
    }

    static void setCurrentOuterBackgroundOpacity(RainHomeView view, int currentOuterBackgroundOpacity) {
        view.currentOuterBackgroundOpacity = currentOuterBackgroundOpacity;
    }

    static void setCurrentTouchViewHolder(RainHomeView view, RecyclerView.ViewHolder currentTouchViewHolder) {
        view.currentTouchViewHolder = currentTouchViewHolder;
    }

    static void setDownX(RainHomeView view, float downX) {
        view.downX = downX;
    }

    static void setDownY(RainHomeView view, float downY) {
        view.downY = downY;
    }

    static void setEngineList(RainHomeView view, List<EngineItem> engineList) {
        // Stores the caller's list itself, not a copy; later adapter rebuilds pass this reference
        // on.
        view.engineList = engineList;
    }

    static void setIconTextColor(RainHomeView view, String iconTextColor) {
        view.iconTextColor = iconTextColor;
    }

    static void setItemDragging(RainHomeView view, boolean isItemDragging) {
        // Set during item drags so the home swipe cannot start at the same time.
        view.isItemDragging = isItemDragging;
    }

    static void setLongPressDetected(RainHomeView view, boolean isLongPressDetected) {
        view.isLongPressDetected = isLongPressDetected;
    }

    static void setMenuShown(RainHomeView view, boolean isMenuShown) {
        view.isMenuShown = isMenuShown;
    }

    static void setMergeTarget(RainHomeView view, RecyclerView.ViewHolder mergeTarget) {
        view.mergeTarget = mergeTarget;
    }

    static void setPotentialMergeTarget(RainHomeView view, RecyclerView.ViewHolder potentialMergeTarget) {
        view.potentialMergeTarget = potentialMergeTarget;
    }

    static void setSelectedEngine(RainHomeView view, String selectedEngine) {
        // Takes effect in the next adapter configuration and in the next upload.
        view.selectedEngine = selectedEngine;
    }

    static void setUsingDefaultData(RainHomeView view, boolean usingDefaultData) {
        view.usingDefaultData = usingDefaultData;
    }

    static void doAddDragBorder(RainHomeView view, View target) {
        view.addDragBorder(target);
    }

    static void doApplyBackgroundImage(RainHomeView view, String bgContent) {
        view.applyBackgroundImage(bgContent);
    }

    static void doApplyHomeData(RainHomeView view, List<HomeItem> items) {
        // Same dedupe and diff path as setData; must run on the main thread because it touches the
        // adapter.
        view.applyHomeData(items);
    }

    static void doCacheBackgroundFromUri(RainHomeView view, String bgContent, Uri uri) {
        // Synchronous file work; failures are swallowed inside.
        view.cacheBackgroundFromUri(bgContent, uri);
    }

    static int doClampPercentage(RainHomeView view, int value) {
        return view.clampPercentage(value);
    }

    static HomeItem doCopyHomeItem(RainHomeView view, HomeItem item) {
        return view.copyHomeItem(item);
    }

    static void doDispatchLocalBackgroundResult(RainHomeView view, String requestUrl, File cacheFile,
                                                boolean showDefaultOnMissing) {
        // Can be called from any thread; the ImageView work is moved to the main thread.
        view.dispatchLocalBackgroundResult(requestUrl, cacheFile, showDefaultOnMissing);
    }

    static void doEnterOfflineMode(RainHomeView view, Exception e) {
        view.enterOfflineMode(e);
    }

    static void doExitOfflineMode(RainHomeView view) {
        view.exitOfflineMode();
    }

    static HomeAdapter getAdapter(RainHomeView view) {
        return view.adapter;
    }

    static void doHandleItemClick(RainHomeView view, HomeItem item) {
        view.handleItemClick(item);
    }

    static String getCurrentBackgroundUrl(RainHomeView view) {
        return view.currentBackgroundUrl;
    }

    static void doHandleMerge(RainHomeView view, int fromIndex, int toIndex) {
        view.handleMerge(fromIndex, toIndex);
    }

    static int getCurrentIconRadius(RainHomeView view) {
        return view.currentIconRadius;
    }

    static void doHideMenu(RainHomeView view) {
        view.hideMenu();
    }

    static int getCurrentIconSize(RainHomeView view) {
        return view.currentIconSize;
    }

    static void doHighlightView(RainHomeView view, View target) {
        view.highlightView(target);
    }

    static int getCurrentOuterBackgroundOpacity(RainHomeView view) {
        return view.currentOuterBackgroundOpacity;
    }

    static String doHomeItemListToJson(RainHomeView view, List<HomeItem> list) {
        return view.homeItemListToJson(list);
    }

    /**
     * One add-or-remove request against the cached home list, matched by URL. For removals, title
     * and logoUrl may be null because only url is read.
     */
    public static class IconOp {
        public final String title;
        public final String url;
        public final String logoUrl;
        public final boolean add;

        /**
         * Values are stored as given; normalizeIconOp builds a new instance rather than changing
         * this one.
         */
        public IconOp(String title, String url, String logoUrl, boolean add) {
            this.title = title;
            this.url = url;
            this.logoUrl = logoUrl;
            this.add = add;
        }
    }

}
