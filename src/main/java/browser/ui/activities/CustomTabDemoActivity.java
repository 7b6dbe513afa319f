/*
 * Shows a link that arrives in a VIEW-style intent inside an in-app web session with its own
 * toolbar for the page title, the host, a progress bar and a "more" popup. If the "CUSTOMTAB"
 * setting is off, it instead forwards the intent to an external dispatcher. onCreate and
 * onNewIntent both pass through redirectToExternal and then handleIntent. handleIntent themes the
 * toolbar from night mode or the Custom Tabs TOOLBAR_COLOR extra and shows the host. It then
 * builds one SubscribeWebView and reuses it for later links. The session's view is attached and
 * the first URL loaded only in its onReady callback, where a BrowserTab binds this activity so
 * page events drive the progress bar and title. The activity also handles fullscreen custom views,
 * picture-in-picture, swipe-back gating, file-chooser results and back navigation through the
 * session history.
 */
package browser.ui.activities;


import android.app.PictureInPictureParams;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import browser.api.BrowserTab;
import app.browser.nav.SubscribeWebView;
import app.prefs.BookmarkPrefs;
import app.search.JsBridge;
import app.search.LogStub;
import app.util.BrowserConfig;
import app.util.FileUtils;
import app.util.ThemeUtils;
import app.webview.api.WebViewProvider;
import app.webview.api.WebChromeClient2;

import browser.api.LoadingHost;
import browser.ui.activities.settle.WebSettleActivity;
import browser.ui.activities.settle.base.SimpleListv2Activity;

import com.example.moduledatabase.sql.model.MiniProgramEvent;
import com.jude.swipbackhelper.SwipeBackHelper;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulemain.ExternalUrlDispatchActivity;
import com.norvanex.modulemain.R;
import com.norvanex.modulewebbase.utils.BrowserUrlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Demo Activity: 在应用内以 CustomTabs 形式打开外部传入的链接
 */
public class CustomTabDemoActivity extends BaseBackActivity implements JsBridge.BridgeHost, LoadingHost, BrowserTab.ToolbarListener {

    /**
     * Holds the session's view; it stays empty until the session's onReady callback adds the view.
     */
    private FrameLayout webContainer;
    /**
     * Null until the first handled intent creates it; handleIntent reuses it for every later link,
     * and onDestroy destroys it.
     */
    private SubscribeWebView tabSession;


    // Toolbar 组件
    private TextView titleView;
    private TextView domainView;
    private ProgressBar progressBar;
    private View toolbar;  // 工具栏，用于颜色处理与画中画时的显示切换
    private float touchDownX;
    private float touchDownY;
    /**
     * Latches once desktop mode is seen during a move, so swipe-back stays off for the rest of
     * that gesture; every down, up or cancel resets it.
     */
    private boolean swipeBlocked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs before the redirect check, so when the intent is forwarded the
        // activity returns with no layout and all view fields still null.
        super.onCreate(savedInstanceState);

        // CUSTOMTAB 设置关闭时交给外部打开
        if (redirectToExternal(getIntent())) {
            return;
        }

        // The layout must be set before the findViewById calls below and before handleIntent,
        // which writes to these views.
        setContentView(R.layout.activity_custom_tab_demo);

        webContainer = findViewById(R.id.web_container);
        titleView = findViewById(R.id.tv_title);
        domainView = findViewById(R.id.tv_domain);

        progressBar = findViewById(R.id.progress_bar);
        toolbar = findViewById(R.id.custom_tab_toolbar);


        // 检测夜间模式并设置颜色
        nightMode = isNightMode();
        // handleIntent repeats this check, so a night-mode change is picked up for each new link
        // as well.
        if( nightMode){
            applyNightColors();
        }

        // 关闭按钮
        View closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(view -> finish());

