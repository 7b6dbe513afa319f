/*
 * Shows one web page as a full-window light app and acts as the host for that page's script bridge
 * and tab callbacks. onCreate builds the shell and the loading overlay, then handleIntent turns
 * the launching intent into a MiniProgramEvent and runs a MiniProgramLoader, which either reuses
 * the webView or creates one and finishes the work in WebViewReadyCallback. Load callbacks fade
 * the overlay in and out, and the more-menu reaches onMenuItemSelected. Lifecycle methods pause,
 * resume and destroy the webView, and the skipPause flag links openExternal, the floating-window
 * item and onPause.
 */
package com.norvanex.modulecommon.activitys;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.example.moduledatabase.sql.model.LauncherIconTitleBean;
import com.example.moduledatabase.sql.model.MiniProgramEvent;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.SearchInputEvent;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulebase.globalvariable.GlobalConstants;
import com.norvanex.modulecommon.R;
import com.norvanex.modulecommon.views.ScrollSwipeRefreshLightLayout;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.cachewebviewlib.WebViewCacheInterceptorInst;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulewebbase.utils.BrowserUrlUtils;

import java.util.ArrayList;
import java.util.List;

import app.menu.UserSession;
import app.search.JsBridge;
import app.search.LogStub;
import browser.api.LoadingHost;
import org.greenrobot.eventbus.EventBus;
import app.prefs.BrowserSettings;
import browser.api.BrowserTab;
import app.util.ActivityLauncher;
import app.util.AppUtils;
import app.util.BrowserConfig;
import app.util.FileUtils;
import app.util.HashUtils;
import app.util.ToastUtils;
import app.webview.api.WebViewProvider;

public class LightApp extends LightAppMenuBaseActivity implements JsBridge.BridgeHost, LoadingHost, BrowserTab.ToolbarListener {
    private ConstraintLayout rootLayout;
    private ScrollSwipeRefreshLightLayout refreshLayout;

    /**
     * Set to this activity before anything else in onCreate, and cast to AppCompatActivity
     * wherever a dialog or share sheet needs one.
     */
    Context context;

    FrameLayout contentFrame;

    /**
     * Loading overlay, visible from initViews onward; every use checks it for null because
     * findViewById returns null when the layout lacks the id.
     */
    View loadingView;
    ImageView loadingLogo;
    TextView loadingTitle;
    View topBar;

    /**
     * Stored by showFileChooser and answered at most once in onActivityResult, which clears it
     * afterwards so a later result cannot reach an old callback.
     */
    ValueCallback<Uri[]> filePathCallback;
    WebViewProvider fileChooserParams;
    /**
     * Reset to empty by each handleIntent and set only on the url-extra path; openExternal passes
     * it along as the current page.
     */
    String currentUrl;

    boolean pageReady = false;

    // Guards against handling intents twice within a short interval
    boolean intentHandling = false;

    /**
     * Program last accepted by handleIntent; the add-to-desktop item refuses with a toast while it
     * is null.
     */
    private MiniProgramEvent miniProgram;

    /**
     * Latest title from onReceivedTitle; used as the share subject and as the icon title when the
     * program carries the generic mini-program name.
     */
    private String titleText = "";

    /**
     * Holds the string passed to onLoadStarted; getSearchText and getHostKey read it.
     */
    public String currentTitle = "";

    /**
     * Set just before leaving for another app or the floating window so the next onPause leaves
     * the page running; onPause always resets it.
     */
    private boolean skipPause = false;

    /**
     * The close button ends up here, and finish removes the whole task as well.
     */
    @Override
    protected void closeActivity() {
        finish();
    }

    @Override
    public void updatePosition(int first, int second) {

    }

    @Override
    public void putSetting(String str, String str2) {

    }

    /**
     * Returns the user's token only when both the string recorded by onLoadStarted and the
     * webView's URL pass isBlockedUrl and a user is signed in; every other case gives an empty
     * string.
     */
    @Override
    public String getSearchText() {
        if (BrowserUrlUtils.isBlockedUrl(currentTitle)
                && webView != null && BrowserUrlUtils.isBlockedUrl(webView.getUrl())) {
            UserMsgBean userMsgBean = UserSession.getUser();
            if (userMsgBean != null)
                return userMsgBean.getToken();
        }
        return "";
    }

