/*
 * Routes browser input such as typed text, URLs, custom schemes, share and search intents to the
 * right tab or handler, and keeps the view and the tab model in step. A tab change goes through
 * switchToTab on the tabs model and then onTabChanged, which moves the foreground flag, attaches
 * the tab's view and records it in mCurrentTab. navigateToUrl, newTab and deleteTab all read and
 * replace mCurrentTab, so the field always points at the tab last passed to onTabChanged.
 * Screen-on mode shares mWakeLock and mFloatLayer between alwayLightMode and acquireWakeLock, and
 * loadCopy reads the touch position stored by setPoint.
 */
package com.example.modulewebExposed.ctrollers;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.example.moduledatabase.sp.UserPreference;
import com.example.modulewebExposed.R;
import browser.api.BrowserView;
import com.example.modulewebExposed.views.MutiYjSearchView;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.ShowToastMessageEvent;
import com.norvanex.modulebase.utils.ApplicationUtils;
import com.norvanex.modulebase.utils.FileUtil;
import com.norvanex.modulebase.utils.IntentUtil;
import com.norvanex.modulebase.utils.MyUtils;
import com.norvanex.modulebase.utils.OsUtil;
import com.norvanex.modulebase.utils.StringUtils;
import app.util.ToastUtils;
import com.norvanex.modulebase.utils.UrlUtils;
import com.norvanex.modulebase.utils.ViewUtil;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.AppAllUseUtil;
import com.norvanex.modulesearch.utils.RealurlUtils;
import com.norvanex.modulewebbase.emums.WebViewType;
import com.norvanex.modulewebbase.impls.HomeActivityImpl;
import com.norvanex.modulewebbase.impls.TabsManagerImpls;
import com.norvanex.modulewebbase.impls.YjInerWebview;
import com.norvanex.modulewebbase.impls.YjWebViewImpls;
import com.norvanex.modulewebbase.utils.UIController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import per.goweii.anylayer.Layer;
import per.goweii.anylayer.floats.FloatLayer;

/**
 * Presenter for the Browser. Connects the browser view with the tabs model and
 * forwards actions of the view to the model.
 */
public class BrowserPresenter {

    /**
     * Tab whose view is attached, set only in onTabChanged; it is null until the first tab is
     * created, and navigateToUrl creates a tab when it finds it null.
     */
    public YjWebViewImpls mCurrentTab;

    private final TabsManagerImpls mTabsModel;
    private final BrowserView mView;

    /**
     * Created on the first switch into always-light mode and released and cleared on the switch
     * out; acquireWakeLock does nothing while it is null.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Floating button shown while always-light mode is on; it is built once and then re-shown on
     * later switches, so it is not rebuilt each time.
     */
    private FloatLayer mFloatLayer;

    /**
     * Last raw touch position from setPoint; loadCopy turns it into the page point where text
     * selection starts.
     */
    private Point point;

    public Point getPoint() {
        return point;
    }

    /**
     * The view must also implement UIController, because the tabs model is fetched through that
     * cast; each later change in the tab count is forwarded to the view's tab counter.
     */
    public BrowserPresenter(BrowserView view) {
        mTabsModel = ((UIController) view).getTabModel();
        mView = view;
        mTabsModel.setTabNumberChangedListener(new TabsManagerImpls.TabNumberChangedListener() {
            @Override
            public void tabNumberChanged(int newNumber) {
                mView.updateTabNumber(newNumber);
            }
        });
    }

    //处理窗口跳转
    public String navigateToUrl(String url, boolean addweb) {
        // Loads in the current tab; newtab defaults to false.
        return navigateToUrl(url, addweb, false);
    }