        // PIP 按钮
        View pipButton = findViewById(R.id.btn_pip);
        // On API 26 and up, picture-in-picture is entered with default params; on 24 and 25 the
        // parameterless overload is used; below 24 the tap does nothing.
        pipButton.setOnClickListener(view -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PictureInPictureParams params = new PictureInPictureParams.Builder().build();
                enterPictureInPictureMode(params);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                enterPictureInPictureMode();
            }
        });

        View moreButton = findViewById(R.id.btn_more);
        // The method reference passes the tapped button as the popup's anchor.
        moreButton.setOnClickListener(this::showMorePopup);

        // Runs last, because it themes the toolbar views and creates the session using the views
        // bound above.
        handleIntent(getIntent());
    }

    /**
     * 应用夜间模式颜色
     */
    private void applyNightColors() {
        // 设置根布局背景色
        View rootView = findViewById(R.id.custom_tab_root);
        // Each view is null-checked, so a layout without one of these ids is simply left unstyled.
        if (rootView != null) {
            rootView.setBackgroundColor(ThemeUtils.colorBlack);
        }
        
        // 设置web容器背景色
        if (webContainer != null) {
            webContainer.setBackgroundColor(ThemeUtils.colorBlack);
        }
        
        // 设置toolbar背景色
        if (toolbar != null) {
            toolbar.setBackgroundColor(ThemeUtils.colorNearBlack);
        }
        
        // 设置标题颜色
        if (titleView != null) {
            titleView.setTextColor(ThemeUtils.colorLight);
        }
        
        // 设置域名颜色
        if (domainView != null) {
            domainView.setTextColor(ThemeUtils.colorGray);
        }
        
        // 设置进度条颜色
        if (progressBar != null) {
            // Tints both the filled part and the track of the bar, so neither keeps the light
            // theme color.
            progressBar.setProgressTintList(ColorStateList.valueOf(ThemeUtils.colorBlue));
            progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(ThemeUtils.colorDark30));
        }
        
        // 设置按钮图标颜色
        tintImageById(R.id.btn_close, ThemeUtils.colorLight);
        tintImageById(R.id.btn_pip, ThemeUtils.colorLight);
        tintImageById(R.id.btn_more, ThemeUtils.colorLight);

        // 设置安全图标颜色
        tintImageById(R.id.iv_secure_icon, ThemeUtils.colorGreen);

        // 设置导航栏颜色
        Window window = getWindow();
        // Only the navigation bar is set here; the status bar is handled separately through
        // applyStatusBar in handleIntent.
        window.setNavigationBarColor(ThemeUtils.colorBlack);
    }

    /**
     * Restyles a freshly inflated "more" popup for night mode; every lookup tolerates a missing
     * id, so the popup layout can drop items without crashing.
     */
    private void styleMorePopup(View contentView) {
        if (contentView == null) {
            return;
        }
        View card = contentView.findViewById(R.id.custom_tab_popup_card);
        if (card != null) {
            // The card gets a fill color, corner radius 24, and a 1-wide stroke in the divider
            // color, all passed to ThemeUtils.
            card.setBackground(ThemeUtils.createStrokedRect(ThemeUtils.colorNearBlack, 24, 1, ThemeUtils.colorDark2A));
        }
        View divider = contentView.findViewById(R.id.v_custom_tab_popup_divider);
        if (divider != null) {
            divider.setBackgroundColor(ThemeUtils.colorDark2A);
        }

        tintTextView(contentView, R.id.tv_custom_tab_popup_header, ThemeUtils.colorGray);
        tintTextView(contentView, R.id.tv_open_in_browser_title, ThemeUtils.colorLight);
        tintTextView(contentView, R.id.tv_open_in_browser_desc, ThemeUtils.colorGray);
        tintTextView(contentView, R.id.tv_back_title, ThemeUtils.colorLight);
        tintTextView(contentView, R.id.tv_forward_title, ThemeUtils.colorLight);
        tintTextView(contentView, R.id.tv_share_title, ThemeUtils.colorLight);
        tintTextView(contentView, R.id.tv_share_desc, ThemeUtils.colorGray);

        // A normal color of 0 is a fully transparent ARGB value, so these rows show colorDark24
        // only while pressed.
        setIconBackground(contentView, R.id.btn_open_in_browser, createRippleDrawable(ThemeUtils.colorDark24, 0, 0));
        setIconBackground(contentView, R.id.btn_share, createRippleDrawable(ThemeUtils.colorDark24, 0, 0));
        // Back and forward keep a visible filled, stroked pill in both states and only darken to
        // colorDark30 when pressed.
        setIconBackground(contentView, R.id.btn_back, createStateDrawable(ThemeUtils.colorDark24, ThemeUtils.colorDark30, 16, 1, ThemeUtils.colorDark2A));
        setIconBackground(contentView, R.id.btn_forward, createStateDrawable(ThemeUtils.colorDark24, ThemeUtils.colorDark30, 16, 1, ThemeUtils.colorDark2A));
        setIconBackground(contentView, R.id.fl_open_in_browser_icon, ThemeUtils.createRoundRect(ThemeUtils.colorBlue, 12));
        setIconBackground(contentView, R.id.fl_share_icon, ThemeUtils.createRoundRect(ThemeUtils.colorGreen, 12));

        tintImageView(contentView, R.id.btn_custom_tab_settings, ThemeUtils.colorGray);
        tintImageView(contentView, R.id.iv_open_in_browser_icon, Color.WHITE);
        tintImageView(contentView, R.id.iv_share_icon, Color.WHITE);
        tintImageView(contentView, R.id.iv_back_icon, ThemeUtils.colorLight);
        tintImageView(contentView, R.id.iv_forward_icon, ThemeUtils.colorLight);
    }

    /**
     * Silently skips an id that is not in the popup.
     */
    private void setIconBackground(View contentView, int id, Drawable drawable) {
        View view = contentView.findViewById(id);
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    /**
     * The instanceof check skips both missing ids and views that are not ImageViews.
     */
    private void tintImageView(View contentView, int id, int color) {
        View view = contentView.findViewById(id);
        if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(color);
        }
    }

    private void tintTextView(View contentView, int id, int color) {
        View view = contentView.findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        }
    }

    /**
     * Returns a two-state StateListDrawable with no stroke (width and color 0), not a
     * RippleDrawable.
     */
    private StateListDrawable createRippleDrawable(int pressedColor, int normalColor, int radius) {
        return createStateDrawable(pressedColor, normalColor, radius, 0, 0);
    }

    /**
     * Order matters: a StateListDrawable uses the first matching state set, and the empty set
     * matches everything, so the pressed entry must be added before it or it would never show.
     */
    private StateListDrawable createStateDrawable(int pressedColor, int normalColor, int radius, int strokeWidth, int strokeColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, ThemeUtils.createStrokedRect(pressedColor, radius, strokeWidth, strokeColor));
        drawable.addState(new int[]{}, ThemeUtils.createStrokedRect(normalColor, radius, strokeWidth, strokeColor));
        return drawable;
    }

    /**
     * Null or empty URLs are ignored, which covers a session that has not loaded anything yet.
     */
    private void openInBrowser(String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        startActivity(ExternalUrlDispatchActivity.createViewIntent(this, url));
    }
    /**
     * The setting defaults to true, so a missing preference keeps links in-app. Returning true
     * tells the caller to stop, because the original intent has already been handed off unchanged.
     */
    private boolean redirectToExternal(Intent intent) {
        // 检查用户设置
        if (BookmarkPrefs.getBoolean("CUSTOMTAB", true)) {
            return false;
        }
        
        // 交给外部处理，直接传递原始 intent
        Intent external = ExternalUrlDispatchActivity.createIntent(this, intent);
        startActivity(external);
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // CUSTOMTAB 设置关闭时交给外部打开
        if (redirectToExternal(intent)) {
            return;
        }
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // An intent with no data URI has nothing to show, so the activity closes itself.
        if (intent == null || intent.getData() == null) {
            finish();
            return;
        }

        String url = intent.getDataString();

        // 检测夜间模式并设置颜色
        nightMode = isNightMode();
        if (nightMode) {
            applyNightColors();
        }

        // 工具栏颜色，夜间模式下为黑色
        int color = nightMode ? ThemeUtils.colorBlack : Color.WHITE;


        // The caller's toolbar color is honored only in day mode; at night the black theme always
        // wins.
        if (toolbar != null && intent.hasExtra("android.support.customtabs.extra.TOOLBAR_COLOR") && !nightMode) {
            // 只在非夜间模式下使用CustomTabs Intent提供的颜色
            int toolbarColor = intent.getIntExtra("android.support.customtabs.extra.TOOLBAR_COLOR", Color.WHITE);
            toolbar.setBackgroundColor(toolbarColor);
            color = toolbarColor;
            // 相应地更新文本与图标颜色，确保在浅色/深色背景下都可见
            // 判断是否为浅色（亮度阈值）
                boolean isLight = (Color.red(toolbarColor) * 0.299 + Color.green(toolbarColor) * 0.587 + Color.blue(toolbarColor) * 0.114) >= 192;

                int primaryText = isLight ? Color.parseColor("#111827") : Color.WHITE;
                int secondaryText = isLight ? Color.parseColor("#9CA3AF") : Color.parseColor("#E5E7EB");

                if (titleView != null) titleView.setTextColor(primaryText);
                if (domainView != null) domainView.setTextColor(secondaryText);

                // 图标染色
                int iconTint = isLight ? Color.parseColor("#111827") : Color.WHITE;
                ImageView closeIcon = findViewById(R.id.btn_close);
                if (closeIcon != null) closeIcon.setColorFilter(iconTint);
                ImageView pipIcon = findViewById(R.id.btn_pip);
                if (pipIcon != null) pipIcon.setColorFilter(iconTint);
                ImageView moreIcon = findViewById(R.id.btn_more);
                if (moreIcon != null) moreIcon.setColorFilter(iconTint);

        }

            // 判断颜色亮度
            boolean isLightColor = (Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114) >= 192;
        applyStatusBar(isLightColor, color);


        // 更新域名
        try {
            Uri uri = Uri.parse(url);
            // Opaque URIs such as mailto links have no host; the domain line then keeps its
            // previous text.
            String host = uri.getHost();
            if (host != null) {
                domainView.setText(host);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 创建会话并加载 URL
        if (tabSession == null) {
            createTabSession(url);
        } else {
            // 如果已经存在会话，直接加载新 URL
            tabSession.loadUrl(url);
        }
    }

    /**
     * 创建浏览会话
     */
    private void createTabSession(String url) {
        // The view is added and the first load is started inside onReady, so both wait until the
        // session is ready.
        tabSession = new SubscribeWebView(this, null, new SubscribeWebView.TabSessionCallback() {
            @Override
            public void onReady(SubscribeWebView tabSession) {
                try {
                    // Any failure while disabling the view is printed and ignored, so setup
                    // continues.
                    tabSession.getView().setEnabled(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tabSession.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                );
                // The session view fills the container, below the toolbar defined in the layout.
                webContainer.addView(tabSession.getView(), params);
                // 以本 Activity 作为 ToolbarListener 绑定 BrowserTab
                BrowserTab b = new BrowserTab(CustomTabDemoActivity.this, tabSession,CustomTabDemoActivity.this);
                // attach connects the tab so this activity's LoadingHost and toolbar callbacks
                // such as onProgressChanged and onReceivedTitle start receiving page events.
                b.attach();

                // Uses the URL captured when the session was created, so the first load happens
                // only once the view is in place.
                tabSession.loadUrl(url);
            }
        }, true);


    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * The toolbar is hidden in picture-in-picture so the small window shows only page content, and
     * it is restored when the activity leaves that mode.
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        // 画中画时隐藏自定义 toolbar
        if (isInPictureInPictureMode) {
            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
        } else {
            if (toolbar != null) {
                toolbar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the session's page history and closes the activity only when there is
        // nothing to go back to.
        if (tabSession != null && tabSession.canGoBack()) {
            tabSession.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The session is destroyed before super.onDestroy; the null check covers an activity that
        // redirected away before creating one.
        if (tabSession != null) {
            tabSession.destroy();
        }
        super.onDestroy();
    }


    @Override
    public void addBookmark(String url) {
    }

    @Override
    public void sendData(String url, String cookie) {
    }

    @Override
    public void injectScript(String script) {
    }

    @Override
    public void openSettings(String url) {
        LogStub.warn(this, url);
    }

    @Override
    public void copyText(String text) {
    }

    @Override
    public void putSiteSetting(String key, String value) {
    }

    @Override
    public void putSetting(String key, String value) {
    }

    @Override
    public void notifyInfo(String event, String value) {
    }

    @Override
    public String queryPageData(String query, String key) {
        return "";
    }

    @Override
    public void saveData(String key, String value) {
    }

    @Override
    public void updateDownloadProgress(long downloaded, long total) {
    }

    @Override
    public void sendMessage(String event, int level, String msg) {
    }

    @Override
    public void showSuggestions(String keyword) {
    }

    @Override
    public void openUrl(String url) {
        LogStub.info(this, url);
    }

    @Override
    public void onPageFinished() {
    }

    @Override
    public void loadUrlInTab(String url) {
        BrowserUrlUtils.openIntentUrl(url, this, "");
    }

    @Override
    public void updateTitle(String text) {
        LogStub.debug(this, text);
    }

    @Override
    public void notifyDownload(String text) {
        LogStub.error(this, text);
    }

    @Override
    public void stopLoading() {
        LogStub.clear(this);
    }

    @Override
    public void refreshPage() {
    }

    @Override
    public void openPopup(String url) {
    }

    public void showMessage(String message) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every gesture starts with swipe-back off. A move turns it on unless desktop mode is
        // active, which latches it off until the gesture ends. Up or cancel turns it back on. The
        // event is always passed on to super, so the page still receives touches.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getRawX();
                touchDownY = ev.getRawY();
                swipeBlocked = false;
                SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
                break;
            case MotionEvent.ACTION_MOVE:
                if (BrowserConfig.getInstance().isDesktopMode()) {
                    swipeBlocked = true;
                    SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
                } else if (!swipeBlocked) {
                    SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                swipeBlocked = false;
                SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(true);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Each new load restarts the bar at 0 and makes it visible.
     */
    @Override
    public void onLoadStarted(String url) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
    }

    @Override
    public void onProgressChanged(int progress) {
        // Any value under 100 shows the bar; 100 or more hides it, so a finished load hides the
        // bar even if onLoadFinished arrives later.
        if (progress < 100) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadFinished(String url) {
        progressBar.setVisibility(View.GONE);

    }

    @Override
    public void onReceivedTitle(String title) {
        // Null or empty titles are ignored, so the previous title stays instead of the toolbar
        // going blank.
        if (title != null && !title.isEmpty()) {
            titleView.setText(title);
        }
    }

    @Override
    public void applyConfig(String script) {
    }

    @Override
    public void reloadPage() {
        LogStub.init(this);
    }

    @Override
    public String getPageUrl() {
        return LogStub.getText(this);
    }

    public boolean isPrivateMode() {
        return false;
    }

    @Override
    public void switchTab(int index) {
    }

    public MiniProgramEvent getMiniProgramEvent() {
        return null;
    }
  /**
   * Cached result of isNightMode, refreshed in onCreate, handleIntent and showMorePopup before any
   * styling decision.
   */
  private boolean nightMode = false;
    /**
     * Non-null only while a fullscreen custom view is on screen; it is the guard that
     * onShowCustomView and onHideCustomView check.
     */
    private View customView;
    /**
     * Black wrapper added to the decor view for the custom view, and removed again by
     * onHideCustomView.
     */
    private FrameLayout customViewContainer;
    public boolean isNightMode(){
        return BaseApplication.getAppContext().getNightModeParent();
    }

    @Override
    public void exitFullScreen() {
        LogStub.reset(this);
    }

    /**
     * One shared match-parent params instance, used both for the custom view inside its wrapper
     * and for the wrapper inside the decor view.
     */
    protected static final FrameLayout.LayoutParams matchParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
    );

    @Override
    public void onShowCustomView(View view, WebChromeClient2.ClientCallback clientCallback) {
        // Only one custom view is shown at a time; a second request is refused at once by
        // reporting it as hidden.
        if (customView != null) {
            clientCallback.onCustomViewHidden();
            return;
        }
        // The decor view is cast to FrameLayout, so the wrapper sits on top of the whole window,
        // including the toolbar.
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        customViewContainer = new FrameLayout(this);
        customViewContainer.setBackgroundColor(Color.BLACK);
        customViewContainer.addView(view, matchParams);
        decor.addView(customViewContainer, matchParams);
        customView = view;
        // Passing false sets FLAG_FULLSCREEN, hiding the status bar while the custom view is
        // shown.
        setFullscreenFlag(false);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onHideCustomView() {
        // Does nothing if no custom view is showing, so repeated hide calls are harmless.
        if (customView == null)
            return;
        setFullscreenFlag(true);
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        decor.removeView(customViewContainer);
        customViewContainer = null;
        customView = null;
        // Leaving fullscreen always switches to portrait, regardless of the orientation in use
        // before entering it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void setFullscreenFlag(boolean show) {
        // The mask is always FLAG_FULLSCREEN. A value of 0 clears the flag (show true, status bar
        // visible); the flag itself sets it (show false).
        int flag = show ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * The chooser parameters and callback are stored here so onActivityResult can answer the page
     * once a pick result arrives.
     */
    WebViewProvider fileChooserParams;
    ValueCallback<Uri[]> filePathCallback;

    @Override
    public void showFileChooser(WebViewProvider fileChooserParams, ValueCallback<Uri[]> filePathCallback) {
        this.fileChooserParams = fileChooserParams;
        this.filePathCallback = filePathCallback;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the file-pick request is handled here; all other results go straight to super.
        if (requestCode == FileUtils.REQUEST_PICK_FILE) {
            // On cancel, the page receives null once and the callback is cleared, so it is never
            // answered twice.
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
                    ClipData clipData = intent.getClipData();
                    List<Uri> uris = new ArrayList<>();
                    // A multi-select result arrives as ClipData with one URI per item; for
                    // example, picking three files fills three entries.
                    if (clipData != null) {
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            uris.add(clipData.getItemAt(i).getUri());
                        }
                    }

                    if (uris.size() > 0) {
                        Uri[] uriArray = uris.toArray(new Uri[uris.size()]);
                        filePathCallback.onReceiveValue(uriArray);
                    } else {
                        // With no ClipData items, the single data URI is used. A result code other
                        // than OK yields an array holding one null.
                        Uri result = resultCode != RESULT_OK ? null : intent.getData();
                        filePathCallback.onReceiveValue(new Uri[]{result});
                    }
                } catch (Exception e) {
                    // Any failure, such as a null result intent, still answers the page with null
                    // so the pending chooser is released.
                    filePathCallback.onReceiveValue(null);
                    e.printStackTrace();
                }
                // Cleared after every non-cancel answer, so a stale callback is never reused by a
                // later result.
                filePathCallback = null;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public String getSearchText() {
        return "";
    }

    @Override
    public void goForward() {

    }

    public String getPageReferer() {
        return "";
    }

    public void setToolbarVisible(boolean ss) {

    }



    @Override
    public String getHostKey() {
        return "";
    }

    @Override
    public String getUserAgent() {
        return LogStub.getEmptyList(this);
    }

    @Override
    public void sendEvent(String eventName) {

    }

    @Override
    public void confirmSubscribe(String params) {

    }

    @Override
    public void updatePosition(int first, int second) {

    }

    @Override
    public void setReadMode(int i) {

    }

    /**
     * Activity-level counterpart of tintImageView: missing ids and non-ImageViews are skipped.
     */
    private void tintImageById(int id, int color) {
        View view = findViewById(id);
        if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(color);
        }
    }

    /**
     * Inflates a new popup on every tap, so back and forward availability reflect the session
     * state at that moment.
     */
    private void showMorePopup(View anchor) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.popup_custom_tab_more, null);
        tintImageView(contentView, R.id.btn_custom_tab_settings, Color.parseColor("#9CA3AF"));

        // 272 is scaled by screen density; for example, at density 3 the popup is 816 pixels wide.
        int popupWidth = (int) (272 * getResources().getDisplayMetrics().density);
        // A focusable popup lets outside taps and the back key dismiss it; the transparent
        // background drawable set next shows no default window frame around the rounded card.
        PopupWindow popupWindow = new PopupWindow(contentView, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Night styling runs after the default tint above and overrides it when active.
        nightMode = isNightMode();
        if (nightMode) {
            styleMorePopup(contentView);
        }

        View settings = contentView.findViewById(R.id.btn_custom_tab_settings);
        settings.setOnClickListener(v -> {
            popupWindow.dismiss();
            Intent intent = new Intent(hostContext, WebSettleActivity.class);
            intent.putExtra(SimpleListv2Activity.selectOneKey, 506);
            startActivity(intent);
        });

        View openInBrowser = contentView.findViewById(R.id.btn_open_in_browser);
        openInBrowser.setOnClickListener(v -> {
            popupWindow.dismiss();
            if (tabSession != null) {
                String currentUrl = tabSession.getUrl();
                openInBrowser(currentUrl);
            }
        });

        View backBtn = contentView.findViewById(R.id.btn_back);
        // The state is read once when the popup opens; the click handler checks again because the
        // session may have changed since.
        boolean canGoBack = tabSession != null && tabSession.canGoBack();
        backBtn.setEnabled(canGoBack);
        // Disabled buttons are faded to 30% opacity so their state is visible as well as enforced.
        backBtn.setAlpha(canGoBack ? 1.0f : 0.3f);
        backBtn.setOnClickListener(v -> {
            if (tabSession != null && tabSession.canGoBack()) {
                tabSession.goBack();
            }
            popupWindow.dismiss();
        });

        View forwardBtn = contentView.findViewById(R.id.btn_forward);
        boolean canGoForward = tabSession != null && tabSession.canGoForward();
        forwardBtn.setEnabled(canGoForward);
        forwardBtn.setAlpha(canGoForward ? 1.0f : 0.3f);
        forwardBtn.setOnClickListener(v -> {
            if (tabSession != null && tabSession.canGoForward()) {
                tabSession.goForward();
            }
            popupWindow.dismiss();
        });

        View shareBtn = contentView.findViewById(R.id.btn_share);
        shareBtn.setOnClickListener(v -> {
            // The popup is dismissed before the share chooser opens. If there is no session or
            // URL, the tap only closes the popup.
            popupWindow.dismiss();
            if (tabSession != null) {
                String url = tabSession.getUrl();
                if (url != null && !url.isEmpty()) {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                    startActivity(Intent.createChooser(sendIntent, hostContext.getResources().getString(R.string.share)));
                }
            }
        });

        // A negative x offset aligns the popup's right edge with the anchor's right edge. For
        // example, a 48 px anchor and an 816 px popup give -768, so the popup extends leftward;
        // the y offset of -8 scaled by density (-24 px at density 3) pulls it up over the anchor.
        int xOffset = anchor.getWidth() - popupWidth;
        int yOffset = (int) (-8 * getResources().getDisplayMetrics().density);
        popupWindow.showAsDropDown(anchor, xOffset, yOffset);
    }
}
