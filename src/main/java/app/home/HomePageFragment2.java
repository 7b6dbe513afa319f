/*
 * Shows the browser's home page in a web controller inside a fragment, with a cached snapshot
 * image laid over it until the page is ready. The constructor turns the given URL into homeUrl;
 * showPreviewImage shows the snapshot and then calls createWebView, whose onReady callback
 * attaches the view, the touch handling and both clients before loadHomeUrl starts the load.
 * Main-frame navigations from the page, and calls into the HomeBridge script interface, are either
 * loaded in place or turned into EventBus events, activity launches or icon clicks. Custom-scheme
 * links share the lastNavTime debounce, and loadStep controls when outside links stop loading in
 * place. A tap made on the snapshot is stored in touchPoint and replayed on the page once loading
 * reaches 100, and saveHomeSnapshot saves a new snapshot and records whether its corners are light
 * or dark.
 */
package app.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.browser.AiHostActivity;
import tabs.BottomViewInterface;
import app.browser.nav.SubscribeWebView;
import app.core.CoreType;
import app.database.dao.FeatureGate;
import org.greenrobot.eventbus.EventBus;
import app.image.ImageLoader;
import app.menu.SettleMenu;
import app.permissions.PermissionManager;
import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;
import app.slide.SlideCallback;
import app.search2.UrlFormatter;
import app.util.ActionType;
import app.util.ActivityLauncher;
import app.util.BitmapUtils;
import app.util.BrowserConfig;
import app.util.DeviceUtils;
import app.util.KeyboardUtils;
import app.util.ScreenUtils;
import app.util.StatusBarUtils;
import app.util.ToastUtils;
import app.util.UrlUtils;
import app.util.WebUtils;
import app.webview.api.WebViewClient2;
import app.webview.api.WebChromeClient2;
import app.webview.api.WebViewProvider;
import browser.api.OriginPermissionHandler;
import browser.api.JsResult2;
import browser.api.WebRequest;
import browser.ui.activities.HomeActivity;
import browser.utils.HtmlCssUtil;
import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.PowerBean;
import com.norvanex.modulebase.views.PermissionChoiceDialog;
import com.norvanex.modulecolorful.MainCtrolView.TopView.TopBarView;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulemain.R;
import com.norvanex.modulewebbase.utils.BrowserUrlUtils;
import com.norvanex.modulewebbase.utils.SearchEngineManager;
import com.norvanex.moduleuser.ui.activitys.DragActivity;
import com.norvanex.moduleuser.utils.SearchEngineConfig;

import custom.PrivacyBackupHelper;

import home.BaseHomeFragment;

import java.io.File;
import java.net.URLDecoder;

public class HomePageFragment2 extends BaseHomeFragment implements SlideCallback {
    /**
     * Time in milliseconds of the last custom-scheme link that was acted on. Every debounced
     * branch in shouldOverrideKeyEvent and HomeBridge.go drops a link that arrives less than 1000
     * ms after it. Example: a link accepted at 10 000 sets this to 10 000, a link at 10 600 is
     * dropped (600 < 1000), and a link at 11 000 is accepted.
     */
    private long lastNavTime = 0;
    /**
     * Clearing touchPoint here means that a tap stored on the preview is not replayed at progress
     * 100 once a link has been followed.
     */
    private void setLastNavTime(long millis) {
        touchPoint = null;
        lastNavTime = millis;
    }