    public void setRefreshing(boolean z) {
        // refreshLayout is assigned in initViews, so calling this before onCreate throws.
        refreshLayout.setRefreshing(z);
    }

    /**
     * Bridge callbacks below either forward this activity and their argument to LogStub or have
     * empty bodies and ignore the request.
     */
    @Override
    public void reloadPage() {
        LogStub.init(this);
    }

    @Override
    public void exitFullScreen() {
        LogStub.reset(this);
    }

    @Override
    public void stopLoading() {
        LogStub.clear(this);
    }

    @Override
    public void switchTab(int targetTabId) {

    }

    @Override
    public void openUrl(String link) {
        LogStub.info(this, link);
    }

    @Override
    public void updateDownloadProgress(long current, long max) {

    }

    @Override
    public void updateTitle(String title) {
        LogStub.debug(this, title);
    }

    @Override
    public void applyConfig(String data) {

    }

    @Override
    public void saveData(String key, String value) {

    }

    @Override
    public void putSiteSetting(String key, String value) {

    }

    @Override
    public String queryPageData(String key, String request) {
        return null;
    }

    @Override
    public void sendEvent(String event) {

    }

    @Override
    public void addBookmark(String url) {

    }

    public boolean isNightMode() {
        return BaseApplication.getAppContext().isNightMode();
    }

    @Override
    public void copyText(String text) {

    }

    @Override
    public void sendData(String key, String value) {

    }

    @Override
    public void injectScript(String script) {

    }

    @Override
    public void notifyInfo(String key, String value) {

    }

    @Override
    public void refreshPage() {

    }

    @Override
    public void setReadMode(int mode) {

    }

    @Override
    public void openSettings(String key) {
        LogStub.warn(this, key);
    }

    @Override
    public void sendMessage(String key, int targetTabId, String value) {

    }

    @Override
    public String getPageUrl() {
        return LogStub.getText(this);
    }

    /**
     * Empty until the first onLoadStarted call.
     */
    @Override
    public String getHostKey() {
        return currentTitle;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    /**
     * Asks the user to confirm a login. On OK, a signed-in user's token reaches the page only as
     * an MD5 digest; a signed-out user gets a second dialog whose OK posts DIRECTLOGIN to the home
     * activity and closes this one.
     */
    @Override
    public void goForward() {
        MessageDialog
                .show((AppCompatActivity) context, context.getString(R.string.tip),
                        getString(R.string.user_yj_login),
                        getString(R.string.sure))
                .setCancelButton(R.string.cancel).setOnOkButtonClickListener(new OnDialogButtonClickListener() {
            @Override
            public boolean onClick(BaseDialog baseDialog, View v) {
                UserMsgBean userMsgBean = UserSession.getUser();
                if (userMsgBean != null)
                    webView.runScript("javascript:yujianlogin('" + HashUtils.md5(userMsgBean.getToken() + HashUtils.md5("YOUR_HASH_SALT")) + "');");
                else {
                    MessageDialog
                            .show((AppCompatActivity) context, context.getString(R.string.tip),
                                    getString(R.string.you_no_login),
                                    getString(R.string.sure))
                            .setOkButton(getString(R.string.gologin)).setCancelButton(R.string.cancel).setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIRECTLOGIN));
                            LightApp.this.finish();
                            return false;
                        }
                    });
                }

