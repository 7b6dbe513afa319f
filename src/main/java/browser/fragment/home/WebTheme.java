/*
 * Hosts a home page in a CustWebView: either a locally generated page, whose URL prefix is
 * rewritten to the file scheme, or a web home reached by an ordinary URL. The constructor fixes
 * the URL and the mode, and initView builds the web view once mRootview exists. Every client and
 * listener is attached in the CustWebView ready callback before the first loadUrl. Main-frame
 * navigations are intercepted: private norvanex: schemes and the local page's script bridge become
 * app actions and EventBus events, while ordinary links leave the view once the isloading counter
 * shows the user has interacted. The isloading, finishOnce and isHtmlCss fields are shared between
 * the lifecycle methods and the callbacks.
 */
package browser.fragment.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import browser.fragment.home.base.BaseNoCanSearchNoLightHome;
import browser.ui.activities.HomeActivity;
import browser.utils.HtmlCssUtil;

import com.example.moduledatabase.sp.BaseMmkv;
import com.example.moduledatabase.sp.UserPreference;
import com.example.moduledatabase.sql.UaCustomProviderWrapper;
import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.example.moduledatabase.utils.FunCutomUtil;
import com.example.modulewebExposed.ctrollers.CustWebView;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.PowerBean;
import com.norvanex.modulebase.utils.BottomTools;
import com.norvanex.modulebase.utils.InputTools;
import com.norvanex.modulebase.utils.IntentUtil;
import com.norvanex.modulebase.utils.UrlUtils;
import com.norvanex.modulebase.utils.ViewUtil;
import com.norvanex.modulecommon.R;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.sqls.PowerProviderWrapper;
import com.norvanex.modulefunc.utils.AppAllUseUtil;
import com.norvanex.modulesearch.utils.RealurlUtils;
import com.norvanex.moduleuser.ui.activitys.DragActivity;
import com.norvanex.moduleuser.utils.DataUtil;
import com.norvanex.modulewebbase.custom.CustInnerWebViewImpl;
import com.norvanex.modulewebbase.custom.CustWebViewChromeClient;
import com.norvanex.modulewebbase.custom.CustWebViewClient;
import com.norvanex.modulewebbase.emums.WebViewType;
import com.norvanex.modulewebbase.impls.WebResourceRequestBase;
import com.norvanex.modulewebbase.impls.YjGeolocationPermissions;
import com.norvanex.modulewebbase.impls.YjHitTestResult;
import com.norvanex.modulewebbase.impls.YjJsResult;
import com.norvanex.modulewebbase.utils.EnigineMsgUtil;

import custom.OsUtil;

import java.net.URLDecoder;

import org.greenrobot.eventbus.EventBus;

/**
 * Home fragment whose content is a single web view. Every web view call goes through
 * mCurrentWebView, which stays null until the CustWebView ready callback runs, so each public
 * method checks it first.
 */
public class WebTheme extends BaseNoCanSearchNoLightHome {

    /**
     * Assigned inside the CustWebView success callback rather than in initWeb itself, so it is
     * null between initWeb and that callback.
     */
    private CustWebView mCurrentWebView;
    private final String mUrl;
    /**
     * True when the constructor URL carried the local prefix. It turns on the long-press handler
     * and the script bridge and selects the 50dp margin layout. It also makes setDayOrNight and
     * the script injection do nothing.
     */
    boolean isHtmlCss = false;
    /**
     * Lets PC mode be applied after only the first finished page; it is cleared by the first
     * onPageFinished in PC mode.
     */
    boolean finishOnce = true;
    /**
     * Gate for routing link taps out of the page: navigations are only taken over once this
     * reaches 1. It starts at -1, gains one 2 seconds after the view is ready and one per touch,
     * so it goes from -1 to 0 after the delay and to 1 after the first touch. setPc resets it to
     * -1, then sets it to 2 after 2 seconds.
     */
    int isloading = -1;
    /**
     * Checked before each touch is counted into isloading; it starts false and this class never
     * sets it, so every touch adds one.
     */
    boolean touched = false;