    /**
     * Runs the base preview logic, then lays the cached snapshot over the page area and builds the
     * web controller. It returns early, before createWebView, while the fragment has no view.
     */
    @Override
    public void showPreviewImage() {
        super.showPreviewImage();
        if (rootView == null)
            return;
        View ll_web = ((ViewGroup) rootView).findViewById(R.id.ll_web);

        // The cache path is built from the app's private data directory, the package name, a fixed
        // tabcache folder and the file name from getHomeBitmapPath, so it changes with the package
        // name.
        String path = "/data/user/0/" + context.getPackageName() + "/cache/tabcache/" + BaseApplication.getAppContext().getHomeBitmapPath(context);
        File cacheFile = new File(path);
        // With no cached snapshot and night mode on, the web container stays hidden so nothing
        // bright shows while loading; the progress-100 handler in createWebView makes it visible
        // again.
        if (!cacheFile.exists()) {
            if (BaseApplication.getAppContext().isNightMode()) {
                ll_web.setVisibility(View.GONE);
            }
        } else {
            ImageView iv_preview = rootView.findViewById(R.id.iv_preview);
            // With the device flag on, the snapshot is decoded on the calling thread and a tap on
            // it can be recorded; with the flag off, ImageLoader loads it with no touch handling.
            if (DeviceUtils.isEnabled()) {
                Bitmap bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
                if (isHomeTab) {
                    // The listener returns false, so the down event is not consumed here; its only
                    // jobs are to hide the preview when it can and to record where the user
                    // tapped.
                    iv_preview.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            try {
                                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                    try {
                                        // While the page is still loading the preview stays up,
                                        // and the wait toast appears only from the second tap on,
                                        // because touchPoint is still null on the first one.
                                        if (!webController.isLoading())
                                            iv_preview.setVisibility(View.GONE);
                                        else {
                                            if (touchPoint != null)
                                                ToastUtils.showToastText(getString(R.string.origin_home_wait));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The coordinates are relative to the preview view. They are
                                    // replayed unchanged into the web view's touch target at
                                    // progress 100.
                                    float x = event.getX();
                                    // 获取触摸点的y坐标
                                    float y = event.getY();
                                    touchPoint = new Point((int) x, (int) y);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return false; // 返回false，表示不处理触摸事件
                        }
                    });

                }
                iv_preview.setImageBitmap(bitmap);
            } else
                ImageLoader.getInstance().loadInto(iv_preview.getContext(), path, iv_preview, 0);
            iv_preview.setVisibility(View.VISIBLE);
            // The preview is hidden after 3000 ms whether or not the page has finished. Progress
            // 100 can hide it sooner, 333 ms after loading completes.
            BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (iv_preview != null)
                        iv_preview.setVisibility(View.GONE);
                }
            }, 3000L);
        }
        // When the activity's bar is a TopBarView, the web container's top margin is set to the
        // bar's height so the page starts below it. A layout-params cast failure is only logged.
        if (context instanceof HomeActivity && isHomeTab) {
            BottomViewInterface bottomViewInterface = ((HomeActivity) context).bottomBar;
            if (bottomViewInterface instanceof TopBarView) {
                try {
                    ViewGroup.MarginLayoutParams topParams = (ViewGroup.MarginLayoutParams) ll_web.getLayoutParams();
                    topParams.topMargin = bottomViewInterface.getTopHeight();
                    ll_web.setLayoutParams(topParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // A new web controller is created on every call, after the preview is set up, and it
        // replaces the one held in webController.
        createWebView();
    }

    /**
     * Set from the SubscribeWebView constructor's return value, and also from the onReady argument
     * if onReady runs first. The other methods check it for null before use, except
     * saveHomeSnapshot.
     */
    public SubscribeWebView webController;
    /**
     * Created only for the mobile home in onReady. shouldOverrideKeyEvent uses it only when it is
     * non-null.
     */
    private HomeBridge jsBridge;

    /**
     * Static, so a value written by createWebView in any instance is seen by all instances. It
     * decides which object gets the touch listener in onReady.
     */
    public static boolean useNativeLayout = true;
    /**
     * Stays empty if the constructor's FileProvider call fails. loadHomeUrl then loads nothing.
     */
    protected String homeUrl = "";

    public HomePageFragment2(String url) {
        if (url.startsWith("https://m/")) {
            isMobileHome = true;
            if (DeviceUtils.isEnabled()) {
                try {
                    String path = BrowserConfig.getInstance().getHomepageHtmlPath();
                    File cacheFile = new File(path);
                    // The application context is used because the fragment is not attached yet;
                    // any failure is caught and homeUrl stays empty.
                    homeUrl = FileProvider.getUriForFile(BaseApplication.getAppContext(), BaseApplication.getAppContext().getPackageName() + ".fileprovider", cacheFile).toString();
                    String bg = BrowserSettings.getBg();
                    if (TextUtils.isEmpty(bg)) {
                        File imgFile = new File(bg);
                        bg = FileProvider.getUriForFile(getContext(), BaseApplication.getAppContext().getPackageName() + ".fileprovider", imgFile).toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (!DeviceUtils.isEnabled() || !isMobileHome) {
            homeUrl = url.replace("https://m/", "file://");
        }
    }

    /**
     * When true, canGoBack reports no history, and every main-frame link except a few home
     * addresses is sent to the activity instead of loading in place.
     */
    boolean isHomeTab = false;
    public boolean isMobileHome = false;

    private void adjustViewportSize(WebViewProvider webViewProvider) {
        try {
            setNightMode(!(BaseApplication.getAppContext()).isNightMode());
            webController.getView().setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            if (homeUrl.startsWith("https://m.home.example"))
                return;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (isMobileHome)
                return;
            float taskbarHeight = 0;
            float statusBarHeight = 0;
            float heightCorrectionFactor = 1;
            // On a pad the taskbar height stays 0, so the second ratio falls back to
            // fullScreenHeight / 55.
            if (!BaseApplication.getAppContext().isPad()) {
                taskbarHeight = ScreenUtils.dpToPx(55);
            }
            // In fullscreen mode a fixed 5 dp is used in place of the real status bar height.
            if (SettingsCache.getInstance().isFullscreenMode()) {
                statusBarHeight = ScreenUtils.dpToPx(5);
            } else {
                statusBarHeight = StatusBarUtils.getStatusBarHeight(context);
            }
            float fullScreenHeight = ScreenUtils.getFullScreenHeight((Activity) context);
            // The 30 and 55 fallbacks keep the division away from zero. For example, a zero status
            // bar height on a 2400 px screen gives 80.
            heightCorrectionFactor = statusBarHeight != 0 ? fullScreenHeight / statusBarHeight : fullScreenHeight / 30;
            float taskbarHeightCorrectionFactor = taskbarHeight != 0 ? fullScreenHeight / taskbarHeight : fullScreenHeight / 55;
            // Any exception in this block is swallowed without logging, including a failed cast of
            // context to Activity.
            webController.applyLayout(SettingsCache.getInstance().getHomeJs(heightCorrectionFactor, taskbarHeightCorrectionFactor), null);
        } catch (Exception e) {
        }
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    /**
     * Only acts when the page becomes hidden and the configured home URL is the bundled mobile
     * prefix. It regenerates the home page files and, once that is done, posts the reload to the
     * application handler instead of running it inside onDone.
     */
    @Override
    public void onVisibilityChanged(boolean isVisible) {
        // 暂时仅处理离开首页的时候的情况
        if (!isVisible && SettingsCache.getInstance().getHomeUrl().startsWith("https://m/")) {
            HtmlCssUtil.refreshHomePage(new HtmlCssUtil.CallBack() {
                @Override
                public void onDone() {
                    BaseApplication.getAppContext().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            reloadWebView();
                        }
                    });
                }
            }, context);
        }
    }

    /**
     * Hides the web view when the user leaves. The page is paused only if it has back history.
     */
    @Override
    public void onLeave() {
        super.onLeave();
        if (webController != null) {
            webController.hideWebView();
            if (webController.canGoBack()) {
                webController.pause();
            }
        }
        // The two device flags each trigger a reload or reload of homeUrl on leave, once a web
        // controller exists.
        if (DeviceUtils.isEnabled()) {
            if (webController != null && webController.isLoaded())
                webController.reloadPage();
        }

        if (DeviceUtils.isDebugMode()) {
            if (webController != null && webController.isLoaded())
                webController.loadUrl(homeUrl);
        }
    }

    /**
     * Does nothing until a web controller exists.
     */
    public void reloadWebView() {
        if (webController != null)
            webController.reloadPage();
    }

    /**
     * Works out three flags for the SubscribeWebView constructor: useDbStorage, isHasLoad and the
     * static useNativeLayout. They are computed in order: the tracking flag and URL scheme, then
     * the engine mode, then the home-tab SDK/cookie check, and last the device-flag rules. Because
     * the device-flag rules come last, they win over the earlier ones.
     */
    protected void createWebView() {
        boolean useDbStorage = PrivacyBackupHelper.disableTracking() && !TextUtils.isEmpty(homeUrl) && (homeUrl.startsWith("content")
                || homeUrl.startsWith("file") || homeUrl.startsWith("http") || isMobileHome);
        boolean isHasLoad;

        if (!PrivacyBackupHelper.disableTracking()) {
            // When tracking is not disabled, the first expression is ignored, and storage is on
            // for every engine mode except the X5WEBVIEW state.
            useDbStorage = new SearchEngineConfig(context).getMode() != CoreType.X5WEBVIEW.getState();
        }
        // With isHomeTab true, the inner test reduces to an SDK below 30 or unavailable cookies.
        // Either one turns all three flags off for the home tab while tracking is disabled.
        if (isHomeTab && PrivacyBackupHelper.disableTracking()
                && (!isHomeTab || Build.VERSION.SDK_INT < 30 || !BrowserUrlUtils.isCookieAvailable())) {
            useNativeLayout = false;
            useDbStorage = false;
            isHasLoad = false;
        } else {
            isHasLoad = true;
        }
        // With the device flag on: a non-home tab gets all three flags off. A home tab outside
        // HomeActivity forces native layout and storage on. Inside HomeActivity, the flags are
        // turned off for an old SDK on non-matching devices, for unavailable cookies, or when the
        // scroll-speed setting holds a timestamp (-1 means unset) that is at least 3000 ms old; &&
        // binds before ||. Example: a value written 5000 ms ago turns them off.
        if (DeviceUtils.isEnabled()) {
            if (isHomeTab) {
                if (!(context instanceof HomeActivity)) {
                    useNativeLayout = true;
                    useDbStorage = true;
                    isHasLoad = false;
                } else if (Build.VERSION.SDK_INT < 30 && !WebUtils.isHuaweiDevice() || !BrowserUrlUtils.isCookieAvailable()
                        || SettingsCache.getInstance().getScrollSpeedValue() != -1
                        && System.currentTimeMillis() - SettingsCache.getInstance().getScrollSpeedValue() >= 3000) {
                    useNativeLayout = false;
                    useDbStorage = false;
                    isHasLoad = false;
                }
            } else {
                useNativeLayout = false;
                useDbStorage = false;
                isHasLoad = false;
            }
        }
        long initTime = System.currentTimeMillis();
        // If onReady runs before this constructor returns, webController is still null, which is
        // why onReady sets it from its argument.
        webController = new SubscribeWebView(context, null, new SubscribeWebView.TabSessionCallback() {
            @Override
            public void onReady(SubscribeWebView subscribeWebView) {
                long a = System.currentTimeMillis();
                long b = System.currentTimeMillis();
                if (webController == null)
                    webController = subscribeWebView;
                // The view stays hidden until adjustViewportSize makes it visible, which first
                // happens at progress above 60 or after the 2000 ms delay below.
                if (!PrivacyBackupHelper.disableTracking() && BaseApplication.getAppContext().isNightMode())
                    subscribeWebView.getView().setVisibility(View.GONE);
                // The page script reaches HomeBridge.go through the name given here; no bridge is
                // registered for other homes.
                if (isMobileHome) {
                    jsBridge = new HomeBridge();
                    subscribeWebView.addJavascriptInterface(jsBridge, "yjbrowser");
                }
                try {
                    subscribeWebView.getSettings().setLoadsImagesAutomatically(false);
                } catch (Exception ignored) {
                }
                // The argument is the negation of the app's night-mode flag. setNightMode ignores
                // it for the mobile home.
                setNightMode(!(BaseApplication.getAppContext()).isNightMode());

                // After 2000 ms this raises loadStep by one and runs the viewport adjustment. From
                // the starting value -1 this reaches only 0, so outside links keep loading in
                // place until a touch or resetLoadState pushes loadStep to 1 or more.
                subscribeWebView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadStep++;
                        adjustViewportSize(null);
                    }
                }, 2000);

                subscribeWebView.setOverScroll(View.OVER_SCROLL_ALWAYS);
                ViewGroup.MarginLayoutParams webParams = new ConstraintLayout.LayoutParams(
                        ViewGroup.MarginLayoutParams.MATCH_PARENT,
                        ViewGroup.MarginLayoutParams.MATCH_PARENT);
                // The mobile home gets a 50 dp bottom margin only on a phone with the device flag
                // off. Other homes reserve 55 dp of root padding unless the page is set to extend
                // to the bottom or the device is a pad.
                if (isMobileHome) {
                    if (BaseApplication.getAppContext().isPad() || DeviceUtils.isEnabled())
                        webParams.bottomMargin = 0;
                    else webParams.bottomMargin = ScreenUtils.dpToPx(50);
                } else {
                    if ((!BrowserSettings.isWebHomeToBottom()) && !BaseApplication.getAppContext().isPad())
                        rootView.setPadding(0, 0, 0, ScreenUtils.dpToPx(55));
                }
                LinearLayout ll_web = ((ViewGroup) rootView).findViewById(R.id.ll_web);
                ll_web.addView(subscribeWebView.getView(), webParams);

                long c = System.currentTimeMillis();
                long d = System.currentTimeMillis();

                // Whichever object gets the listener, it returns false so the page still receives
                // every event. While touchActive is false, each event raises loadStep. Example:
                // the first down after the 2 s step moves it from 0 to 1, which enables
                // redirection.
                if (!DeviceUtils.isEnabled() || useNativeLayout)
                    subscribeWebView.getView().setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (!touchActive) {
                                loadStep++;
                            }
                            handleTouch(event);
                            return false;
                        }
                    });
                else {
                    subscribeWebView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (!touchActive) {
                                loadStep++;
                            }
                            handleTouch(event);
                            return false;
                        }
                    });
                }
                subscribeWebView.setWebViewClient(new WebViewClient2() {

                    @Override
                    public void onReceivedTitle(WebViewProvider view, String title) {
                        super.onReceivedTitle(view, title);
                        pageReady = false;
                        long a = System.currentTimeMillis();
                        if (FeatureGate.isEnabled()) {
                            if (firstLoad) {
                                BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            view.setNightMode(true);
                                        } catch (Exception ignored) {

                                        }

                                    }
                                }, 300);
                                firstLoad = false;
                            }
                        }
                    }

                    @Override
                    public void onPageStarted(WebViewProvider view, String url, Bitmap favicon) {
                        setNightMode(!(BaseApplication.getAppContext()).isNightMode());
                        pageReady = true;
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onReceivedError(WebViewProvider view, int  errorCode, CharSequence description) {
                        onConsoleMessage(view, errorCode, description);
                    }

                    @Override
                    public boolean shouldOverrideUrl(WebViewProvider view) {
                        // False: a page whose certificate fails is cancelled, not passed over.
                        return false;
                    }

                    // Acts as the main-frame loading decision: true means the app handles the URL
                    // and the web view does not load it; false means it loads in place. Sub-frame
                    // requests are never intercepted. The checks run in this order: bridge prefix,
                    // bundled home file, custom schemes, unsupported URLs, homeUrl, home-tab
                    // routing, and then the loadStep-gated routing.
                    @Override
                    public boolean shouldOverrideKeyEvent(WebViewProvider view, WebRequest request, boolean b) {
                        if (!request.isForMainFrame())
                            return false;
                        String url = request.getUrl().toString();
                        // With the device flag on, the prefix is stripped and the rest goes to the
                        // script bridge. Without a bridge the URL falls through to the checks
                        // below.
                        if (DeviceUtils.isEnabled()) {
                            if (url.startsWith("https://app.example/t")) {
                                String bridgeUrl = url.replace("https://app.example/t", "");
                                if (jsBridge != null) {
                                    jsBridge.go(bridgeUrl);
                                    return true;
                                }
                            }
                        }
                        // Navigation to the bundled homepage file in the app's files directory is
                        // always consumed, so it never loads in this view.
                        if (url.startsWith("file:///data/user/0/" + context.getPackageName() + "/files/homepage.html")) {
                            return true;
                        }
                        // Custom and chrome scheme URLs are handed to HomeActivity.openUrl. They
                        // are consumed even when debounced or when the context is not a
                        // HomeActivity, in which case nothing opens.
                        if (url.startsWith("ktllq://") ||
                                url.startsWith("chrome://")) {
                            long time = System.currentTimeMillis();
                            long last = lastNavTime;
                            if ((time - lastNavTime) < 1000) {
                                return true;
                            }
                            setLastNavTime(time);
                            if (context instanceof HomeActivity)
                                ((HomeActivity) context).openUrl(url, null);
                            return true;
                        } else if (url.startsWith("norvanex:gourl#")) {
                            long time = System.currentTimeMillis();
                            if ((time - lastNavTime) < 1000) {
                                return true;
                            }
                            setLastNavTime(time);
                            url = url.replace("norvanex:gourl#", "");

                            try {
                                url = URLDecoder.decode(url, "utf-8").trim();
                            } catch (Exception ignored) {

                            }
                            // 转换百度/搜狗搜索的URL为配置的搜索引擎（复用 UrlFormatter 逻辑）
                            if (url.contains("m.baidu.com")) {
                                String query = UrlFormatter.resolveQuery(url, context);
                                if (!TextUtils.isEmpty(query)) {
                                    url = SearchEngineManager.getInstance(context).buildBaiduSearchUrl(query);
                                }
                            } else if (url.contains("sogou.com")) {
                                String query = UrlFormatter.resolveQuery(url, context);
                                if (!TextUtils.isEmpty(query)) {
                                    url = SearchEngineManager.getInstance(context).buildSogouSearchUrl(query);
                                }
                            }
                            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLDECTIP, url));
                            return true;
                        } else if (url.startsWith("norvanex:gestureDown#")) {
                            long time = System.currentTimeMillis();
                            if ((time - lastNavTime) < 1000) {
                                return true;
                            }
                            setLastNavTime(time);
                            SettleMenu.fireCustomBottom(ActionType.GESTURE_TYPE, ActionType.GESTURE_VALUE);
                        } else if (url.startsWith("norvanex:goLight#")) {
                            long time = System.currentTimeMillis();
                            if ((time - lastNavTime) < 1000) {
                                return true;
                            }
                            setLastNavTime(time);
                            try {
                                url = url.replace("norvanex:goLight#", "");
                                LauncherIconBean iconBean = new LauncherIconBean();
                                iconBean.setId(-1);
                                iconBean.setUrl(url);
                                onIconClicked(iconBean);
                            } catch (Exception ignored) {

                            }
                        }


                        // URLs that UrlUtils does not support are consumed and never loaded. The
                        // exact homeUrl always loads in place.
                        if (!UrlUtils.isSupportedUrl(request.getUrl().toString())) {
                            return true;
                        }
                        if (TextUtils.equals(request.getUrl().toString(), homeUrl)) {
                            return false;
                        }
                        String targestUrl = request.getUrl().toString();
                        // On the home tab, every remaining main-frame URL is posted as a TOURL
                        // event and consumed. The exceptions are the home host and the homecache
                        // index page, which load in place.
                        if (isHomeTab) {
                            if (targestUrl.startsWith("https://m.home.example"))
                                return false;
                            if (targestUrl.contains("/cache/homecache/index.html"))
                                return false;
                            if (targestUrl.startsWith("https://metaso.cn/")) {
                                if (!TextUtils.equals("https://metaso.cn/?s=YOUR_REFERRER_ID&referrer_s=YOUR_REFERRER_ID", targestUrl)) {
                                    if (!DeviceUtils.isEnabled()) {
                                        String q = UrlUtils.getQueryParam(targestUrl, "q");
                                        //加入Map缓存URL
                                        SettingsCache.getInstance().getHeaderMap().put(q, targestUrl);
                                        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, "yjsearch://go?q=" + q));
                                        return true;
                                    }
                                }
                            }
                            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, targestUrl));
                            return true;
                        }
                        // Outside the home tab, links load in place until loadStep reaches 1.
                        // After that the keyboard is hidden and the link is routed to the app
                        // instead.
                        if (loadStep >= 1) {
                            KeyboardUtils.hideKeyboard(subscribeWebView.getView());
                            try {
                                if (isHomeTab && targestUrl.startsWith("https://m.home.example"))
                                    return false;
                                if (isHomeTab && TextUtils.equals(homeUrl, targestUrl))
                                    return false;
                                // With the preference on (the default is true), on a non-mobile,
                                // non-home tab, URLs containing login or register open in a light
                                // app. So do URLs whose root domain matches the configured home
                                // URL's non-empty root domain. The debug flag picks the system
                                // light-app launcher.
                                if (BookmarkPrefs.getBoolean("USERSMALLAPPOPENSAME", true)) {
                                    if (!isMobileHome && !isHomeTab) {
                                        if (targestUrl.contains("login") || targestUrl.contains("register")) {
                                            if (DeviceUtils.isDebugMode()) {
                                                ActivityLauncher.startLightSysAppByUrl(context, targestUrl);
                                            } else {
                                                ActivityLauncher.startLightApp(context, targestUrl);
                                            }
                                            return true;
                                        }
                                        String cd = UrlUtils.getRootDomain(SettingsCache.getInstance().getHomeUrl());
                                        String cu = UrlUtils.getRootDomain(targestUrl);
                                        if (!TextUtils.isEmpty(cd) && !TextUtils.isEmpty(cu) && TextUtils.equals(cd, cu)) {
                                            if (DeviceUtils.isDebugMode()) {
                                                ActivityLauncher.startLightSysAppByUrl(context, targestUrl);
                                            } else {
                                                ActivityLauncher.startLightApp(context, targestUrl);
                                            }
                                            return true;
                                        }
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // URLs with this prefix only trigger the URL-detect event and are
                            // consumed.
                            if (targestUrl.startsWith("https://ai.grogo.cn/")) {
                                ActivityLauncher.sendTourlDetectEvent(context);
                                return true;
                            }
                            if (targestUrl.startsWith("https://metaso.cn/")) {
                                if (!TextUtils.equals("https://metaso.cn/?s=YOUR_REFERRER_ID&referrer_s=YOUR_REFERRER_ID", targestUrl)) {
                                    if (!DeviceUtils.isEnabled()) {
                                        String q = UrlUtils.getQueryParam(targestUrl, "q");
                                        //加入Map缓存URL
                                        SettingsCache.getInstance().getHeaderMap().put(q, targestUrl);
                                        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, "yjsearch://go?q=" + q));
                                        return true;
                                    }
                                }
                            }
                            // Everything not handled above is sent to the activity as a TOURL
                            // event with the unmodified request URL.
                            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, request.getUrl().toString()));
                            return true;
                        }
                        return false;
                    }
                });
                long f = System.currentTimeMillis();
                subscribeWebView.setWebChromeClient(new WebChromeClient2() {

                    @Override
                    public View getTopView() {
                        View fv = new FrameLayout(context);
                        fv.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
                        return fv;
                    }

                    @Override
                    public void onPermissionRequest(String origin, OriginPermissionHandler handler) {
                        // The dialog shows the parsed host. If parsing throws, the full origin
                        // string is shown.
                        String host = origin;
                        try {
                            host = UrlUtils.getHost2(origin);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        PermissionChoiceDialog.show((Activity) context, host, new PermissionChoiceDialog.ChoiceListener() {
                            @Override
                            public void onChoice(int choice) {
                                // Choices 0 and 2 allow and 1 and 3 deny; the third argument of
                                // onOriginPermission differs between each pair. When allowing, fine and
                                // coarse location are requested separately, with codes 1 and 2, if
                                // either is missing.
                                switch (choice) {
                                    case 0:
                                        handler.onOriginPermission(origin, true, false);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                                    || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                                                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
                                            }
                                        }
                                        break;
                                    case 1:
                                        handler.onOriginPermission(origin, false, false);
                                        break;
                                    case 2:
                                        handler.onOriginPermission(origin, true, true);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                                    || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                                                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
                                            }
                                        }
                                        break;
                                    case 3:
                                        handler.onOriginPermission(origin, false, true);
                                        break;
                                }
                            }
                        });

                        // The base handler is called right after the dialog is shown, before the
                        // user has chosen.
                        super.onPermissionRequest(origin, handler);
                    }

                    @Override
                    public boolean onJsAlert(WebViewProvider view, String url, String message, JsResult2 result) {
                        // Alerts are cancelled without a dialog when the stored media status for
                        // the host is deny, or when the message contains any of four fixed
                        // phrases. Otherwise a dialog that cannot be dismissed by tapping outside
                        // settles the result through one of its three buttons.
                        String host = UrlUtils.getHost2(url);
                        if (PermissionManager.getMediaStatus(host) == PowerBean.Status.deny || message.contains("攻击") || message.contains("版本过低") || message.contains("崩溃") || message.contains("浏览器")) {
                            result.cancel();
                            return true;
                        }

                        MessageDialog.show((AppCompatActivity) context, context.getString(com.norvanex.modulecommon.R.string.tip), message, "允许",
                                        "拒绝", "拒绝并不再提示")
                                .setOnOkButtonClickListener(new OnDialogButtonClickListener() {

                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {

                                        result.onRun();
                                        return false;
                                    }
                                })
                                .setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                        result.cancel();
                                        return false;
                                    }
                                }).setCancelable(false).setOtherButton(new OnDialogButtonClickListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                        // The third button saves an ALERT record with value 1 for
                                        // this host and page URL before cancelling.
                                        PermissionManager.upsertRecord(host, subscribeWebView.getUrl(), "ALERT", 1);
                                        result.cancel();
                                        return false;
                                    }
                                })
                                .setButtonOrientation(LinearLayout.VERTICAL);
                        return true;
                    }

                    @Override
                    public boolean onJsConfirm(WebViewProvider view, String url, String message, JsResult2 result) {
                        // Same dialog as for alerts but with two buttons and no suppression rules.
                        // The dismiss listener also calls cancel.
                        MessageDialog.show((AppCompatActivity) context, context.getString(com.norvanex.modulecommon.R.string.tip), message, "允许",
                                        "拒绝")
                                .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                        result.onRun();
                                        return false;
                                    }
                                })
                                .setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                        result.cancel();
                                        return false;
                                    }
                                }).setCancelable(false).setOnDismissListener(new OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        result.cancel();
                                    }
                                })
                                .setButtonOrientation(LinearLayout.VERTICAL);
                        return true;
                    }

                    @Override
                    public void onProgressChanged(WebViewProvider view, int newProgress) {
                        String a = view.getUrl();
                        long b = System.currentTimeMillis();
                        String c = view.getUrl();
                        if (newProgress > 60) {
                            try {
                                ((HomeActivity) context).onHomePageLoaded();
                                lastHomeId = subscribeWebView.getCurrentUrl();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            adjustViewportSize(view);
                        }
                        // At 100, a tap stored on the preview is replayed as a DOWN and, 20 ms
                        // later, an UP at the same point. touchPoint is then cleared so the tap is
                        // replayed only once.
                        if (newProgress == 100) {
                            try {
                                final ImageView iv_preview = rootView.findViewById(R.id.iv_preview);
                                if (touchPoint != null) {
                                    long downTime = SystemClock.uptimeMillis();
                                    long eventTime = SystemClock.uptimeMillis();
                                    com.norvanex.modulefunc.utils.SettingsCache.getInstance().setBottomHiddenFlag(true);
                                    int x = touchPoint.x;
                                    int y = touchPoint.y;
                                    // 模拟触摸事件
                                    MotionEvent event = MotionEvent.obtain(
                                            downTime,
                                            eventTime,
                                            MotionEvent.ACTION_DOWN,
                                            touchPoint.x,
                                            touchPoint.y,
                                            0
                                    );
                                    subscribeWebView.getTouchTarget().dispatchTouchEvent(event);
                                    subscribeWebView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                long time = SystemClock.uptimeMillis();
                                                // 模拟抬起事件
                                                MotionEvent event = MotionEvent.obtain(
                                                        time,
                                                        time,
                                                        MotionEvent.ACTION_UP,
                                                        x,
                                                        y,
                                                        0
                                                );
                                                subscribeWebView.getTouchTarget().dispatchTouchEvent(event);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, 20); // 20毫秒后模拟抬起事件
                                    touchPoint = null;
                                }


                                // After 333 ms the preview is hidden if it is still visible. The
                                // container hidden in night mode is shown, and a snapshot reload
                                // is requested after another 333 ms.
                                if (iv_preview.getVisibility() == View.VISIBLE)
                                    com.norvanex.modulebase.globalvariable.BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                iv_preview.setVisibility(View.GONE);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, 333L);
                                ((ViewGroup) ((ViewGroup) rootView).findViewById(R.id.ll_web)).setVisibility(View.VISIBLE);
                                com.norvanex.modulebase.globalvariable.BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.RELOADHOMEBITMAP));
                                    }
                                }, 333L);


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        super.onProgressChanged(view, newProgress);
                    }


                    @Override
                    public void onReceivedTitle(WebViewProvider view, String title) {
                        super.onReceivedTitle(view, title);
                    }
                });
                long h = System.currentTimeMillis();

                // The load starts only after both clients are attached, so the first navigation
                // already goes through them.
                loadHomeUrl();
            }
        }, useDbStorage, isHasLoad, "home");
    }

    /**
     * Does nothing for an empty homeUrl or when the controller already shows that URL. If the
     * comparison throws, the load still happens.
     */
    protected void loadHomeUrl() {
        long a = System.currentTimeMillis();
        if (!TextUtils.isEmpty(homeUrl)) {
            try {
                if (android.text.TextUtils.equals((webController.getCurrentUrl()), homeUrl))
                    return;
            } catch (Exception e) {
                e.printStackTrace();
            }
            long b = System.currentTimeMillis();
            webController.loadUrl(homeUrl);
        }
    }

    /**
     * Receives page load errors from the web client. It does nothing here and can be overridden.
     */
    protected void onConsoleMessage(WebViewProvider view, int line, CharSequence sourceID) {
    }

    /**
     * Raw screen coordinates of the last ACTION_DOWN, used by handleTouch to measure horizontal
     * drift.
     */
    private float touchStartX;
    private float touchStartY;
    private Point touchPoint;
    boolean firstLoad = true;

    /**
     * Redirect gate: -1 at start and after resetLoadState. Touches and the 2000 ms onReady step
     * raise it, and links are routed to the app once it is 1 or more.
     */
    int loadStep = -1;

    /**
     * Called for every touch on the web view. Both ACTION_DOWN branches stop the AiHostActivity
     * root from intercepting, ACTION_UP gives interception back, and a second pointer going down
     * is ignored.
     */
    public void handleTouch(MotionEvent event) {
        // 记录触摸开始的位置
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartX = event.getRawX();
            touchStartY = event.getRawY();
            gestureArmed = true;


            if (getContext() instanceof AiHostActivity) {
                ViewGroup rootContainer = ((AiHostActivity) getContext()).getRootContainer();
                if (BrowserSettings.isCebianShuqianEnabled()) {
                    rootContainer.requestDisallowInterceptTouchEvent(true);
                }
                else {
                    // 请求拦截所有触摸事件，直接透传给WebView
                    rootContainer.requestDisallowInterceptTouchEvent(true);
                }
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            return;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getContext() instanceof AiHostActivity)
                ((AiHostActivity) getContext()).getRootContainer().requestDisallowInterceptTouchEvent(false);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Fires once per gesture when horizontal drift exceeds 10 px and is larger than the
            // vertical drift. Example: from (100, 500) to (115, 504), dx 15 > 10 and 15 > 4, so it
            // fires; at (105, 530), dx is 5 and it does not. Only in desktop mode does it disarm,
            // and for the Gecko engine it sends a new DOWN at the current raw point before
            // releasing the parent.
            if ((Math.abs(event.getRawX() - touchStartX) > 10 && ((Math.abs(event.getRawX() - touchStartX) > Math.abs(event.getRawY() - touchStartY)) && gestureArmed))) {
                if (BrowserConfig.getInstance().isDesktopMode()) {
                    gestureArmed=false;
                    try {
                        if (webController.getEngineType() == CoreType.GECKOVIEW.getState()) {
                            long b = System.currentTimeMillis();
                            long c = System.currentTimeMillis();
                            MotionEvent myEvent = MotionEvent.obtain(
                                    b,
                                    c,
                                    MotionEvent.ACTION_DOWN,
                                    event.getRawX(),
                                    event.getRawY(),
                                    0
                            );
                            webController.getView().dispatchTouchEvent(myEvent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (getContext() instanceof AiHostActivity)
                        ((AiHostActivity) getContext()).getRootContainer().requestDisallowInterceptTouchEvent(false);
                }
            }
        }
    }

    /**
     * Ignored for the mobile home and before a controller exists. Callers pass the negation of the
     * night-mode or visibility flag.
     */
    public void setNightMode(boolean open) {
        if (!isMobileHome) {
            if (webController != null)
                webController.setDarkMode(open);
        }
    }

    /**
     * Called after the activity switched the user agent; a web home page reloads so it is served
     * for the new (PC or mobile) agent. The bundled mobile home has no page to reload.
     */
    public void setPcMode(boolean pcMode) {
        if (!isMobileHome) {
            reloadWebView();
        }
    }

    /**
     * After the 2000 ms reset, the controller is also marked as loaded or not from islazy.
     */
    public void resetLoadState(boolean islazy) {
        // loadStep drops to -1, which disables redirection until interaction, and is forced to 2
        // after 2 s. Without a web controller nothing is posted.
        loadStep = -1;
        if (webController == null)
            return;
        webController.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadStep = 2;
            }
        }, 2000);
        if (webController != null) {
            webController.setLoaded(islazy);
        }

    }

    /**
     * The home tab always reports no back history, even when the page has some.
     */
    @Override
    public boolean canGoBack() {
        if (isHomeTab)
            return false;
        if (webController != null && webController.canGoBack())
            return true;
        return false;
    }

    /**
     * Captures the page and, on a pool thread, ignores null, recycled or blank bitmaps. Otherwise
     * it saves the bitmap at quality 100 under getHomeBitmapPath and stamps HOMEICONNAME with the
     * current time. If getPixel throws on a bitmap under 4 px, only the color step is skipped and
     * the save still happens.
     */
    @Override
    public void saveHomeSnapshot() {
        webController.captureScreenshot(new WebViewProvider.BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (bitmap == null || bitmap.isRecycled() || BitmapUtils.isBlankBitmap(bitmap)) {
                                return;
                            }
                            try {
                                // When the page extends to the bottom, the pixels 3 px in from the
                                // bottom-left and top-left corners are rated light (1) or dark
                                // (0). The weighted brightness must exceed 192 to count as light.
                                // Example: (255, 255, 255) gives 0.991 × 255 ≈ 252.7, so 1; (180,
                                // 180, 180) gives about 178.4, so 0. Both values are stored and a
                                // top-bar update event is posted.
                                if (BrowserSettings.isWebHomeToBottom()) {
                                    // 获取左下角区域的像素点颜色值
                                    int pixel = bitmap.getPixel(3, bitmap.getHeight() - 3);
                                    // 提取RGB颜色分量
                                    int red = Color.red(pixel);
                                    int green = Color.green(pixel);
                                    int blue = Color.blue(pixel);
                                    int alpha = Color.alpha(pixel);
                                    // 计算RGB颜色的视觉亮度
                                    double brightness = 0.299 * red + 0.578 * green + 0.114 * blue;

                                    // 根据亮度值确定是亮色还是暗色
                                    if (brightness > 192) {
                                        bottomBarColor = 1;
                                    } else {
                                        bottomBarColor = 0;
                                    }
                                    MmkvPrefs.putInt("ORIGINTHEMEBOTTOMCOLOR", bottomBarColor);
                                    // 获取左上角区域的像素点颜色值
                                    pixel = bitmap.getPixel(3, 3);
                                    // 提取RGB颜色分量
                                    red = Color.red(pixel);
                                    green = Color.green(pixel);
                                    blue = Color.blue(pixel);
                                    alpha = Color.alpha(pixel);
                                    // 计算RGB颜色的视觉亮度
                                    brightness = 0.299 * red + 0.578 * green + 0.114 * blue;
                                    // 根据亮度值确定是亮色还是暗色
                                    if (brightness > 192) {
                                        topBarColor = 1;
                                    } else {
                                        topBarColor = 0;
                                    }
                                    MmkvPrefs.putInt("ORIGINTHEMETOPCOLOR", topBarColor);
                                    EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.UPDATETOPBAR2));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            BookmarkPrefs.setString("HOMEICONNAME", "" + System.currentTimeMillis());
                            BitmapUtils.saveBitmap(BaseApplication.getAppContext().getHomeBitmapPath(context), bitmap, 100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and returned again on later calls, so the web view added to it
        // survives view re-creation.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.home_page_web, container, false);
        return rootView;
    }

    @Override
    public void setUserVisible(boolean visibleToUser) {
        if (rootView == null)
            return;
        // A visible page gets setNightMode(false) and a hidden one setNightMode(true), before the
        // base class runs.
        setNightMode(!visibleToUser);
        super.setUserVisible(visibleToUser);
    }

    /**
     * Script interface registered only for the mobile home. go handles the same three custom
     * prefixes as shouldOverrideKeyEvent, with the same 1000 ms debounce, and here every branch
     * ends the call.
     */
    public class HomeBridge {
        @JavascriptInterface
        public void go(String url) {
            if (url.startsWith("norvanex:gourl#")) {
                long time = System.currentTimeMillis();
                if ((time - lastNavTime) < 1000) {
                    return;
                }
                setLastNavTime(time);
                url = url.replace("norvanex:gourl#", "");

                try {
                    url = URLDecoder.decode(url, "utf-8").trim();
                } catch (Exception ignored) {

                }
                // 转换百度/搜狗搜索的URL为配置的搜索引擎（复用 UrlFormatter 逻辑）
                if (url.contains("m.baidu.com")) {
                    String query = UrlFormatter.resolveQuery(url, context);
                    if (!TextUtils.isEmpty(query)) {
                        url = SearchEngineManager.getInstance(context).buildBaiduSearchUrl(query);
                    }
                } else if (url.contains("sogou.com")) {
                    String query = UrlFormatter.resolveQuery(url, context);
                    if (!TextUtils.isEmpty(query)) {
                        url = SearchEngineManager.getInstance(context).buildSogouSearchUrl(query);
                    }
                }
                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLDECTIP, url));
            } else if (url.startsWith("norvanex:gestureDown#")) {
                long time = System.currentTimeMillis();
                if ((time - lastNavTime) < 1000) {
                    return;
                }
                setLastNavTime(time);
                SettleMenu.fireCustomBottom(ActionType.GESTURE_TYPE, ActionType.GESTURE_VALUE);
            } else if (url.startsWith("norvanex:goLight#")) {
                long time = System.currentTimeMillis();
                if ((time - lastNavTime) < 1000) {
                    return;
                }
                setLastNavTime(time);
                try {
                    url = url.replace("norvanex:goLight#", "");
                    LauncherIconBean iconBean = new LauncherIconBean();
                    iconBean.setId(-1);
                    iconBean.setUrl(url);
                    onIconClicked(iconBean);
                } catch (Exception ignored) {

                }
            }
            else if (url.startsWith("norvanex:go_book#")) {
                Intent x5Intent = new Intent(context, DragActivity.class);
                startActivity(x5Intent);
            }
        }
    }
    /**
     * While false, every touch on the web view raises loadStep. gestureArmed is set again on each
     * ACTION_DOWN and cleared after the first horizontal desktop-mode drift.
     */
    boolean touchActive=false;
    boolean gestureArmed=true;

    @Override
    public void onResumeWeb() {
        super.onResumeWeb();
        if (webController != null) {
            webController.resume();
        }
    }

    @Override
    public void onPauseWeb() {
        if (webController != null) {
            webController.pause();
        }
    }

    /**
     * URL recorded at the last progress callback above 60, and a flag cleared on each title and
     * set on each page start.
     */
    String lastHomeId = "";
    boolean pageReady=false;

}
