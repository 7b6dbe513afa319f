/*
 * Builds the home screen: a search bar, a logo button and a grid of launcher icons, with a sliding
 * shade on either side and a touch-toggled edit mode that adds an add tile. A static factory picks
 * the fragment subclass for a home URL and the stored theme. After the view exists, bindViews
 * looks up widgets and loadLauncherIcons fills launcherIconBeans, moreIcons and miniPrograms from
 * a cache or a fresh build. refreshHomeIcons then creates the grid adapter, wires listeners and, a
 * second later, registers for EventBus events and installs the touch handlers. Icon taps go
 * through onIconClicked, which dispatches on the icon's id and URL code, while events from other
 * screens change colors, logo visibility and the icon lists. moreIcons, miniPrograms and the more
 * popup are static, so every instance shares them.
 */
package home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.analytics.Analytics;
import app.download.DownloadManagerHelper;
import app.image.ImageLoader;
import app.slide.SlideCallback;
import app.util.ActivityLauncher;
import app.util.BitmapUtils;
import app.util.BrowserConfig;
import app.util.DeviceUtils;
import app.util.KeyboardUtils;
import app.util.WebUtils;
import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.prefs.FeatureKeys;
import app.prefs.MmkvPrefs;
import app.urls.ApiUrls;
import app.menu.UserSession;
import app.browser.mode.BrowserKernel;
import app.database.dao.LauncherIconDao;
import app.database.dao.MiniProgramDao;
import app.home.ChromeHomeFragment;
import app.home.DefaultHomeFragment;
import app.home.HomePageFragment2;
import app.home.HomeQrFragment;
import app.home.NewMimicryHomeFragment;
import app.home.OldHomeFragment;
import app.home.QuarkHomeFragment;

import browser.adapter.HomePageSearchdapter;
import browser.ui.activities.HomeActivity;
import browser.utils.MyUtils;
import browser.view.FloatBallDialog;
import browser.view.HomePageFragment;

import com.example.moduledatabase.sql.model.CollectDetailBean;
import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.example.moduledatabase.sql.model.LauncherIconTitleBean;
import com.example.moduledatabase.sql.model.MiniProgramEvent;
import com.example.moduledatabase.sql.model.MiniProgramLists;
import com.geek.thread.GeekThreadPools;
import com.google.gson.Gson;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.HomeFragmentChange;
import com.norvanex.modulebase.events.SearchInputEvent;
import com.norvanex.modulebase.events.UpdateGridFirstEvent;
import com.norvanex.modulebase.events.UpdateInputEvent;
import com.norvanex.modulebase.views.SlideCutListView;
import com.norvanex.modulecommon.activitys.LightApp;
import com.norvanex.modulecommon.views.LauncherGridDialog;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulemain.BrowserApp;
import com.norvanex.modulemain.R;
import com.norvanex.moduletheme.HomeThemeManager;
import com.norvanex.moduletheme.views.HomeRootView;
import com.norvanex.moduletheme.views.NoFreshGridView;
import com.norvanex.moduleuser.ui.activitys.DragActivity;
import com.norvanex.moduleuser.utils.ActivityNavigator;
import com.norvanex.moduleuser.utils.WebDataUtils;
import com.norvanex.moduleuser.utils.LauncherIconManager;
import com.norvanex.modulewebbase.utils.SearchEngineManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

/**
 * HomeFragment - 首页基类
 *
 * 提供首页的公共逻辑：
 * - 搜索栏布局和交互
 * - 图标网格(GridView)的数据加载和适配
 * - 编辑模式（添加图标）
 * - 左右滑动手势
 * - 日夜模式与自定义 Logo
 * - 轻应用小程序列表
 *
 * 不同首页主题的子类在此基础上定制样式。
 */
public class HomeFragment extends Fragment implements SlideCutListView.OnSlideListener, SlideCallback {

    /**
     * Shared across all instances; onIconClicked rebuilds it whenever the stored context differs
     * from this fragment's context, and onIconsBuilt hands an existing one the new overflow list.
     */
    public static LauncherGridDialog moreIconPopup;
    /**
     * Context the popup was built with, compared by identity, so a popup made for an earlier
     * activity is not shown again for a newer one.
     */
    private static Context moreIconPopupContext;
    /**
     * Icons beyond the grid's capacity, filled by the load callbacks and read by the more popup;
     * being static, a load in one instance replaces the list that every instance sees.
     */
    public static ArrayList<LauncherIconBean> moreIcons = new ArrayList<>();
    /**
     * Read by the go button: when true, a tap clears focus and hides the keyboard instead of
     * posting the scan event.
     */
    public boolean searchFocused;
    public SlideCutListView slideListView;
    public NoFreshGridView gridView;
    public EditText searchInput;
    public ImageView loseFocusButton, flLeft, goButton;
    public View rootView;
    public Context context;
    public HomePageSearchdapter adapterName;
    private ImageView leftShade, rightShade;
    /**
     * The shade that follows the current slide, or null between slides; onSlideOffset picks it on
     * the first offset of a gesture and onSlideEnd clears it.
     */
    View nowShowView = null;
    public BaseAdapter adapterGridName;
    /**
     * Passed to the grid adapter when it is created; changes to it are made on the UI thread and
     * followed by notifyDataSetChanged.
     */
    public ArrayList<LauncherIconBean> launcherIconBeans = new ArrayList<>();
    /**
     * -1 while unknown; updateTopBarColor sets 1 for a light corner sample and 0 for a dark one,
     * and onViewCreated may load stored values.
     */
    public int bottomThemeColor = -1, topThemeColor = -1;
    /**
     * Mini-program entries not placed in the grid; its size decides between layoutSmallGrid and
     * layoutLargeGrid.
     */
    public static ArrayList<MiniProgramEvent> miniPrograms = new ArrayList<>();


