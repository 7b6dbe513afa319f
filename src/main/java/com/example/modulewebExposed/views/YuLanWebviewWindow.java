/*
 * Shows a centered preview dialog holding a lazily built custom web view, and lets the user open
 * the previewed page in the main screen, save it as an archive, toggle the preview feature, or tap
 * text chips that post QR results. The constructor schedules web view creation a second later, and
 * showPopupWindow builds the dialog once, attaching the web view after an 800 ms delay on first
 * show. The web view, the dialog layer and the isJingXuan flag are shared by the click handlers
 * and the link interceptor, so the mode set by the latest show decides how later link taps are
 * routed. destory releases both and nulls them, so the next show rebuilds everything.
 */
package com.example.modulewebExposed.views;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.moduledatabase.sp.UserPreference;
import com.example.modulewebExposed.R;
import com.example.modulewebExposed.ctrollers.CustWebView;
import com.google.android.flexbox.FlexboxLayout;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.QuickEvent;
import com.norvanex.modulebase.utils.IntentUtil;
import com.norvanex.modulebase.utils.MyUtils;
import app.util.ToastUtils;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.AppAllUseUtil;
import com.norvanex.modulefunc.utils.FileUtil;
import com.norvanex.modulefunc.utils.SnackUtil;
import com.norvanex.modulewebbase.custom.CustInnerWebViewImpl;
import com.norvanex.modulewebbase.custom.CustWebViewChromeClient;
import com.norvanex.modulewebbase.custom.CustWebViewClient;
import com.norvanex.modulewebbase.impls.HomeActivityImpl;
import com.norvanex.modulewebbase.impls.ScrollChangeCallBack;
import com.norvanex.modulewebbase.impls.WebResourceRequestBase;
import com.norvanex.modulewebbase.impls.YjJsResult;

import org.greenrobot.eventbus.EventBus;

import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.Layer;
import per.goweii.anylayer.dialog.DialogLayer;
import per.goweii.anylayer.utils.AnimatorHelper;

public class YuLanWebviewWindow {

    /**
     * Stays null until initSniffView runs and again after destory; loadUrl checks for null, while
     * the other callers expect it to exist.
     */
    private CustWebView mX5webview;

    private FlexboxLayout mFl_yuyin;

    private View search_loading;
    private View mTv_goyujian;

    private Activity activity;

    /**
     * Set by each showPopupWindow call: true only for the "jingxuan" keyword, which forces day
     * styling, hides the go button and reroutes link taps.
     */
    private boolean isJingXuan = false;

    public Handler hp_myHandler = new Handler() {
    };

    private ImageView mIb_settle;
    private LinearLayout mWebviewcontent, mWebviewcontent2;
    private int mHeight = 0;
    private DialogLayer mAnyLayer;
    private TextView mTv_save;
    private View iv_small;

