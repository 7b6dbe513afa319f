/*
 * Loads the browser's web-based home page and keeps launcher icons, launcher records and the
 * search engine list in step with a cloud service. buildHomeUrl composes the page address from the
 * user token, locale, engine, device id, night mode and padding setting, and stores the token in
 * the static lastSessionId so onLeave can tell when the user changed. loadHomeUrl either shows the
 * page at once and syncs records in the background, or, while no upload key is stored, uploads the
 * whole icon list first and only then lets the parent load the page. Failures show an error view
 * whose retry button calls loadHomeUrl again. onConsoleMessage and checkAndRedirect rebuild the
 * address and load again, guarded by the static hasRedirected flag and by pageReady.
 */
package app.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.browser.nav.SubscribeWebView;
import app.database.dao.LauncherIconDao;
import app.database.dao.MiniProgramDao;
import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;
import app.util.BrowserConfig;
import app.util.DeviceUtils;
import app.util.FileUtils;
import app.util.HashUtils;
import app.webview.api.WebViewProvider;

import browser.ui.activities.HomeActivity;
import browser.utils.HomeCacheUpdater;

import app.slide.SlideCallback;

import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.example.moduledatabase.sql.model.LauncherIconBeanForUpload;
import com.example.moduledatabase.sql.model.LauncherIconTitleBean;
import com.example.moduledatabase.sql.model.LauncherRecordBean;
import com.example.moduledatabase.sql.model.MiniProgramEvent;
import com.example.moduledatabase.sql.model.MiniProgramLists;
import com.geek.thread.GeekThreadPools;
import com.geek.thread.ThreadPriority;
import com.geek.thread.ThreadType;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.ViewHelper;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulemain.R;
import com.norvanex.modulenetrequest.model.SearchEnigneBean;
import com.norvanex.moduleuser.utils.LauncherIconManager;
import com.norvanex.moduleuser.utils.WebDataUtils;
import com.norvanex.modulewebbase.utils.BrowserUrlUtils;
import com.norvanex.modulewebbase.utils.SearchEngineManager;

import custom.PrivacyBackupHelper;

import app.menu.UserSession;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Objects;

public class HomePageFragment extends HomePageFragment2 implements SlideCallback {

    /**
     * Static, so every instance shares it; buildHomeUrl writes it and onLeave compares it with the
     * current token to decide whether the page must be rebuilt.
     */
    static String lastSessionId = "";
    /**
     * Static once-only flag: onConsoleMessage sets it on its first call, and after that neither
     * onConsoleMessage nor checkAndRedirect rebuild the address again.
     */
    static boolean hasRedirected = false;

    /**
     * Builds the address and, as a side effect, updates lastSessionId. With no signed-in user the
     * ck parameter is empty. Example: token "abc", engine flag off and not in debug mode gives
     * "...?ck=abc&lang=...&version=4&core=webview&...&prod=android#/".
     */
    public static String buildHomeUrl() {
        UserMsgBean userMsgBean = UserSession.getCurrentUser();
        String tmpSessionId = "";
        if (userMsgBean != null) {
            String token = userMsgBean.getToken();
            tmpSessionId = token;
        }
        lastSessionId = tmpSessionId;

        boolean paddingBottom = BrowserSettings.isWebHomeToBottom();
        String core = "webview";
        // Engine choice: "chrome" when DeviceUtils.isEnabled() is true; otherwise "gecko" in debug
        // mode, unless the device runs Android R or later and cookies are available; otherwise
        // "webview".
        if (DeviceUtils.isEnabled()) {
            core = "chrome";
        } else if (DeviceUtils.isDebugMode() && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && BrowserUrlUtils.isCookieAvailable())) {
            core = "gecko";
        }