    /**
     * Runs on a pool thread and stores the installed versionCode under NEWVERSION when it differs
     * from the stored one (default -1). The write happens only while the themeOnceKey flag
     * (default true) is set and the view still exists. Errors such as a missing package are
     * swallowed. For example, stored -1 and installed 120 with the flag true writes 120.
     */
    private void recordVersionCode() {

        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                int oldCode = BookmarkPrefs.getInt("NEWVERSION",
                        -1);
                boolean firstdisplay = MmkvPrefs.getBoolean(
                        app.prefs.BrowserSettings.themeOnceKey, true);
                try {
                    PackageManager packageManager = com.norvanex.modulebase.globalvariable.BaseApplication.getAppContext().getPackageManager();
                    PackageInfo packageInfo = packageManager.getPackageInfo(
                            com.norvanex.modulebase.globalvariable.BaseApplication.getAppContext().getPackageName(), 0);
                    int mewVersionCode = packageInfo.versionCode;
                    if (oldCode != mewVersionCode) {
                        // rootView is cleared in onDestroyView, so a fragment whose view is gone
                        // skips the write.
                        if (rootView == null) return;
                        if (firstdisplay) {
                            BookmarkPrefs.setInt("NEWVERSION",
                                    mewVersionCode);
                        }
                    }
                } catch (Exception e) {

                }
            }
        });

    }

    /**
     * Sets the engine icon on flLeft, then on the UI thread either builds the grid adapter or, if
     * one exists, just notifies it. The first build also binds listeners and the edit gesture and,
     * a second later, runs setupTouchHandlers. onDestroyView nulls the adapter, so a recreated
     * view goes through the first-build path again.
     */
    private void refreshHomeIcons() {
        SearchEngineManager.getInstance(context).applyCurrentEngine(flLeft);

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapterGridName == null) {
                    // The adapter comes from HomeThemeManager, so the current theme decides how
                    // each icon is drawn.
                    adapterGridName = HomeThemeManager.getInstance().createGridAdapter(context, launcherIconBeans);
                    gridView.setAdapter(adapterGridName);
                    // When DeviceUtils.isEnabled, lastGridRefresh marks the start of the window in
                    // which retryLayoutIcons keeps asking for layout.
                    if (DeviceUtils.isEnabled()) {
                        lastGridRefresh = System.currentTimeMillis();
                        gridView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                retryLayoutIcons();
                            }
                        }, 100);
                    }
                    bindListeners();
                    bindEditGesture();
                    gridView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs a second after the adapter is set; until it does, this fragment
                            // is not registered with EventBus and its subscriber methods receive
                            // nothing.
                            setupTouchHandlers();
                        }
                    }, 1000);
                } else {

                    // Later loads only refresh the existing adapter; the listeners and touch
                    // handlers from the first build stay in place.
                    adapterGridName.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Time in milliseconds of the first adapter build, set only when DeviceUtils.isEnabled; -1
     * before that.
     */
    long lastGridRefresh = -1;

    /**
     * Set by stopUpdates; ends the layout retry loop and makes setupTouchHandlers return early.
     */
    boolean destroyed = false;

    /**
     * Skipped for HomePageFragment2. Acts only when there are icons but the grid has no children
     * yet: it requests a layout of the whole root and, if an adapter exists, schedules itself
     * again on the application handler. The loop ends once children appear, once destroyed is set,
     * or once the window measured from lastGridRefresh has passed. Exceptions are printed and end
     * the loop.
     */
    private void retryLayoutIcons() {
        try {
            if (this instanceof HomePageFragment2) {
                return;
            }
            if (launcherIconBeans != null && launcherIconBeans.size() > 0 && gridView != null) {
                if (gridView.getChildCount() == 0) {
                    rootView.requestLayout();
                    if (adapterGridName != null) {
                        // 网格还没有子项时，5 秒内每 100ms 重试一次布局
                        com.norvanex.modulebase.globalvariable.BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!destroyed) {
                                    long now = System.currentTimeMillis();
                                    if (now - lastGridRefresh > 5000) {
                                        return;
                                    }
                                    retryLayoutIcons();
                                }
                            }
                        }, 100);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetTouchState() {

    }


    /**
     * Re-reads the grid and logo views from rootView before changing them, so it works on a
     * recreated view tree. Any failure, such as a missing view or layout params that are not
     * ConstraintLayout params, is printed and ignored.
     */
    public void applyGridLayout(boolean isPad) {
        synchronized (this) {
            try {
                gridView = rootView.findViewById(R.id.sc_app);
                loseFocusButton = rootView.findViewById(R.id.losefocus_bt);
                if (isPad) {
                    gridView.setNumColumns(8);
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) loseFocusButton.getLayoutParams();
                    // verticalBias is set to 0.2 on pads and 0.4 elsewhere. This method holds the fragment's
                    // monitor so that concurrent calls do not interleave the view lookups.
                    layoutParams.verticalBias = 0.2F;
                    loseFocusButton.setLayoutParams(layoutParams);
                } else {
                    // Off pads the column count comes from HomeThemeManager.getRowCount, the same
                    // value bindViews uses in portrait.
                    gridView.setNumColumns(HomeThemeManager.getInstance().getRowCount());
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) loseFocusButton.getLayoutParams();
                    layoutParams.verticalBias = 0.4F;
                    loseFocusButton.setLayoutParams(layoutParams);
                }
            } catch (Exception e0) {
                e0.printStackTrace();
            }
        }
    }


    /**
     * Chooses the home fragment class for a home URL. A URL with the fixed web prefix gets
     * HomePageFragment; the bundled asset home page gets a subclass picked by the stored home
     * theme; anything else, including null, becomes HomePageFragment2 holding that URL. NEWMIMICRY
     * and unmatched themes fall to NewMimicryHomeFragment or DefaultHomeFragment by
     * DeviceUtils.isEnabled. Example: the asset page with the OLD theme yields OldHomeFragment.
     */
    public static HomeFragment createHomeFragment(String url) {
        if (!TextUtils.isEmpty(url)
                && url.startsWith("https://m.browser.example")) {
            return new HomePageFragment();
        }
        if (TextUtils.equals("file:///android_asset/pages/homepage.html", url)) {
            // The inner if and its else form one statement, so the next else belongs to this theme
            // check; with NEWMIMICRY the result depends only on DeviceUtils.isEnabled.
            if (BaseApplication.getAppContext().getHomeTheme() ==
                    BrowserKernel.NEWMIMICRY.getState())
                if (DeviceUtils.isEnabled()) {
                    return new NewMimicryHomeFragment();
                } else {
                    return new DefaultHomeFragment();
                }
            else if (BaseApplication.getAppContext().getHomeTheme() ==
                    BrowserKernel.OLD.getState())
                return new OldHomeFragment();
            else if (BaseApplication.getAppContext().getHomeTheme() ==
                    BrowserKernel.QUARK.getState())
                return new QuarkHomeFragment();
            else if (BaseApplication.getAppContext().getHomeTheme() ==
                    BrowserKernel.CHROME.getState())
                return new ChromeHomeFragment();
            else if (BaseApplication.getAppContext().getHomeTheme() ==
                    BrowserKernel.VIA.getState())
                return new HomeQrFragment();
            else if (DeviceUtils.isEnabled())
                return new NewMimicryHomeFragment();
            else
                return new DefaultHomeFragment();
        } else {
            return new HomePageFragment2(url);
        }
    }

    /**
     * With the logo setting off, the logo button is hidden and nothing loads. Otherwise a pool
     * thread reads the custom logo: a value starting with http is loaded by ImageLoader, any other
     * value is decoded as a file path with down-sampling, and with no custom logo in night mode
     * the white home image is used. Each view change is posted to the button so it runs on the UI
     * thread.
     */
    private void loadHomeWallpaper() {
        if (!app.prefs.BrowserSettings.isLogoShown()) {
            if (loseFocusButton != null) {
                loseFocusButton.setVisibility(View.GONE);
            }
            return;
        }
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                String customLogo = app.prefs.BrowserSettings.getLogo();
                if (!TextUtils.isEmpty(customLogo)) {
                    try {
                        if (customLogo.startsWith("http")) {
                            if (loseFocusButton != null) {
                                loseFocusButton.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ImageLoader.with(context).load(customLogo).into(loseFocusButton);
                                    }
                                });
                            }
                        } else {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            Bitmap bitmap;
                            // First pass reads only the image size; no pixels are allocated.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(customLogo, options);
                            int imageWidth = options.outWidth;
                            int imageHeight = options.outHeight;
                            System.out.println("picture " + imageWidth + " " + imageHeight);
                            Display display = getActivity().getWindowManager().getDefaultDisplay();
                            int screenWidth = display.getWidth();
                            int screenHeight = display.getHeight();
                            // The sample size is the integer ratio of image to screen on the
                            // larger axis, or 1 when the image fits. Example: 2160×3840 on a
                            // 1080×1920 screen gives ratios 2 and 2, so it decodes at 1080×1920;
                            // 3000×1000 gives 2 and 0, so 2; a 500×800 image gives 0 and 0 and
                            // keeps 1.
                            int inSampleSize = 1;
                            int widthRatio = imageWidth / screenWidth;
                            int heightRatio = imageHeight / screenHeight;
                            if (widthRatio >= heightRatio && widthRatio >= 1) {
                                inSampleSize = widthRatio;
                            } else if (widthRatio < heightRatio && heightRatio >= 1) {
                                inSampleSize = heightRatio;
                            }
                            options.inSampleSize = inSampleSize;
                            // Second pass decodes the pixels with that sample size; decodeFile
                            // returns null when the file cannot be decoded.
                            options.inJustDecodeBounds = false;
                            bitmap = BitmapFactory.decodeFile(customLogo, options);
                            if (loseFocusButton != null) {
                                loseFocusButton.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loseFocusButton.setImageBitmap(bitmap);
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (BaseApplication.getAppContext().isNightMode()) {
                    if (loseFocusButton != null) {
                        loseFocusButton.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The post can run after the screen closes, so the button's
                                    // activity is checked and a destroyed one is skipped; the cast
                                    // needs an Activity context.
                                    if (loseFocusButton != null && !((Activity) loseFocusButton.getContext()).isDestroyed()) {
                                        ImageLoader.with(loseFocusButton.getContext()).load(R.mipmap.home_top_white).into(loseFocusButton);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        });
    }


    /**
     * Looks up the engine icon, go button, search box and grid from rootView, which must already
     * hold the inflated layout. The search text uses a fixed night color or the user's stored
     * input color. In portrait a large-screen pad gets 8 columns and other devices get
     * HomeThemeManager's count, set only when it differs from the current one; landscape keeps the
     * count from the layout.
     */
    public void bindViews() {

        flLeft = rootView.findViewById(R.id.fl_left);
        goButton = rootView.findViewById(R.id.homepage_go);
        searchInput = rootView.findViewById(R.id.homepage_tx);
        if (BaseApplication.getAppContext().isNightMode()) {
            searchInput.setTextColor(context.getResources().getColor(R.color.left_fonts_color));
        } else {
            int fontColor = app.prefs.BrowserSettings.getInputColor();
            searchInput.setTextColor(fontColor);
        }
        gridView = rootView.findViewById(R.id.sc_app);
        //竖屏时调整列数
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (BrowserApp.getInstance().isPad()
                    && WebUtils.isLargeScreen(context)) {
                gridView.setNumColumns(8);
            } else {
                int count = gridView.getNumColumns();
                int xc = HomeThemeManager.getInstance().getRowCount();
                if (count != xc)
                    gridView.setNumColumns(xc);
            }
        }
    }


    /**
     * Wires the engine switcher and the go button's tap and long press, then looks up the logo
     * button again, starts the logo load and, outside restricted builds, the version record. In
     * this class it is called from refreshHomeIcons when the adapter is first created.
     */
    public void bindListeners() {


        flLeft.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SearchEngineManager engineManager =
                                SearchEngineManager.getInstance(context);
                        engineManager.showEngineSwitcher(context, flLeft, null);

                    }
                });
        goButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // While the search box has focus the go button dismisses input; otherwise
                        // it posts a QRCODE HomeActivityEvent.
                        if (searchFocused) {
                            clearSearchFocus();
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0); //强制隐藏键盘
                        } else {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.QRCODE));
                        }

                    }
                });
        goButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.QRCODE_LONG));
                return true;
            }
        });


        // loseFocusButton is needed by loadHomeWallpaper and by bindEditGesture, which runs right
        // after this method.
        if (rootView != null) {
            loseFocusButton = rootView.findViewById(R.id.losefocus_bt);
        }

        try {
            loadHomeWallpaper();
            // recordVersionCode runs only outside restricted builds; errors from either call are
            // printed.
            if (!DeviceUtils.isRestrictedBuild(context)) {
                recordVersionCode();
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void onHomeResumed() {
    }

    public void onHomePaused() {
    }

    /**
     * Called by the go button while searchFocused is true; does nothing in this class.
     */
    public void clearSearchFocus() {
    }


    /**
     * Set by searchFor when a non-empty query is dispatched and reset by clearSearch.
     */
    public boolean searchPending = false;

    /**
     * Empty or null input does nothing. Otherwise the keyword goes straight to
     * HomeActivity.onSearchInput, so the context must be a HomeActivity, and outside restricted
     * builds a search analytics event is logged with the current time as its key value; logging
     * failures are ignored. onIconClicked routes saved links through here.
     */
    public void searchFor(String s) {
        if (!TextUtils.isEmpty(s)) {
            searchPending = true;
            SearchInputEvent searchInputEvent = new SearchInputEvent();
            searchInputEvent.setKeyword(s);
            ((HomeActivity) context).onSearchInput(searchInputEvent);

            try {
                if (!DeviceUtils.isRestrictedBuild(context)) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("key", "" + System.currentTimeMillis());
                    Analytics.logEvent(context, "search", map);
                }
            } catch (Exception e) {

            }

        }
    }


    /**
     * Dispatches a tapped icon. A URL with the assistant prefix is checked first, whatever the id.
     * Icons with id -1 (among them the add and more tiles and the mini programs built by
     * onIconsBuilt) carry a code or target as URL: known codes open fixed features, 0 does
     * nothing, and any other value opens in a LightApp activity. Icons with another id hold a
     * saved link, possibly as JSON, which is searched.
     */
    public void onIconClicked(LauncherIconBean item) {

        if (item.getUrl().startsWith("https://ai.assistant.example/")) {
            ActivityLauncher.sendTourlDetectEvent(context);
        } else if (item.getId() == -1) {
            if (!item.getUrl().equals("0")) {
                if (item.getUrl().equals("2")) {
                    DownloadManagerHelper.getInstance().open(context);
                } else if (item.getUrl().equals("1")) {
                    // For code 1 a pool thread clears NEW_YOUHUIv3 and, when the home URL is the
                    // bundled asset page, calls clearCacheFlag and posts UpdateGridFirstEvent so
                    // the grid reloads; the light app opens meanwhile on this thread.
                    GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                        @Override
                        public void run() {
                            app.prefs.MmkvPrefs.putBoolean("NEW_YOUHUIv3", false);
                            if (TextUtils.equals(SettingsCache.getInstance().getHomeUrl(), "file:///android_asset/pages/homepage.html")) {
                                LauncherIconManager.getInstance(context).clearCacheFlag();
                                org.greenrobot.eventbus.EventBus.getDefault().post(new UpdateGridFirstEvent());
                            }

                        }
                    });
                    // Debug builds open the page with startLightSysAppByUrl; otherwise
                    // startLightApp gets the same URL.
                    if (DeviceUtils.isDebugMode()) {
                        ActivityLauncher.startLightSysAppByUrl(context,
                                ApiUrls.getYouhuiHomeUrl() + "/index.php/m/");
                    } else {
                        if (DeviceUtils.isEnabled())
                            ActivityLauncher.startLightApp(context,
                                    ApiUrls.getYouhuiHomeUrl() + "/index.php/m/");
                        else
                            ActivityLauncher.startLightApp(context,
                                    ApiUrls.getYouhuiHomeUrl() + "/index.php/m/");
                    }
                } else if (item.getUrl().equals("7")) {
                    // Code 7 does the same flag clearing and grid reload for NEW_NEWSv2 before
                    // opening the news screen.
                    GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                        @Override
                        public void run() {
                            app.prefs.MmkvPrefs.putBoolean("NEW_NEWSv2", false);
                            if (TextUtils.equals(SettingsCache.getInstance().getHomeUrl(), "file:///android_asset/pages/homepage.html")) {
                                LauncherIconManager.getInstance(context).clearCacheFlag();
                                org.greenrobot.eventbus.EventBus.getDefault().post(new UpdateGridFirstEvent());
                            }

                        }
                    });
                    ActivityNavigator.getInstance().openNews(context);
                } else if (item.getUrl().equals("10")) {
                    ActivityNavigator.getInstance().openXsp(context);
                } else if (item.getUrl().equals("8")) {
                    ActivityNavigator.getInstance().openExtraPage(context);
                } else if (item.getUrl().equals("12")) {
                    // The URL is ApiUrls.getChoiceUrl formatted with two string flags: 1 or 0 for
                    // night mode, then 0 when isNeTheme holds and 1 otherwise. Example: night mode
                    // without that theme gives 1 and 1. The event is sticky, so a subscriber that
                    // registers later still receives it.
                    int darkModel = BaseApplication.getAppContext().isNightMode() ? 1 : 0;
                    int todetect = BaseApplication.getAppContext().isNeTheme() ? 0 : 1;
                    String url = String.format(ApiUrls.getChoiceUrl(), darkModel + "", todetect + "");
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, url));
                } else if (item.getUrl().equals("13")) {
                    ActivityLauncher.startPlugActivityWithType(context, 9999);
                } else if (item.getUrl().equals("9")) {
                    // Without a signed-in user a sticky LOGIN event is posted instead of opening
                    // the VIP screen.
                    if (UserSession.getCurrentUser() == null) {
                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.LOGIN));
                    } else {
                        ActivityLauncher.startVipActivity(getContext());
                    }
                } else if (TextUtils.equals(item.getUrl(), "more")) {

                    // The popup is static and reused across fragments. It is rebuilt when the
                    // context changes; otherwise later uses just refresh the theme.
                    if (moreIconPopup == null || moreIconPopupContext != context) {
                        moreIconPopup = new LauncherGridDialog(
                                (Activity) context, ((HomeActivity) context).statusBarHeight, moreIcons);
                        moreIconPopupContext = context;
                    } else {
                        moreIconPopup.updateTheme();
                    }
                    moreIconPopup.show();
                } else if (item.getUrl().equals("add")) {
                    // The add tile opens the collect page in a new tab through a sticky
                    // TOURLADDTAB event.
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB,
                            ApiUrls.getClubUrl() + "collect.html"));

                } else if (item.getUrl().equals("523")) {
                    ActivityLauncher.sendTourlDetectEvent(context);
                } else {
                    // Any other code is treated as a mini-program URL, with the tile's title and
                    // stitle as the program's name and top color. NEW_DOCUMENT together with
                    // MULTIPLE_TASK starts each launch as its own task in recents.
                    Intent lightAppIntent = new Intent(context, LightApp.class);
                    MiniProgramEvent miniProgramEvent = new MiniProgramEvent();
                    miniProgramEvent.setUrl(item.getUrl());
                    miniProgramEvent.setName(item.getTitle().getTitle());
                    miniProgramEvent.setTopcoler(item.getTitle().getStitle());
                    lightAppIntent.putExtra("program", miniProgramEvent);
                    lightAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    lightAppIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(lightAppIntent);
                }
            }
        } else {
            // The saved value may be JSON for a CollectDetailBean; when it parses, its url field
            // is searched, and when anything in that step throws, the raw string is searched as
            // stored.
            String url = item.getUrl();
            if (!TextUtils.isEmpty(url)) {
                try {
                    CollectDetailBean collectDetailBean = new Gson().fromJson(url, CollectDetailBean.class);
                    url = collectDetailBean.getUrl();
                } catch (Exception e) {

                }

                searchFor(url);
            }
        }


    }


    /**
     * No-op here; setupTouchHandlers and the UpdateLightAppEvent case call it or layoutLargeGrid
     * depending on how many mini programs there are.
     */
    protected void layoutSmallGrid() {
    }

    public void layoutLargeGrid() {
    }


    /**
     * No-op here; called for the KUANCOLOR event.
     */
    public void onKuanColorChanged() {

    }


    /**
     * A tap and a long press on the logo button both post EDITUIDIALOG, except on pads while the
     * floating ball dialog is showing, where the long press is consumed and the tap ignored. On
     * pads the check casts context to HomeActivity.
     */
    public void bindEditGesture() {
        if (loseFocusButton != null) {
            loseFocusButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (BaseApplication.getAppContext().isPad()
                            && FloatBallDialog.getInstance(((HomeActivity) context)).isShowing()) {
                        return true;
                    }
                    org.greenrobot.eventbus.EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.EDITUIDIALOG));
                    return true;
                }
            });

            loseFocusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (BaseApplication.getAppContext().isPad()
                            && FloatBallDialog.getInstance(((HomeActivity) context)).isShowing()) {
                        return;
                    }
                    org.greenrobot.eventbus.EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.EDITUIDIALOG));
                }
            });
        }

    }


    /**
     * Called by updategridF after a reload with the event's isFromNight flag; does nothing in this
     * class.
     */
    public void onIconsRefreshed(boolean isPage) {

    }

    /**
     * Stores the context before super.onAttach so getContext and the load callbacks can use it.
     * When attached to a HomeActivity whose container exists, that container and its ancestors are
     * asked not to intercept touch events, leaving gestures to the home views; failures are
     * printed.
     */
    @Override
    public void onAttach(Context context) {
        this.context = context;
        try {
            if (context instanceof HomeActivity) {
                if (((HomeActivity) context).homeContainer != null)
                    ((HomeActivity) context).homeContainer.requestDisallowInterceptTouchEvent(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onAttach(context);
    }

    /**
     * Falls back to the application context while no context is stored, so callers get a non-null
     * Context.
     */
    @Override
    public Context getContext() {
        return context == null ? BaseApplication.getAppContext() : context;
    }

    /**
     * Retained instance: the fragment object and its fields, such as launcherIconBeans, survive
     * configuration changes while the view is rebuilt, and onCreate and onDestroy are not called
     * for those changes.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    /**
     * Colors load on a pool thread while views bind on the caller, so the two may finish in either
     * order. Icon loading runs inline when DeviceUtils.isEnabled and on a pool thread otherwise;
     * the listener's callbacks fill the lists on the UI thread. An exception while binding is
     * printed and leaves the view partly set up.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                // bottomThemeColor is loaded only when the web home sits at the bottom; otherwise it
                // stays -1 until updateTopBarColor sets it.
                if (app.prefs.BrowserSettings.isWebHomeToBottom())
                    bottomThemeColor = app.prefs.MmkvPrefs.getInt("ORIGINTHEMEBOTTOMCOLOR",
                            -1);
                topThemeColor = app.prefs.MmkvPrefs.getInt("ORIGINTHEMETOPCOLOR",
                        -1);
            }
        });
        try {
            if (view != null) {
                bindViews();
                if (DeviceUtils.isEnabled()) {
                    loadLauncherIcons();
                } else {
                    GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                        @Override
                        public void run() {
                            loadLauncherIcons();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Moves focus to the grid, away from the search box, and re-applies the engine icon to a
     * freshly looked-up flLeft on a pool thread; failures are printed.
     */
    public void reloadLoseFocusIcon() {
        try {
            if (gridView != null) {
                gridView.requestFocus();
            }
            flLeft = rootView.findViewById(R.id.fl_left);
            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                @Override
                public void run() {
                    SearchEngineManager engine = SearchEngineManager.getInstance(context);
                    engine.applyCurrentEngine(flLeft);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // 不保存实例状态
    }


    /**
     * Unregisters from EventBus if setupTouchHandlers registered it; with a retained instance this
     * runs when the fragment is finally removed.
     */
    @Override
    public void onDestroy() {
        if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this))
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    public boolean isHomeEmbedded() {
        return false;
    }

    /**
     * Clears the search text and focus only when the resume-text setting (default true) is on;
     * searchPending is reset either way.
     */
    public void clearSearch() {
        if (searchInput != null && BookmarkPrefs.getBoolean(FeatureKeys.resumeTextKey, true))
            searchInput.setText("");
        if (searchInput != null && BookmarkPrefs.getBoolean(FeatureKeys.resumeTextKey, true)) {
            searchInput.clearFocus();

        }
        searchPending = false;
    }

    /**
     * Registers with EventBus once, which also delivers the latest sticky UpdateGridFirstEvent,
     * then picks the small layout for 12 or fewer mini programs and the large one otherwise, and
     * installs the grid and background touch handlers. It returns at once after stopUpdates.
     */
    public void setupTouchHandlers() {
        if (destroyed) return;
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }
        if (miniPrograms.size() <= 12) {
            layoutSmallGrid();
        } else {
            layoutLargeGrid();
        }
        gridView.setOnTouchListener(new View.OnTouchListener() {

            // Each ACTION_DOWN toggles edit mode, unless HOMEHIDEVIEW is set or the layout lacks
            // iv_points. Entering shows iv_points when isCebianShuqianEnabled and appends one add
            // tile if none exists; leaving hides iv_points and removes the add tile. The list
            // changes are posted, so they run after this touch is dispatched. Returning false lets
            // the grid still handle the touch for taps and scrolling.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                resetTouchState();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    if (BookmarkPrefs.getBoolean("HOMEHIDEVIEW", false))
                        return false;

                    View view = rootView.findViewById(R.id.iv_points);
                    if (view == null) return false;
                    if (editMode) {
                        editMode = false;
                        view.setVisibility(View.INVISIBLE);

                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The list is changed on the UI thread, where the adapter
                                    // also reads it.
                                    for (int i = 0; i < launcherIconBeans.size(); i++) {
                                        // Only the first add tile found is removed; the loop stops
                                        // after it.
                                        if (TextUtils.equals(launcherIconBeans.get(i).getUrl(), "add")) {
                                            launcherIconBeans.remove(i);
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (adapterGridName != null) {
                                                        adapterGridName.notifyDataSetChanged();
                                                    }
                                                }
                                            });
                                            break;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        if (app.prefs.BrowserSettings.isCebianShuqianEnabled()) {
                            view.setVisibility(View.VISIBLE);
                        }
                        editMode = true;

                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The whole list is scanned, so this path does not append a
                                    // second add tile.
                                    boolean isHas = false;
                                    for (int i = 0; i < launcherIconBeans.size(); i++) {
                                        if (TextUtils.equals(launcherIconBeans.get(i).getUrl(), "add")) {
                                            isHas = true;
                                        }
                                    }
                                    if (!isHas) {
                                        // The add tile takes its title color from
                                        // BrowserSettings.getFsColor.
                                        int color = BrowserSettings.getFsColor();
                                        launcherIconBeans.add(createAddIcon(color));

                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (adapterGridName != null) {
                                                    adapterGridName.notifyDataSetChanged();
                                                }
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }

                }
                return false;
            }
        });
        if (rootView != null) {
            // A tap on the background clears search focus and hides the keyboard, unless the
            // application's home-click time is positive and less than 500 ms old. Example: home
            // clicked at 1000, a background tap at 1300 is ignored and one at 1600 acts.
            ConstraintLayout ll_bg = rootView.findViewById(R.id.ll_bg);
            ll_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long lastClick = BaseApplication.getAppContext().getHomeClick();
                    if (lastClick > 0 && System.currentTimeMillis() - lastClick < 500) {
                        return;
                    }
                    searchInput.clearFocus();
                    KeyboardUtils.hideKeyboard(searchInput);
                }
            });
        }
    }


    /**
     * Positions the side shade for a slide offset. On the first call of a gesture it picks the
     * left shade for offset > 0 and the right one otherwise, creating it once and constraining it
     * just outside the root's matching edge. The shade is shifted by its width times the remaining
     * distance. Example: width 200 and offset 0.3 put the left shade at 140; offset -0.3 puts the
     * right one at -140; at magnitude 1 the shift is 0.
     */
    public void onSlideOffset(float offset) {

        if (nowShowView == null) {

            if (offset > 0) {
                ConstraintLayout ll_root = (ConstraintLayout) rootView;

                if (leftShade == null) {
                    leftShade = new ImageView(getContext());
                    leftShade.setTag("left");
                    leftShade.setId(R.id.home_left);
                    ((ViewGroup) rootView).addView(leftShade);
                    androidx.constraintlayout.widget.ConstraintSet cs = new androidx.constraintlayout.widget.ConstraintSet();
                    cs.clone(ll_root);
                    // The numbers are ConstraintSet side constants (1 LEFT, 2 RIGHT, 3 TOP, 4
                    // BOTTOM) and 0 is PARENT_ID: the shade's right edge meets the parent's left
                    // edge and it spans the parent's height.
                    cs.connect(leftShade.getId(), 2, 0, 1);
                    cs.connect(leftShade.getId(), 3, 0, 3);
                    cs.connect(leftShade.getId(), 4, 0, 4);
                    leftShade.setBackgroundResource(R.drawable.bg_left);
                    cs.applyTo(ll_root);
                }
                nowShowView = leftShade;
            } else {
                if (rightShade == null) {
                    rightShade = new ImageView(getContext());
                    rightShade.setTag("right");
                    rightShade.setId(R.id.home_right);
                    ((ViewGroup) rootView).addView(rightShade);
                    ConstraintLayout ll_root = (ConstraintLayout) rootView;
                    androidx.constraintlayout.widget.ConstraintSet cs = new androidx.constraintlayout.widget.ConstraintSet();
                    cs.clone(ll_root);
                    // Mirror of the left shade: its left edge meets the parent's right edge.
                    cs.connect(rightShade.getId(), 1, 0, 2);
                    cs.connect(rightShade.getId(), 3, 0, 3);
                    cs.connect(rightShade.getId(), 4, 0, 4);
                    rightShade.setBackgroundResource(R.drawable.bg_right);
                    cs.applyTo(ll_root);
                }
                nowShowView = rightShade;
            }
        }


        int width = this.nowShowView.getWidth();
        // At offset 0, when BrowserConfig's position is 1 and isAdBlock holds, a vibration is
        // requested; hapticFeedback throttles it.
        if (offset == 0  &&
                BrowserConfig.getInstance().getPosition() == 1 &&
                BrowserConfig.getInstance().isAdBlock()) {
            hapticFeedback();
        }

        // An offset whose sign does not match the chosen shade leaves its translation unchanged.
        if (this.nowShowView == leftShade) {
            if (offset >= 0) {
                this.nowShowView.setTranslationX(width * (1 - offset));
            }
        } else {
            if (!(offset > 0)) {
                this.nowShowView.setTranslationX(-width * (offset + 1));
            }
        }
    }


    /**
     * Last applied slide progress as a magnitude from 0 to 1; starts at 1, where the logo and grid
     * are fully opaque and unscaled.
     */
    float slideAlpha = 1f;
    /**
     * Direction of the last non-zero progress; a zero progress keeps the previous direction.
     */
    boolean slideFromLeft = false;

    /**
     * Fades and shrinks the logo and grid with the slide: alpha equals the progress magnitude and
     * scale runs from 0.9 at 0 to 1 at 1, while ll_view moves up to 120 px down or up depending on
     * direction. A repeated value returns early. Example: progress -0.5 gives alpha 0.5, scale
     * 0.95 and a translationY of -60.
     */
    @Override
    public void onSlideProgress(float progress) {
        if (slideAlpha == progress) {
            return;
        }
        if (progress != 0) {
            slideFromLeft = (progress > 0);
        }
        progress = Math.abs(progress);
        slideAlpha = progress;
        if (slideAlpha >= 0.0f) {
            loseFocusButton.setAlpha(slideAlpha);
            gridView.setAlpha(slideAlpha);
        }
        float progress1 = 0.9f + 0.1f * slideAlpha;
        loseFocusButton.setScaleX(progress1);
        loseFocusButton.setScaleY(progress1);
        gridView.setScaleX(progress1);
        gridView.setScaleY(progress1);
        View vtranslate = rootView.findViewById(R.id.ll_view);
        if (slideFromLeft)
            vtranslate.setTranslationY(120 * (1 - progress));
        else {
            vtranslate.setTranslationY(-120 * (1 - progress));
        }
    }

    /**
     * Restores the sign that onSlideProgress split off: magnitude 0.5 from the left returns 0.5,
     * from the other side -0.5.
     */
    public float getSlideOffset() {
        return slideFromLeft ? slideAlpha : -slideAlpha;
    }

    public boolean isSlidingLeft() {
        return slideFromLeft;
    }


    /**
     * Ends a gesture. The custom action fires only when the shade's translation is within 10 px of
     * its width, which onSlideOffset reaches near offset 0; width 200 with translation 195 fires,
     * 140 does not. The left shade posts DIFINEDFUC with 15, the right one with 14. The shade is
     * then reset and released so the next gesture picks again.
     */
    @Override
    public void onSlideEnd() {
        if (nowShowView == null) return;
        // 遮罩完全滑出时触发左右滑动的自定义功能
        if (Math.abs(Math.abs(nowShowView.getTranslationX()) - nowShowView.getWidth()) < 10) {
            if (nowShowView == leftShade) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "15"));
            } else {
                org.greenrobot.eventbus.EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "14"));
            }
        }
        nowShowView.setTranslationX(0);
        nowShowView = null;
    }

    @Override
    public void onItemRemove(SlideCutListView.RemoveCallback remove, int index) {
    }




    public void onIconsReady() {
    }


    /**
     * Sticky main-thread subscriber. A pool thread calls clearCacheFlag and then
     * loadLauncherIcons, and passes the event's isFromNight flag to onIconsRefreshed. Because the
     * event is sticky, the latest one is delivered again whenever this fragment registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void updategridF(UpdateGridFirstEvent bean) {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    LauncherIconManager.getInstance(context).clearCacheFlag();
                    loadLauncherIcons();
                    onIconsRefreshed(bean.isFromNight());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            // For HomePageFragment subclasses the launcher records are restored and, when
            // HomeActivity reports the home as visible, the page reloads; the cast needs a
            // HomeActivity context.
            if (this instanceof HomePageFragment) {
                ((HomePageFragment) this).restoreLauncherRecords();
                if (((HomeActivity) context).
                        isHomeVisible()) {
                    ((HomeActivity) context).reloadHomePage();
                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets SettingsCache's page limit to half the display height in pixels: a 2400 px display
     * gives 1200. context must be an Activity; failures are printed and the limit is left
     * unchanged.
     */
    public void updateHeightLimit() {
        try {
            int height = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
            SettingsCache.getInstance().setPageLimit(height / 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Whether the grid is in edit mode; flipped by each touch down in setupTouchHandlers.
     */
    boolean editMode = false;

    /**
     * Applies day or night colors to the search text and the update notice and, when the user has
     * no custom logo, loads the matching home logo. In night mode the white logo is used only for
     * DefaultHomeFragment, NewMimicryHomeFragment, or when no custom background is set. The search
     * box is looked up again from rootView first; errors are printed.
     */
    public void applyNightTheme(boolean isNight) {
        TextView has_new_version_text = rootView.findViewById(R.id.tv_update_notice);

        if (isNight) {
            try {
                if (rootView != null) {
                    searchInput = rootView.findViewById(R.id.homepage_tx);
                    searchInput.setTextColor(context.getResources().getColor(R.color.left_fonts_color));

                    String userLogo = app.prefs.BrowserSettings.getLogo();
                    String browserBackground = app.prefs.BrowserSettings.getBg();
                    if (TextUtils.isEmpty(userLogo) &&
                            (this instanceof DefaultHomeFragment || this instanceof NewMimicryHomeFragment ||
                                    TextUtils.isEmpty(browserBackground))) {
                        ImageLoader.with(loseFocusButton.getContext()).load(R.mipmap.home_top_white).into(loseFocusButton);
                    }
                    if (has_new_version_text != null)
                        has_new_version_text.setTextColor(0xFFFFFFFF);
                }
            } catch (Exception e0) {
                e0.printStackTrace();
            }
        } else {

            try {
                if (rootView != null) {
                    searchInput = rootView.findViewById(R.id.homepage_tx);
                    int fontColor = app.prefs.BrowserSettings.getInputColor();

                    searchInput.setTextColor(fontColor);
                    String userLogo = app.prefs.BrowserSettings.getLogo();

                    if (TextUtils.isEmpty(userLogo)) {
                        ImageLoader.with(loseFocusButton.getContext()).load(R.mipmap.home_top).into(loseFocusButton);
                    }
                    if (has_new_version_text != null)
                        has_new_version_text.setTextColor(context.getResources().getColor(R.color.nightgraytext));
                }
            } catch (Exception e0) {
                e0.printStackTrace();
            }
        }
    }


    /**
     * Time of the last haptic pulse in milliseconds; starting at 0 lets the first request through.
     */
    long lastHapticTime;

    /**
     * Allows at most one pulse per second: requests at 0, 400 and 1100 ms produce pulses at 0 and
     * 1100. The pulse is played on the current shade, and failures are printed.
     */
    public void hapticFeedback() {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastHapticTime >= 1000) {
            lastHapticTime = currentTimeMillis;
            try {
                nowShowView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Snapshots the home container on the calling thread, then on a pool thread sorts the bottom
     * and top corner samples into light (1) or dark (0), stores the top result, and posts a sticky
     * UPDATETOPBAR2 event. It then records the current time under HOMEICONNAME and saves the
     * snapshot at full quality to the home bitmap path. context must be a HomeActivity.
     */
    public void updateTopBarColor() {
        final Bitmap homeBitmap = MyUtils.viewToBitmap(((HomeActivity) context).homeContainer);
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null or recycled snapshot skips both the sampling and the save.
                    if (homeBitmap != null && !homeBitmap.isRecycled()) {
                        try {
                            // The first sample reads the pixel 3 px in from the bottom-left
                            // corner, the second the pixel 3 px in from the top-left corner.
                            // A weighted brightness above 192 marks it as light (1),
                            // otherwise dark (0). For example, pure white gives about 252, so 1.
                            int pixel = homeBitmap.getPixel(3, homeBitmap.getHeight() - 3);
                            int red = Color.red(pixel);
                            int green = Color.green(pixel);
                            int blue = Color.blue(pixel);
                            int alpha = Color.alpha(pixel);
                            double warmth = 0.299 * red + 0.578 * green + 0.114 * blue;
                            if (warmth > 192) {
                                bottomThemeColor = 1;
                            } else {
                                bottomThemeColor = 0;
                            }
                            pixel = homeBitmap.getPixel(3, 3);
                            red = Color.red(pixel);
                            green = Color.green(pixel);
                            blue = Color.blue(pixel);
                            alpha = Color.alpha(pixel);
                            warmth = 0.299 * red + 0.578 * green + 0.114 * blue;
                            if (warmth > 192) {
                                topThemeColor = 1;
                            } else {
                                topThemeColor = 0;
                            }
                            app.prefs.MmkvPrefs.putInt("ORIGINTHEMETOPCOLOR",
                                    topThemeColor);
                            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(
                                    HomeActivityEvent.Type.UPDATETOPBAR2));
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                        // Runs after the inner try, so the snapshot is saved even when sampling
                        // failed.
                        BookmarkPrefs.setString("HOMEICONNAME", "" + System.currentTimeMillis());
                        String path = BaseApplication.getAppContext().getHomeBitmapPath(context);
                        BitmapUtils.saveBitmap(path, homeBitmap, 100);
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                }

            }
        });

    }


    /**
     * Removes rootView from its parent if it still has one, drops the adapter so refreshHomeIcons
     * builds a fresh one for the next grid, unregisters from EventBus, and clears rootView, which
     * recordVersionCode checks.
     */
    @Override
    public void onDestroyView() {

        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        this.adapterGridName = null;
        if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this))
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        this.rootView = null;
        super.onDestroyView();
    }


    /**
     * Gives a HomeRootView a reference back to this fragment; other root types are left alone.
     */
    public void attachHomeRoot() {
        if (rootView instanceof HomeRootView) {
            ((HomeRootView) rootView).setHome(this);
        }
    }

    /**
     * Builds the edit-mode add tile. Id -1 routes its taps to the code branch of onIconClicked,
     * where the URL add opens the collect page, and LIGHTFONTCOLOR events recolor it with the
     * other id -1 tiles. lightColor is the title color; the title text is empty.
     */
    public LauncherIconBean createAddIcon(int lightColor) {
        LauncherIconBean bean = new LauncherIconBean();
        bean.setId(-1);
        bean.setUrl("add");
        LauncherIconTitleBean launcherIconTitleBean = new LauncherIconTitleBean();
        launcherIconTitleBean.setTitle("");
        launcherIconTitleBean.setMode(1);
        launcherIconTitleBean.setImg("home_icon_add");
        launcherIconTitleBean.setColorbg(0);
        launcherIconTitleBean.setColortitle(lightColor);
        bean.setTitle(launcherIconTitleBean);
        return bean;
    }

    /**
     * Marks the fragment stopped: the layout retry loop ends on its next tick, setupTouchHandlers
     * becomes a no-op, and EventBus delivery stops.
     */
    public void stopUpdates() {
        destroyed = true;
        if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this))
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }


    /**
     * Replaces the search text with the event's text; empty or null text leaves it unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateEvent(UpdateInputEvent updateEditEvent2) {
        if (!TextUtils.isEmpty(updateEditEvent2.getText())) {
            searchInput.setText(updateEditEvent2.getText());
        }
    }


    /**
     * Main-thread handler for changes sent from other screens. Color cases parse the message as an
     * integer color, so a non-numeric message throws NumberFormatException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomeFragmentChange(HomeFragmentChange homeBeanEvent) {
        switch (homeBeanEvent.getType()) {
            case THINKCOLOR:
                if (adapterName != null)
                    adapterName.setTextColor(Integer.parseInt(homeBeanEvent.getMsg()));
                break;
            case USERINPUTCOLORSIMPLE:
                searchInput.setTextColor(Integer.parseInt(homeBeanEvent.getMsg()));
                break;
            // An empty box first gets fixed sample text, so the new color is applied to visible
            // text.
            case USERINPUTCOLOR:
                if (searchInput != null) {
                    if (TextUtils.isEmpty(searchInput.getText().toString())) {
                        searchInput.setText("晴空");
                    }
                    searchInput.setTextColor(Integer.parseInt(homeBeanEvent.getMsg()));
                }
                break;
            // The logo button is shown only for the message show; any other message makes it
            // invisible while keeping its space.
            case LOGOSHOW:
                if (TextUtils.equals(homeBeanEvent.getMsg(), "show")) {
                    loseFocusButton.setVisibility(View.VISIBLE);

                } else {
                    loseFocusButton.setVisibility(View.INVISIBLE);
                }
                break;
            // Recolors every id -1 tile, then calls clearCacheFlag and refreshes the adapter,
            // which must already exist.
            case LIGHTFONTCOLOR:
                for (int i = 0; i < launcherIconBeans.size(); i++) {
                    if (launcherIconBeans.get(i).getId() == -1) {
                        launcherIconBeans.get(i).getTitle().setColortitle(Integer.parseInt(homeBeanEvent.getMsg()));
                    }
                }
                LauncherIconManager.getInstance(context).clearCacheFlag();
                adapterGridName.notifyDataSetChanged();
                break;
            case KUANCOLOR:
                onKuanColorChanged();
                break;
            // HomeActivity redraws the background unless the theme is NEWMIMICRY.
            case BGTRANS:
                if (BaseApplication.getAppContext().getHomeTheme() !=
                        BrowserKernel.NEWMIMICRY.getState())
                    ((HomeActivity) context).refreshHomeBackground();
                break;
            // Rebuilds miniPrograms from the database: entries with place 0 are skipped and the
            // scan stops once more than 15 are collected, leaving at most 16. The list is static,
            // so every instance sees the change.
            case UpdateLightAppEvent:

                miniPrograms.clear();
                List<MiniProgramLists> lists = MiniProgramDao.getAllEvents();
                for (int i = 0; i < lists.size(); i++) {
                    MiniProgramEvent miniProgramEvent = lists.get(i).getMiniProgramEvent();
                    // A null event ends the scan, so entries after it are not read.
                    if (miniProgramEvent == null) break;
                    if (lists.get(i).getPlace() == 0) {
                        continue;
                    }
                    if (miniPrograms.size() > 15) break;
                    miniPrograms.add(miniProgramEvent);
                }
                if (miniPrograms.size() < 20) {
                    layoutSmallGrid();
                } else {
                    layoutLargeGrid();
                }
                break;
            // The message is a LauncherIconBean as JSON, and number selects the action: 0 is a tap
            // handled by onIconClicked; any other value opens DragActivity for that icon id with a
            // slide-in from the bottom. On pads nothing happens while the floating ball dialog
            // shows.
            case onItemClick:
                if (BaseApplication.getAppContext().isPad()
                        && FloatBallDialog.getInstance(((HomeActivity) context)).isShowing()) {
                    break;
                }
                String json = homeBeanEvent.getMsg();
                int type = homeBeanEvent.getNumber();
                Gson gson = BrowserConfig.getInstance().getGson();
                LauncherIconBean launcherIconBean = gson.
                        fromJson(json, LauncherIconBean.class);

                if (type == 0) {
                    onIconClicked(launcherIconBean);
                } else {
                    int id = launcherIconBean.getId();
                    Intent intent = new Intent(context, DragActivity.class);
                    intent.putExtra("selectid", id);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.animal_alpha_dismiss);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Hands LauncherIconManager a listener with two callbacks: onCacheLoaded receives ready-made
     * lists, onIconsBuilt receives freshly gathered icons to split and cache. The one-time reset
     * below runs only when DeviceUtils.isEnabled is false, and its flag is written false before
     * the other settings change.
     */
    public void loadLauncherIcons() {
        // 旧版本升级后只执行一次的设置重置
        if (!DeviceUtils.isEnabled() && app.prefs.MmkvPrefs.getBoolean("5.6.6once", true)) {
            app.prefs.MmkvPrefs.putBoolean("5.6.6once", false);
            app.prefs.MmkvPrefs.putBoolean(app.prefs.BrowserSettings.homeCacheKey, false);
            app.prefs.BrowserSettings.setShopEnabled(false);
            app.prefs.BrowserSettings.setWangpanSearch(false);
        }
        LauncherIconManager.getInstance(context).loadLauncherIcons(context, new LauncherIconManager.LoadListener() {
            @Override
            public void onCacheLoaded(ArrayList<LauncherIconBean> icons, ArrayList<LauncherIconBean> more,
                                      ArrayList<MiniProgramEvent> programs) {
                // The cached lists replace the current contents completely, on the UI thread where
                // the grid's adapter reads them. moreIcons and miniPrograms are static, so every
                // HomeFragment instance shares the result.
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        launcherIconBeans.clear();
                        moreIcons.clear();
                        miniPrograms.clear();
                        launcherIconBeans.addAll(icons);
                        moreIcons.addAll(more);
                        miniPrograms.addAll(programs);
                        refreshHomeIcons();
                    }
                });
                // Two seconds after a cache load, if the grid holds more icons than the theme
                // allows for its column count, UpdateGridFirstEvent is posted so the lists are
                // rebuilt and split. Example: a limit of 12 with 14 cached icons triggers it.
                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                            int maxCount = HomeThemeManager.getInstance().getItemLimit(gridView.getNumColumns());
                            if (launcherIconBeans.size() > maxCount) {
                                org.greenrobot.eventbus.EventBus.getDefault().post(new UpdateGridFirstEvent());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onIconsBuilt(ArrayList<LauncherIconBean> icons, int titleColor) {
                // The stored programs are collected here and replace miniPrograms on the UI thread
                // below, as the cached load does, so a rebuild lists each program once.
                ArrayList<MiniProgramEvent> programs = new ArrayList<>();
                for (MiniProgramLists item : MiniProgramDao.getAllEvents()) {
                    MiniProgramEvent miniProgramEvent = item.getMiniProgramEvent();
                    if (miniProgramEvent == null) break;
                    if (item.getPlace() == 0) {
                        icons.add(new LauncherIconBean()
                                .setTitle(new LauncherIconTitleBean().setTitle(miniProgramEvent.getName()).setMode(1)
                                        .setImg(miniProgramEvent.getImg()).setStitle(miniProgramEvent.getTopcoler())
                                        .setColorbg(0).setColortitle(titleColor)).setId(-1).setUrl(miniProgramEvent.getUrl()));
                        continue;
                    }
                    // After more than 15 entries are already collected, the loop stops, so
                    // programs ends with at most 16 items. Entries with place 0 are turned
                    // into grid icons before this check, so they are not capped by it.
                    if (programs.size() > 15) break;
                    programs.add(miniProgramEvent);
                }
                // Stored launcher icons join the place-0 mini-program tiles before sortIconsByPos
                // orders them.
                icons.addAll(LauncherIconDao.getAll());
                ArrayList<LauncherIconBean> arranged = WebDataUtils.sortIconsByPos(icons);
                // The grid's adapter and the "more" popup read these lists on the UI thread, so
                // they are refilled, saved and shown there.
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        launcherIconBeans.clear();
                        moreIcons.clear();
                        miniPrograms.clear();
                        miniPrograms.addAll(programs);
                        // 超出一屏的图标放进“更多”，最后一格显示“更多”按钮
                        if (arranged.size() > HomeThemeManager.getInstance().getItemLimit(gridView.getNumColumns())) {
                            // Example with a limit of 12 and 15 arranged icons: indices 0 to 10
                            // fill the grid, 11 to 14 go to moreIcons, and the more tile takes the
                            // twelfth cell.
                            for (int i = 0; i < arranged.size(); i++) {
                                if (i < HomeThemeManager.getInstance().getItemLimit(gridView.getNumColumns()) - 1) {
                                    launcherIconBeans.add(arranged.get(i));
                                } else {
                                    moreIcons.add(arranged.get(i));
                                }
                            }
                            LauncherIconBean bean = new LauncherIconBean();
                            bean.setId(-1);
                            bean.setUrl("more");
                            LauncherIconTitleBean launcherIconTitleBean = new LauncherIconTitleBean();
                            launcherIconTitleBean.setTitle(getResources().getString(R.string.more));
                            launcherIconTitleBean.setMode(1);
                            launcherIconTitleBean.setImg("more_icon");
                            launcherIconTitleBean.setColorbg(0);
                            launcherIconTitleBean.setColortitle(titleColor);
                            bean.setTitle(launcherIconTitleBean);
                            launcherIconBeans.add(bean);
                        } else {
                            launcherIconBeans.addAll(arranged);
                        }
                        // The cache is saved after the split, so a later cache load returns the
                        // grid, overflow and program lists as shown now.
                        LauncherIconManager.getInstance(context).saveCache(launcherIconBeans, moreIcons, miniPrograms);
                        if (moreIconPopup != null) {
                            // An existing popup gets the new overflow list; without one, the next
                            // more tap builds it from moreIcons.
                            moreIconPopup.markDataChanged(moreIcons);
                        }
                        refreshHomeIcons();
                    }
                });
            }
        });
    }

}
