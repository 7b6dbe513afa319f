/*
 * Runs a floating button and a bottom dialog panel that host a web page over the current browser
 * activity. startTask marks the browser active, makes sure the web view and button exist through
 * showFloatButton, and passes each URL to the page's addTask function, queuing the calls in
 * pendingTasks until the page reports that it has loaded. Tapping the button opens the dialog,
 * built lazily by showPanel, which reloads the page with the current tab's URL; dismissing the
 * dialog rebuilds it and brings the button back. Navigations to the norvanex: scheme from the page
 * become app actions, and stop or release tear the web view down.
 */
package com.norvanex.modulefunc.utils;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import app.browser.nav.SubscribeWebView;
import app.prefs.BookmarkPrefs;
import app.urls.ApiUrls;
import app.util.ActivityLauncher;
import app.util.DeviceUtils;
import app.util.ScreenUtils;
import app.util.ToastUtils;
import app.webview.api.WebViewClient2;
import app.webview.api.WebViewProvider;
import browser.api.BrowserActivity;
import browser.api.WebRequest;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.activitys.BaseApplication;
import org.greenrobot.eventbus.EventBus;
import per.goweii.anylayer.Layer;
import per.goweii.anylayer.dialog.DialogLayer;
import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.floats.FloatLayer;
import app.search2.UrlFormatter;
import anim.AnimatorFactory;

import java.net.URLEncoder;
import java.util.HashMap;

public class HuLianFloatingManager {
    /**
     * Shared instance; getInstance keeps the Activity from the first call, so later calls with
     * another activity still get the one bound to the first, until release clears it.
     */
    private static HuLianFloatingManager instance;
    private final Activity activity;
    private FloatLayer floatButtonLayer;
    private DialogLayer dialogLayer;
    private View panelView;
    private SubscribeWebView webView;
    private View backgroundView;
    private int pendingState = 1;
    private boolean initialized = false;
    /**
     * Set by startTask and cleared by stop; read through isRunning.
     */
    boolean running = false;
    // addTask calls that came before the panel page finished loading, which defines addTask.
    private String pendingTasks;