        // The query carries the token, locale tag, a fixed version 4, the engine, device id, night
        // mode and bottom padding flag, and the address always ends with "#/".
        String ori = "?ck=" + tmpSessionId + "&lang=" + DeviceUtils.getLocaleTag() + "&version=4&core=" + core + "&devid=" + BrowserSettings.getDeviceId() + "&night=" + BaseApplication.getAppContext().isNightMode() + "&paddingBottom=" + paddingBottom + "&prod=android#/";
        String FULLHOST = "https://m.home-portal.example";
        return FULLHOST + ori;
    }


    /**
     * Hides the loading overlay, colours the error container for night or day mode, shows the
     * localized failure text and wires the retry button. If a view is missing, the outer catch
     * swallows the exception and the error view may not appear at all.
     */
    private void showLoadError(String msg) {
        try {
            View loadingView = rootView.findViewById(R.id.ll_loading_container);
            loadingView.setVisibility(View.GONE);
            View view = rootView.findViewById(R.id.ll_error_container);
            boolean isNightMode = BaseApplication.getAppContext().isNightMode();
            TextView tvErrorTitle = (TextView) rootView.findViewById(R.id.tv_error_title);

            // 设置夜间模式样式
            if (isNightMode) {
                view.setBackgroundColor(Color.BLACK);
                tvErrorTitle.setTextColor(Color.WHITE);
            } else {
                view.setBackgroundColor(Color.WHITE);
                tvErrorTitle.setTextColor(Color.BLACK);
            }

            TextView textView = rootView.findViewById(R.id.tv_error_message);
            try {
                // The message is the failure text, then "_", then msg. For example, msg "500-x"
                // gives "<failure text>_500-x", and an empty msg leaves a trailing underscore.
                String errorMessage = context.getResources().getString(R.string.atomic_component_load_failed) + "_" + msg;
                textView.setText(errorMessage);
            } catch (Exception e) {
                e.printStackTrace();
            }

            view.setVisibility(View.VISIBLE);
            View button = rootView.findViewById(R.id.btn_retry);
            // setOnClickListener replaces any earlier listener, so showing the error several times
            // does not stack retry actions.
            button.setOnClickListener(v -> {
                showLoading();
                // Retry shows the loading overlay and calls loadHomeUrl one second later on the
                // application handler, which repeats the whole upload-key check.
                com.norvanex.modulebase.globalvariable.BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadHomeUrl();
                    }
                }, 1000L);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only themes and shows the loading overlay. It does not hide the error container; the upload
     * success path and showLoadError decide which of the two stays visible.
     */
    private void showLoading() {
        try {
            View loadingView = rootView.findViewById(R.id.ll_loading_container);
            boolean isNightMode = BaseApplication.getAppContext().isNightMode();
            TextView tvLoadingTitle = (TextView) rootView.findViewById(R.id.tv_loading_title);

            // 设置夜间模式样式
            if (isNightMode) {
                loadingView.setBackgroundColor(Color.BLACK);
                tvLoadingTitle.setTextColor(Color.WHITE);
            } else {
                loadingView.setBackgroundColor(Color.WHITE);
                tvLoadingTitle.setTextColor(Color.BLACK);
            }

            loadingView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 同步启动器记录和搜索引擎到服务器
     *
     * <p>此方法负责将本地的启动器记录和搜索引擎同步到服务器。
     * 它会检查本地数据是否有变化，如果有变化，则将其上传到服务器。</p>
     *
     * @param context  上下文，用于获取搜索引擎信息等
     * @param callback 回调接口，用于在上传成功时执行相应操作
     */
    public static void syncLauncherRecords(Context context, CloudApiClient.ApiCallback callback) {
        try {
            Gson gson = BrowserConfig.getInstance().getGson();

            // 读取 LAUNCHERRECORD
            String launcherRecordJson = BookmarkPrefs.getString("LAUNCHERRECORD", "");
            ArrayList<LauncherRecordBean> tmpBeens = null;

            if (!TextUtils.isEmpty(launcherRecordJson)) {
                try {
                    Type listType = new TypeToken<ArrayList<LauncherRecordBean>>() {
                    }.getType();
                    tmpBeens = gson.fromJson(launcherRecordJson, listType);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            // 获取全局搜索引擎列表
            ArrayList<SearchEnigneBean> searchEnigneBeans = SearchEngineManager.getInstance(context).getEngines();

            // 验证本地数据是否和远端同步
            String oldMd5 = BookmarkPrefs.getString("ENGINEUOLOADMD5", "");
            // The hash covers the Gson JSON of the engine list, so any change in order or content
            // of the engines triggers an upload.
            String md5 = HashUtils.md5(BrowserConfig.getInstance().getGson().toJson(searchEnigneBeans));

            // Example: three stored records upload even when the hash is unchanged; no records and
            // an unchanged hash upload nothing, and the callback is never called.
            if ((tmpBeens != null && tmpBeens.size() > 0) || !TextUtils.equals(oldMd5, md5)) {
                CloudApiClient.getInstance().uploadLauncherRecords(tmpBeens, searchEnigneBeans, new CloudApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        // The hash is saved only on success, so after a failed upload the next
                        // call sees a difference and tries again; only success reaches the
                        // caller's callback.
                        BookmarkPrefs.setString("ENGINEUOLOADMD5", md5);
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    }

                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onFailureMessage(String errorMessage) {
                        ViewHelper.apply(this, errorMessage);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * When the host is HomeActivity and its toolbar action view is visible, the bottom bar
     * background turns transparent before the parent handles the hide.
     */
    @Override
    public void onHomeHidden() {
        try {
            if (context instanceof HomeActivity) {
                if (((HomeActivity) context).toolbarActionView != null && ((HomeActivity) context).toolbarActionView.getVisibility() == View.VISIBLE) {
                    ((HomeActivity) context).bottomBar.setmBackgroundColor(Color.TRANSPARENT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onHomeHidden();
    }


    /**
     * Pauses the web controller and then reloads by engine. The native SubscribeWebView reloads
     * when it is ready. Otherwise the page reloads when the enabled flag is set, and in debug mode
     * homeUrl is loaded afresh; both can run in one call.
     */
    @Override
    public void onLeave() {
        try {
            if (null != webController) {
                webController.onPause();
                if (SubscribeWebView.isNative) {
                    if (webController.isReady()) {
                        webController.reload();
                    }
                } else {
                    if (DeviceUtils.isEnabled() && webController.isReady()) {
                        webController.reload();
                    }

                    if (DeviceUtils.isDebugMode()) {
                        if (webController.isReady()) {
                            webController.loadUrl(homeUrl);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Rebuilds and loads the address when the token changed since the last build. Example:
        // lastSessionId "abc" and a logged-out user ("") gives a new URL with an empty ck.
        try {
            UserMsgBean userMsgBean = UserSession.getCurrentUser();
            String tmpSessionId = "";
            if (userMsgBean != null) {
                String token = userMsgBean.getToken();
                // A null token counts as "" here.
                tmpSessionId = token != null ? token : "";
            }

            if (!TextUtils.equals(lastSessionId, tmpSessionId)) {
                homeUrl = buildHomeUrl();
                webController.loadUrl(homeUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onHomeStart() {
        super.onHomeStart();

    }

    /**
     * Runs on a real-time pool thread. It does nothing unless the upload key is already set. It
     * then repeats the syncLauncherRecords check, and reloads on the UI thread after upload
     * success, after failure, or when there is nothing to upload.
     */
    @Override
    public void reloadWebView() {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    BrowserSettings.migrateFromPrefs(context);

                    if (!TextUtils.isEmpty(MmkvPrefs.getString("UPLOADHOMEICONLASTKEYv11", ""))) {
                        Gson gson = BrowserConfig.getInstance().getGson();

                        // 读取 LAUNCHERRECORD
                        String launcherRecordJson = BookmarkPrefs.getString("LAUNCHERRECORD", "");
                        ArrayList<LauncherRecordBean> tmpBeens = null;

                        if (!TextUtils.isEmpty(launcherRecordJson)) {
                            try {
                                Type listType = new TypeToken<ArrayList<LauncherRecordBean>>() {
                                }.getType();
                                tmpBeens = gson.fromJson(launcherRecordJson, listType);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                        }

                        // 获取全局搜索引擎列表
                        ArrayList<SearchEnigneBean> searchEnigneBeans = SearchEngineManager.getInstance(context).getEngines();

                        // 验证本地数据是否和远端同步
                        String oldMd5 = BookmarkPrefs.getString("ENGINEUOLOADMD5", "");
                        String md5 = HashUtils.md5(BrowserConfig.getInstance().getGson().toJson(searchEnigneBeans));

                        if ((tmpBeens != null && tmpBeens.size() > 0) || !TextUtils.equals(oldMd5, md5)) {
                            CloudApiClient.getInstance().uploadLauncherRecords(tmpBeens, searchEnigneBeans, new CloudApiClient.ApiCallback() {
                                @Override
                                public void onSuccess(Object response) {
                                    BookmarkPrefs.setString("ENGINEUOLOADMD5", md5);
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A true result means checkAndRedirect has already
                                            // posted its own load, so the plain reload is skipped.
                                            if (checkAndRedirect()) return;
                                            webController.reload();
                                        }
                                    });
                                }

                                @Override
                                public void onFailure() {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (checkAndRedirect()) return;
                                            webController.reload();
                                        }
                                    });
                                }

                                @Override
                                public void onFailureMessage(String errorMessage) {
                                    ViewHelper.apply(this, errorMessage);
                                }
                            });
                        } else {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (checkAndRedirect()) return;
                                    webController.reload();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, ThreadType.REAL_TIME_THREAD, ThreadPriority.REAL_TIME);
    }

    @Override
    protected void loadHomeUrl() {

        BrowserSettings.migrateFromPrefs(context);

        // An empty upload key means the icons have not been uploaded yet. The page is then shown
        // only after uploadHomeIcons succeeds. A failure, with or without a message, shows the
        // error view with a retry button.
        if (TextUtils.isEmpty(MmkvPrefs.getString("UPLOADHOMEICONLASTKEYv11", ""))) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading();
                }
            });

            // The cached-icons callback is ignored; the work happens once the builder delivers the
            // built icons and a top colour.
            LauncherIconManager.getInstance(context).buildIcons(context, true, new LauncherIconManager.LoadListener() {
                @Override
                public void onCacheLoaded(ArrayList<LauncherIconBean> allIcons, ArrayList<LauncherIconBean> builts, ArrayList<MiniProgramEvent> events) {
                    //不用处理
                }

                @Override
                public void onIconsBuilt(ArrayList<LauncherIconBean> temp3, int topcolor) {
                    try {
                        ArrayList<MiniProgramLists> miniProgramEvents = MiniProgramDao.getAllEvents();
                        // Mini-program entries with place 0 become extra icons with id -1 and
                        // transparent backgrounds. The loop stops at the first entry without an
                        // event, so later entries are skipped even if they have one.
                        for (MiniProgramLists miniProgramList : miniProgramEvents) {
                            MiniProgramEvent miniProgramEvent = miniProgramList.getMiniProgramEvent();
                            if (miniProgramEvent == null) {
                                break;
                            }

                            if (miniProgramList.getPlace() == 0) {
                                LauncherIconBean event = new LauncherIconBean();
                                event.setId(-1);
                                event.setUrl(miniProgramEvent.getUrl());

                                LauncherIconTitleBean titleBean = new LauncherIconTitleBean();
                                titleBean.setTitle(miniProgramEvent.getName());
                                titleBean.setMode(1);
                                titleBean.setImg(miniProgramEvent.getImg());
                                titleBean.setStitle(miniProgramEvent.getTopcoler());
                                titleBean.setColorbg(Color.TRANSPARENT);
                                titleBean.setColortitle(topcolor);

                                event.setTitle(titleBean);
                                temp3.add(event);
                            }
                        }
                        // Stored icons, defaults included, are appended after the mini-program
                        // icons, and the combined list is ordered by position.
                        temp3.addAll(LauncherIconDao.getAllWithDefaults());
                        ArrayList<LauncherIconBean> iconTemps = WebDataUtils.sortIconsByPos(temp3);
                        ArrayList<LauncherIconBeanForUpload> finaltemps = new ArrayList<>();
                        for (LauncherIconBean icon : iconTemps) {
                            try {
                                String url = icon.getUrl();
                                int id = icon.getId();
                                String title = icon.getTitle().getTitle();
                                String img = icon.getTitle().getImg();
                                if (!img.startsWith("http")) {
                                    img = "";
                                }
                                finaltemps.add(new LauncherIconBeanForUpload(id, title, url, img));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        ArrayList<SearchEnigneBean> searchEnigneBeans = SearchEngineManager.getInstance(context).getEngines();
                        CloudApiClient.getInstance().uploadHomeIcons(finaltemps, searchEnigneBeans, new CloudApiClient.ApiCallback() {

                            @Override
                            public void onSuccess(Object response) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            rootView.findViewById(R.id.ll_loading_container).setVisibility(View.GONE);
                                            rootView.findViewById(R.id.ll_error_container).setVisibility(View.GONE);
                                            // HomePageFragment.super calls the parent's version. A
                                            // plain loadHomeUrl() would re-enter this override and
                                            // upload again while the key is still empty.
                                            HomePageFragment.super.loadHomeUrl();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure() {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showLoadError("");
                                    }
                                });
                            }

                            @Override
                            public void onFailureMessage(String msg) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showLoadError(msg);
                                    }
                                });
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return;

        } else {
            // With an upload key already stored, both overlays are hidden and the parent loads the
            // page at once. The record sync follows two seconds later on a pool thread, and its
            // callback ignores success and failure.
            try {
                rootView.findViewById(R.id.ll_loading_container).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_error_container).setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            super.loadHomeUrl();
            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    syncLauncherRecords(context, new CloudApiClient.ApiCallback() {
                        @Override
                        public void onSuccess(Object response) {
                        }

                        @Override
                        public void onFailure() {

                        }

                        @Override
                        public void onFailureMessage(String errorMessage) {
                            ViewHelper.apply(this, errorMessage);
                        }
                    });
                }
            });
        }


    }

    /**
     * Every call shows the error view with "progress-title", for example "_500-x". Only the first
     * call in the process also rebuilds the address and runs loadHomeUrl, and on the upload-key
     * path that hides the error view again.
     */
    @Override
    protected void onConsoleMessage(WebViewProvider webView, int progress, CharSequence title) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Objects.toString(title);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    showLoadError(progress + "-" + title);
                    if (!hasRedirected) {
                        hasRedirected = true;
                        homeUrl = buildHomeUrl();

                        loadHomeUrl();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Per instance, so each fragment schedules the static-file refresh at most once.
     */
    boolean cacheScheduled = false;

    /**
     * Returns true only when it has posted a new load, telling callers to skip their own reload.
     * It is synchronized so the check and set of cacheScheduled happen together.
     */
    public synchronized boolean checkAndRedirect() {
        if (!cacheScheduled) {
            cacheScheduled = true;
            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Waits three seconds before refreshing the static files; any exception in
                        // this task is ignored.
                        Thread.sleep(3000L);

                        HomeCacheUpdater.updateStaticFiles(FileUtils.getStaticDir());
                    } catch (Exception e) {
                    }
                }
            });
        }

        try {
            if (hasRedirected) return false;

            if (!TextUtils.isEmpty(homeUrl) && !homeUrl.startsWith("http")) {

                homeUrl = buildHomeUrl();

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            webController.reload();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            loadHomeUrl();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                return true;
            }

            // When the last loaded home id is not the portal address, loadHomeUrl runs once;
            // pageReady stops a second time. A null lastHomeId throws, is caught, and the method
            // returns false.
            if (!lastHomeId.startsWith("https://m.home-portal.example") && !pageReady) {
                pageReady = true;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadHomeUrl();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * The bottom margin equals height only in minimal mode and is 0 otherwise. Layout params that
     * are not LinearLayout params throw, and the catch leaves the margin unchanged.
     */
    public void setBottomMargin(int height) {
        try {
            View view = webController.getView();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.bottomMargin = SettingsCache.getInstance().isMinimal() ? height : 0;
            view.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Passes the web view and colour to PrivacyBackupHelper.applyViewMode; it does nothing before
     * the web controller exists.
     */
    public void applyNavBarColor(int color) {
        try {
            if (webController != null) {
                PrivacyBackupHelper.applyViewMode(webController.getView(), color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every visibility change, shown or hidden, rebuilds the address and runs loadHomeUrl. While
     * the upload key is empty, that repeats the icon upload.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        homeUrl = buildHomeUrl();
        loadHomeUrl();
    }

    /**
     * Passes null to the parent constructor; it is protected, so only this package and subclasses
     * create instances.
     */
    protected HomePageFragment() {
        super(null);
    }


}