    public YuLanWebviewWindow(Activity activity) {

        this.activity = activity;
        // Runs on the constructing thread's looper after 1000 ms; initSniffView returns early once
        // the view exists, so this call and the first show's delayed call cannot both create one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initSniffView();

            }
        }, 1000);
    }

    private String mTitle;

    /**
     * The theme flag is inverted: with night mode on and isNeTheme true this yields night=1 and
     * theme=0.
     */
    private String getJingxuanurl() {
        int night = BaseApplication.getAppContext().isNightMode() ? 1 : 0;
        int theme = !BaseApplication.getAppContext().isNeTheme() ? 1 : 0;
        String url = String.format("https://api.app.example/index.php/api/Index/choice?v=5901&night=%s&theme=%s", night + "", theme + "");
        return url;
    }

    /**
     * The "jingxuan" keyword is swapped for the generated featured URL; any other string is loaded
     * as given.
     */
    public synchronized void showPopupWindow(String url) {
        if (TextUtils.equals(url, "jingxuan")) {
            url = getJingxuanurl();
            isJingXuan = true;
        } else {
            isJingXuan = false;
        }

        // Copied to a final local so the delayed runnable below can read it.
        final String finalUrl = url;
        if (mAnyLayer == null) {
            mAnyLayer = AnyLayer.dialog(activity)
                    .contentView(R.layout.dialog_yulan)
                    .avoidStatusBar(true)
                    .backgroundColorInt(Color.parseColor("#370C0C0C"))
                    .gravity(Gravity.CENTER)
                    .cancelableOnTouchOutside(true)
                    .cancelableOnClickKeyBack(true)
                    .contentAnimator(new Layer.AnimatorCreator() {
                        @Override
                        public Animator createInAnimator(View target) {
                            return AnimatorHelper.createBottomAlphaInAnim(target);
                        }

                        @Override
                        public Animator createOutAnimator(View target) {
                            return AnimatorHelper.createTopAlphaOutAnim(target);
                        }
                    }).show();
            // These cached views are only assigned here, so addItem, showSaveButton and the hide
            // methods need a first show to have happened.
            iv_small = mAnyLayer.getView(R.id.iv_small);
            mWebviewcontent = mAnyLayer.getView(R.id.webviewcontent);
            mWebviewcontent2 = mAnyLayer.getView(R.id.webviewcontent2);
            mFl_yuyin = mAnyLayer.getView(R.id.fl_yuyin);
            mIb_settle = mAnyLayer.getView(R.id.ib_settle);
            mIb_settle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writes the inverse of the stored preview setting; the toast reflects the old
                    // value, so turning it off shows the close message on the primary colour.
                    boolean sucess = AppAllUseUtil.getInstance().isUseYuLan();
                    UserPreference.ensureIntializePreference(activity);
                    AppAllUseUtil.setUserYuLan(!sucess);
                    dismissPopupWindow();
                    AnyLayer.toast().message(activity.getString(sucess ? R.string.clseyulan : R.string.openyulan)).textColorInt(Color.WHITE).backgroundColorRes(sucess ? R.color.colorPrimary : R.color.colorAccent).gravity(Gravity.CENTER).show();

                }
            });
            mAnyLayer.getView(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPopupWindow();
                }
            });
            mTv_save = mAnyLayer.getView(R.id.tv_save);
            mTv_save.setVisibility(View.GONE);
            mTv_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        String url = mX5webview.getUrl();
                        // If no page title has arrived yet, mTitle is null and the exception lands
                        // in the catch below, which shows the save-failed toast.
                        String title = mTitle.replace(" ", "");
                        boolean isok = FileUtil.checkCanDownload(activity);
                        if (!isok) {
                            return;
                        }
                        // The archive is written only once the storage picker returns a location,
                        // to uri + "/" + title + ".mht"; a title "My Page" becomes "MyPage.mht".
                        FileUtil.withSafDownload(url, title + ".mht", new FileUtil.safTrueDownload() {
                            @Override
                            public void done(String uri) {
                                mX5webview.saveWebArchive(uri + "/" + title + ".mht");
                            }
                        });


                        // Runs straight after the download request without waiting for done, and
                        // uses the host's current URL rather than the previewed one; a host not
                        // implementing HomeActivityImpl throws into the catch.
                        String mCurrenturl = ((HomeActivityImpl) activity).getCurrenturl();
                        SnackUtil.getInstance().downloadSnackBar(mCurrenturl, activity);
                    } catch (Exception e) {
                        ToastUtils.showEventBus(activity.getString(R.string.save_sd_card_fail));
                    }
                    // Reached after both success and failure, so the dialog always closes on tap.
                    dismissPopupWindow();
                }
            });
            search_loading = mAnyLayer.getView(R.id.search_loading);
            mTv_goyujian = mAnyLayer.getView(R.id.tv_goyujian);
            mTv_goyujian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goweb();
                }
            });
            // First show only: after 800 ms the web view is created if still missing, the
            // placeholder and spinner are hidden, and the inner view is attached before loading.
            iv_small.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initSniffView();
                    iv_small.setVisibility(View.GONE);
                    search_loading.setVisibility(View.GONE);
                    // This is the single place the inner view is attached; destory detaches it
                    // from whatever parent it has.
                    mWebviewcontent2.addView(mX5webview.getmInnerView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    loadUrl(finalUrl);

                    if (isJingXuan) {
                        mTv_goyujian.setVisibility(View.GONE);
                        // Featured pages always get day styling; otherwise the argument is true
                        // only when the app is not in night mode.
                        mX5webview.setDayOrNight(true);
                    } else {
                        mTv_goyujian.setVisibility(View.VISIBLE);
                        mX5webview.setDayOrNight(BaseApplication.getAppContext().isNightMode() ? false : true);
                    }

                }
            }, 800);
        } else {
            // Reopening within 800 ms of the first show can reach here before the delayed attach;
            // initSniffView then creates the view and the pending runnable still attaches it.
            initSniffView();
            mAnyLayer.show();
            loadUrl(finalUrl);
            if (isJingXuan) {
                mTv_goyujian.setVisibility(View.GONE);
                mX5webview.setDayOrNight(true);
            } else {
                mTv_goyujian.setVisibility(View.VISIBLE);
                mX5webview.setDayOrNight(BaseApplication.getAppContext().isNightMode() ? false : true);
            }

        }
        // Refreshed on every show so a night-mode change since the last show takes effect.
        if (mWebviewcontent != null) {
            mWebviewcontent.setBackgroundResource(BaseApplication.getAppContext().isNightMode() ? R.drawable.ignore_night : R.drawable.ignore);
        }
    }

    /**
     * The sticky event lets the home screen pick up the URL even if it subscribes later; non-main
     * activities are then sent home to receive it.
     */
    private void goweb() {

        try {
            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, mX5webview.getUrl()));
            dismissPopupWindow();
            if (!MyUtils.isMainAcitivity(activity)) {
                IntentUtil.goHome(activity, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadUrl(String url) {
        if (mX5webview != null)
            if (mX5webview.getUrl() == null) {
                mX5webview.loadUrl(url);
            } else if (!mX5webview.getUrl().contains(url)) {
                mX5webview.loadUrl(url);
            }

    }

    @SuppressLint("ClickableViewAccessibility")
    private void initSniffView() {

        Log.e("initSniffView", "初始化");
        if (mX5webview != null) {
            return;
        }

        // All client and listener setup happens in the success callback, which receives the
        // created instance.
        mX5webview = new CustWebView(activity, null, new CustWebView.CallBack() {
                    @Override
                    public void success(CustWebView mX5webview) {
                        mX5webview.setBackgroundColor(activity.getResources().getColor(BaseApplication.getAppContext().isNightMode() ? R.color.nightgray : R.color.daygray));
                        // A long press behaves like the go button, opening the page in the main
                        // screen.
                        mX5webview.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                goweb();
                                return true;
                            }
                        });
                        mX5webview.setOnScrollChangedCallback(new ScrollChangeCallBack() {
                        });
                        mX5webview.setWebChromeClient(new CustWebViewChromeClient() {
                            @Override
                            public void onReceivedTitle(CustInnerWebViewImpl webView, String title) {
                                // Kept for the save button, which uses it as the archive file
                                // name.
                                mTitle = title;
                            }


                            @Override
                            public boolean onJsConfirm(CustInnerWebViewImpl webView, String url, String message, YjJsResult result) {
                                // Every JavaScript confirm dialog is cancelled, so pages always
                                // see a negative answer.
                                result.cancel();
                                return super.onJsConfirm(webView, url, message, result);
                            }

                        });


                        //给内核设置webviewclient对象
                        mX5webview.setWebViewClient(new CustWebViewClient() {


                            @Override
                            public boolean shouldOverrideUrlLoading(CustInnerWebViewImpl webView, WebResourceRequestBase webResourceRequest, boolean isLocalStrategy) {
                                String s = webResourceRequest.getUrl().toString();
                                // Returning true swallows the navigation, so schemes other than
                                // http and https do nothing inside the preview.
                                if (!s.startsWith("http")) {
                                    return true;
                                }
                                if (isJingXuan) {
                                    // In featured mode, URLs accepted by checkSource load in the
                                    // preview; any other link is forwarded after 200 ms as a
                                    // QuickEvent(10) plus a TOURL event, and the preview itself
                                    // stays put.
                                    if (com.norvanex.modulewebbase.utils.MyUtils.checkSource(s)) {
                                        return false;
                                    }
                                    mX5webview.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            EventBus.getDefault().postSticky(new QuickEvent(10));
                                            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, s));
                                        }
                                    }, 200);
                                    return true;
                                }

                                // Outside featured mode, routing is left to the base client.
                                return super.shouldOverrideUrlLoading(webView, webResourceRequest, isLocalStrategy);
                            }
                        });
                    }
                }
                ,
                true);
    }

    /**
     * Requires a built layer, so it should only be called after the first show and before destory.
     */
    public void dismissPopupWindow() {
        mAnyLayer.dismiss();
    }

    public boolean isShow() {
        return mAnyLayer != null && mAnyLayer.isShown();
    }

    /**
     * The page is blanked and the inner view detached before listeners are dropped; the inner try
     * keeps a cleanup failure from skipping destroy, and nulling both fields makes the next show
     * rebuild them.
     */
    public void destory() {
        try {
            mX5webview.loadUrl("about:blank");
            //重置webview
            try {
                ViewParent parent1 = mX5webview.getmInnerView().getParent();
                if (parent1 != null) {
                    ((ViewGroup) parent1).removeView(mX5webview.getmInnerView());
                }
                mX5webview.clearFocus();
                mX5webview.clearAnimation();
                mX5webview.setDownloadListener(null);
                mX5webview.setWebViewClient(null);
                mX5webview.setWebChromeClient(null);

                mX5webview.stopLoading();

                mX5webview.clearHistory();
                mX5webview.clearSslPreferences();
                mX5webview.freeMemory();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mX5webview.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mX5webview = null;

            if (mAnyLayer != null) {
                mAnyLayer.dismiss();
                mAnyLayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hides the chip row and the preview toggle button; hideBarKeepSettle hides only the chips.
     */
    public void hideBarVisiable() {
        if (mFl_yuyin != null)
            mFl_yuyin.setVisibility(View.GONE);
        if (mIb_settle != null)
            mIb_settle.setVisibility(View.GONE);
    }

    public void hideBarKeepSettle() {
        if (mFl_yuyin != null) {
            mFl_yuyin.setVisibility(View.GONE);
        }
    }

    /**
     * The chip is inflated with the row as parent for layout params but not attached, then added
     * explicitly; the row switches to WRAP_CONTENT so it grows with each chip.
     */
    public void addItem(String txt, String qrcode) {
        LayoutInflater mInflater = LayoutInflater.from(activity);
        TextView btn1 = (TextView) mInflater.inflate(R.layout.item_text_small, mFl_yuyin, false);
        btn1.setText(txt);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty QR codes are ignored, so a chip without one is inert.
                if (!TextUtils.isEmpty(qrcode))
                    EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.QRCODERESULT, qrcode));
            }
        });
        ViewGroup.LayoutParams layoutParams = mFl_yuyin.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mFl_yuyin.setLayoutParams(layoutParams);
        mFl_yuyin.addView(btn1);
        mHeight = 0;
    }

    /**
     * The save button is hidden on creation and stays hidden until this is called with true after
     * the first show.
     */
    public void showSaveButton(boolean isShow) {
        mTv_save.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

}
