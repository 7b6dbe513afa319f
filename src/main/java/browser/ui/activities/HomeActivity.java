package browser.ui.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import app.browser.nav.BrowserController;
import app.browser.nav.TabManagerImpl;
import app.util.ActionType;
import app.search.results.SniffVideoPanel;
import app.database.dao.DownloadDao;
import app.webview.api.WebChromeClient2;

import browser.api.BrowserActivity;
import browser.api.InputHistory;
import browser.api.TabContainer;
import browser.api.WebTab;

import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.example.moduledatabase.sql.model.JSFromNetBean;
import com.norvanex.modulebase.beans.DomBean;
import com.norvanex.modulebase.beans.PlugMenuBean;
import com.norvanex.modulebase.beans.ReadBean;
import com.norvanex.modulebase.events.UpdateInputEvent;
import com.norvanex.modulebase.events.VideoInputEvent;
import com.norvanex.modulebase.views.GestureLayout;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.BaseBottom;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.V8NewBottom;
import com.norvanex.modulecommon.views.IconEditDialog;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulemain.R;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import com.norvanex.modulebase.views.progress.AnimatedProgressBar;
import java.util.TimerTask;

/**
 * The browser's main screen: the tab list and the current tab, the home page container, the top
 * and bottom bars, and the host operations the web layer, menus and dialogs ask of it.
 */
public class HomeActivity extends MuctiFuncBaseActivity implements BrowserActivity, com.norvanex.modulewebbase.utils.BrowserCallback, com.norvanex.modulecolorful.MainCtrolView.BottomView.impls.BottomCallback, app.search.JsBridge.BridgeHost, browser.ContextMenuListener {

    /** Built-in home page address; a tab showing it counts as the home page. */
    public static final String HOME_URL = "file:///android_asset/pages/homepage.html";

    /** Resources sniffed on the current page, shared with the sniff panels. */
    public static final ArrayList<String> sResourceItems = new ArrayList<>();

    /** Called by exitApp once the app has been closed down. */
    public interface ExitCallback {
        void finish();
    }

    /** Resets the per-page record of what the sniffer has already seen. */
    public static class PageTracker {
        private final Set<String> seen = new HashSet<>();

        public boolean add(String url) {
            return seen.add(url);
        }

        public void reset() {
            seen.clear();
        }
    }

    /** Gives the id of a tab as extensions and plug menus know it: its place in the tab list. */
    public class TabHelper {
        public int getTabId(WebTab tab) {
            return tabManager.indexOfTab(tab);
        }
    }

    public String currentUrl;
    public String mLastUrl;
    public String mHost;
    public String openedUrl;
    public String pageKey = "";
    public String readAloudUrl;
    public String mPageCache;
    public String mPageExtra;
    public int mPageCounter = 0;
    public int homeBgState = 0;
    public int autoScrollY = 0;
    public int sniffCount = 0;
    public Timer sniffTimer;
    public AnimatedProgressBar progressBar;
    /** The floating video window while it is shown, else null. */
    public View floatView;
    public TimerTask mPendingJob;
    public ActionMode mActionMode;
    public DomBean domInfo = new DomBean();
    public final ArrayList<String> mPageRecords = new ArrayList<>();
    public final ArrayList<String> mResourceItems = new ArrayList<>();
    public final ArrayList<String> mPageUrls = new ArrayList<>();
    public final ArrayList<PlugMenuBean> plugMenuList = new ArrayList<>();
    public ArrayList<JSFromNetBean> pageScripts = new ArrayList<>();
    public final TabHelper tabHelper = new TabHelper();
    public View toolbarActionView;
    public View rootView;
    public FrameLayout homeContainer;
    public FrameLayout webContainer;

