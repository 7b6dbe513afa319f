/*
 * Hosts the browser's home screen and wires a browser-extension runtime into it. In onCreate, an
 * anonymous TabHost gives the ExtensionManager a one-tab view of the browser. Its open and update
 * requests pass through rewriteExtensionUrl, which points extension-scheme URLs at a local HTTP
 * port. The side menu's script panel is built by buildPlugMenu from pageScripts, rebuilt through
 * refreshPlugMenu and grown by animatePlugMenuHeight, while setupAdboard fills the ad slot on each
 * build. showExtensionPopup opens the popup according to the manager's status, and the tab
 * callbacks and refreshUi share that popup field; a background check may show a one-time script
 * notice, and QR scan results go out over EventBus.
 */
package cn.vellanex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import anim.AnimatorFactory;
import app.database.dao.MySptDao;
import per.goweii.anylayer.AnyLayer;
import org.greenrobot.eventbus.EventBus;
import app.extension.bridge.TabHost;
import app.extension.model.ExtensionInfo;
import app.image.ImageLoader;
import app.prefs.BookmarkPrefs;
import app.prefs.MmkvPrefs;
import app.search2.UrlFormatter;
import app.util.BrowserConfig;
import app.util.DeviceUtils;
import browser.ui.activities.HomeActivity;
import browser.ui.activities.SettingsActivity;
import browser.utils.ResideUtil;
import browser.utils.ResideUtilImpl;
import browser.view.JsWindowUtil;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.v3.MessageDialog;
import com.garralia.extension.ExtensionManager;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulemain.BrowserApp;
import com.norvanex.moduleuser.ui.activitys.SupportJSActivity;

import custom.QrScanHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import browser.api.BrowserView;