    //处理窗口跳转
    public String navigateToUrl(String url, boolean addweb, boolean newtab) {
        // Returns null when the input was consumed by a special handler, and otherwise the address
        // that will load, which is resolved here but loaded later on a delayed post.
        if (TextUtils.isEmpty(url)) return null;
        url = url.trim();
        //播放器处理
        if (url.contains("yjshare:")) {
            mView.showQlVideo(url);
            return null;
        }

        //jiti插件处理
        if (url.startsWith("yjbrowser://search?q=")) {
            // The prefix is stripped so that the rest of the string passes through the search and
            // URL handling below like typed text.
            url = url.replace("yjbrowser://search?q=", "");
        }
        // Unlike the other special schemes this one does not return, so after the dialog is shown
        // the plug string still runs through the normal URL handling. The dialog callback strips
        // the scheme, any hash and the localized copy text before passing the id to the plug shop.
        if (url.startsWith("plug:") && OsUtil.isGecko()) {
            Context mContext = (Context) mView;
            String finalUrl = url;
            ApplicationUtils.showYesNoDialog(mContext, -1, R.string.tip, R.string.detect_plug, new OnDialogButtonClickListener() {
                @Override
                public boolean onClick(BaseDialog baseDialog, View v) {
                    IntentUtil.goPlugShop(mContext, finalUrl.replace("plug:", "").replace("#", "").replace(mContext.getString(R.string.copy_plug_id), "").trim());
                    return false;
                }
            });
        }

        //优证查跳转
        if (TextUtils.equals(url, "yujianopen://duolaxiaoquan")) {
            IntentUtil.goDuoLa((Context) mView);
            return null;
        }

        //优证查跳转2
        if (url.contains("yjdl://")) {
            //数据存本地
            UserPreference.save("duolaInfo", url);
            // The whole link is stored before the screen opens, so the opened screen can read it
            // back from preferences.
            IntentUtil.goDuoLa((Context) mView);
            return null;
        }

        //mthml处理
        if (OsUtil.isGecko() && url.startsWith("file://") && url.endsWith("mht")) {
            // On Gecko builds a local mht file always goes to a new tab on the system WebView core
            // and never to the current tab.
            newTab(url, true, WebViewType.SYSWEBVIEW.getState());
            return url;
        }

        //主页
        if (url.equals("file:///android_asset/pages/homepage.html")) {
            // The home page is shown as a native view over the tab and is not loaded as a page;
            // the title and address update after 500 ms so they come after the home view appears.
            mCurrentTab.addHomeView();
            mView.homePageShow();
            BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mView.updateUI(mCurrentTab.getContext().getResources().getString(R.string.homepage), "file:///android_asset/pages/homepage.html");
                }
            }, 500);
            return "file:///android_asset/pages/homepage.html";
        }

        //网址类处理
        String result_url = url;
        // Three cases: something UrlUtils already accepts as a URL only has its spaces removed;
        // any other string with a scheme is offered to external apps first and resolved only if no
        // app takes it; plain text is always resolved by RealurlUtils, which gives the address to
        // load.
        if (UrlUtils.isUrl(result_url)) {
            result_url = result_url.replaceAll(" ", "");
        } else if (result_url.contains("://")) {
            boolean handled = mView.onExternalApplicationUrl(result_url);
            if (handled) {
                return result_url;
            }
            result_url = RealurlUtils.realurl(result_url);
        } else {
            result_url = RealurlUtils.realurl(result_url);
        }

        String finalResult_url = result_url;
        // Chooses the target tab before the delayed load: with no tab one is created; with newtab
        // a yjsearch query gets a blank tab because its content is added as a view later, while
        // anything else opens a tab with the raw url; otherwise the current tab's pending delayed
        // load is reset.
        if (mCurrentTab == null) newTab("", true, -1);
        else if (newtab) {
            //yjsearch语法开新页面
            if (finalResult_url.startsWith("yjsearch://go?q=")) {
                newTab("", true, -1);
            } else newTab(url, true, -1);

        } else mCurrentTab.setDalyLoad("", "", -1L, null);
        // Hiding the home page returns true when it was visible, and the load then waits 180 ms
        // instead of 10 ms.
        boolean down = mView.homePageHide();

        //延时加载，主页隐藏时等待更久
        BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A yjsearch query is not loaded as a web page: the text after the prefix is
                // URL-decoded (the raw text is used if decoding fails) and shown in a search view,
                // with the fixed portal address in the bar.
                if (finalResult_url.startsWith("yjsearch://go?q=")) {
                    mView.onPageStarted("https://gw.search-portal.example/yjsearch");
                    String key = null;
                    try {
                        key = URLDecoder.decode(finalResult_url.replace("yjsearch://go?q=", ""), "utf-8");
                    } catch (Exception e) {
                        key = finalResult_url.replace("yjsearch://go?q=", "");
                        e.printStackTrace();
                    }
                    mCurrentTab.addYjSearchView(key);
                    mView.updateUI(key, "https://gw.search-portal.example/yjsearch");
                } else {
                    if (mCurrentTab != null) {
                        boolean mht = false;
                        try {
                            //系统内核打开的mht页面特殊处理
                            if (OsUtil.isGecko() && !addweb && !newtab && mCurrentTab.getCoreTag() == WebViewType.SYSWEBVIEW.getState() &&mCurrentTab.getUrl().endsWith(".mht")) {
                                mht = true;
                            }
                        } catch (Exception e) {
                        }
                        if (mht) mCurrentTab.loadUrl(finalResult_url, true);
                        else mCurrentTab.loadUrl(finalResult_url, addweb);
                    }
                    mView.updateUI("", "");
                }
            }
        }, down ? 180 : 10);
        return result_url;
    }

    //tab初始化
    public void setupTabs(String url) {
        // Once the model reports its initial tab, the view is told the tab strip exists and the
        // last tab becomes current.
        mTabsModel.initializeTabs((Activity) mView, url, new YjWebViewImpls.WebAddCallback() {
            @Override
            public void webadd(YjWebViewImpls mweb) {
                mView.notifyTabViewInitialized();
                mView.updateTabNumber(mTabsModel.size());
                tabChanged(mTabsModel.last());
            }
        });

    }

    /**
     * Tells the view to redraw the tab entry at the index of the given tab.
     */
    public void tabChangeOccurred(YjWebViewImpls tab) {
        mView.notifyTabViewChanged(mTabsModel.indexOfTab(tab));
    }

    /**
     * Order matters: the old tab is paused and backgrounded before the new view is attached, and
     * mCurrentTab is replaced last so the old tab can still be reached above. A null tab removes
     * the view and destroys the old tab. notPause keeps the old tab running during the switch.
     */
    private void onTabChanged(YjWebViewImpls newTab, boolean updateui, boolean notPause) {
        if (newTab == null) {
            mView.removeTabView();
            if (mCurrentTab != null) {
                mCurrentTab.pauseTimers();
                mCurrentTab.destroy();
            }
        } else {
            if (mCurrentTab != null) {
                mCurrentTab.setForegroundTab(false);
                if (!notPause) mCurrentTab.onPause();
            }
            mView.setTabView(newTab);
            newTab.setForegroundTab(true);
            mView.updateUrl(newTab.getUrl(), true);
        }
        mCurrentTab = newTab;
    }

    /**
     * last() and indexOfCurrentTab() are indexes. With five tabs and current at 2, the first loop
     * deletes 4 and 3, then the second deletes index 0 twice, leaving the old current tab alone at
     * index 0.
     */
    public void closeAllOtherTabs() {
        while (mTabsModel.last() != mTabsModel.indexOfCurrentTab()) {
            deleteTab(mTabsModel.last());
        }
        while (mTabsModel.indexOfCurrentTab() != 0) {
            deleteTab(0);
        }
    }

    /**
     * Close tab at given position
     *
     * @param position the index of the tab to close
     */
    public void deleteTab(int position) {
        // An index with no tab is ignored.
        YjWebViewImpls tabToDelete = mTabsModel.getTabAtPosition(position);
        if (tabToDelete == null) {
            return;
        }

        // Read before deletion because the tab's view must be detached first when it is on screen.
        boolean isShown = tabToDelete.isShown();

        YjWebViewImpls currentTab = mTabsModel.getCurrentTab();

        // The last remaining tab is destroyed but left in the model, and the browser goes to the
        // home screen instead of closing.
        if (mTabsModel.size() == 1 && currentTab != null) {
            currentTab = mTabsModel.getCurrentTab();
            currentTab.destroy();
            mView.navigateToHome();
            return;
        }

        if (isShown) {
            mView.removeTabView();
        }

        // The model reports whether the removed tab was the current one.
        boolean currentDeleted = mTabsModel.deleteTab(position);

        boolean isNotify = false;

        if (currentDeleted) {
            // The tab to the left becomes current, or index 0 when the first tab was removed:
            // deleting current tab 3 selects 2, deleting 0 selects the former tab 1, which is now
            // at 0.
            int newPosition = position;
            if (newPosition > 0) newPosition--;
            tabChanged(newPosition);
            isNotify = true;
        }

        // If the model has no current tab after removal, the browser closes.
        YjWebViewImpls afterTab = mTabsModel.getCurrentTab();
        mView.notifyTabViewRemoved(position);
        if (afterTab == null) {

            mView.closeBrowser();
            return;
        }
        // When the current tab changed without going through tabChanged above, the view is
        // notified here so the highlight matches the model.
        if (afterTab != currentTab && !isNotify) {
            mView.notifyTabViewChanged(mTabsModel.indexOfCurrentTab());
        }

        mView.updateTabNumber(mTabsModel.size());
    }

    /**
     * Sticky posting keeps the event for subscribers that register after this call.
     */
    public void getLightIntent(Context mContext, Intent intent) {
        if (!TextUtils.isEmpty(intent.getStringExtra("programstring"))) {
            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.NEWINTENT, "LightApp", intent.getStringExtra("programstring")));//lightapp
        }
    }

    /**
     * Toggles screen-on mode from the stored flag: when it is on, the wake lock is released and
     * the float is dismissed; when it is off, a full wake lock is taken and the floating button is
     * shown. The flag is inverted at the end in both cases.
     */
    public void alwayLightMode(Context mHomeActivity) {
        if (AppAllUseUtil.getInstance().isAlwayLight()) {


            //关闭
            if (mWakeLock != null) {
                mWakeLock.release();
                mWakeLock = null;
            }
            if (mFloatLayer != null) mFloatLayer.dismiss();
            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.ALWAYLIGHT));



        } else {
            //设置常亮
            PowerManager pm = (PowerManager) mHomeActivity.getSystemService(Context.POWER_SERVICE);
            // With reference counting off, one release ends the lock however many times acquire
            // was called.
            mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
            mWakeLock.setReferenceCounted(false);
            if (mWakeLock != null) mWakeLock.acquire();

            if (mFloatLayer != null) {
                try {
                    if (!mFloatLayer.isShown()) mFloatLayer.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                CardView floatCardView = new CardView(mHomeActivity);
                ImageView floatIconView = new ImageView(mHomeActivity);
                int padding = ViewUtil.dp2px(8f);
                int iconSize = ViewUtil.dp2px(40f);
                floatIconView.setPadding(padding, padding, padding, padding);
                floatIconView.setImageResource(R.drawable.left_alwaylight_white);
                floatIconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                floatIconView.setBackgroundResource(R.color.myyellow);
                floatCardView.addView(floatIconView);
                floatCardView.setCardBackgroundColor(Color.TRANSPARENT);
                // Half of the 40 dp size, so the card is a circle.
                floatCardView.setRadius(iconSize / 2);
                floatCardView.setLayoutParams(new ViewGroup.LayoutParams(iconSize, iconSize));
                // Starts on the right edge, 20% down the screen, and fades to 60% opacity after
                // 1.5 s idle.
                mFloatLayer = new FloatLayer(mHomeActivity)
                        .floatView(floatCardView)
                        .snapEdge(15)
                        .outside(true)
                        .defPercentX(1f)
                        .defPercentY(0.2f)
                        .defAlpha(0f)
                        .defScale(0f)
                        .normalAlpha(0.9f)
                        .normalScale(1f)
                        .lowProfileDelay(1500L)
                        .lowProfileAlpha(0.6f)
                        .lowProfileScale(0.9f)
                        .lowProfileIndent(0.7f)
                        .paddingLeft(45)
                        .paddingTop(45)
                        .paddingRight(45)
                        .paddingBottom(45)
                        .marginLeft(0)
                        .marginTop(50)
                        .marginRight(0)
                        .marginBottom(0)
                        .onFloatClick(new Layer.OnClickListener() {
                            @Override
                            public void onClick(Layer layer, View v) {
                                // Since the flag is on when the button can be tapped, calling the
                                // toggle again turns the mode off.
                                alwayLightMode(mHomeActivity);
                                EventBus.getDefault().postSticky(new ShowToastMessageEvent(mHomeActivity.getString(R.string.alwaylight_shut)));
                            }
                        });
                mFloatLayer.show();
            }
        }
        // Flipped after both branches, so each call reverses the current mode.
        AppAllUseUtil.getInstance().setAlwayLight(!AppAllUseUtil.getInstance().isAlwayLight(), true);
    }

    /**
     * Handle a new intent from onNewIntent.
     *
     * @param intent The intent to handle.
     */
    public void onNewIntent(Intent intent, Context mct) {
        // The context must be the home activity, because screen actions are passed to it.
        HomeActivityImpl mHomeActivity = (HomeActivityImpl) mct;
        // Actions starting with "screen_" are handled by the activity and skip every branch below.
        if (intent.getAction() != null && !TextUtils.isEmpty(intent.getAction()) && intent.getAction().startsWith("screen_"))
            mHomeActivity.onMyNewIntent(intent.getAction());
        //分享
        else if (TextUtils.equals(intent.getAction(), Intent.ACTION_SEND)) {

            // A shared item is read from the first clip entry: its text is resolved and opened in
            // a new tab, otherwise its URI is used; a URI whose name ends in .back opens the
            // backup screen and returns before getLightIntent runs.
            String tourl = "";
            if (intent.getClipData() != null)
                if (intent.getClipData().getItemCount() > 0) {
                    Uri fileUri = intent.getClipData().getItemAt(0).getUri();
                    ClipData.Item item = intent.getClipData().getItemAt(0);
                    tourl = item.getText() != null ? item.getText().toString() : "";
                    try {
                        if (!TextUtils.isEmpty(tourl)) {
                            showMutiLink(mct, tourl);
                            tourl = RealurlUtils.realurl(tourl);

                            navigateToUrl(tourl, false, true);
                        } else {
                            try {
                                String filename = new File(fileUri.toString()).getName();
                                if (filename.endsWith(".back")) {
                                    String realFilePath = FileUtil.getFilePathFromUri(mct, fileUri);
                                    IntentUtil.goBackUp((Activity) mct, realFilePath);
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            navigateToUrl(fileUri.toString(), false, true);
                        }
                    } catch (Exception ignored) {

                    }
                }
        } else {
            // An intent whose data is exactly the home page address only reveals the home page.
            if (!TextUtils.isEmpty(intent.getDataString()) && intent.getDataString().equals("file:///android_asset/pages/homepage.html")) {
                mView.homePageShow();
            } else {
                // The label lets the search-query and no-data cases leave the block with break and
                // still reach getLightIntent, while the return statements inside skip it.
                intentData:
                try {
                    //判断搜索语句
                    CharSequence edit = intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
                    String query = null;
                    if (edit != null) query = edit.toString();
                    else query = intent.getStringExtra(SearchManager.QUERY);
                    if (!TextUtils.isEmpty(query)) {
                        showMutiLink(mct, query);
                        navigateToUrl(query, false, true);
                        break intentData;
                    }
                    Uri data = intent.getData();
                    if (data == null) break intentData;

                    // A link carrying an extra_text parameter is treated as shared text: it is
                    // decoded, checked for a share code and opened in a new tab.
                    String sreach = data.getQueryParameter("extra_text");
                    if (!TextUtils.isEmpty(sreach)) {
                        try {
                            sreach = URLDecoder.decode(sreach, "utf-8");
                            showMutiLink(mct, sreach);
                            navigateToUrl(sreach, false, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                    try {
                        String uri = data.toString();
                        //是否打开apk
                        if (MyUtils.dealWithapk1(uri, mct, data))
                            return;

                        //尝试将uri文件转成可识别的文件转出来
                        if (custom.OsUtil.checkIsGecko()) {
                            // On Gecko builds a content URI is copied into the clear-cache
                            // directory and replaced by a file URI. If anything fails, uri keeps
                            // its content value and the flow goes on.
                            if (uri.startsWith("content://")) {
                                try {
                                    InputStream mInputStream = mct.getContentResolver().openInputStream(Uri.parse(uri));
                                    String filename = URLUtil.guessFileName(uri, null, null);
                                    try {
                                        // A name ending in .bin means the URI gave no usable name,
                                        // so the real path from FileUtil is used to guess it
                                        // again.
                                        if (filename.endsWith(".bin")) {
                                            String realFilePath = FileUtil.getFilePathFromUri(mct, data);
                                            if (!TextUtils.isEmpty(realFilePath)) {
                                                filename = URLUtil.guessFileName(realFilePath, null, null);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    File mFile = new File(FileUtil.getClearCache() + "/" + filename);
                                    File mCacheDir = new File(FileUtil.getClearCache() + "/").getCanonicalFile();
                                    // The copy is written only when the canonical parent of the
                                    // target is the cache directory itself; a name that resolves
                                    // elsewhere throws, and the catch below leaves uri unchanged.
                                    if (!mCacheDir.equals(mFile.getCanonicalFile().getParentFile())) {
                                        throw new IOException("Invalid file name: " + filename);
                                    }
                                    FileOutputStream mFileOutputStream = new FileOutputStream(mFile);
                                    FileUtil.copyStream(mInputStream, mFileOutputStream);
                                    uri = ("file://" + mFile.getAbsolutePath());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                //权限检测
                                try {

                                    ((Activity) mct).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Only a toast is shown when storage permission is
                                                // missing; the load still goes ahead.
                                                if (!FileUtil.hasStoragePermission(mct, -1)) {
                                                    ToastUtils.showEventBus(mct.getResources().getString(R.string.fun_need_permission));
                                                }
                                            } catch (Exception e) {

                                            }
                                        }
                                    });
                                } catch (Exception e) {

                                }
                            }
                        }
                        //是否打开备份文件
                        try {
                            // Copied .back files open the backup screen on the UI thread and skip
                            // navigation.
                            if (uri.startsWith("file:///") && uri.endsWith(".back")) {
                                String finalUri = uri;
                                ((Activity) mct).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        IntentUtil.goBackUp((Activity) mct, finalUri);
                                    }
                                });
                                return;
                            }

                        } catch (Exception e) {

                        }
                        //分享语句+网址

                        showMutiLink(mct, uri);

                        navigateToUrl(uri, false, true);
                    } catch (Exception e) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only by paths that do not return early.
        getLightIntent(mct, intent);
    }

    /**
     * Opens the return-app prompt on every non-empty input, since start is false.
     */
    public static void showMutiLink(Context mct, String tourl) {
        showMutiLink(mct, tourl, false);
    }

    /**
     * Two steps: on the home activity a non-empty string opens the return-app prompt, but with
     * start set on API 22 and later this is skipped when the referrer host is this app or the
     * shell; then, if the text is a share code, its dialog is posted to the app handler. Any
     * exception is caught and only printed.
     */
    public static void showMutiLink(Context mct, String tourl, boolean start) {
        try {
            if (!TextUtils.isEmpty(tourl)) {
                if (mct instanceof HomeActivityImpl) {
                    if (start) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

                            String host = ((Activity) mct).getReferrer().getHost();
                            if (TextUtils.equals(host, mct.getPackageName())
                                    || TextUtils.equals("com.android.shell", host)) {

                            } else {
                                ((HomeActivityImpl) mct).openReturnApp();
                            }
                        }
                    } else {
                        ((HomeActivityImpl) mct).openReturnApp();
                    }
                }

            }

            //分享口令的判断
            if (!TextUtils.isEmpty(tourl)) {
                if (StringUtils.isMutiLink(tourl)) {
                    String finalTourl = tourl;
                    BaseApplication.getAppContext().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (mct instanceof HomeActivityImpl)
                                    ((HomeActivityImpl) mct).showMutiLinkDialog(finalTourl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Notify the presenter that the tab in the model has changed.
     *
     * @param position The position of the tab.
     */
    public synchronized void tabChanged(int position) {
        if (position < 0 || position >= mTabsModel.size()) {
            return;
        }

        YjWebViewImpls tab = mTabsModel.switchToTab(position);

        onTabChanged(tab, mTabsModel.size() > 1, false);

        mView.updateTabNumber(mTabsModel.size());
    }

    //打开新页面
    public synchronized boolean newTab(final String url, final boolean show, final int core) {

        // The tab is added asynchronously and the callback does the rest, so the return value is
        // always true and does not mean the tab exists yet.
        mTabsModel.newTab((Activity) mView, url, core, new YjWebViewImpls.WebAddCallback() {
            @Override
            public void webadd(YjWebViewImpls mweb) {
                int i = mTabsModel.indexOfTab(mweb);
                mView.notifyTabViewAdded(i);
                if (show) {
                    YjWebViewImpls tab = mTabsModel.switchToTab(i);
                    // A tab opened with "createnewurl" leaves the previous tab unpaused during the
                    // switch.
                    onTabChanged(tab, false, TextUtils.equals(url, "createnewurl"));
                }
                mView.updateTabNumber(mTabsModel.size());
            }
        }, false);

        return true;
    }


    /**
     * Starts free-copy text selection at the last touch point; when setPoint was never called the
     * point is created at 0,0.
     */
    public void loadCopy() {
        if (point == null)
            point = new Point();

        // Search views get the whole selection script, injected once per page thanks to the
        // injectFreeCopy guard. select_text scales the view point to page coordinates, moves the
        // href of the touched link into _href so the press does not follow the link, and reports
        // the press back to the app; every second, when nothing is selected and the three-second
        // window is over, each saved _href is put back.
        if (mCurrentTab.checkIsYJsearch()) {
            YjInerWebview child = mCurrentTab.getCurrentChild();
            if (child instanceof MutiYjSearchView) {
                ((MutiYjSearchView) child).loadOnLongJs("javascript:if(!window.injectFreeCopy){\n" +
                        "window.injectFreeCopy = true;\n" +
                        "function cancel_select() {\n" +
                        "\t\tvar e = window.getSelection();\n" +
                        "\t\tconsole.log(\"last_touch_a_element\");\n" +
                        "\t\tconsole.log(last_touch_a_element);\n" +
                        "\t\tconsole.log(\">>>>>>> start change >>>>>>>>>>>\");\n" +
                        "\t\tvar have_herfs = document.querySelectorAll(\"[_href]\");\n" +
                        "\t\tfor (var k = 0; k < have_herfs.length; k++) {\n" +
                        "\t\t\tvar t = have_herfs[k].getAttribute(\"_href\");\n" +
                        "\t\t\thave_herfs[k].removeAttribute(\"_href\");\n" +
                        "\t\t\thave_herfs[k].setAttribute(\"href\", t)\n" +
                        "\t\t}\n" +
                        "\t}\n" +
                        "\n" +
                        "\tfunction get_a_element_by_touch(e) {\n" +
                        "\t\tif (1 == e.nodeType) {\n" +
                        "\t\t\tvar t = e.querySelector(\"a\");\n" +
                        "\t\t\tif (null != t) return t;\n" +
                        "\t\t\tvar o = e.tagName.toLowerCase();\n" +
                        "\t\t\tif (\"a\" == o) return e;\n" +
                        "\t\t\tvar n = e.parentNode;\n" +
                        "\t\t\treturn n ? get_a_element_by_touch(n) : null\n" +
                        "\t\t}\n" +
                        "\t\tvar r = e.parentNode;\n" +
                        "\t\treturn r ? get_a_element_by_touch(r) : null\n" +
                        "\t}\n" +
                        "\n" +
                        "\tfunction get_text_elemt(e) {\n" +
                        "\t\tif (3 == e.nodeType) return e.parentNode;\n" +
                        "\t\tfor (var t = e.childNodes, o = 0; o < t.length; o++) {\n" +
                        "\t\t\tvar n = t[o];\n" +
                        "\t\t\tconsole.log(\">>>>> travel child: \" + n.nodeName);\n" +
                        "\t\t\tvar r = get_text_elemt(n);\n" +
                        "\t\t\tif (null != r) return r\n" +
                        "\t\t}\n" +
                        "\t\treturn null\n" +
                        "\t}\n" +
                        "\n" +
                        "function select_text(e, t, n, o) {" +
                        "window.isFreing=true;" +
                        "setTimeout(()=>{window.isFreing=false;},3000);console.log('freecopy');\n" +
                        "\t\to = e * (window.innerWidth / o), n = t * (window.innerHeight / n), window.innerWidth, window.innerHeight, o = document.elementFromPoint(o, n), n = o.tagName.toLowerCase();\n" +
                        "\t\tif (console.log(\"########### try rewrite href element:#########\" + o.tagName + \" class:\" + o.className), last_touch_a_element = get_a_element_by_touch(o)) {\n" +
                        "\t\t\tvar o = last_touch_a_element.getAttribute(\"href\");\n" +
                        "\t\t\tif (o && (last_touch_a_element.removeAttribute(\"href\"), last_touch_a_element.setAttribute(\"_href\", o)), \"img\" == n) return o = get_text_elemt(last_touch_a_element), (n = window.getSelection())\n" +
                        "\t\t\t\t.removeAllRanges(), void n.selectAllChildren(o)\n" +
                        "\t\t} else console.log(\">>>>>>>>>>>>>>> not found a elements \");\n" +
                        "\t\tYjStorage.syssendLongPress(e, t)\n" +
                        "\t}\n\t\n" + "setInterval(()=>{\n" +
                        "var e = window.getSelection().toString();\n" +
                        "\t\t\tif (window.isFreing ||( e && e.length > 0)) {\n" +
                        "\t\t\t\t\n" +
                        "\t\t\t}else{\n" +
                        "       cancel_select()\n" +
                        "            }\n" +
                        "},1000)\n" +
                        "};" +
                        "select_text(" + point.x + "," + (point.y - mView.getbottomViewTopHeight()) + "," + mCurrentTab.getHeight() + "," + mCurrentTab.getWidth() + ")");
                return;
            }

        }
        // Other tabs only call select_text, so their page must already define it. With touch
        // 540,1200, a 200 px bottom-view offset and a 1800 by 1080 tab, the call is
        // select_text(540,1000,1800,1080), and a page 360 px wide gets x = 540 * 360 / 1080 = 180.
        mCurrentTab.loadJs("javascript:select_text(" + point.x + "," + (point.y - mView.getbottomViewTopHeight()) + "," + mCurrentTab.getHeight() + "," + mCurrentTab.getWidth() + ")");
    }

    public void changeUA(String ua) {
        // The user-agent change is delegated to the tabs model.
        mTabsModel.changeUA(ua);
    }

    /**
     * Every tab gets the same incognito type.
     */
    public void incognito(int type) {
        for (YjWebViewImpls webviewitem : mTabsModel.getTabList()) {
            webviewitem.incognito(type);
        }
    }

    /**
     * Does nothing until always-light mode has created a lock.
     */
    public void acquireWakeLock(boolean b) {
        if (mWakeLock == null) return;
        if (b) mWakeLock.acquire();
        else mWakeLock.release();
    }


    /**
     * Applies the current no-image flag to every open tab, returning at once when there are no
     * tabs.
     */
    public void noimgMode() {
        List<YjWebViewImpls> mWebViews = mTabsModel.getTabList();
        if(mWebViews==null||mWebViews.size()==0)return;
        if (AppAllUseUtil.getInstance().isNoimg()) {
            for (YjWebViewImpls webviewitem : mWebViews) {
                    webviewitem.setLoadsImagesAutomatically(false);
            }
        } else {
            for (YjWebViewImpls webviewitem : mWebViews) {
                    webviewitem.setLoadsImagesAutomatically(true);
            }
        }
    }

    /**
     * Raw screen coordinates; the vertical offset is removed later in loadCopy, not here.
     */
    public void setPoint(int rawX, int rawY) {
        if (point == null)
            point = new Point();
        point.x = rawX;
        point.y = rawY;
    }
}