                return false;
            }
        });
    }

    @Override
    public void openPopup(String url) {

    }

    @Override
    public void showSuggestions(String query) {
    }


    /**
     * finishAndRemoveTask also drops the task from recents; every close path in this class goes
     * through here.
     */
    @Override
    public void finish() {
        finishAndRemoveTask();
    }

    /**
     * skipPause keeps the page running while the other app is in front.
     */
    public void openExternal(String str) {
        skipPause = true;
        BrowserUrlUtils.openIntentUrl(str, context, currentUrl);
    }

    @Override
    protected void onMenuItemSelected(int id) {
        // Ids match the items built in showMoreMenu: 0 share, 1 refresh in import mode, 2 open in
        // the main browser, 3 add to desktop, 4 floating window.
        switch (id) {
            case 0:
                String url = webView.getUrl();
                try {
                    // String.replace swaps every occurrence of the token's value in the URL, not
                    // only the parameter. A URL such as ?xtoken=1 contains "token=" but has no
                    // token parameter, so getQueryParameter returns null, replace throws, and the
                    // catch shares the URL unchanged.
                    if (url.contains("token=")) {
                        Uri uri = Uri.parse(url);
                        String token = uri.getQueryParameter("token");
                        url = url.replace(token, "fangke");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppUtils.shareText((AppCompatActivity) context, titleText, url);
                //分享
                break;
            case 1:
                // After confirmation the page reloads with import mode on; cancelling changes
                // nothing.
                MessageDialog
                        .show((AppCompatActivity) context, getResources().getString(R.string.tip),
                                context.getResources().getString(R.string.ImportBookMarkActivity_tip4))
                        .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                if (webView != null) {
                                    webView.setImportMode(true);
                                    webView.refresh();
                                }
                                return false;
                            }
                        }).setCancelButton(R.string.cancel);
                break;
            case 2://原生
                try {
                    // The URL travels to the main activity as a posted search-input event, and
                    // that activity is started with an empty URL; finish runs even when this
                    // throws.
                    String url1 = webView.getUrl();
                    SearchInputEvent searchInputEvent = new SearchInputEvent();
                    searchInputEvent.setText(url1);
                    EventBus.getDefault().post(searchInputEvent);
                    ActivityLauncher.startMainActivityWithUrl(context, "");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
                break;
            case 3://添加到桌面
                // Needs both a webView and a program; the icon uses id -1 and the program's URL
                // and image.
                if (webView != null && miniProgram != null) {
                    LauncherIconBean myScreenIconBean = new LauncherIconBean();
                    myScreenIconBean.setId(-1);
                    myScreenIconBean.setUrl(miniProgram.getUrl());
                    LauncherIconTitleBean title = new LauncherIconTitleBean();
                    title.setTitle(TextUtils.equals(miniProgram.getName(), getString(R.string.miniprograme)) ? titleText : miniProgram.getName());
                    title.setMode(1);
                    title.setColorstitle(getResources().getColor(R.color.nightgraytext));
                    title.setImg(miniProgram.getImg());
                    title.setColorbg(0);
                    title.setColortitle(-16777216);
                    myScreenIconBean.setTitle(title);


                    // A signed-out user is sent to login and this activity closes before any icon
                    // is handed on.
                    if (UserSession.getUser() == null) {
                        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.LOGIN));
                        finish();
                        return;
                    }
                    Intent wxIntent = ActivityLauncher.buildVipIntent(context);
                    wxIntent.putExtra("screen", myScreenIconBean);
                    wxIntent.putExtra("miniProgram", miniProgram);
                    context.startActivity(wxIntent);
                } else {
                    ToastUtils.showGlobalToast(getString(R.string.can_not_add));
                }
                break;
            case 4://悬浮窗
                // Set before showing the floating window so the following onPause does not pause
                // the page.
                skipPause = true;
                webView.showFloating();
                break;

        }
    }

    @Override
    public void notifyDownload(String url) {
        LogStub.error(this, url);
    }

    @Override
    public void confirmSubscribe(String subscribeUrl) {

    }

    public boolean isPageReady() {
        return pageReady;
    }

    /**
     * Fades the overlay in over 300 ms. When it is already visible the call returns early, so a
     * fade in progress is not restarted from zero.
     */
    @Override
    public void onLoadStarted(String str) {
        currentTitle = str;
        try {
            if (loadingView == null || loadingView.getVisibility() == View.VISIBLE) return;
            loadingView.setAlpha(0f);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.animate().alpha(1f).setDuration(300).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fades the overlay out over 700 ms and sets it to GONE only when the fade ends. The root
     * background then switches to match night mode whether or not the overlay was showing.
     */
    @Override
    public void onLoadFinished(String str) {
        try {
            if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                loadingView.animate()
                        .alpha(0f)
                        .setDuration(700)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                loadingView.setVisibility(View.GONE);
                            }
                        })
                        .start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        rootLayout.setBackgroundColor(BaseApplication.getAppContext().isNightMode() ? Color.BLACK : Color.WHITE);
    }

    public MiniProgramEvent getMiniProgram() {
        return miniProgram;
    }

    /**
     * Progress of 10 or less shows the overlay at once, with no fade: 5 shows it, 50 leaves it as
     * it is. Only onLoadFinished hides it again.
     */
    @Override
    public void onProgressChanged(int i) {
        if (i > 10) {
        } else {
            try {
                loadingView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate installs the shell, and the overridden setContentView then inflates
        // this layout into the shell's content container. Calling setContentView before
        // super.onCreate would find that container null.
        context = this;
        super.onCreate(savedInstanceState);
        BrowserSettings.migrateFromPrefs(BaseApplication.getAppContext());
        setContentView(R.layout.activity_lightappv2);
        initViews();
        Intent proxyIntent = getIntent();

        // Runs after initViews because the loader writes loadingTitle and the ready callback adds
        // the page into contentFrame.
        handleIntent(proxyIntent);
        if (BaseApplication.getAppContext().isNightMode()) {
            applyStatusBar(false, BrowserConfig.getInstance().getColor());
        } else {
            applyStatusBar(true, Color.WHITE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first and closes the activity only when there is nothing to
        // go back to; returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The engine's view is detached from its parent before destroy. removeAllViews clears
        // every child of contentFrame, not just the page.
        if (webView != null) {
            // Engine-agnostic: just remove the engine's own view and destroy it.
            if (((ViewGroup) webView.getView().getParent()) != null)
                ((ViewGroup) webView.getView().getParent()).removeAllViews();

            try {
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Nulled so that later callbacks, which all check webView for null, do nothing.
        webView = null;
        super.onDestroy();
    }

    /**
     * The overlay starts visible with a bouncing logo and stays up until onLoadFinished fades it
     * out.
     */
    private void initViews() {
        loadingView = findViewById(R.id.search_loading);
        loadingLogo = findViewById(R.id.iv_loading_logo);
        loadingTitle = findViewById(R.id.tv_loading_title);

        topBar = findViewById(R.id.cl_top);
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (loadingLogo != null) {
            Animation loadingLogoAnim = AnimationUtils.loadAnimation(context, R.anim.loading_logo_bounce);
            loadingLogo.startAnimation(loadingLogoAnim);
        }
        rootLayout = (ConstraintLayout) findViewById(R.id.cl_bg);
        contentFrame = (FrameLayout) findViewById(R.id.fl_container);
        // In night mode these colors are set in code over the layout's own; each view is
        // null-checked, so a layout without one still works.
        if (BaseApplication.getAppContext().isNightMode()) {
            // Set concrete hex color values for use in view code

            if (loadingView != null) {
                loadingView.setBackgroundColor(Color.parseColor("#111827"));
            }
            if (loadingTitle != null) {
                loadingTitle.setTextColor(Color.parseColor("#F9FAFB"));
            }
            TextView tvLoadingSubtitle = (TextView) findViewById(R.id.tv_loading_subtitle);
            if (tvLoadingSubtitle != null) {
                tvLoadingSubtitle.setTextColor(Color.parseColor("#9CA3AF"));
            }
            ProgressBar pbLoading = (ProgressBar) findViewById(R.id.pb_loading);
            if (pbLoading != null) {
                pbLoading.setProgressBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#374151")));
            }
            TextView tvBrandText = (TextView) findViewById(R.id.tv_brand_text);
            if (tvBrandText != null) {
                tvBrandText.setTextColor(Color.parseColor("#4B5563"));
            }
            View brandIcon = findViewById(R.id.fl_brand_icon_outer);
            if (brandIcon != null) {
                GradientDrawable drawableNight = new GradientDrawable();
                drawableNight.setShape(GradientDrawable.OVAL);
                drawableNight.setColor(Color.parseColor("#374151"));
                brandIcon.setBackground(drawableNight);
            }
        }
        refreshLayout = (ScrollSwipeRefreshLightLayout) findViewById(R.id.srl_fresh);
        // A pull bypasses the cache for 120 * 1000 = 120000 ms and then reloads. Each pull posts
        // its own reset, so an earlier reset can end a later window early: pulls at 0 s and 100 s
        // leave the cache skipped only until 120 s.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                SettingsCache.getInstance().setSkipCache(true);
                WebViewCacheInterceptorInst.getInstance().clearCache();
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SettingsCache.getInstance().setSkipCache(false);
                    }
                }, 120 * 1000);
                if (webView != null)
                    webView.refresh();
            }
        });

        // moreButton is created in the base onCreate, which has already run.
        moreButton.setOnClickListener(v -> {
            showMoreMenu(context, v);
        });
    }


    private void handleIntent(Intent proxyIntent) {
        // Ignores a null intent and any call within 1000 ms of the last one accepted; a delayed
        // runnable on the application handler clears the flag.
        if (proxyIntent == null || intentHandling) return;
        intentHandling = true;
        BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                intentHandling = false;
            }
        }, 1000);
        MiniProgramEvent miniProgramEvent = null;
        String title = "";
        currentUrl = "";
        try {
            title = proxyIntent.getStringExtra("name");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // ---- 路径A：url直接跳转 ----
        if (!TextUtils.isEmpty(proxyIntent.getStringExtra("url"))) {
            miniProgramEvent = new MiniProgramEvent();
            miniProgramEvent.setId(proxyIntent.getStringExtra("url").hashCode());
            miniProgramEvent.setUrl(proxyIntent.getStringExtra("url"));
            miniProgramEvent.setTopcoler("#ffffff");
            miniProgramEvent.setName(title);
            currentUrl = proxyIntent.getStringExtra("url");

        } else if (proxyIntent.getSerializableExtra("program") != null) {
            miniProgramEvent = (MiniProgramEvent) proxyIntent.getSerializableExtra("program");
        } else if (proxyIntent.getSerializableExtra("programstring") != null) {
            try {
                miniProgramEvent = new Gson().fromJson(proxyIntent.getStringExtra("programstring"), MiniProgramEvent.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }


        // ---- 公共处理：MiniProgramEvent非空 → 加载代理网页 ----
        if (miniProgramEvent != null) {
            this.miniProgram = miniProgramEvent;
            // runOnUiThread runs the loader at once when called on the UI thread, as it is from
            // onCreate.
            runOnUiThread(new MiniProgramLoader(this,miniProgramEvent));
        }
    }

    @Override
    public void loadUrlInTab(String url) {
    }

    /**
     * 设置标题文本
     */
    @Override
    public void onReceivedTitle(String titleText) {
        // Also kept in titleText for sharing and for the desktop icon.
        this.titleText = titleText;
        titleView.setText(titleText);
    }

    protected boolean isFullscreenMode() {
        return false;
    }

    @Override
    public String getUserAgent() {
        return LogStub.getEmptyList(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick delivers null. Otherwise the multi-select URIs from ClipData come
        // first, with getData as the fallback; a result that is neither OK nor cancelled and has
        // no clip data delivers an array holding one null. A null data intent throws, and the
        // catch delivers null.
        if (requestCode == FileUtils.REQUEST_PICK_FILE) {
            if (resultCode == RESULT_CANCELED) {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            } else {
                if (filePathCallback == null) {
                    return;
                }

                try {
                    ClipData clipData = data.getClipData();
                    List<Uri> uris = new ArrayList<>();
                    if (clipData != null) {
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            uris.add(item.getUri());
                        }
                    }

                    if (uris.size() > 0) {
                        Uri[] uris1 = new Uri[uris.size()];
                        uris1 = uris.toArray(uris1);
                        filePathCallback.onReceiveValue(uris1);
                    } else {
                        Uri result = resultCode != RESULT_OK ? null : data.getData();
                        filePathCallback.onReceiveValue(new Uri[]{result});
                    }
                } catch (Exception e) {
                    filePathCallback.onReceiveValue(null);
                    e.printStackTrace();
                }
                filePathCallback = null;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void showFileChooser(WebViewProvider params, ValueCallback<Uri[]> filePathCallback) {
        fileChooserParams = params;
        this.filePathCallback = filePathCallback;
    }

    @Override
    public void onPageFinished() {

    }

    @Override
    protected void onPause() {
        try {
            // Unless skipPause is set, pauses the engine, runs the pause script and turns the
            // bridge off. The catch makes sure super.onPause is always reached, which Android
            // requires.
            if (webView != null && !webView.isPaused() && !skipPause) {
                webView.pause();
                webView.runScript(GlobalConstants.PAUSE_SCRIPT);
                webView.getBridge().setActive(false);
            }
            skipPause = false;
            // Recorded on every pause, including skipped ones.
            SettingsCache.getInstance().setSessionTimestamp(System.currentTimeMillis());
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The bridge is installed only in WebViewReadyCallback.onReady, so it can still be null
        // here.
        if (webView != null) {
            webView.resume();
            if (webView.getBridge() != null) {
                webView.getBridge().setActive(true);
            }
        }
        super.onResume();
    }
}