    public final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onHandleMessage(msg);
        }
    };

    private final PageTracker pageTracker = new PageTracker();
    /** Page resources wait here for the sniffer's workers, which post what they find (ResSniffEvent). */
    private final java.util.concurrent.LinkedBlockingQueue<app.download.task.ResourceRequest> sniffQueue = new java.util.concurrent.LinkedBlockingQueue<>();
    private final com.norvanex.modulefunc.utils.ResourceSniffer resourceSniffer = new com.norvanex.modulefunc.utils.ResourceSniffer(sniffQueue);
    /** What the sniffer found on the current page, for the sniff panels. */
    public final ArrayList<app.download.task.DownloadInfo> sniffedResources = new ArrayList<>();
    private final ArrayList<ReadBean> readBeans = new ArrayList<>();
    private final ArrayList<UpdateInputEvent> updateInputs = new ArrayList<>();
    /** Puts the app's player over the page's video (智能播放): the page's video events and the sniffed videos go to it. */
    private final custom.VideoInputHandler videoInput = new custom.VideoInputHandler(this);
    private final ArrayList<String> typedInputs = new ArrayList<>();
    private final Map<String, String> headers = new HashMap<>();
    private final Map<String, ActionListener> loaders = new HashMap<>();
    private BrowserController browserController;
    private DownloadDao downloadDao;
    private ValueCallback<Uri[]> fileChooserCallback;
    View aiHelpView;
    // Counts the AI panel's screenshot requests, so a late screenshot is told apart (AiAssistantShowTask).
    int aiRequestId;
    private View aiWebView;
    private View customView;
    private WebChromeClient2.ClientCallback customViewCallback;
    private IconEditDialog iconEditDialog;
    private String searchText = "";
    private String defaultUrl = HOME_URL;
    private String lastTitle = "";
    private int maxTabs = 99;
    private int browserMode = 0;
    private boolean loading;
    private boolean menuEnabled = true;
    private boolean scaleDisabled = false;
    private boolean securityScriptAllowed = false;
    private Activity childActivity;
    private final ArrayList<String[]> closedTabs = new ArrayList<>();

    private final InputHistory inputHistory = new InputHistory() {
        @Override
        public void addInput(String word) {
            typedInputs.add(word);
        }

        @Override
        public void addVideoInput(VideoInputEvent videoInputEvent) {
        }

        @Override
        public ArrayList<UpdateInputEvent> getUpdateInputs() {
            return updateInputs;
        }

        @Override
        public void reset() {
            typedInputs.clear();
            updateInputs.clear();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        rootView = findViewById(R.id.rl_home_root);
        topBar = findViewById(R.id.rl_top_bar);
        bottomContainer = findViewById(R.id.rl_bottom_container);
        container = findViewById(R.id.ll_container);
        homeContainer = findViewById(R.id.fl_home_container);
        webContainer = findViewById(R.id.fl_web_container);
        toolbarActionView = findViewById(R.id.view_toolbar_action);
        buildBar();
        tabManager = new TabManagerImpl(this);
        browserController = new BrowserController(this);
        // The start intent's address (or shared text) is opened by handleIntent below, in a tab of its own.
        tabManager.openStartup(this, null, new WebTab.TabCallback() {
            @Override
            public void onTabReady(WebTab tab) {
                // Without a start url the manager opens the home tab itself and reports null.
                if (tab == null) tab = tabManager.getTab(tabManager.last());
                if (tab != null) attachTab(tab, true, false, tab.getUrl());
                // The pad head built before the tabs existed: its strip and new tab button, now from the start's tab.
                bottomBar.initTabView();
            }
        });
        if (getIntent() != null && getBrowserController() != null) {
            getBrowserController().handleIntent(getIntent(), this);
        }
        onBindActivity(this);
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        loadAdBlock();
        loadPageScripts();
        loadExtensions();
        // The first-run guide, until it has been gone through once (GuideV2.dismiss clears the flag).
        // Agreeing to the terms on its first page lifts what waits for that agreement (themeOnceKey:
        // the home page's events, the clipboard in the search page).
        if (app.prefs.MmkvPrefs.getBoolean("SHOWGUIDEv2", true))
            GuideV2.show(this, () -> app.prefs.MmkvPrefs.putBoolean(app.prefs.BrowserSettings.themeOnceKey, false));
    }

    /** The ad-block hosts from the server, the stored whitelist and the rule files, as the ad settings reload them. */
    private void loadAdBlock() {
        com.norvanex.modulefunc.utils.CloudApiClient.getInstance().fetchAdBlockHosts(this, 1, new com.norvanex.modulefunc.utils.CloudApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                app.adblock.AdBlockManager.getInstance().loadHosts((ArrayList) result, null, new com.example.moduledatabase.sql.WhiteProviderWrapper(HomeActivity.this).get());
            }

            @Override
            public void onFailure() {
                onSuccess(new ArrayList<>());
            }
        });
    }

    /** The stored scripts matched with the server's script list (by uid and md5) fill pageScripts (applyBean). */
    private void loadPageScripts() {
        com.norvanex.modulefunc.utils.CloudApiClient.getInstance().fetchTextWithCache(new com.norvanex.modulefunc.utils.CloudApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                java.util.List<com.norvanex.modulenetrequest.model.JSAllSimpleFromNetBean> list = new ArrayList<>();
                try {
                    for (com.google.gson.JsonElement item : com.google.gson.JsonParser.parseString((String) result).getAsJsonArray()) {
                        list.add(new com.google.gson.Gson().fromJson(item, com.norvanex.modulenetrequest.model.JSAllSimpleFromNetBean.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                com.norvanex.modulefunc.utils.MySptBeanSyncer syncer = new com.norvanex.modulefunc.utils.MySptBeanSyncer(app.database.dao.MySptDao.getAllParsed());
                runOnUiThread(() -> syncer.syncBeans(HomeActivity.this, list));
            }

            @Override
            public void onFailure() {
                onSuccess("[]");
            }
        });
    }

    /** The installed extensions (the crx folder) loaded for the script list, each one in use started; a restarted shell drops those it loaded before. */
    private void loadExtensions() {
        browser.utils.VellaNexCrxUtil.getInstance().release();
        browser.utils.VellaNexCrxUtil.getInstance().loadAllCrx(this);
        for (com.norvanex.modulebase.beans.VellaNexCrxBean bean : new ArrayList<>(com.norvanex.modulebase.globalvariable.BaseApplication.getAppContext().getCrxList())) startExtension(bean);
    }

    /**
     * A loaded extension not turned off gets its background page on the main thread, which also hosts its
     * popup: its background page, or a generated one running its background scripts.
     */
    private void startExtension(com.norvanex.modulebase.beans.VellaNexCrxBean bean) {
        if (bean == null || bean.getLocalStatus() == com.norvanex.modulefunc.beans.CrxNet.StatusType.NOUSE.getState()) return;
        com.norvanex.modulebase.beans.VellaNexCrxBean.BackgroundBean background = bean.getBackground();
        String page = background != null && background.getPage() != null ? background.getPage() : "_generated_background_page.html";
        String scripts = new org.json.JSONArray(background != null && background.getScripts() != null ? background.getScripts() : new ArrayList<>()).toString();
        runOnUiThread(new CrxWebViewLaunchTask(this, bean, java.util.Locale.getDefault().toString(),
                org.apache.commons.lang3.StringEscapeUtils.escapeJava(bean.getManifest_string()),
                org.apache.commons.lang3.StringEscapeUtils.escapeJava(bean.getLocales_string()),
                scripts + ".forEach(function(s){var e=document.createElement('script');e.src=s;document.head.appendChild(e)});", bean.getBaseUrl(page)));
    }

    @Override
    protected void onDestroy() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        if (sniffTimer != null) sniffTimer.cancel();
        // The side menu is built for one shell; the next shell builds its own.
        browser.utils.ResideUtil.release();
        if (webTranslator != null) webTranslator.destroy();
        resourceSniffer.stop();
        // The search results' cookie page is a web view of this screen, kept by a singleton.
        com.norvanex.modulefunc.utils.CookieWebLoader.getInstance().destroyWebView(this);
        super.onDestroy();
    }

    /** A download asked for by a page script, a search result or the download snackbar: opens the naming dialog. */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onDownloadEvent(com.norvanex.modulebase.events.DownloadEvent event) {
        String name = event.getFileName();
        String mimeType = app.util.FileUtils.getMimeType(TextUtils.isEmpty(name) ? event.getUrl() : name);
        String disposition = TextUtils.isEmpty(name) ? null : "attachment; filename=\"" + name + "\"";
        browser.utils.DownloadUtil.getInstance(this).setTitle(event.getName())
                .startDownload(event.getUrl(), getUserAgent(), disposition, mimeType, 0, null, () -> { });
    }

    /** A task the downloads screen added (address, name and folder given): starts it at once. */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onAddDownloadTask(com.norvanex.modulebase.events.AddNewDownloadTaskEvent event) {
        browser.utils.DownloadUtil.getInstance(this).downloadFile(event.getUrl(), event.getUserAgent(), 0, event.getPath(), event.getName());
    }

    /** The sites whose visits are not kept in the history (网页设置's switch), read by the visit recorder. */
    public java.util.HashSet<String> noHistoryHosts = browser.ui.activities.settle.SinglePowerActivity.getNoHistoryHosts();

    /** Requests the menus, bars, panels and other screens post to the browser. */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onHomeActivityEvent(com.norvanex.modulebase.events.HomeActivityEvent event) {
        String msg = event.getMsg();
        switch (event.getType()) {
            case TOURL:
            case QRCODERESULT:
                navigateTo(msg);
                break;
            case TOURLDECTIP:
                // Typed text: commands (the forum's codes, yujianopen://) run, addresses and words load in the tab.
                if (browserController.processUrlInput(msg, false, false) != null) showWebView();
                break;
            case TOURLADDTAB:
                browserController.createTab(msg, true, -1);
                break;
            case OPENINBACK:
                browserController.openNewTab(msg);
                break;
            case ADDTAB:
                browserController.createTab(HOME_URL, true, -1);
                break;
            case DELETETAB:
                browserController.closeTab(Integer.parseInt(msg));
                break;
            case SELECTPAGE:
                browserController.switchToTab(Integer.parseInt(msg));
                break;
            case CLEARTAB:
                browserController.closeAllTabs();
                break;
            case FINDTAB:
                for (int i = 0; i < tabManager.size(); i++) {
                    if (TextUtils.equals(tabManager.getTab(i).getUrl(), msg)) {
                        browserController.switchToTab(i);
                        return;
                    }
                }
                browserController.createTab(msg, true, -1);
                break;
            case DIFINEDFUC:
                handleMenuAction(Integer.parseInt(msg));
                break;
            case DOINCOGIN:
                // On: the choice (0 plain, 1 strong) is stored as ignore = mode + 1 once the normal session is saved; off: ignore 0.
                if (isPrivateMode()) app.prefs.MmkvPrefs.putInt("ignore", 0);
                else incognito.IncognitoModeDialog.show2(this, mode -> {
                    tabManager.saveSessionWithCallback(new IgnoreCallback(this, mode));
                    browserController.setIncognito(mode);
                });
                break;
            case QRCODE:
            case QRCODE_LONG:
                custom.QrScanHelper.startScan(this);
                break;
            case LOGIN:
            case DIRECTLOGIN:
                openAccount();
                break;
            case CHECKVALIDITY:
                com.norvanex.modulefunc.utils.CloudApiClient.getInstance().checkValidity(new LoginCallback(this));
                break;
            case RELOADHOME:
                reloadHomePage();
                break;
            case CHANGERESIDEMENU:
                // The side menu builds its items once: closed and dropped, the next opening builds it anew.
                browser.utils.ResideUtil.getInstance(this).dismiss();
                browser.utils.ResideUtil.release();
                break;
            case SHOWBOTTOM:
                if (bottomBar != null) bottomBar.setVisibility(View.VISIBLE);
                break;
            case CLEARCACHE2:
                // The web cache cleared (清理缓存): the open pages' engines drop the pictures and scripts they hold too.
                for (int i = 0; i < tabManager.size(); i++) tabManager.getTab(i).clearCache(true);
                break;
            case ARIADOWNLOAD:
                java.io.File target = new java.io.File(event.getMsg2());
                browser.utils.DownloadUtil.getInstance(this).downloadFile(msg, getUserAgent(), 0, target.getParent(), target.getName());
                break;
            case SAFEICON:
                if (bottomBar != null) bottomBar.setIcon(event);
                break;
            case NEWINTENT:
                // The search results' subscribe button: the search subscriptions.
                if ("dingyue".equals(msg)) startActivity(new Intent(this, com.norvanex.moduleuser.ui.activitys.SearchDingyueActivity.class));
                // The download snackbar's button: the downloads screen.
                if ("DONWLOADACTIVITY".equals(msg)) openDownloads();
                break;
            case OPEN_WEB_TRANSLATE:
                if (webTranslator == null) webTranslator = new browser.translate.WebTranslator(this);
                webTranslator.open2();
                break;
            case ADDCRXON:
                installExtension(new File(msg));
                break;
            // The extension bridge (app.search.JsBridge) to the yujiancrx script of the other side; sender modes: 0 tab, 1 popup, 2 background page.
            case POSTMESSAGE: { // key; mode#extension id ("null" from a tab)#port name (-99999: runtime message)#port id
                String[] to = event.getMsg2().split("#");
                if ("2".equals(to[0])) browser.utils.VellaNexCrxUtil.getInstance().notifyIframesConnect(msg, to[1], to[2], to[3]);
                else browser.utils.VellaNexCrxUtil.getInstance().notifyConnect(msg, to[1], to[2], to[3]);
                break;
            }
            case PORTCONNECT: { // port name#frame address#port id#mode
                String[] port = msg.split("#");
                if ("2".equals(port[3])) browser.utils.VellaNexCrxUtil.getInstance().notifyIframesCreatePort(port[0], port[2], port[1]);
                else browser.utils.VellaNexCrxUtil.getInstance().notifyCreatePort(port[0], port[2], port[1]);
                break;
            }
            case TABSENMSG: { // tab id (1000 + index)#message number#mode; the message to the tab's content scripts
                String[] to = msg.split("#");
                tabManager.getTab(Integer.parseInt(to[0]) % 1000).loadJs("javascript:if(window.yujiancrxlist){for(item in yujiancrxlist){yujiancrxlist[item].funcs.onVellaNexKjCrxonMessage(\""
                        + org.apache.commons.lang3.StringEscapeUtils.escapeJava(event.getMsg2()) + "\"," + to[1] + "," + to[0] + ")}}");
                break;
            }
            case SENDRESPONSE: { // message number#mode of the answering side; the answer to the sender's callback
                String[] from = msg.split("#");
                String call = "onVellaNexKjCrxonTabCallBack(\"" + org.apache.commons.lang3.StringEscapeUtils.escapeJava(event.getMsg2()) + "\"," + from[0] + ")";
                if ("0".equals(from[1])) browser.utils.VellaNexCrxUtil.getInstance().evaluateJsOnAll(this, "javascript:" + call);
                else if (webTab != null) webTab.loadJs("javascript:if(window.yujiancrxlist){for(item in yujiancrxlist){yujiancrxlist[item].funcs." + call + "}}");
                break;
            }
            case BACKDOJS: // the result of tabs.executeScript to the extension pages' callbacks
                browser.utils.VellaNexCrxUtil.getInstance().evaluateJsOnAll(this, msg);
                break;
            case POSTNATIVEMSG: // close (the popup's window.close) or reload (runtime/tabs.reload)
                if ("close".equals(msg)) browser.utils.VellaNexCrxUtil.getInstance().dismissDialog();
                else if ("reload".equals(msg)) reloadPage();
                break;
            case CHECKINPUTOK: // the old side menu asked the page on opening whether it has inputs: it has, so the saved ones are filled in
                ((browser.utils.ResideOldUtil) browser.utils.ResideUtil.getInstance(this)).autoFillForm();
                break;
            case OPENSCRIBE:
                com.norvanex.modulefunc.utils.SubscribeWindow.getInstance(this).showDialogForUrl(false, msg);
                break;
            case EDITUIDIALOG:
                // The home's wallpaper/style editor, over the home page.
                goHome();
                browser.utils.HomeEditUtil.getInstance(this).startEdit(new browser.utils.HomeEditUtil.CallBack() {
                    @Override public void onEditStart() { }
                    @Override public void onEditEnd() { }
                }, (ViewGroup) rootView, homeContainer);
                break;
            case RELOAOTTOM:
                // The bar in the style and with the buttons the settings now hold.
                buildBar();
                refreshUi();
                break;
            case RELOADRAINSHOME:
                if (currentPage instanceof browser.view.HomePageFragment) ((browser.view.HomePageFragment) currentPage).restoreLauncherRecords();
                break;
            case RELOADHOMEBITMAP:
                if (currentPage instanceof home.BaseHomeFragment) ((home.BaseHomeFragment) currentPage).saveHomeSnapshot();
                break;
            case PADMODE:
                BaseApplication.getAppContext().setPad(!BaseApplication.getAppContext().isPad());
                // The menu is built again in the form for the mode (the pad's popup), and the bar too.
                browser.utils.ResideUtil.getInstance(this).dismiss();
                browser.utils.ResideUtil.release();
                buildBar();
                refreshUi();
                break;
            case ResideUtil:
                // The pad head's menu button.
                showResideMenu();
                break;
            case UPDATECOLLECT:
                // Setting the bar's title again looks the page up in the bookmarks for its star.
                if (bottomBar != null && webTab != null) bottomBar.setText(webTab.getTitle());
                break;
            case rebuildNoHistoryList:
                noHistoryHosts = browser.ui.activities.settle.SinglePowerActivity.getNoHistoryHosts();
                break;
            case SHOWFIREFOXSETTLE:
                browser.utils.FireSettleUtil.getInstance(this).showPanel(currentUrl);
                break;
            case JSRUN:
                // The script list's "running scripts": the scripts of the current page.
                browser.view.JsWindowUtil.getInstance(this).loadAndShow(pageScripts);
                break;
            case OPENSCRIBEBYVBOOTOM:
                com.norvanex.modulefunc.utils.SubscribeWindow.getInstance(this).showDialog(false);
                break;
            case SWITCHBOTTOMLEFT:
                // The sniffed videos were cleared: the bar's first button as the page now calls for.
                new UrlRefreshTask(this, 1, inputHistory.getUpdateInputs()).run();
                break;
            case WEBVIEW:
                if ("resume".equals(msg)) onResumeTab();
                break;
            case YULAN:
                new com.example.modulewebExposed.views.WebPreviewPopup(this).show(msg);
                break;
            case SNICKER:
                // A finished download of another kind: "name$$path", with a button that opens it.
                String[] done = msg.split("\\$\\$");
                com.norvanex.modulefunc.utils.SnackBarManager.getInstance().showDownloadSuccess(this, done[0], done[1]);
                break;
            case SHOWGPTHELPER:
                showAiPanel();
                break;
            default:
                break;
        }
    }

    /** A .crx or .xpi file opened (a finished download, the script manager's local file): installed under its file name. */
    private void installExtension(File file) {
        String id = file.getName().replaceFirst("\\.(crx|xpi)$", "");
        com.geek.thread.GeekThreadPools.executeWithGeekThreadPool(() -> {
            boolean done = custom.PlugActivity.installFile(this, id, file);
            // The script list's extensions (VellaNexCrxUtil) are read from the same folder; one installed again replaces its entry.
            if (done) {
                File dir = new File(app.util.FileUtils.getCrxDir(), id);
                com.norvanex.modulebase.globalvariable.BaseApplication.getAppContext().getCrxList().removeIf(bean -> dir.getPath().equals(bean.getPath()));
                startExtension(browser.utils.VellaNexCrxUtil.getInstance().loadCrx(dir, null));
            }
            runOnUiThread(() -> {
                com.kongzue.dialog.v3.WaitDialog.dismiss();
                com.kongzue.dialog.v3.TipDialog.show(this, done ? R.string.install_success : R.string.error_fetch_failed,
                        done ? com.kongzue.dialog.v3.TipDialog.TYPE.SUCCESS : com.kongzue.dialog.v3.TipDialog.TYPE.ERROR);
            });
        });
    }

    /** A setting changed on a settings screen (SettleChangeEvent): 1 full screen, 2 the no-image mode. */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onSettleChange(com.norvanex.modulebase.events.SettleChangeEvent event) {
        if (event.getType() == 1) refreshStatusBarLayout();
        else if (event.getType() == 2) browserController.updateImageLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The download dialog's folder picker (FileUtils.requestFolderPermission(848461, ...)).
        if (requestCode == 848461 && resultCode == RESULT_OK && data != null && downloadDialog != null) {
            downloadDialog.setPath(data.getData().toString());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (getBrowserController() != null) {
            getBrowserController().handleIntent(intent, this);
        }
    }

    @Override
    public void onBackPressed() {
        if (customView != null) {
            setCustomView(null, null);
        } else if (webTab != null && webTab.canGoBack()) {
            webTab.goBack();
        } else if (!isHomeVisible()) {
            showHomeView();
        } else {
            exitApp(null);
        }
    }

    /** Messages the tasks and menus post to the activity handler. */
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            case 7:
                refreshUi();
                break;
            case 49:
                if (webTab != null) webTab.scrollTo(0, 0);
                break;
            case 50:
                if (webTab != null) webTab.scrollTo(0, webTab.getContentHeight());
                break;
            case 55:
                // A page loaded (obj: its address) or the home's background changed: the bars' colours follow it.
                updateStatusBar(webTab, bottomBar, msg);
                break;
            default:
                if (msg.obj instanceof String && ((String) msg.obj).startsWith("javascript:") && webTab != null) {
                    webTab.loadJs((String) msg.obj);
                }
                break;
        }
    }

    // --- Hooks the launcher activity fills in ---

    protected void onBindActivity(Activity activity) {
    }

    public void onMessage(String message) {
    }

    protected void exitApp(ExitCallback exitCallback) {
        finish();
        if (exitCallback != null) {
            exitCallback.finish();
        }
    }

    /** The bar the settings hold: in pad mode the pad head, which puts itself at the top of the shell; else the bottom bar in its style. */
    private void buildBar() {
        if (bottomBar instanceof com.norvanex.modulecolorful.MainCtrolView.TopView.TopBarView) bottomBar.destory();
        ViewGroup barHolder = findViewById(R.id.fl_bottom_bar);
        barHolder.removeAllViews();
        boolean pad = BaseApplication.getAppContext().isPad();
        bottomBar = pad ? new com.norvanex.modulecolorful.MainCtrolView.TopView.TopBarView(this) : BaseBottom.create(this);
        bottomBar.setCallback(this);
        // The pad head lies over the top of the shell: the page area starts below it (the head's height as its top
        // margin); a bottom bar sits in its holder and the page area starts at the top, as laid out.
        if (pad) refreshStatusBarLayout();
        else {
            barHolder.addView(bottomBar.getView());
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomContainer.getLayoutParams();
            params.topMargin = 0;
            bottomContainer.setLayoutParams(params);
        }
        // The pad head's tab strip and new tab button, from the open tabs (none yet while the shell starts).
        if (tabManager != null) bottomBar.initTabView();
    }

    protected void refreshUi() {
        if (bottomBar != null) {
            bottomBar.setNewTabButtonNumber(getTabCount(), 0);
        }
    }

    public void buildPlugMenu(View menuView) {
    }

    public void showExtensionPopup() {
    }

    public void refreshPlugMenu() {
    }

    protected void handleTabRequest(int tabId) {
        setTabIndex(tabId);
    }

    protected void updateAdboardCard(View cardView) {
    }

    // --- Home page ---

    public boolean isHomeVisible() {
        return homeContainer != null && homeContainer.getVisibility() == View.VISIBLE;
    }

    public void showHomeView() {
        if (currentPage == null && homeContainer != null) {
            // The home page in the style the settings choose for the home address.
            currentPage = home.HomeFragment.createHomeFragment(com.norvanex.modulefunc.utils.SettingsCache.getInstance().getHomeUrl());
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_home_container, currentPage).commitAllowingStateLoss();
            home.HomeFragment page = currentPage;
            homeContainer.post(() -> {
                if (page == currentPage) startHomePage();
            });
        }
        if (homeContainer != null) homeContainer.setVisibility(View.VISIBLE);
        if (webContainer != null) webContainer.setVisibility(View.GONE);
        currentUrl = HOME_URL;
    }

    private void showWebView() {
        if (homeContainer != null) homeContainer.setVisibility(View.GONE);
        if (webContainer != null) webContainer.setVisibility(View.VISIBLE);
    }

    public void onHomePageLoaded() {
        homeBgState = 1;
    }

    public void reloadHomePage() {
        if (currentPage != null) {
            // Built again: the style or home address the settings chose may have changed.
            currentPage = home.HomeFragment.createHomeFragment(com.norvanex.modulefunc.utils.SettingsCache.getInstance().getHomeUrl());
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_home_container, currentPage).commitNowAllowingStateLoss();
            startHomePage();
        }
    }

    /** What a home page waits for from the host once its view is made: the web home's page, the rain home's view. */
    private void startHomePage() {
        if (currentPage instanceof home.BaseHomeFragment && currentPage.getView() != null) {
            ((home.BaseHomeFragment) currentPage).showPreviewImage();
            ((home.BaseHomeFragment) currentPage).onShow();
        }
    }

    public void refreshHomeBackground() {
        if (currentPage != null) {
            currentPage.applyNightTheme(BaseApplication.getAppContext().isNightMode());
        }
    }

    public void onSearchInput(com.norvanex.modulebase.events.SearchInputEvent searchInputEvent) {
        String text = searchInputEvent.getKeyword();
        setSearchText(text);
        if (browserController != null && !TextUtils.isEmpty(text)) browserController.processUrlInput(text, false, false);
    }

    /** Opens url in the current tab; title is kept for the address bar until the page names itself. */
    public void openUrl(String url, String title) {
        if (TextUtils.isEmpty(url)) return;
        if (url.startsWith("ktllq://") && runHomeCommand(Uri.parse(url))) return;
        if (!TextUtils.isEmpty(title)) lastTitle = title;
        navigateTo(url);
    }

    /** The home commands that name a built-in home icon, and that icon's code. */
    private static final Map<String, String> HOME_ICON_CODES = Map.of("aihelp", "523", "youhui", "1", "fanyi", "2",
            "news", "7", "extension", "13", "gaoji", "9", "jingxuan", "12");

    /**
     * The home pages' commands (ktllq://name): each does what the home icon of that name does.
     * Returns false for a name it doesn't know, which then opens as an address.
     */
    private boolean runHomeCommand(Uri link) {
        String name = String.valueOf(link.getHost());
        String iconCode = HOME_ICON_CODES.get(name);
        if (iconCode != null) {
            // The built-in home icon's own action.
            com.example.moduledatabase.sql.model.LauncherIconBean icon = new com.example.moduledatabase.sql.model.LauncherIconBean();
            icon.setId(-1);
            icon.setUrl(iconCode);
            if (currentPage != null) currentPage.onIconClicked(icon);
            return true;
        }
        switch (name) {
            case "gometasearch":
                // The home engine card's AI search, with the mode and range chosen on the card.
                startActivity(new Intent(this, com.norvanex.moduleuser.ui.activitys.SearchAiActivity.class)
                        .putExtra("mode", link.getQueryParameter("mode")).putExtra("type", link.getQueryParameter("type")));
                break;
            case "gosearch":
                com.norvanex.moduleuser.utils.ActivityNavigator.getInstance().openSearch(this, "");
                break;
            case "qrcode":
                custom.QrScanHelper.startScan(this);
                break;
            case "bookmarks":
                com.norvanex.moduleuser.utils.ActivityNavigator.openBookmarks(this);
                break;
            case "downloads":
                openDownloads();
                break;
            case "history":
                openHistoryPage();
                break;
            case "updatehome":
                // The rain home's background changed (RainHomeView.setBackgroundUrl): the home's colours follow it.
                refreshHomeBackground();
                break;
            default:
                return false;
        }
        return true;
    }

    public void onExternalApplicationUrl(String url) {
        openExternal(url);
    }

    // --- Page ---

    public void setStatusText(String text) {
        if (bottomBar != null) bottomBar.setText(text);
    }

    public void onPageUrlStart(String url) {
        currentUrl = url;
        loading = true;
        pageKey = url == null ? "" : url;
    }

    public PageTracker getPageTracker() {
        return pageTracker;
    }

    public void onIgnoreChanged(int count) {
        refreshUi();
    }

    public void onAdRuleAdded() {
        reloadPage();
    }

    public void setDownloadDao(DownloadDao downloadDao) {
        this.downloadDao = downloadDao;
    }

    public String getCurrentHost() {
        return Uri.parse(getCurrentUrl() == null ? "" : getCurrentUrl()).getHost();
    }

    public void setScreenCapturing(boolean capturing) {
        if (bottomBar != null) bottomBar.setVisibility(capturing ? View.GONE : View.VISIBLE);
    }

    /** The full-screen login (account, password, SMS code, WeChat, QQ); a reset-password page opens in a tab. */
    public void openAccount() {
        browser.utils.LoginScreenUtil.getInstance(this).show(null, new browser.utils.LoginScreenUtil.CallBack() {
            @Override public void onSuccess(String account) { }
            @Override public void onError(String error) { }
            @Override public void onCancel() { }
            // The server's reply has stored the user already (BookmarkPrefs.setLoginMsg), which screens read through UserSession.
            @Override public void onLoginSuccess(String cookie) { }
            @Override public void onLayerDismiss() { }
            @Override public void openUrl(String url) { browserController.createTab(url, true, -1); }
        });
    }

    @Override public Activity getTopActivity() { return childActivity; }

    public Activity getChildActivity() {
        return childActivity;
    }

    public void setChildActivity(Activity activity) {
        childActivity = activity;
    }

    public boolean postWebTranslateMessage(String command) {
        return webTab != null && webTab.sendWebTranslateCommand(command);
    }

    /** Saves bitmap as a PNG in the cache and returns its path, or null when writing fails. */
    public String saveBitmap(Bitmap bitmap) {
        File file = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "share_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void shareCurrentPage() {
        if (webTab == null) return;
        // Positions are the ones ShareItemListener handles: link, screenshot, app, copy, short link.
        java.util.List<com.kongzue.dialog.v3.ShareDialog.Item> items = new ArrayList<>();
        items.add(new com.kongzue.dialog.v3.ShareDialog.Item(0, this, R.drawable.ic_bm_menu_share, getString(R.string.share)));
        items.add(new com.kongzue.dialog.v3.ShareDialog.Item(1, this, R.drawable.ic_bottom_share, getString(R.string.share_img)));
        items.add(new com.kongzue.dialog.v3.ShareDialog.Item(2, this, R.drawable.ic_lightapp_share, getString(R.string.share_ss)));
        items.add(new com.kongzue.dialog.v3.ShareDialog.Item(3, this, R.drawable.ic_history_copy_link, getString(R.string.copy_link)));
        items.add(new com.kongzue.dialog.v3.ShareDialog.Item(4, this, R.drawable.ic_link_amber, getString(R.string.getshort)));
        ShareHelper.showShareDialog(this, items, new ShareItemListener(this));
    }

    public void setLightMode() {
        BaseApplication.getAppContext().setNightMode(-1, true);
        if (webTab != null) webTab.setDayOrNight(true);
        refreshHomeBackground();
    }

    public void setDarkMode() {
        BaseApplication.getAppContext().setNightMode(0, true);
        if (webTab != null) webTab.setDayOrNight(false);
        refreshHomeBackground();
    }

    /** 0 follows the system, any other value is kept as the user's choice. */
    public void setNightModeSetting(int setting) {
        app.prefs.MmkvPrefs.putInt("NIGHTMODESETTING", setting);
    }

    public boolean shouldShowSecurityBanner() {
        return webTab != null && webTab.checkIsWeb();
    }

    public boolean isSecurityScriptAllowed() {
        return securityScriptAllowed;
    }

    public void setSecurityScriptAllowed(boolean allowed) {
        securityScriptAllowed = allowed;
    }

    public void onSecurityScriptChanged() {
        reloadPage();
    }

    // --- BrowserActivity ---

    @Override
    public synchronized BrowserController getBrowserController() {
        return browserController;
    }

    @Override
    public GestureLayout getGestureLayout() {
        return gestureLayout;
    }

    @Override
    public void setNavigationMode(int autoBanCss) {
        browserMode = autoBanCss;
    }

    @Override
    public void resetState() {
        loading = false;
        mPageCounter = 0;
        pageTracker.reset();
        sniffedResources.clear();
    }

    @Override
    public String getCurrentUrl() {
        if (webTab != null && !TextUtils.isEmpty(webTab.getUrl())) return webTab.getUrl();
        return currentUrl;
    }

    @Override
    public void handleJsonMessage(JSONObject data, String tag) {
        onMessage(tag + ":" + data);
    }

    @Override
    public int getTabCount() {
        return tabManager == null ? 0 : tabManager.size();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void showLoading() {
        loading = true;
    }

    @Override
    public void hideLoading() {
        loading = false;
    }

    @Override
    public void openUrlWithTitle(String title, String url) {
        openUrl(url, title);
    }

    @Override
    public void loadUrlAt(String urlRaw, int scrollY) {
        navigateTo(urlRaw);
        if (webTab != null) webTab.postDelayed(() -> webTab.scrollTo(0, scrollY), 500);
    }

    @Override
    public void setCurrentUrl(String resolvedUrl) {
        // On this (the UI) thread: the task sets the bar's text, and its runOnUiThread steps then run at once.
        new LoadUrlTask(this, resolvedUrl).run();
        // A userscript page offers to install the script (parsed by UserScriptHeaderParseTask).
        if (resolvedUrl != null && (resolvedUrl.endsWith(".user.js") || resolvedUrl.endsWith("#user.js"))) {
            com.norvanex.modulecommon.ApiClient.getInstance().fetchUrl(resolvedUrl, new UserScriptInstallCallback(this, resolvedUrl, true, false));
        }
    }

    @Override
    public void updateUi() {
        refreshUi();
    }

    @Override
    public void setFullscreen(boolean is) {
        if (is) {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (bottomBar != null) bottomBar.setVisibility(is ? View.GONE : View.VISIBLE);
    }

    @Override
    public void saveDownloadRecord(String downLoadId, String urlP, String ua, String urlistr, long fileSize, String path, String mimeType) {
        DownloadV2Bean bean = new DownloadV2Bean();
        bean.setUrl(urlP);
        bean.setPath(path);
        bean.setTaskid(downLoadId);
        recordDownload(bean);
    }

    @Override
    public void setBrowserMode(int mode) {
        browserMode = mode;
    }

    @Override
    public void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDownloadRequested(String title, String url, String userAgent, String cookie, long loadId, String fileName, String mMimetype, boolean miniType) {
        new DownloadConfirmTask(this, url, mMimetype, fileName).run();
    }

    @Override
    public void setMenuEnabled(boolean userExtensions) {
        menuEnabled = userExtensions;
    }

    /**
     * The link the long-press menu of an in-app page's row acts on; cleared while the menu is
     * prepared.
     */
    private String menuUrl;

    @Override
    public void prepareItemMenu() {
        menuUrl = null;
    }

    @Override
    public void setMenuUrl(String url) {
        menuUrl = url;
    }

    @Override
    public boolean isPrivateMode() {
        return BaseApplication.getAppContext().isOpenIncognitog() > 0;
    }

    @Override
    public void onLongPress(boolean isLongPress, boolean isAnchor) {
    }

    @Override
    public ArrayList<ReadBean> getReadBeans() {
        return readBeans;
    }

    @Override
    public void addBookmark(String value) {
        showBookmarkEditor();
    }

    @Override
    public void attachTab(WebTab tab, boolean resumeOrSwitch, boolean b, Object url) {
        if (tab == null) return;
        webTab = tab;
        browserController.currentTab = tab;
        // The tab list keeps its own current tab for the strip, the panels and the sync.
        if (tabManager.indexOf(tab) >= 0) tabManager.switchToTab(tabManager.indexOf(tab));
        View view = tab.getView();
        if (webContainer != null && view != null && view.getParent() != webContainer) {
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
            webContainer.removeAllViews();
            webContainer.addView(view);
        }
        if (tab.checkIsHomePage()) showHomeView();
        else showWebView();
        if (resumeOrSwitch) tab.resume();
        if (bottomBar instanceof topview.TopViewInterface) ((topview.TopViewInterface) bottomBar).selectTab(tabManager.indexOf(tab));
        refreshUi();
    }

    @Override
    public void navigateTo(String url) {
        if (TextUtils.isEmpty(url)) return;
        if (HOME_URL.equals(url)) {
            showHomeView();
            return;
        }
        showWebView();
        openedUrl = url;
        if (webTab != null) {
            // Typed text becomes a search with the chosen engine (the in-app one: yjsearch://go?q=)
            tabManager.loadUrlOrSearch(webTab, app.search2.UrlFormatter.fixUrl(url));
        }
    }

    @Override
    public TabContainer getTabContainer() {
        return tabManager;
    }

    @Override
    public void scrollContent(int scrollX, int scrollY) {
        if (webTab != null) webTab.scrollTo(scrollX, scrollY);
    }

    @Override
    public void updateProgress(int newProgress) {
        // Only the bar moves here; onPageReady runs the finished page's steps. The V8 bar's line is the one its mode shows.
        progressBar = bottomBar instanceof V8NewBottom ? ((V8NewBottom) bottomBar).getProgress() : null;
        mHandler.post(new ProgressUpdateTask(new HomeActivityProgressTask(this, newProgress)));
    }

    @Override
    public void onPageReady() {
        loading = false;
        new HomeActivityProgressTask(this, 100).run();
    }

    @Override
    public void showMessage(String toWebDecodeError) {
        showToast(toWebDecodeError);
    }

    @Override
    public InputHistory getInputHistory() {
        return inputHistory;
    }

    @Override
    public void recordDownload(DownloadV2Bean downloadV2Bean) {
        if (downloadDao == null) downloadDao = new DownloadDao(this);
        downloadDao.insert(downloadV2Bean);
    }

    @Override
    public void setSearchText(String vipSearchUrl) {
        searchText = vipSearchUrl;
    }

    @Override
    public String getSearchText() {
        return searchText;
    }

    @Override
    public void updatePageInfo(String title, String originalUrl, String url) {
        currentUrl = url;
        if (!TextUtils.isEmpty(title)) lastTitle = title;
        new SetUrlTask(this, url, title).run();
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public String getPageState() {
        return loading ? "loading" : "complete";
    }

    @Override
    public void showErrorPage(String url) {
        if (webTab != null) webTab.setErrorUrl(url);
    }

    @Override
    public void reloadPage() {
        if (webTab != null) webTab.reload();
    }

    @Override
    public void setTitle(String netErrorHint) {
        lastTitle = netErrorHint;
        if (bottomBar != null) bottomBar.setText(netErrorHint);
    }

    @Override
    public void setDesktopMode(boolean enabled) {
        switchUserAgent(true);
    }

    @Override
    public void closeTab() {
        if (tabManager != null) tabManager.closeTab(tabManager.getCurrentIndex());
    }

    @Override
    public String getLastNormalTitle() {
        return lastTitle;
    }

    @Override
    public void setCookie(String url, String cookie) {
        android.webkit.CookieManager.getInstance().setCookie(url, cookie);
    }

    @Override
    public void showDialog(String url) {
        showToast(url);
    }

    @Override
    public void setDefaultUrl(String defaultUrl) {
        this.defaultUrl = defaultUrl;
    }

    @Override
    public void clearHistory() {
        if (webTab != null) webTab.clearHistory();
    }

    @Override
    public void showSnackbar(String name) {
        showToast(name);
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void setMaxTabs(int i) {
        maxTabs = i;
    }

    @Override
    public void loadUrlInTab(WebTab tab, String url) {
        tabManager.loadUrlOrSearch(tab, url);
    }

    @Override
    public void setFileChooserCallback(ValueCallback<Uri[]> filePathCallback) {
        fileChooserCallback = filePathCallback;
    }

    @Override
    public void showPermissionDialog(Activity activity, String permissionStr, String message) {
        showToast(message);
    }

    @Override
    public void setOrientation(int orientation) {
        setRequestedOrientation(orientation);
    }

    @Override
    public void startShareIntent(Context applicationContext, String title, String url, String shareSubject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(title) ? url : title + " " + url);
        Intent chooser = Intent.createChooser(intent, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        applicationContext.startActivity(chooser);
    }

    @Override
    public void showCustomView(View view, WebChromeClient2.ClientCallback clientCallback, String title, boolean msg) {
        setCustomView(view, clientCallback);
        if (msg && !TextUtils.isEmpty(title)) showToast(title);
    }

    @Override
    public void openExternal(String webUrl) {
        // A page opening the shopping app: unless coupon detection is off, the user is asked first
        // and the link goes through the coupon lookup (ShowTaobaoTipTask).
        if (webUrl != null && (webUrl.startsWith("taobao://") || webUrl.startsWith("tbopen://"))
                && com.norvanex.modulefunc.utils.SettingsCache.getInstance().getYouHuiMode() != 1) {
            runOnUiThread(new ShowTaobaoTipTask(this, webUrl));
            return;
        }
        // Other apps open as the page's site is set in 网页设置 (打开应用): allowed, refused, or asked.
        com.norvanex.modulewebbase.utils.BrowserUrlUtils.openIntentUrl(webUrl, this, currentUrl);
    }

    @Override
    public void hideToolbar() {
        if (bottomBar != null) bottomBar.setVisibility(View.GONE);
    }

    @Override
    public void showToolbar() {
        if (bottomBar != null) bottomBar.setVisibility(View.VISIBLE);
    }

    @Override
    public String normalizeUrl(String url) {
        if (url == null) return null;
        String trimmed = url.trim();
        if (!trimmed.contains("://") && !trimmed.startsWith("javascript:") && !trimmed.startsWith("about:")) {
            return "http://" + trimmed;
        }
        return trimmed;
    }

    /** With a view, shows it over everything; with null, removes the shown one and tells its callback. */
    @Override
    public void setCustomView(View view, WebChromeClient2.ClientCallback clientCallback) {
        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        if (view == null) {
            if (customView != null) decor.removeView(customView);
            customView = null;
            if (customViewCallback != null) customViewCallback.onCustomViewHidden();
            customViewCallback = null;
            return;
        }
        customView = view;
        customViewCallback = clientCallback;
        decor.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public Map getHeaders() {
        return headers;
    }

    @Override
    public void onResumeTab() {
        if (webTab != null) webTab.resume();
    }

    @Override
    public String getThemeName(boolean isDark) {
        return isDark ? "dark" : "light";
    }

    @Override
    public int registerLoader(String xiuxian, ActionListener listener) {
        loaders.put(xiuxian, listener);
        return loaders.size();
    }

    @Override
    public ViewGroup getContentContainer() {
        return webContainer;
    }

    @Override
    public void refreshTabs() {
        refreshUi();
    }

    @Override
    public void setTabIndex(int i) {
        if (tabManager == null || !canSwitchTo(i)) return;
        attachTab(tabManager.switchToTab(i), true, false, null);
    }

    @Override
    public void closeAllTabs() {
        if (tabManager != null) tabManager.destroyAllTabs();
        webTab = null;
        showHomeView();
    }

    @Override
    public boolean canSwitchTo(int to) {
        return to >= 0 && to < getTabCount();
    }

    @Override
    public WebTab getCurrentTab() {
        return webTab;
    }

    @Override
    public ViewPager getViewPager() {
        return null;
    }

    @Override
    public boolean isScaleDisabled() {
        return scaleDisabled;
    }

    @Override
    public void onHostPause() {
        if (webTab != null) webTab.onPause();
    }

    // --- AiHostActivity ---

    @Override
    public void recordClosedTab(String title, String url, String originalUrl) {
        closedTabs.add(new String[]{title, url, originalUrl});
    }

    @Override
    public ViewGroup getRootContainer() {
        return homeContainer;
    }

    @Override
    public View getAiHelpView() {
        return aiHelpView;
    }

    @Override
    public void setAiHelpView(View view) {
        aiHelpView = view;
    }

    @Override
    public View getAiWebView() {
        // The assistant's view is made on the first open of the AI panel; it closes the panel
        // when it has nothing to go back to.
        if (aiWebView == null) {
            aiWebView = new com.norvanex.modulerainai.AiHelpView(this, new com.norvanex.modulerainai.AiHelpView.HostCallback() {
                @Override
                public boolean canGoBack() {
                    return com.norvanex.modulefunc.utils.AiWindowManager.getInstance(HomeActivity.this).isShowing();
                }

                @Override
                public void goBack() {
                    com.norvanex.modulefunc.utils.AiWindowManager.getInstance(HomeActivity.this).dismiss();
                }

                @Override
                public void onDismiss() {
                    com.norvanex.modulefunc.utils.AiWindowManager.getInstance(HomeActivity.this).dismiss();
                }
            });
        }
        return aiWebView;
    }

    /** The AI panel shows the assistant for the current page, with a screenshot of it. */
    @Override
    protected void showAiPanel() {
        super.showAiPanel();
        if (aiHelpView instanceof com.norvanex.modulerainai.AiHelpView && webTab != null) {
            webTab.captureLongBitmapAsync(new AiScreenshotCallback(this, (com.norvanex.modulerainai.AiHelpView) aiHelpView, ++aiRequestId, webTab));
        }
    }

    @Override
    public String getIncognitoHint() {
        return isPrivateMode() ? getString(R.string.wuhen_no_upload) : "";
    }

    @Override
    public void saveOfflinePage() {
        if (webTab == null) return;
        File dir = getExternalFilesDir("offline");
        webTab.saveWebArchive(new File(dir, System.currentTimeMillis() + ".mht").getPath());
    }

    @Override
    public void openPermissionSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    @Override
    public void addToHomeScreen() {
        if (webTab == null) return;
        Bitmap logo = webTab.getBitMapByCache(webTab.getUrl());
        if (logo == null) logo = app.util.BitmapUtils.drawableToBitmap(getApplicationInfo().loadIcon(getPackageManager()));
        app.browser.ShortcutHelper.createShortcut(this, webTab.getTitle(), logo, webTab.getUrl(), "cn.vellanex.MainActivity");
    }

    @Override
    public void applyBean(JSFromNetBean bean) {
        pageScripts.add(bean);
    }

    @Override
    public void onTabMoved(int from, int to) {
        tabManager.moveTab(from, to);
    }

    @Override
    public void setIconEditDialog(IconEditDialog dialog) {
        iconEditDialog = dialog;
    }

    @Override
    public void onBookmarkAdded() {
        refreshUi();
    }

    @Override
    public void switchFloatPlayer() {
    }

    @Override
    public void updatePlayerState(boolean playing, boolean fromUser) {
    }

    @Override
    public void closeFloatPlayer() {
    }

    @Override
    public String getUrl() {
        return getCurrentUrl();
    }

    @Override
    public void downloadFile(String url, String userAgent, String contentDisposition, String mimeType, long contentLength, String cookie, String referer, boolean fromFloat) {
        onDownloadRequested(contentDisposition, url, userAgent, cookie, contentLength, null, mimeType, fromFloat);
    }

    // --- BrowserActivity: intents, windows and sniffing ---

    @Override
    public void resetUi() {
        if (customView != null) setCustomView(null, null);
        showToolbar();
    }

    @Override
    public void openUrlFromText(String text) {
        if (browserController != null) browserController.processUrlInput(text, false, true);
    }

    /** Widget and shortcut actions ("screen_*"); actions with nothing to open are ignored. */
    @Override
    public void handleScreenAction(String action) {
        switch (action) {
            case "screen_search":
                app.util.ActivityLauncher.startSearchActivity(this, getCurrentUrl());
                break;
            case "screen_yuyin":
                browser.utils.YuYinUtil.getInstance(this).startListening(this);
                break;
            case "screen_qrcode":
                custom.QrScanHelper.startScan(this);
                break;
            case "screen_collect":
                openHistoryPanel(false);
                break;
            case "screen_history":
                openHistoryPage();
                break;
            case "screen_news":
            case "screen_shop":
                // The home page's news and coupon icons (ktllq://news, ktllq://youhui), once the home page is attached.
                homeContainer.post(() -> runHomeCommand(Uri.parse("screen_news".equals(action) ? "ktllq://news" : "ktllq://youhui")));
                break;
            default:
                break;
        }
    }

    @Override
    public void openNewWindow(WebTab webTab, boolean isUserGesture, boolean isDialog, Object resultMsg) {
        if (browserController != null) browserController.openNewTab(webTab == null ? null : webTab.getUrl());
    }

    @Override
    public void updateTabTitle(WebTab tab, String title) {
        if (tab == webTab) updatePageInfo(title, tab.getUrl(), tab.getUrl());
    }

    @Override
    public void sniffResource(String url, boolean fromLink, Map<String, String> headers,
                              app.download.task.ResourceRequest.ParseMode parseMode, app.download.task.SniffResult sniffResult) {
        if (pageTracker.add(url)) {
            mResourceItems.add(url);
            sniffCount++;
            String page = getCurrentUrl();
            sniffQueue.offer(new app.download.task.ResourceRequest(url, page, page,
                    app.download.task.ResourceRequest.MediaType2.OTHERS, fromLink, fromLink, headers, parseMode, sniffResult));
            resourceSniffer.start2();
        }
    }

    /** A resource the sniffer checked: kept for the sniff panels; a video joins the video list. */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onResourceSniffed(com.norvanex.modulebase.events.ResSniffEvent event) {
        org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(event);
        app.download.task.DownloadInfo info = event.getInfo();
        if (info == null || info.isHidden()) return;
        sniffedResources.add(info);
        if (info.getMediaType() == app.download.task.ResourceRequest.MediaType2.VIDEO) {
            UpdateInputEvent video = new UpdateInputEvent();
            video.setUrl(info.getTitle());
            video.setName(info.getFileName());
            video.setHeaders(info.getHeaders());
            video.setReferer(info.getCookie());
            video.setPageUrl(info.getCookie());
            if (info.getFileSize() > 0) video.setSize(String.valueOf(info.getFileSize()));
            updateInputs.add(video);
            videoInput.getPendingEvents().add(video);
            // The bottom bar's videos button (UrlRefreshTask -> PowerCheckTask -> SetVideosButtonTask).
            new UrlRefreshTask(this, 1, updateInputs).run();
        }
    }


    /** The page reported its video (VideoInputEvent SIZE, from the tab's player wrapper): for the current page. */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onVideoInput(VideoInputEvent event) {
        event.setWeburl(getCurrentUrl());
        videoInput.onVideoInput(event);
    }

    /** The player's close (RemovePlayViewEvent): the current tab's player comes off the page. */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onRemovePlayView(com.norvanex.modulebase.events.RemovePlayViewEvent event) {
        if (webTab != null && webTab.getVideoview() != null) webTab.getVideoview().onRemovePlayView(event);
    }

    @Override
    public boolean canRestoreSession() {
        return true;
    }

    @Override
    public void moveTabView(int from, int to) {
        refreshUi();
    }

    @Override
    public void scrollWeb(int step) {
        autoScrollY = Math.max(0, autoScrollY + step * (webContainer == null ? 0 : webContainer.getHeight()));
        if (webTab != null) webTab.scrollTo(0, autoScrollY);
    }

    @Override
    public int getScrollOffset() {
        return autoScrollY;
    }

    @Override
    public void setScrollOffset(int offset) {
        autoScrollY = offset;
    }

    // --- BrowserCallback: what BrowserController asks of the screen ---

    @Override
    public void loadUrl(String url) {
        navigateTo(url);
    }

    @Override
    public void evaluateJavascript(String js) {
        if (webTab != null) webTab.loadJs(js);
    }

    @Override
    public void openUrl(String url) {
        openUrl(url, null);
    }

    @Override
    public void saveData(String name, String preName, String url) {
        app.prefs.BookmarkPrefs.setString(name, url);
    }

    @Override
    public void reload() {
        reloadPage();
    }

    @Override
    public String getValue(String key) {
        return app.prefs.BookmarkPrefs.getString(key, "");
    }

    @Override
    public void putValue(String key, String value) {
        app.prefs.BookmarkPrefs.setString(key, value);
    }

    @Override
    public void removeItem(String key) {
        app.prefs.BookmarkPrefs.setString(key, "");
    }

    @Override
    public TabContainer getWebConfig() {
        return tabManager;
    }

    @Override
    public void setDownloadListener(WebTab webTab) {
    }

    @Override
    public void onUrlChanged(String url) {
        currentUrl = url;
    }

    @Override
    public void onTabResumed(String url) {
        currentUrl = url;
    }

    @Override
    public void onTabForeground(WebTab webTab) {
        this.webTab = webTab;
    }

    @Override
    public void updateAddressBar(String title, String url) {
        setStatusText(TextUtils.isEmpty(title) ? url : title);
    }

    @Override
    public void updateUrlBar(String url, boolean isCurrent) {
        if (isCurrent) currentUrl = url;
    }

    @Override
    public void updateTabCount(int count) {
        if (bottomBar != null) bottomBar.setNewTabButtonNumber(count, 0);
    }

    @Override
    public void onTabAdded(int index) {
        if (bottomBar instanceof topview.TopViewInterface) ((topview.TopViewInterface) bottomBar).refreshTabs(index);
        refreshUi();
    }

    @Override
    public void onTabRemoved(int index) {
        if (bottomBar instanceof topview.TopViewInterface) ((topview.TopViewInterface) bottomBar).removeTab(index);
        refreshUi();
    }

    @Override
    public void onAllTabsClosed() {
        webTab = null;
        showHomeView();
    }

    @Override
    public void selectTab(int index) {
        setTabIndex(index);
    }

    @Override
    public void setActiveTab(WebTab webTab) {
        attachTab(webTab, false, false, null);
    }

    @Override
    public void refreshTabView() {
        refreshUi();
    }

    @Override
    public void hideTabView() {
        if (webContainer != null) webContainer.removeAllViews();
    }

    @Override
    public void resetBrowser() {
        webTab = null;
        showHomeView();
    }

    @Override
    public int getToolbarHeight() {
        return topBar == null ? 0 : topBar.getHeight();
    }

    @Override
    public void handleShareText(String text) {
        openUrlFromText(text);
    }

    @Override
    public int shouldOverrideUrl(String url, WebTab webTab) {
        openExternal(url);
        return 0;
    }

    @Override
    public boolean shouldDelayLoad() {
        return false;
    }

    // --- Bottom bar buttons (BottomCallback) ---

    @Override
    public void goBack() {
        onBackPressed();
    }

    @Override
    public void goForward() {
        if (webTab != null && webTab.canGoForward()) webTab.goForward();
    }

    @Override
    public void goHome() {
        showHomeView();
    }

    @Override
    public void showMenu() {
        showResideMenu();
    }

    @Override
    public void showMultiWindow() {
        handleMenuAction(ActionType.MULTI_WINDOW);
    }

    @Override
    public void onNewTabClick() {
        getBrowserController().openNewTab(HOME_URL);
    }

    @Override
    public void onRefreshClick() {
        reload();
    }

    @Override
    public void openBooks() {
        onAction6();
    }

    @Override
    public void openVideos() {
        // The videos sniffed on the page, in the sniff panel's player.
        app.search.results.SniffVideoPanel.getInstance(this).showSniffPanel(true);
    }

    @Override
    public void onFirstButtonClick() {
        handleMenuAction(ActionType.LEFT_BUTTON);
    }

    // --- Menu codes the base activity's handleMenuAction leaves to the browser screen ---

    @Override
    public String openTabUrl(String url, boolean allowjs) {
        navigateTo(url);
        return url;
    }

    /** Reader mode of the current page. */
    @Override
    public void onAction6() {
        if (webTab != null && webTab.checkIsWeb()) {
            app.util.ActivityLauncher.startReadFullscreenActivity(this, webTab.getUrl(), getUserAgent(), false);
        } else {
            app.util.ToastUtils.showToastResource(R.string.ad_please_go_web);
        }
    }

    /** Night and eye-care modes. */
    @Override
    public void onAction7() {
        new app.dialog.NightModeController(this).show();
    }

    @Override
    public void onAction9() {
        showHomeView();
    }

    @Override
    public void onAction10() {
        shareCurrentPage();
    }

    @Override
    public void onAction11() {
        reload();
    }

    @Override
    public void onAction13(boolean inshown) {
        getBrowserController().createTab(HOME_URL, true, -1);
    }

    @Override
    public void onAction14() {
        goForward();
    }

    @Override
    public void onAction15() {
        goBack();
    }

    /** The page's user scripts and extensions. */
    @Override
    public void onAction21() {
        showExtensionPopup();
    }

    @Override
    public void onAction26() {
        showResideMenu();
    }

    @Override
    public void onAction37() {
        showExtensionPopup();
    }

    @Override
    public void onAction39() {
        exitApp(null);
    }

    /** Code 20, from the address bar and the side menu's 搜索: the search page, holding the current page's address. */
    @Override
    public void onExtraAction() {
        com.norvanex.moduleuser.utils.ActivityNavigator.getInstance().openSearch(this, isHomeVisible() ? "" : getCurrentUrl());
    }

    // app.search.JsBridge.BridgeHost: what a page script asks of the tab's activity.
    @Override
    public String getUserAgent() {
        return webTab != null ? webTab.getUA() : "";
    }

    @Override
    public void refreshPage() {
        reloadPage();
    }

    @Override
    public void stopLoading() {
        if (webTab != null) webTab.stopLoading();
    }

    @Override
    public String queryPageData(String key, String request) {
        return "";
    }

    @Override
    public void copyText(String text) {
        app.util.ClipboardHelper.copyText(this, text);
    }

    @Override
    public void notifyInfo(String key, String value) {
    }

    @Override
    public void saveData(String key, String value) {
    }

    @Override
    public void sendData(String key, String value) {
    }

    @Override
    public void onPageFinished() {
        onPageReady();
    }

    @Override
    public void updateTitle(String title) {
        setTitle(title);
    }

    @Override
    public void sendMessage(String key, int targetTabId, String value) {
    }

    @Override
    public void showSuggestions(String query) {
        setSearchText(query);
    }

    @Override
    public void confirmSubscribe(String subscribeUrl) {
    }

    @Override
    public void loadUrlInTab(String url) {
        loadUrlInTab(webTab, url);
    }

    @Override
    public void updatePosition(int first, int second) {
        scrollContent(first, second);
    }

    @Override
    public void exitFullScreen() {
        setFullscreen(false);
    }

    @Override
    public String getPageUrl() {
        return getCurrentUrl();
    }

    @Override
    public void sendEvent(String event) {
    }

    @Override
    public void injectScript(String script) {
        if (webTab != null) webTab.loadJs(script);
    }

    @Override
    public void putSetting(String isOpen, String isOpen2) {
    }

    @Override
    public void putSiteSetting(String key, String value) {
    }

    /** The element the page picked (JSInterface.touedDom): the DOM picker shows it, or its rule again after a step up or down. */
    @Override
    public void openSettings(String key) {
        runOnUiThread(() -> {
            try {
                domInfo = new com.google.gson.Gson().fromJson(key, DomBean.class);
            } catch (Exception e) {
                return;
            }
            if (domBlockPopup == null) return;
            if (domBlockPopup.isShowing()) domBlockPopup.refreshRuleInfo();
            else domBlockPopup.show();
        });
    }

    @Override
    public void switchTab(int targetTabId) {
        setTabIndex(targetTabId);
    }

    @Override
    public void updateDownloadProgress(long current, long max) {
    }

    @Override
    public void setReadMode(int mode) {
    }

    @Override
    public void notifyDownload(String url) {
        // The page's image addresses (a JSON array, from vellanexBuildImgList_jdichih) in the image viewer.
        runOnUiThread(() -> app.util.ActivityLauncher.startPhotoSortActivity(this, new com.google.gson.Gson().fromJson(url, String[].class), 0, getCurrentUrl()));
    }

    @Override
    public String getHostKey() {
        return getCurrentUrl();
    }

    @Override
    public void openPopup(String url) {
        showDialog(url);
    }

    @Override
    public void applyConfig(String data) {
    }

    // --- Bars, panels and page calls ---

    private app.browser.DownloadDialog downloadDialog;
    private browser.translate.WebTranslator webTranslator;
    private boolean syncing;
    private boolean huLianActive;

    @Override
    public TabManagerImpl getTabManager() {
        return tabManager;
    }

    @Override
    public ActionMode getActionMode() {
        return mActionMode;
    }

    @Override
    public View getHomeView() {
        return homeContainer;
    }

    @Override
    public Activity getPanelActivity() {
        return childActivity;
    }

    @Override
    public ViewGroup getRootLayout() {
        return (ViewGroup) rootView;
    }

    @Override
    public String getSyncMessage() {
        return webTab == null ? "" : webTab.getTitle() + "\n" + webTab.getUrl();
    }

    @Override
    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    @Override
    public void onEngineSelected(int position) {
        refreshUi();
    }

    @Override
    public void onSettingChanged(String key) {
        refreshUi();
    }

    @Override
    public void openBookmarks() {
        openHistoryPanel(false);
    }

    /** ActivityNavigator.openBookmarks opens the history (its page 1, or the history panel). */
    @Override
    public void openHistory() {
        com.norvanex.moduleuser.utils.ActivityNavigator.openBookmarks(this);
    }

    @Override
    public void openSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    @Override
    public void refreshPage(boolean showProgress, boolean clearCache) {
        if (webTab == null) return;
        if (clearCache) webTab.clearCache(false);
        if (showProgress) showLoading();
        webTab.reload();
    }

    @Override
    public void showPlugins() {
        showExtensionPopup();
    }

    @Override
    public void showSiteInfo() {
        showSafePanel();
    }

    @Override
    public void syncTabLayout() {
        refreshTabs();
    }

    @Override
    public void setDownloadDialog(app.browser.DownloadDialog dialog) {
        downloadDialog = dialog;
    }

    @Override
    public void setHuLianActive(boolean active) {
        huLianActive = active;
    }

    @Override
    public void searchPlugin(String host) {
        if (webTab != null && webTab.getCurrentChild() != null) webTab.getCurrentChild().addAdNum();
    }

    @Override
    public void executeCommand(String sentences) {
        app.readaloud.ReadAloudPanel.getInstance(this).startReading(sentences, null);
    }

    @Override
    public void addSubscription(JSONObject subscribeJson, String key) {
        try {
            dao.CustomDingyueDao.add(dingyue.DingyueManager.getInstance().parse(subscribeJson, "search"));
            showToast(getString(R.string.addsuccess));
        } catch (Exception e) {
            showToast(getString(R.string.rule_fail) + e.getMessage());
        }
    }

    private boolean inBackground;

    @Override
    public void onPause() {
        inBackground = true;
        // Incognito saves its own way (DOINCOGIN, saveSessionWithCallback).
        if (!isPrivateMode()) tabManager.saveSession();
        super.onPause();
    }

    @Override
    public void onResume() {
        inBackground = false;
        super.onResume();
    }

    @Override
    public boolean isInBackground() {
        return inBackground;
    }

    @Override
    public void openVideo(String url, int playerType) {
        if (playerType == player.PlayerType.MYPLAYER.getState()) {
            app.util.ActivityLauncher.startVideoActivity(this, url, webTab == null ? "" : webTab.getTitle());
        } else if (playerType == player.PlayerType.SMALLPLAYER.getState()) {
            com.norvanex.moduleuser.utils.ActivityNavigator.playVideoSmall(this, url);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*");
            try {
                startActivity(playerType == player.PlayerType.VIDEOSLECT.getState() ? Intent.createChooser(intent, null) : intent);
            } catch (ActivityNotFoundException e) {
                showToast(getString(R.string.unknow));
            }
        }
    }

    @Override
    public void onBlockRuleChanged(String rule) {
        onAdRuleAdded();
    }

    @Override
    public void blockPageElement(String url) {
        com.norvanex.moduleadblock.ad.AdManager.INSTANCE.addCustomRule("##[src=\"" + url + "\"]", getCurrentUrl());
        onAdRuleAdded();
    }

    // --- ContextMenuListener: what a long press in the page asks for ---

    /** An image held down in the page (url: the link around it, if any): the image menu's items the user keeps, in the user's order. */
    @Override
    public void onContextMenu(int x, int y, int type, String extra, String url) {
        showWebMenu(extra, browser.utils.WebMenuListUtil.getImageMenuFiltered(false, this, url, null), id -> {
            // The ids of WebMenuListUtil.getImageMenuItems.
            switch (id) {
                case 0: app.util.ActivityLauncher.startPhotoSortWithUrl(this, extra); break;
                case 1: copyText(extra); break;
                case 3: onDownloadRequested(null, extra, getUserAgent(), null, 0, null, "image/*", false); break;
                case 4: markAd(x, y); break;
                case 6: browserController.createTab(extra, true, -1); break;
                case 7: browserController.openNewTab(extra); break;
                case 10: new com.example.modulewebExposed.views.WebPreviewPopup(this).show(extra); break;
                case 12: app.util.AppUtils.shareText(this, "", extra); break;
                case 13: copyText(url); break;
                default: break;
            }
        });
    }

    /** A link held down in the page: the link menu's items the user keeps (WebMenuSettleActivity), in the user's order. */
    @Override
    public void onMediaLongPress(int x, int y, int type, String extra) {
        showWebMenu(extra, browser.utils.WebMenuListUtil.getLinkMenuFiltered(false, this, ""), id -> {
            // The ids of WebMenuListUtil.getLinkMenuItems.
            switch (id) {
                case 1: browserController.createTab(extra, true, -1); break;
                case 2: app.search.ShortLinkGenerator.createShortLink(this, extra); break;
                case 3: copyText(extra); break;
                case 4: app.util.AppUtils.shareText(this, "", extra); break;
                case 5: markAd(x, y); break;
                case 6: browserController.openNewTab(extra); break;
                case 9: new com.example.modulewebExposed.views.WebPreviewPopup(this).show(extra); break;
                default: break;
            }
        });
    }

    private void showWebMenu(String title, List<menu.MenuItem2> menuItems, java.util.function.IntConsumer action) {
        // The sites whose long-press menu is turned off in 网页设置 show none.
        if (browser.ui.activities.settle.SinglePowerActivity.getLongPressMenuHosts().contains(getCurrentHost())) return;
        ArrayList<com.norvanex.modulebase.views.expandedMenu.FruitVegetableBean> items = new ArrayList<>();
        for (menu.MenuItem2 item : menuItems) {
            items.add(new com.norvanex.modulebase.views.expandedMenu.FruitVegetableBean(item.getId(), item.getTitle()));
        }
        com.norvanex.moduleuser.ui.view.FloatWebMenu webMenu = new com.norvanex.moduleuser.ui.view.FloatWebMenu(this);
        webMenu.setTitle(title);
        webMenu.items(items);
        webMenu.setOnItemClickListener((v, id, menuId) -> {
            webMenu.dismiss();
            action.accept(id);
        });
        webMenu.show();
    }

    private browser.view.DomBlockPopup domBlockPopup;

    /** "Mark ad": the page reports the element under the press (JSInterface.touedDom) and the DOM picker shows it. */
    private void markAd(int x, int y) {
        View page = (View) webTab.getCurrentChild();
        domBlockPopup = new browser.view.DomBlockPopup(this, rootView);
        // The picker's parent and child steps work on the page's intouDom and target_to_rules.
        webTab.loadJs("javascript:" + app.util.WebUtils.getPickerScript(x + "", y + "", page.getHeight() + "", page.getWidth() + "",
                "window.intouDom=intouDom;window.target_to_rules=target_to_rules;JSInterface.touedDom(JSON.stringify(mapdom));"));
    }
}