    public HuLianFloatingManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Synchronized so two threads cannot each create an instance; the activity argument is ignored
     * once an instance exists.
     */
    public static synchronized HuLianFloatingManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new HuLianFloatingManager(activity);
        }
        return instance;
    }

    /**
     * Inflates the panel layout and puts the web view's content view into its web container only
     * if that view has no parent yet, since a view can have just one parent. If the web view does
     * not exist yet, the onReady callback in showFloatButton attaches it later.
     */
    private void inflateContainer() {
        panelView = LayoutInflater.from(activity).inflate(R.layout.hlwindow_layout, null);

        ViewGroup webContainer = (RelativeLayout) panelView.findViewById(R.id.ll_web);
        backgroundView = panelView.findViewById(R.id.ll_bg);
        if (webView != null&& webView.getContentView().getParent()==null) {
            webContainer.addView(webView.getContentView());
        }
    }

    /**
     * Tears down the web view and float button and clears the shared instance, so the next
     * getInstance builds a fresh manager; loading about:blank first stops the current page before
     * it is destroyed.
     */
    public void release() {
        if (webView != null) {
            // 2. 停止加载
            webView.loadUrl("about:blank");
            // 4. 销毁
            webView.destroyWebView();
            // Queued addTask calls belong to the discarded page, so they are dropped.
            pendingTasks = null;
        }
        if (floatButtonLayer != null) {
            floatButtonLayer.dismiss();
            floatButtonLayer = null;
        }
        instance = null;
    }

    /**
     * Dismisses the panel only while it is showing; the dismiss listener set in createDialog then
     * rebuilds the dialog and shows the float button again.
     */
    public void hideDialog() {
        if (dialogLayer != null && dialogLayer.isShown()) {
            dialogLayer.dismiss();
        }
    }

    /**
     * Builds the extra request headers for the panel page: the device locale tag and, as "from",
     * the current tab's URL. If reading the tab fails, for example when there is no current tab,
     * the error is swallowed and only the language header is sent.
     */
    public HashMap<String, String> buildExtraParams() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("language", DeviceUtils.getLocaleTag());
        try {
            headers.put("from", ((BrowserActivity) activity).getCurrentTab().getUrl());
        } catch (Exception e) {
        }
        return headers;
    }

    public String buildUrl() {
        try {
            return ApiUrls.getHulianIndexUrl()
                    + SyncUploader.huLianToken
                    + "&night=" + (BaseApplication.getAppContext().isNightMode() ? "0" : "1")
                    + "&url=" + URLEncoder.encode(((BrowserActivity) activity).getCurrentTab().getUrl(), "utf-8");

        } catch (Exception e) {

        }
        return ApiUrls.getHulianIndexUrl()
                + SyncUploader.huLianToken
                + "&night=" + (BaseApplication.getAppContext().isNightMode() ? "0" : "1");
    }


    public void hideFloatButton() {
        if (floatButtonLayer != null && floatButtonLayer.isShown()) {
            floatButtonLayer.dismiss();
        }
    }

    /**
     * Inflation must come first because createDialog uses panelView as the dialog content;
     * showDialog calls this the first time it finds no dialog.
     */
    public void showPanel() {
        //显示浮窗

        //构建contentview
        inflateContainer();
        //构建dialog对象
        createDialog();
        initialized = true;
    }

    /**
     * Lazily creates the panel web view and the float button, then shows the button unless the
     * dialog is showing or a preference, true by default, turns it off. The web view's onReady
     * callback starts the page load with the built URL and headers, installs the client that
     * handles page commands and, if the panel is already inflated, attaches the web view to it.
     */
    public void showFloatButton() {
        if (webView == null) {
            webView = new SubscribeWebView(activity, null, new SubscribeWebView.TabSessionCallback() {
                @Override
                public void onReady(SubscribeWebView subscribeWebView) {
                    subscribeWebView.loadWithHeaders(buildUrl(), buildExtraParams());
                    subscribeWebView.setWebViewClient(new WebViewClient2() {
                        // The system wrapper reports the finished page here; the tasks kept
                        // until then are handed on to it.
                        @Override
                        public void onReceivedTitle(WebViewProvider view, String url) {
                            // Once marked loaded, startTask calls addTask directly instead of
                            // queuing.
                            subscribeWebView.setLoaded(true);
                            if (pendingTasks != null) {
                                subscribeWebView.evaluateJavascript(pendingTasks);
                                pendingTasks = null;
                            }
                        }

                        @Override
                        public boolean shouldOverrideKeyEvent(WebViewProvider webView, WebRequest event, boolean isGonePressEvent) {
                            // Navigations to the norvanex: scheme act as commands from the panel page
                            // and are consumed by returning true; all other URLs keep the default
                            // handling.
                            String url = event.getUrl().toString();
                            // Requests for the panel index page itself get the default handling so
                            // the page can load normally.
                            if (url.startsWith("https://admin.vendor.example/api/hulian/index?t")) {
                                return super.shouldOverrideKeyEvent(webView, event, isGonePressEvent);
                            }
                            // Uploads bookmarks, home icons, history and open tabs, then shows the
                            // success toast as soon as these calls return.
                            if (url.startsWith("norvanex:upload#")) {
                                //上传
                                SyncUploader.uploadBookmarks(true);
                                SyncUploader.uploadHomeIcons(true);
                                SyncUploader.uploadHistory(true);
                                SyncUploader.uploadTabs(((BrowserActivity) activity).getTabContainer(), true);
                                ToastUtils.showShortToast(activity, activity.getString(R.string.upload_success));
                                return true;
                            }
                            if (url.startsWith("norvanex:gourl#")) {
                                // Everything after the prefix is taken as the target, e.g.
                                // "norvanex:gourl#example.com" opens "example.com" in a new tab after
                                // formatting.
                                String real = url.replace("norvanex:gourl#", "");
                                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, UrlFormatter.fixUrl(real)));
                                hideDialog();
                                return true;
                            }
                            // Closes the panel with no other action.
                            if (url.startsWith("norvanex:dismiss#")) {
                                hideDialog();
                                return true;
                            }
                            if (url.startsWith("norvanex:settle#")) {
                                ActivityLauncher.startYunSettleActivity(activity);
                                hideDialog();
                                return true;
                            }

                            // Opens the PC bookmark screen and leaves the panel open.
                            if (url.startsWith("norvanex:gopccollect#")) {
                                ActivityLauncher.startPcBookMarkActivity(activity);
                                return true;
                            }
                            // Posted as a sticky event, so a subscriber that registers later still
                            // receives it; the panel stays open.
                            if (url.startsWith("norvanex:goTab#")) {
                                EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "29"));
                                return true;
                            }
                            return super.shouldOverrideKeyEvent(webView, event, isGonePressEvent);
                        }
                    });

                    // If the panel was inflated before the web view was ready, inflateContainer
                    // had nothing to attach, so the content view is added here; the parent check
                    // keeps it from being added twice.
                    if (panelView != null) {
                        ViewGroup webContainer = panelView.findViewById(R.id.ll_web);
                        backgroundView = panelView.findViewById(R.id.ll_bg);
                        if (backgroundView != null && subscribeWebView.getContentView().getParent()==null) {
                            webContainer.addView(subscribeWebView.getContentView());
                        }
                    }
                }
            }, true);
        }

        // Builds a 45dp round button: a CardView wraps the icon, and the card itself is
        // transparent so only the icon's green background shows.
        if (floatButtonLayer == null) {
            CardView container = new CardView(activity);
            ImageView cancelView = new ImageView(activity);
            cancelView.setImageResource(R.drawable.bottom_pc_white);
            cancelView.setBackgroundResource(R.color.pc_green);
            container.addView(cancelView);
            int size = ScreenUtils.dpToPx(45.0F);
            // A radius of half the size makes the corners meet, turning the square card into a
            // circle.
            container.setRadius(size / 2); // 设置圆角
            // 图标内边距
            int padding = ScreenUtils.dpToPx(10.0F);
            cancelView.setPadding(padding, padding, padding, padding);

            container.setCardBackgroundColor(Color.TRANSPARENT);

            // 让容器大小刚好包裹按钮
            ViewGroup.LayoutParams containerParams = new ViewGroup.LayoutParams(size, size);
            container.setLayoutParams(containerParams);

            // Alpha and scale go from 0 to the shown values, and the 45px paddings keep the
            // button off the screen edges; it starts at the left, 150px down.
            floatButtonLayer = new FloatLayer(activity)
                    .floatView(container)
                    .outside(true)
                    .defAlpha(0f)
                    .defScale(0.9f)
                    .normalAlpha(1.0f)
                    .normalScale(1.0f)
                    .paddingLeft(45)
                    .paddingTop(45)
                    .paddingRight(45)
                    .paddingBottom(45)
                    .marginLeft(0)
                    .marginTop(150)
                    .onFloatClick(new Layer.OnClickListener() {
                        @Override
                        public void onClick(Layer layer, View v) {
                            showDialog();
                            floatButtonLayer.dismiss();
                        }
                    });
        }
        // The button is shown only while the panel is closed, so the two never appear together.
        if (dialogLayer == null || !dialogLayer.isShown()) {
            if (BookmarkPrefs.getBoolean("HULIANSERVICE_XUANFU", true)) {
                if (!floatButtonLayer.isShown()) {
                    floatButtonLayer.show();
                }
            }

        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Marks the manager idle and tells the browser, then on the UI thread hides the button and
     * destroys the web view. Setting webView to null makes the next showFloatButton build a new
     * web view and load the page again.
     */
    public void stop() {
        running = false;
        ((BrowserActivity) activity).setHuLianActive(false);
        activity.runOnUiThread(() -> {
            if (floatButtonLayer != null && floatButtonLayer.isShown()) {
                floatButtonLayer.dismiss();
            }
            if (webView != null) {
                webView.loadUrl("about:blank");
                webView.destroyWebView();
                webView = null;
                pendingTasks = null;
            }
        });
    }

    /**
     * The state flags change on the caller's thread, while the view work is posted to the UI
     * thread. Any exception inside the posted block is swallowed, so a failure just drops this
     * task.
     */
    public void startTask(String url) {
        ((BrowserActivity) activity).setHuLianActive(true);
        running = true;
        activity.runOnUiThread(() -> {
            try {
                showFloatButton();
                // 再添加任务
                if (webView != null && !TextUtils.isEmpty(url)) {
                    // 转义后放入 JS 字符串字面量
                    String escapedUrl = url.replace("\\", "\\\\").replace("'", "\\'");
                    // Before the page has loaded, the call is appended to the queue; e.g. two
                    // early tasks x and y give addTask('x');addTask('y'), run together once the
                    // page reports its title.
                    if (webView.isLoaded()) {
                        webView.evaluateJavascript("addTask('" + escapedUrl + "')");
                    } else {
                        pendingTasks = (pendingTasks == null ? "" : pendingTasks + ";") + "addTask('" + escapedUrl + "')";
                    }
                }
            } catch (Exception e) {
            }
        });
    }

    /**
     * Builds a full-width, swipe-dismissible dialog around panelView at the bottom, with a
     * translucent dark backdrop and the shared show and hide animators. It is called again from
     * its own dismiss listener, so each later show uses a fresh layer; panelView must already be
     * inflated.
     */
    public void createDialog() {
        dialogLayer = AnyLayer.dialog(activity)
                .setContentView(panelView)
                .setCancelable(true)
                .setBackgroundColor(Color.parseColor("#370C0C0C"))
                .setGravity(Gravity.BOTTOM)
                .setFullWidth(true)
                .setSwipeDismissible(true)
                .setAnimator(new Layer.AnimatorCreator() {
                    @Override
                    public Animator createInAnimator(View target) {
                        return AnimatorFactory.createShowAnimator(target);
                    }

                    @Override
                    public Animator createOutAnimator(View target) {
                        return AnimatorFactory.createHideAnimator(target);
                    }
                });
        dialogLayer.onVisibleChangeListener(new Layer.OnVisibleChangeListener() {
            @Override
            public void onShow(Layer layer) {
            }

            @Override
            public void onDismiss(Layer layer) {
                if (panelView.getParent() != null) {
                    ((ViewGroup) panelView.getParent()).removeView(panelView);
                }
                createDialog();
                // 关闭时显示float按钮
                if (floatButtonLayer != null) {
                    floatButtonLayer.show();
                }
            }
        });
    }

    /**
     * Builds the panel on first use. After showing it, sets the panel background for day or night
     * and reloads the page with the current URL and headers, so each opening shows the page for
     * the tab now in front.
     */
    public synchronized void showDialog() {
        if (dialogLayer == null) {
            showPanel();
        }
        // 显示 dialog
        dialogLayer.show();
        panelView.setBackgroundResource(BaseApplication.getAppContext().isNightMode() ? R.drawable.ignore_addpage_pc_nig:R.drawable.ignore_addpage_pc);
        if (webView != null) {
            webView.loadWithHeaders(buildUrl(), buildExtraParams());
        }
    }


}