public class MainActivity extends HomeActivity {
    /**
     * Currently open extension popup, or null. showExtensionPopup sets it and the popup's dismiss
     * listener clears it, so the tab callbacks and refreshUi check it for null before use.
     */
    private ExtensionPopupView tampermonkeyDialog;
    private ExtensionManager extensionManager;
    /**
     * Panel view inflated into the ll_plug container by buildPlugMenu. Later builds reuse it while
     * the container still has children.
     */
    private View plugMenuView;
    /**
     * Holds the copy of pageScripts that buildPlugMenu renders. It is created lazily by either
     * buildPlugMenu or refreshPlugMenu.
     */
    ScriptListHolder plugMenuData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 初始化扩展管理器
        extensionManager = ExtensionManager.getInstance();
        // Bridge that lets extensions see and drive the browser. It models the browser as one
        // window holding one tab with id 1, whose content is webTab's current child. getTabInfo
        // returns null for any other id, and updateTab ignores other ids.
        TabHost tabHost = new TabHost() {
            @Override
            public void openTab(String url, boolean background) {
                // Null or empty URLs are dropped. Other URLs are handled through runOnUiThread, so
                // the call also works when it comes from a background thread.
                if (url != null && !url.isEmpty()) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Any open extension popup is closed first. An exception from
                                // dismiss is only logged, so the tab still opens.
                                if (MainActivity.this.tampermonkeyDialog != null) {
                                    MainActivity.this.tampermonkeyDialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Extension-scheme URLs are mapped to the local port first; then
                            // UrlFormatter.fixUrl normalises the text and the browser controller
                            // creates the tab.
                            String rewritten = MainActivity.this.rewriteExtensionUrl(url);
                            MainActivity.this.getBrowserController().createTab(UrlFormatter.fixUrl(rewritten), true, -1);
                        }
                    });
                }
            }

            @Override
            public WebView getActiveView() {
                BrowserView browserView = MainActivity.this.webTab.getCurrentChild();
                // Returns null when the current child is not a WebView, so callers have to handle
                // null.
                if (!(browserView instanceof WebView)) return null;
                return (WebView) browserView;
            }

            @Override
            public WebView getView(int tabId) {
                BrowserView browserView = MainActivity.this.webTab.getCurrentChild();
                if (!(browserView instanceof WebView)) return null;
                return (WebView) browserView;
            }

            @Override
            public List<JSONObject> getTabs() {
                // The list always has exactly one entry, the result of getTabInfo(1). That entry
                // is null if building the object threw.
                List<JSONObject> tabs = new ArrayList<>();
                tabs.add(getTabInfo(1));
                return tabs;
            }

            @Override
            public JSONObject getTabInfo(int tabId) {
                if (tabId != 1) return null;
                try {
                    // The fields follow the WebExtension tab object for the single tab: index 0 in
                    // window 1, always selected and active, never incognito.
                    BrowserView browserView = MainActivity.this.webTab.getCurrentChild();
                    JSONObject tab = new JSONObject();
                    // "id" is always 1, matching the id that lookups by tabId expect.
                    tab.put("id", 1);
                    tab.put("index", 0);
                    tab.put("windowId", 1);
                    tab.put("selected", true);
                    tab.put("cookieStoreId", "firefox-default");
                    tab.put("active", true);
                    tab.put("incognito", false);
                    tab.put("url", browserView.getUrl());
                    tab.put("title", browserView.getTitle());
                    // Only a progress of exactly 100 reports complete; a progress of 99, for
                    // example, still reports loading.
                    tab.put("status", browserView.getProgress() == 100 ? "complete" : "loading");
                    return tab;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public void closeTab(int tabId) {
                // Closing is handed to the base class's handleTabRequest with the given id.
                MainActivity.this.handleTabRequest(tabId);
            }

            @Override
            public void updateTab(int tabID, String url, boolean nouse) {
                // Runs on the UI thread and dismisses any open popup first, the same way openTab
                // does.
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (MainActivity.this.tampermonkeyDialog != null) {
                                MainActivity.this.tampermonkeyDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // 处理浏览器动作的回调
                        if (tabID == 1) {
                            if (url != null && !url.isEmpty()) {
                                String rewritten = MainActivity.this.rewriteExtensionUrl(url);
                                MainActivity.this.webTab.loadUrl(rewritten);
                            }
                        }
                    }
                });
            }
        };
        extensionManager.init(this, tabHost);
        extensionManager.loadEnabledExtensions();
        super.onCreate(savedInstanceState);
        extensionManager.requestInstall();

        // Runs on a pool thread because it reads preferences and the script database. Only the
        // dialog is posted back to the UI thread.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {

                // One-time check: the flag defaults to true, so the first launch that gets here
                // shows the dialog when at least one parsed script exists.
                if (BookmarkPrefs.getBoolean("scriptmanageAlertv3", true)) {
                    if (MySptDao.getAllParsed().size() > 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showScriptUpdateDialog();
                            }
                        });
                    }
                }
                // The flag is cleared whether or not the dialog was shown, so later launches skip
                // the database query.
                BookmarkPrefs.setBoolean("scriptmanageAlertv3", false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After the base teardown the whole process is ended, which also stops any other
        // components running in it.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onBindActivity(Activity activity) {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    protected void exitApp(HomeActivity.ExitCallback exitCallback) {
        // Quits through the global application context first, then lets the caller finish through
        // the callback when one is given.
        com.norvanex.modulebase.globalvariable.BaseApplication.getAppContext().quit();
        if (exitCallback != null) {
            exitCallback.finish();
        }
    }

    @Override
    protected void refreshUi() {
        super.refreshUi();
        // The popup is refreshed only while it is visible, so it follows the base class's UI
        // refresh.
        if (tampermonkeyDialog != null && tampermonkeyDialog.isShowing()) {
            tampermonkeyDialog.refresh();
        }
    }


    /**
     * Fills the side menu's script panel from pageScripts. It always refreshes the ad board and
     * the holder's copy of the scripts. It returns early when the panel position pref is 2, on
     * tablets, or when there is nothing to show. Otherwise it inflates or reuses the panel, styles
     * it for day or night, and either lists the scripts or shows the loading view.
     */
    @Override
    public void buildPlugMenu(View menuView) {
        if (menuView == null)
            return;
        setupAdboard(menuView);
        // Read before any early return; a stored value of 2 suppresses the panel further down.
        int xiaoqiuposINT = MmkvPrefs.getInt("xiaoqiuposv2", 0);
        if (plugMenuData == null) {
            plugMenuData = new ScriptListHolder();
        }
        // The holder gets its own copy of pageScripts, or an empty list when there are none, so
        // jsBeans is never null after this point.
        if (pageScripts == null) {
            plugMenuData.jsBeans = new ArrayList<>();
        } else {
            plugMenuData.jsBeans = new ArrayList<>(pageScripts);
        }
        plugMenuData.setPopup(new ScriptListHolder.PopupHost() {});
        boolean hasData = false;
        LinearLayout pluggroup = menuView.findViewById(com.rainsee.create.R.id.ll_plug);
        // With no scripts, children left from an earlier build are removed so an out-of-date list
        // is not shown.
        if (pluggroup.getChildCount() != 0 && plugMenuData != null && plugMenuData.jsBeans.size() == 0) {
            pluggroup.removeAllViews();
        }
        int count = BookmarkPrefs.getInt("PLUGMSGCOUNT", 0);
        // A count of 0 gives false, 1 gives true only in night mode, and 2 or more gives true.
        // Either this flag or a non-empty script list marks the panel as having data.
        boolean showPlugMsgCount = count == 1 ? BaseApplication.getAppContext().isNightMode() : count > 1;
        if (showPlugMsgCount || (plugMenuData != null && plugMenuData.jsBeans.size() > 0)) {
            hasData = true;
        }
        if (xiaoqiuposINT == 2)
            return;
        if (BaseApplication.getAppContext().isPad())
            return;
        if (plugMenuData == null)
            return;
        if (!hasData)
            return;

        // Inflating only into an empty container keeps a single panel. When children already
        // exist, plugMenuView from the previous build is reused.
        if (pluggroup.getChildCount() == 0)
            plugMenuView = View.inflate(this, com.rainsee.create.R.layout.menu_inflate_plug_view, pluggroup);
        ConstraintLayout cl = plugMenuView.findViewById(com.rainsee.create.R.id.cl_plug);

        boolean night = BaseApplication.getAppContext().isNightMode();
        // The background, title, more link and arrow all switch on the same night flag.
        cl.setBackgroundResource(night ? com.rainsee.create.R.drawable.ignore_alertdialog_night
                : com.rainsee.create.R.drawable.ignore_alertdialog);
        TextView title = plugMenuView.findViewById(com.rainsee.create.R.id.cl_plug_title);
        title.setTextColor(night ? Color.WHITE : Color.parseColor("#111827"));
        TextView more = plugMenuView.findViewById(com.rainsee.create.R.id.cl_plug_more);
        more.setTextColor(!night ? Color.parseColor("#3148D9") : Color.WHITE);
        ImageView title_right = plugMenuView.findViewById(com.rainsee.create.R.id.cl_plug_title_right);
        title_right.setImageResource(night ? com.rainsee.create.R.drawable.reside_right_arr_new_white
                : com.rainsee.create.R.drawable.reside_right_arr_new);
        // A long press on the more link opens SupportJSActivity. A normal tap closes the side menu
        // and opens the script window with the current pageScripts.
        more.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                context.startActivity(new Intent(context, SupportJSActivity.class));
                return true;
            }
        });
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResideUtil.getInstance((HomeActivity) context).dismiss();
                JsWindowUtil.getInstance((HomeActivity) context).loadAndShow(MainActivity.this.pageScripts);
            }
        });
        PlugRecycleView recyclerView = plugMenuView.findViewById(com.rainsee.create.R.id.plugmenu);
        try {
            // Tells the list whether the current page is the bundled asset homepage. A failure
            // here is only logged, so the panel still builds.
            recyclerView.setHomePage(TextUtils.equals(currentUrl, "file:///android_asset/pages/homepage.html"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        View loadingView = plugMenuView.findViewById(com.rainsee.create.R.id.tv_loading);
        // Panel height before new items are loaded. It pins the panel during loading and is the
        // start value of the grow animation.
        int myHeight = plugMenuView.getHeight();

        if (plugMenuData.jsBeans != null && plugMenuData.jsBeans.size() > 0) {
            // Pinning the height keeps the panel from jumping while loadItems changes its content.
            if (loadingView.getVisibility() == View.VISIBLE) {
                // 如果加载中，使用固定高度
                plugMenuView.getLayoutParams().height = myHeight;
                plugMenuView.requestLayout();
            }

            recyclerView.loadItems(plugMenuData.jsBeans);

            // The grow animation runs only when the loading view was visible, meaning this is the
            // first fill after loading, and only while the side menu is open.
            if (loadingView.getVisibility() == View.VISIBLE) {
                loadingView.setVisibility(View.GONE);
                // 只有在需要加载新内容时才使用动画
                if (ResideUtil.getInstance((HomeActivity) context).isShowing()) {
                    // The 80 ms delay lets the new items lay out first. The menu is checked again
                    // in case it has closed in the meantime; if so, the height is reset to
                    // WRAP_CONTENT without animating.
                    com.norvanex.modulebase.globalvariable.BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (ResideUtil.getInstance((HomeActivity) context).isShowing())
                                    animatePlugMenuHeight(myHeight);
                                else {
                                    plugMenuView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    plugMenuView.requestLayout();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 80);
                }
            }
            // Hidden in every branch that has scripts, even when it was already gone.
            loadingView.setVisibility(View.GONE);
        } else {
            // 显示加载视图，不改变 plugMenuView 的高度
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Grows the panel from targetHeight to its natural height over 500 ms while the side menu is
     * showing, and does nothing otherwise. Measuring with UNSPECIFIED width and height gives the
     * height the content wants. From 120 px to a measured 360 px, for example, each frame sets a
     * layout height in between. At the end the height returns to WRAP_CONTENT, so later content
     * changes resize the panel normally.
     */
    private void animatePlugMenuHeight(int targetHeight) {
        if (ResideUtil.getInstance((HomeActivity) context).isShowing()) {
            // 测量目标高度
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            plugMenuView.measure(widthSpec, heightSpec);
            int finalHeight = plugMenuView.getMeasuredHeight();


            // 创建值动画
            ValueAnimator animator = ValueAnimator.ofInt(targetHeight, finalHeight);
            animator.setDuration(500); // 动画持续时间

            // 添加动画监听器
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    plugMenuView.getLayoutParams().height = value;
                    plugMenuView.requestLayout();
                }
            });

            // 确保动画结束后设置为 WRAP_CONTENT
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    plugMenuView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    plugMenuView.requestLayout();
                }
            });

            // 启动动画
            animator.start();
        }
    }

    @Override
    public void showExtensionPopup() {
        ExtensionManager.ExtensionStatus status = extensionManager.getStatus();
        // Order matters here. A download in progress only shows a toast. A failure with the
        // message "disabled" is silent. Any other failure, or missing info, requests the install
        // again (the extension may have been installed since) and shows an error if it still fails.
        if (status.state == ExtensionManager.ExtensionState.DOWNLOADING) {
            Toast.makeText(this, com.rainsee.create.R.string.tampermonkey_preparing, Toast.LENGTH_SHORT).show();
            return;
        }
        if (status.state == ExtensionManager.ExtensionState.FAILED && TextUtils.equals(status.message, "disabled")) {
            return;
        }
        if (status.state == ExtensionManager.ExtensionState.FAILED || status.info == null) {
            extensionManager.requestInstall();
            status = extensionManager.getStatus();
        }
        if (status.state == ExtensionManager.ExtensionState.FAILED || status.info == null) {
            MessageDialog.show(this, getString(com.rainsee.create.R.string.tampermonkey_prepare_failed_title),
                    getString(com.rainsee.create.R.string.tampermonkey_prepare_failed_message));
            return;
        }
        // 创建新的弹窗实例
        tampermonkeyDialog = new ExtensionPopupView(status.info, this, new ExtensionPopupView.DismissListener() {
            @Override
            public void dismiss() {
                MainActivity.this.tampermonkeyDialog = null;
            }
        });
        tampermonkeyDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only QR scan results are handled here. A successful scan with text is broadcast as a
        // QRCODERESULT event, an empty result shows a toast, and a cancelled scan or missing data
        // does nothing. The base class is called for every request code.
        if (requestCode == QrScanHelper.SCAN_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                // 获取扫描结果
                String result = data.getStringExtra("SCAN_QRCODE_RESULT_TEXT");
                if (!TextUtils.isEmpty(result)) {
                    // 处理扫描结果
                    EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.QRCODERESULT, result));
                } else {
                    Toast.makeText(this, com.rainsee.create.R.string.no_qr_code, Toast.LENGTH_SHORT).show();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void refreshPlugMenu() {
        // Creates the holder even when the menu is closed, so the next build finds it.
        if (plugMenuData == null) {
            plugMenuData = new ScriptListHolder();
        }
        // Posted to the UI thread, so callers on any thread can request a rebuild. The panel is
        // rebuilt only while the side menu is showing, using that menu's own view.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ResideUtilImpl resideUtash = ResideUtil.getInstance((HomeActivity) context);
                if (resideUtash.isShowing()) {
                    buildPlugMenu(resideUtash.getMenuView());
                }
            }
        });
    }

    /**
     * 检查并修复扩展URL
     */
    private String rewriteExtensionUrl(String url) {
        String result = url;
        // A null url makes startsWith throw. The catch logs it, result stays null, the mapping is
        // skipped and null is returned.
        try {
            // 检查是否是扩展URL
            if (url.startsWith("chrome-extension://") || url.startsWith("moz-extension://")) {
                // 按扩展ID匹配已安装的扩展
                for (ExtensionInfo info : extensionManager.getRepository().getExtensions()) {
                    String chromeExtensionScheme = "chrome-extension://" + info.id;
                    String mozExtensionScheme = "moz-extension://" + info.id;
                    if (url.startsWith(chromeExtensionScheme)) {
                        // 替换为目标URL
                        String targetUrl = "http://127.0.0.1:" + info.getPort();
                        result = url.replace(chromeExtensionScheme, targetUrl);
                        break;
                    }
                    if (url.startsWith(mozExtensionScheme)) {
                        // 替换为目标URL
                        String targetUrl = "http://127.0.0.1:" + info.getPort();
                        result = url.replace(mozExtensionScheme, targetUrl);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result is recorded against the original URL in BrowserConfig, even when no rewrite
        // happened.
        if (!TextUtils.isEmpty(result)) {
            BrowserConfig.getInstance().putUrlMapping(result, url);
        }
        return result;
    }

    /**
     * Prepares the ad-board slot in the side menu. It forces a full-width vertical container,
     * empties it when DeviceUtils reports debug mode or isEnabled, and otherwise inflates the card
     * once and updates it. Returns true only when the menu has no ad-board container;
     * buildPlugMenu ignores the result.
     */
    private boolean setupAdboard(View menuView) {
        LinearLayout adBoardContainer = menuView.findViewById(com.norvanex.modulemain.R.id.ll_adboard);
        if (adBoardContainer == null) return true;
        adBoardContainer.setOrientation(android.widget.LinearLayout.VERTICAL);
        android.view.ViewGroup.LayoutParams containerParams = adBoardContainer.getLayoutParams();
        if (containerParams != null && containerParams.width != android.view.ViewGroup.LayoutParams.MATCH_PARENT) {
            containerParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
            adBoardContainer.setLayoutParams(containerParams);
        }

        if (DeviceUtils.isDebugMode() || DeviceUtils.isEnabled()) {
            adBoardContainer.removeAllViews();
            return false;
        }
        // Inflated only into an empty container, so repeated menu builds reuse child 0.
        if (adBoardContainer.getChildCount() == 0) {
            View.inflate(this, com.norvanex.modulemain.R.layout.layout_reside_adboard_card, adBoardContainer);
        }
        View cardView = adBoardContainer.getChildAt(0);
        if (cardView != null) {
            updateAdboardCard(cardView);
        }
        return false;
    }

    /**
     * Builds a centred notice in code: a rounded white card with an icon loaded from a URL, the
     * title and message strings, and two buttons. Both buttons dismiss it, and the second also
     * opens SettingsActivity. Back presses and outside taps are disabled, so a button is the only
     * way out.
     */
    private void showScriptUpdateDialog() {
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        CardView contentCard = new CardView(this);
        // All sizes go through dpToPx so the layout scales with screen density.
        int cardPadding = dpToPx(24);
        contentCard.setRadius(dpToPx(16));
        contentCard.setCardElevation(dpToPx(8));
        contentCard.setCardBackgroundColor(Color.WHITE);
        contentCard.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        contentLayout.setPadding(cardPadding, dpToPx(32), cardPadding, cardPadding);
        contentCard.addView(contentLayout);
        mainLayout.addView(contentCard);


        // The outer padding keeps the card 13 dp from the screen edges.
        int margin = dpToPx(13);
        mainLayout.setPadding(margin, margin, margin, margin);


        ImageView iconView = new ImageView(this);
        int iconSize = dpToPx(72);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconParams.bottomMargin = dpToPx(16);
        iconView.setLayoutParams(iconParams);
        String url = "http://files.example/img/tamp.png";
        ImageLoader.getInstance().loadUrl(this, url, iconView, 0);
        contentLayout.addView(iconView);

        TextView titleText = new TextView(this);
        titleText.setText(com.rainsee.create.R.string.script_manage_has_update);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleText.setTextColor(Color.parseColor("#333333"));
        titleText.getPaint().setFakeBoldText(true);
        titleText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.bottomMargin = dpToPx(12);
        titleText.setLayoutParams(titleParams);
        contentLayout.addView(titleText);

        TextView messageText = new TextView(this);
        messageText.setText(com.rainsee.create.R.string.script_manage_alert);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageText.setTextColor(Color.parseColor("#666666"));
        messageText.setGravity(Gravity.CENTER);
        messageText.setLineSpacing(dpToPx(4), 1.0f);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParams.bottomMargin = dpToPx(28);
        messageText.setLayoutParams(messageParams);
        contentLayout.addView(messageText);


        LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.VERTICAL);
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        contentLayout.addView(buttonLayout);

        // 主按钮（了解）
        TextView confirmButton = new TextView(this);
        confirmButton.setText("知道了");
        confirmButton.setTextColor(Color.WHITE);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setBackgroundColor(Color.parseColor("#2196F3"));
        
        LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(44));
        confirmParams.bottomMargin = dpToPx(12);
        confirmButton.setLayoutParams(confirmParams);

        // The button text sits inside a CardView of the same colour. A radius of 22 dp is half the
        // 44 dp height, which gives fully rounded ends.
        CardView buttonCard = new CardView(this);
        buttonCard.setRadius(dpToPx(22));
        buttonCard.setCardBackgroundColor(Color.parseColor("#2196F3"));
        buttonCard.setCardElevation(0);
        LinearLayout.LayoutParams buttonCardParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(44));
        buttonCardParams.bottomMargin = dpToPx(12);
        buttonCard.setLayoutParams(buttonCardParams);
        buttonCard.addView(confirmButton);
        buttonLayout.addView(buttonCard);

        // 次要按钮（切换回原版）
        TextView secondButton = new TextView(this);
        secondButton.setText("切换回原版");
        secondButton.setTextColor(Color.parseColor("#2196F3"));
        secondButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        secondButton.setGravity(Gravity.CENTER);
        secondButton.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(40)));
        buttonLayout.addView(secondButton);

        // The dialog is built before the click listeners so they can capture it. contentAnimator
        // supplies the shared enter and exit animations from AnimatorFactory.
        per.goweii.anylayer.dialog.DialogLayer anyLayerDialog = AnyLayer.dialog(this)
                .contentView(mainLayout)
                .gravity(Gravity.CENTER)
                .backgroundColorInt(Color.parseColor("#80000000"))
                .avoidStatusBar(true)
                .cancelableOnTouchOutside(false)
                .cancelableOnClickKeyBack(false)
                .contentAnimator(new per.goweii.anylayer.Layer.AnimatorCreator() {
                    @Override
                    public Animator createInAnimator(View maskView) {
                        return AnimatorFactory.createInAnimator(maskView);
                    }

                    @Override
                    public Animator createOutAnimator(View maskView) {
                        return AnimatorFactory.createOutAnimator(maskView);
                    }
                });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                anyLayerDialog.dismiss();
            }
        });

        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                anyLayerDialog.dismiss();
                context.startActivity(new Intent(context, SettingsActivity.class));
            }
        });

        anyLayerDialog.show();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. At density 2.75, for example,
     * 13 dp is 35.75 + 0.5 = 36.25, giving 36 px.
     */
    private int dpToPx(float dp) {
        return (int) (dp * (getResources().getDisplayMetrics().density) + 0.5f);
    }

}