    /**
     * When one is true nothing happens. Otherwise, only if the navigation URL is a local page,
     * saveHtml runs and its callback posts fresh() to the application handler, so the web view
     * reloads after saveHtml reports completion rather than before.
     */
    @Override
    public void reloadSome(boolean one) {
        if (one) {
            return;
        }
        if (AppAllUseUtil.getInstance().getDaohangUrl().startsWith("https://m/")) {
            HtmlCssUtil.saveHtml(new HtmlCssUtil.CallBack() {
                @Override
                public void res() {
                    BaseApplication.getAppContext().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            fresh();
                        }
                    });

                }
            }, mContext);
        }
    }

    public WebTheme(String mUrl) {
        if (mUrl.startsWith("https://m/")) {
            this.isHtmlCss = true;
        }
        this.mUrl = mUrl.replace("https://m/", "file://");
    }

    /**
     * Builds the web view only after base initialization, and only if mRootview is set, because
     * the web view is added into mRootview.
     */
    @Override
    public void initView() {
        super.initView();
        if (mRootview == null) {
            return;
        }
        initWeb();
    }

    /**
     * Destroys the web view after the base teardown; if the ready callback never ran there is
     * nothing to destroy.
     */
    @Override
    public void destory() {
        super.destory();
        if (mCurrentWebView != null) {
            mCurrentWebView.destroy();
        }
    }


    /**
     * Resumes the web view and, if it has history, steps back one page, so returning to the home
     * undoes one navigation made inside it.
     */
    @Override
    public void resume() {
        super.resume();
        if (mCurrentWebView != null) {
            mCurrentWebView.onResume();
            if (mCurrentWebView.canGoBack()) {
                mCurrentWebView.goBack();
            }
        }
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    /**
     * Chooses the engine flag useSys, then creates the CustWebView; all remaining setup happens in
     * the success callback, which receives the ready view.
     */
    private void initWeb() {
        boolean isGecko = OsUtil.checkIsGecko();
        // Outside Gecko, useSys follows the stored core preference, and any choice other than the
        // X5 state means the system web view. Under Gecko, useSys is set only for a non-empty URL
        // starting with http or for the local page; an empty URL keeps it false.
        boolean useSys = false;
        if (!isGecko) {
            int controllerType = new DataUtil(mContext).getPreCore();
            useSys = controllerType != WebViewType.X5WEBVIEW.getState();
        } else {
            if (!TextUtils.isEmpty(mUrl)
                    && (mUrl.startsWith("http") || isHtmlCss)) {
                useSys = true;
            }
        }

        // The trailing constructor arguments are useSys and true. The success method ends with
        // loadUrl, so every client and listener is attached before the first page starts.
        mCurrentWebView = new CustWebView(mContext, null, new CustWebView.CallBack() {
            @Override
            public void success(final CustWebView mCurrentWebView) {
                // Outside Gecko in night mode the page starts hidden; onProgressChanged makes it
                // visible again once progress passes 60.
                if (!OsUtil.checkIsGecko()) {
                    if (BaseApplication.getAppContext().isNightMode()) {
                        //todo 适配夜间模式
                        mCurrentWebView.getmInnerView().setVisibility(View.GONE);
                    }
                }

                if (isHtmlCss) {
                    //长按链接打开拖拽排序页
                    mCurrentWebView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            try {
                                YjHitTestResult result = mCurrentWebView.getHitTestResult();
                                if (result != null) {
                                    // Only hit type 7 opens the drag activity and consumes the
                                    // press; a null result, any other type or an exception returns
                                    // false, leaving the press unconsumed.
                                    int type = result.getType();
                                    if (type == 7) {
                                        Intent intent = new Intent(mContext, DragActivity.class);
                                        startActivity(intent);
                                        return true;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return false;
                        }
                    });
                    // Only the local home exposes the "yjbrowser" bridge. Its go() mirrors the
                    // norvanex: URL handling in shouldOverrideUrlLoading.
                    mCurrentWebView.addJavascriptInterface(new JavaScriptLocalVellaNexObj(), "yjbrowser");
                }

                // A failure to turn off multiple windows is only logged, so setup carries on.
                try {
                    mCurrentWebView.getSettings().setSupportMultipleWindows(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Applies the current theme at once; it is applied again on each page start and on
                // progress above 60.
                setDayOrNight(!BaseApplication.getAppContext().isNightMode());

                // First step of the isloading gate: 2 seconds after the view is ready the counter
                // rises by one, e.g. from -1 to 0.
                mCurrentWebView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isloading++;
                    }
                }, 2000);

                mCurrentWebView.setBackgroundColor(Color.TRANSPARENT);
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.MATCH_PARENT);

                // The local page gets a bottom margin of 50dp on phones and none on pads. A web
                // home instead pads mRootview by 55dp on phones unless the WEBHOMETOBOTTOM flag is
                // set; the script injected in onProgressChanged uses the same 55dp.
                if (isHtmlCss) {

                    if(BaseApplication.getAppContext().isPad()){
                        params.bottomMargin = 0;
                    }else{
                        params.bottomMargin = ViewUtil.dp2px(50);
                    }
                } else {
                    //web首页主动适应bottomtool
                    boolean isWebHomeToBottom = BaseMmkv.read("WEBHOMETOBOTTOM", false);
                    if (!isWebHomeToBottom && !BaseApplication.getAppContext().isPad()) {
                        mRootview.setPadding(0, 0, 0, ViewUtil.dp2px(55));
                    }
                }

                ((ViewGroup) mRootview).addView(mCurrentWebView.getmInnerView(), params);
                // Each touch on the inner view adds one to isloading while touched is false;
                // returning false leaves the touch to the web view.
                mCurrentWebView.getmInnerView().setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (!touched) {
                            isloading++;
                        }
                        return false;
                    }
                });

                mCurrentWebView.setWebViewClient(new CustWebViewClient() {

                    // Reapplies the day/night setting before the base handling of each page start.
                    @Override
                    public void onPageStarted(CustInnerWebViewImpl webView, String url, Bitmap favicon) {
                        setDayOrNight(!BaseApplication.getAppContext().isNightMode());
                        super.onPageStarted(webView, url, favicon);
                    }

                    @Override
                    public void onPageFinished(final CustInnerWebViewImpl custInnerWebView, String url) {
                        super.onPageFinished(custInnerWebView, url);
                        ///////////////////////////////////////////////////////////////////////////
                        // pc模式
                        ///////////////////////////////////////////////////////////////////////////
                        if (UaCustomProviderWrapper.isPc()) {
                            if (finishOnce) {
                                BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            custInnerWebView.setPc(true);
                                        } catch (Exception e) {
                                        }
                                    }
                                }, 300);
                            }
                            finishOnce = false;
                        }

                    }

                    // Returns true to keep the web view from loading the URL and false to let it
                    // load, and sub-frame requests always load. Main-frame URLs are checked in
                    // order: the app's own homepage.html file is blocked, private schemes become
                    // app actions, and non-URLs are dropped. The page's own URL loads, and once
                    // isloading reaches 1 the rest are routed out of the web view.
                    @Override
                    public boolean shouldOverrideUrlLoading(final CustInnerWebViewImpl custInnerWebView, final WebResourceRequestBase customQequest, final boolean origin) {
                        if (customQequest.isForMainFrame()) {
                            String url = customQequest.getUrl().toString();
                            // Blocks the local homepage.html under the app's files directory from
                            // loading as a navigation.
                            if (url.startsWith("file:///data/user/0/" + mContext.getPackageName() + "/files/homepage.html")) {
                                return true;
                            }

                            if (url.startsWith("ktllq://") || url.startsWith("chrome://")) {
                                ((HomeActivity) mContext).onExternalApplicationUrl(url);
                                return true;
                            }
                            //关联词联动
                            if (url.startsWith("norvanex:gourl#")) {
                                // The text after the gourl# marker is URL-decoded and trimmed,
                                // e.g. a%20b becomes a b; if decoding fails the raw text is kept.
                                // Links on the two listed search hosts are reduced to their query
                                // text by realtext and rebuilt through the engine helper, and an
                                // empty result leaves the link unchanged.
                                String finalUrl = url.replace("norvanex:gourl#", "");
                                try {
                                    finalUrl = URLDecoder.decode(finalUrl,"utf-8").trim();
                                } catch (Exception e) {
                                }

                                if (finalUrl.contains("m.baidu.com")) {

                                    String real = RealurlUtils.realtext(finalUrl, mContext);
                                    if (!TextUtils.isEmpty(real)) {
                                        finalUrl = EnigineMsgUtil.getInstance(mContext).getBaidu(real);
                                    }

                                } else if (finalUrl.contains("sogou.com")) {
                                    String real = RealurlUtils.realtext(finalUrl, mContext);
                                    if (!TextUtils.isEmpty(real)) {
                                        finalUrl = EnigineMsgUtil.getInstance(mContext).getSoGou(real);
                                    }
                                }
                                // Posted as a sticky event, so a subscriber that registers later
                                // still receives it.
                                EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURLDECTIP, finalUrl));
                                return true;
                            }

                            // gestureDown runs the home swipe-down function but does not return,
                            // so the URL continues through the later checks.
                            if (url.startsWith("norvanex:gestureDown#")) {
                                FunCutomUtil.doFunc(BottomTools.key_home_down, BottomTools.settle_down);
                            }

                            // goLight opens the text after the marker through onitemclick as a
                            // launcher icon with id -1. Like gestureDown, it falls through to the
                            // checks below, and exceptions are ignored.
                            if (url.startsWith("norvanex:goLight#")) {
                                try {
                                    String finalUrl = url.replace("norvanex:goLight#", "");
                                    LauncherIconBean launcherIconBean = new LauncherIconBean();
                                    launcherIconBean.setId(-1);
                                    launcherIconBean.setUrl(finalUrl);
                                    onitemclick(launcherIconBean);
                                } catch (Exception e) {

                                }
                            }

                            // Anything UrlUtils does not accept as a URL is consumed without
                            // loading.
                            if (!UrlUtils.isUrl(customQequest.getUrl().toString())) {
                                return true;
                            }
                            // The page's own URL, compared with the rewritten mUrl, always loads
                            // in place.
                            if (TextUtils.equals(customQequest.getUrl().toString(), mUrl)) {
                                return false;
                            }

                            // Until the gate opens, e.g. before the 2 second delay and a first
                            // touch, other main-frame URLs fall through to return false and load
                            // inside this view.
                            if (isloading >= 1) {
                                // Once the gate is open, the keyboard is hidden and the URL leaves
                                // this view by one of three routes.
                                InputTools.HideKeyboard(mCurrentWebView.getmInnerView());
                                String newUrl = customQequest.getUrl().toString();
                                try {
                                    //登录注册页或与导航页同站点的地址用轻应用打开
                                    boolean enable = UserPreference.read("USERSMALLAPPOPENSAME", true);
                                    // With the USERSMALLAPPOPENSAME preference on (default true),
                                    // URLs containing login or register open as a light app. So do
                                    // URLs whose getSingledianHost value equals that of the
                                    // navigation URL. Gecko uses the system variant and other
                                    // engines the default one, and an empty host on either side
                                    // skips the comparison.
                                    if (enable) {
                                        String thisUrl = newUrl;

                                        if (thisUrl.contains("login") || thisUrl.contains("register")) {
                                            if (com.norvanex.modulebase.utils.OsUtil.isGecko()) {
                                                IntentUtil.goSysLight(mContext, thisUrl);
                                            } else {
                                                IntentUtil.goLight(mContext, thisUrl);
                                            }
                                            return true;
                                        }

                                        String beforeUrl = AppAllUseUtil.getInstance().getDaohangUrl();
                                        String hostBefore = UrlUtils.getSingledianHost(beforeUrl);
                                        String hostNew = UrlUtils.getSingledianHost(thisUrl);
                                        if (!TextUtils.isEmpty(hostBefore) && !TextUtils.isEmpty(hostNew)) {
                                            if (TextUtils.equals(hostBefore, hostNew)) {
                                                if (com.norvanex.modulebase.utils.OsUtil.isGecko()) {
                                                    IntentUtil.goSysLight(mContext, thisUrl);
                                                } else {
                                                    IntentUtil.goLight(mContext, thisUrl);
                                                }
                                                return true;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // An exception in this block is only logged, and routing
                                    // continues with the checks below.
                                    e.printStackTrace();
                                }
                                // URLs under the chat prefix open the chat screen instead of a
                                // page.
                                if (newUrl.startsWith("https://ai.vendor.example/")) {
                                    IntentUtil.goChat(mContext);
                                    return true;
                                }

                                // Any remaining URL is posted as a non-sticky TOURL event for the
                                // activity to open, and the web view does not load it.
                                EventBus.getDefault().post(new HomeActivityEvent(
                                        HomeActivityEvent.Type.TOURL, customQequest.getUrl().toString()));
                                return true;
                            }
                        }

                        return false;
                    }

                });
                mCurrentWebView.setWebChromeClient(new CustWebViewChromeClient() {
                    @Override
                    public void onGeolocationPermissionsShowPrompt(final String origin, final YjGeolocationPermissions.Callback callback) {

                        // Offers four choices in a bottom menu: indexes 0 and 2 grant, 1 and 3
                        // deny, and 2 and 3 pass true as the third argument of invoke. After a
                        // grant on Android M or later, if either fine or coarse location is
                        // missing, both are requested, with request codes 1 and 2.
                        String[] stringItems = {mContext.getString(R.string.pos_tip1), mContext.getString(R.string.pos_tip2),
                                mContext.getString(R.string.pos_tip3), mContext.getString(R.string.pos_tip4)};
                        final BottomMenu bottomMenu = BottomMenu.show((AppCompatActivity) mContext, stringItems, new OnMenuItemClickListener() {
                            @Override
                            public void onClick(String text, int index) {
                                switch (index) {
                                    case 0:
                                        callback.invoke(origin, true, false);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            //判断是否拥有权限 返回的是 授予和拒绝 两个状态之一
                                            if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION)
                                                    != PackageManager.PERMISSION_GRANTED
                                                    || ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                                                    != PackageManager.PERMISSION_GRANTED
                                            ) {
                                                //如果用户没有给我们这个权限  就去提示用户开启 第二个参数就是我们的请求吗
                                                ActivityCompat.requestPermissions((Activity) mContext, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                                                //开启权限动态获取
                                                ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
                                            }
                                        }
                                        break;
                                    case 1:
                                        callback.invoke(origin, false, false);
                                        break;
                                    case 2:
                                        callback.invoke(origin, true, true);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            //判断是否拥有权限 返回的是 授予和拒绝 两个状态之一
                                            if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION)
                                                    != PackageManager.PERMISSION_GRANTED
                                                    || ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                                                    != PackageManager.PERMISSION_GRANTED
                                            ) {
                                                //如果用户没有给我们这个权限  就去提示用户开启 第二个参数就是我们的请求吗
                                                ActivityCompat.requestPermissions((Activity) mContext, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                                                //开启权限动态获取
                                                ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
                                            }
                                        }
                                        break;
                                    case 3:
                                        callback.invoke(origin, false, true);
                                        break;
                                }
                            }
                        });
                        // The menu title is the origin followed by the location prompt text; the
                        // base prompt handler is then called as well.
                        bottomMenu.setTitle(origin + mContext.getString(R.string.getLocation));
                        super.onGeolocationPermissionsShowPrompt(origin, callback);
                    }

                    @Override
                    public void onReceivedTitle(CustInnerWebViewImpl view, String title) {
                        super.onReceivedTitle(view, title);

                    }

                    @Override
                    public View getVideoLoadingProgressView() {
                        // Returns an empty full-size FrameLayout as the loading view for video.
                        final FrameLayout frameLayout = new FrameLayout(mContext);
                        frameLayout.setLayoutParams(new WindowManager.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                        return frameLayout;
                    }

                    @Override
                    public boolean onJsConfirm(CustInnerWebViewImpl webview, String url, String message, final YjJsResult result) {

                        // Shows a non-cancelable two-button dialog: the first button confirms, the
                        // second cancels, and dismissal also cancels. Returning true tells the web
                        // view the app handles the dialog.
                        MessageDialog dialog = MessageDialog.show((AppCompatActivity) mContext, mContext.getString(R.string.tip), message, "允许", "拒绝");
                        dialog.setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                result.confirm();
                                return false;
                            }
                        }).setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                result.cancel();
                                return false;
                            }
                        }).setCancelable(false)
                                .setOnDismissListener(new OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        result.cancel();
                                    }
                                }).setButtonOrientation(LinearLayout.VERTICAL);


                        return true;
                    }

                    @Override
                    public boolean onJsAlert(final CustInnerWebViewImpl webView, String url, String message, final YjJsResult result) {
                        // Alerts are cancelled without a dialog when the host's stored alert
                        // status is deny or the message contains any of the four listed phrases.
                        // Otherwise a three-button dialog confirms or cancels. Its third button
                        // stores a record for the host with the page title, type ALERT and value 1
                        // before cancelling. Returns true in every case.
                        final String host = UrlUtils.getHost(url);
                        if (PowerProviderWrapper.getAlertStatus(host) == PowerBean.Status.deny || message.contains("攻击") ||
                                message.contains("版本过低") || message.contains("崩溃") || message.contains("浏览器")) {
                            result.cancel();
                        } else {
                            MessageDialog dialog = MessageDialog.show((AppCompatActivity) mContext, mContext.getString(R.string.tip), message, "允许", "拒绝", "拒绝并不再提示");
                            dialog.setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    result.confirm();
                                    return false;
                                }
                            }).setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    result.cancel();
                                    return false;
                                }
                            }).setCancelable(false).setOtherButton(new OnDialogButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    PowerProviderWrapper.add(host, mCurrentWebView.getTitle(), "ALERT", 1);
                                    result.cancel();
                                    return false;
                                }
                            }).setButtonOrientation(LinearLayout.VERTICAL);
                        }

                        return true;
                    }

                    @Override
                    public void onProgressChanged(CustInnerWebViewImpl webView, int newProgress) {
                        // Acts only past 60 percent: it reapplies the theme and reveals a page
                        // hidden for night mode. For a web home it also injects the home script
                        // with a bottom padding of 55dp on phones or 0 on pads. Every progress
                        // event above 60 repeats this, so the script can run more than once per
                        // load; script errors are ignored.
                        if (newProgress > 60) {
                            setDayOrNight(!BaseApplication.getAppContext().isNightMode());
                            mCurrentWebView.getmInnerView().setVisibility(View.VISIBLE);
                            if (!isHtmlCss) {
                                try {
                                    //注入首页脚本并留出底栏高度
                                    if (webView != null) {
                                        int paddingBottom = 0;
                                        if(!BaseApplication.getAppContext().isPad()){
                                            paddingBottom = ViewUtil.dp2px(55);
                                        }
                                        webView.evaluateJavascript(
                                                AppAllUseUtil.getInstance().getHomeWebJs(paddingBottom)
                                                , null);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                        super.onProgressChanged(webView, newProgress);
                    }

                });
                // Loading starts last, after all clients are set; an empty URL loads nothing.
                if (!TextUtils.isEmpty(mUrl)) {
                    mCurrentWebView.loadUrl(mUrl);
                }
            }
        }, useSys, true);

    }

    @Override
    public void changeToNight(boolean night) {
        // Does nothing until the view exists. Otherwise the theme goes to the web view before the
        // base class switch, and for the local page setDayOrNight returns early, so only the base
        // class reacts.
        if (mRootview == null) {
            return;
        }
        setDayOrNight(!night);
        super.changeToNight(night);
    }

    /**
     * day is the inverse of night mode. The local page keeps its own styling, and nothing happens
     * before the web view exists.
     */
    public void setDayOrNight(boolean day) {
        if (isHtmlCss) {
            return;
        }
        if (mCurrentWebView != null) {
            mCurrentWebView.setDayOrNight(day);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout once and returns the same root on later calls, so a later call gets
        // the root that already holds the web view.
        if (mRootview == null) {
            mRootview = inflater.inflate(com.norvanex.modulemain.R.layout.home_page_web, container, false);
        }
        return mRootview;
    }

    public void setPc(boolean pc) {
        // Closes the isloading gate by setting it to -1 and reopens it at 2 two seconds later, so
        // navigations caused by the mode switch load in place. Without a web view, only the
        // counter is reset.
        isloading = -1;
        if (mCurrentWebView != null) {
            mCurrentWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isloading = 2;
                }
            }, 2000);
        }
        if (mCurrentWebView != null) {
            mCurrentWebView.setPc(pc);
        }
    }

    @Override
    public boolean canGoBack() {
        // False until the web view exists.
        return mCurrentWebView != null && mCurrentWebView.canGoBack();
    }

    @Override
    public void goBack() {
        if (mCurrentWebView != null) {
            mCurrentWebView.goBack();
        }
    }

    /**
     * Reloads the current page; reloadSome calls this after saveHtml completes.
     */
    public void fresh() {
        if (mCurrentWebView != null) {
            mCurrentWebView.reload();
        }
    }


    /**
     * Bridge for the local home's page script. Unlike the URL path, it only reacts to the three
     * norvanex: prefixes and ignores anything else.
     */
    public class JavaScriptLocalVellaNexObj {
        /**
         * Follows the URL path for each prefix: gourl decodes, rewrites search links and posts a
         * sticky TOURLDECTIP event, while gestureDown and goLight trigger the same actions. Unlike
         * the URL path, there is no isloading gate here.
         */
        @JavascriptInterface
        public void go(String url) {
            //关联词联动
            if (url.startsWith("norvanex:gourl#")) {
                String name = url.replace("norvanex:gourl#", "");
                try {
                    // If decoding fails, the undecoded text is kept.
                    name = URLDecoder.decode(name,"utf-8").trim();
                } catch (Exception e) {

                }
                String finalUrl = name;
                if (finalUrl.contains("m.baidu.com")) {
                    String real = RealurlUtils.realtext(finalUrl, mContext);
                    if (!TextUtils.isEmpty(real)) {
                        finalUrl = EnigineMsgUtil.getInstance(mContext).getBaidu(real);
                    }

                } else if (finalUrl.contains("sogou.com")) {
                    String real = RealurlUtils.realtext(finalUrl, mContext);
                    if (!TextUtils.isEmpty(real)) {
                        finalUrl = EnigineMsgUtil.getInstance(mContext).getSoGou(real);
                    }
                }
                EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURLDECTIP, finalUrl));
            } else if (url.startsWith("norvanex:gestureDown#")) {
                FunCutomUtil.doFunc(BottomTools.key_home_down, BottomTools.settle_down);
            } else if (url.startsWith("norvanex:goLight#")) {
                // Opens the text after the marker as a launcher icon with id -1; exceptions are
                // ignored.
                try {
                    String finalUrl = url.replace("norvanex:goLight#", "");
                    LauncherIconBean launcherIconBean = new LauncherIconBean();
                    launcherIconBean.setId(-1);
                    launcherIconBean.setUrl(finalUrl);
                    onitemclick(launcherIconBean);
                } catch (Exception e) {
                }
            }
        }
    }

}
