/*
 * Shows a bottom-sheet dialog that previews a web page in an embedded SubscribeWebView, with a
 * header for title and host, a progress bar, and buttons to save the page, open it as a tab or
 * close. The constructor schedules web view creation one second later, and show() builds the
 * AnyLayer dialog on its first call and then, after a short delay, attaches the main web view and
 * loads the URL. configureWebView runs once the session is ready and wires clients that feed
 * progress, title and host into the header and reapply night or day styling. Leaving the popup for
 * the main browser works by posting sticky HomeActivityEvents on EventBus and dismissing.
 * destroy() tears down both web views and the dialog, so the next show() rebuilds everything.
 */
package com.example.modulewebExposed.views;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.example.modulewebExposed.R;
import com.google.android.flexbox.FlexboxLayout;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.views.progress.AnimatedProgressBar;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.DownloadUtils;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulefunc.utils.SnackBarManager;

import custom.PrivacyBackupHelper;

import browser.api.BrowserActivity;
import browser.api.JsResult2;
import browser.api.WebRequest;
import browser.api.WebViewHistory;

import app.util.ActivityLauncher;
import app.util.DeviceUtils;
import app.util.ToastUtils;
import app.util.UrlUtils;
import app.util.WebUtils;

import app.webview.api.WebViewClient2;
import app.webview.api.WebChromeClient2;
import app.webview.api.WebViewProvider;

import app.browser.nav.SubscribeWebView;

public class WebPreviewPopup {
    public Handler handler = new Handler() {
    };
    private Activity activity;
    /**
     * Null until the first show(), then reused by later calls; destroy() dismisses it and sets it
     * back to null, so the next show() builds a fresh dialog and looks up its views again.
     */
    private per.goweii.anylayer.Layer dialog;
    private SubscribeWebView webView;
    /**
     * Created only when PrivacyBackupHelper.isEnabled(), and it gets only the URLs that start with
     * "http" from loadUrl; this class never adds its view to the dialog layout.
     */
    SubscribeWebView secondWebView;
    private AnimatedProgressBar progressBar;
    private TextView titleView;
    private TextView hostView;
    private TextView saveView;
    private ImageView shareView;
    private ImageView iconView;
    private ImageView closeView;
    private per.goweii.anylayer.Layer.OnDismissListener dismissCallback;
    /**
     * Holds the latest title from onReceivedTitle and is null until one arrives; the save button
     * builds its file name from it.
     */
    private String pageTitle;
    private FlexboxLayout tagsLayout;
    private View smallIconView;
    private LinearLayout contentLayout;
    private LinearLayout contentLayout2;
    private ConstraintLayout topLayout;
    private View loadingView;
    private int itemCount = 0;
    /**
     * Starts false; together with preview mode it decides whether link requests leave the popup
     * for the home screen in shouldOverrideKeyEvent.
     */
    boolean tourlEnabled = false;
    /**
     * Both scripts are javascript: URLs that store the theme in localStorage, swap the dark or
     * light class on the root element, and set color-scheme; applyNightMode loads them only for
     * URLs containing "meta".
     */
    String darkModeScript = "javascript:localStorage.setItem('theme', 'dark');const htmlyujianElement = document.documentElement; htmlyujianElement.classList.remove('light');htmlyujianElement.classList.add('medium', 'dark');htmlyujianElement.style.setProperty('color-scheme', 'dark');";
    String lightModeScript = "javascript:localStorage.setItem('theme', 'light');const htmlyujianElement = document.documentElement;htmlyujianElement.classList.remove('dark');htmlyujianElement.classList.add('medium', 'light');htmlyujianElement.style.setProperty('color-scheme', 'light');";

    /**
     * Only stores the activity; the web views are built one second later by a Handler bound to the
     * calling thread's Looper, so construction must happen on a thread with a Looper, normally the
     * UI thread.
     */
    public WebPreviewPopup(Activity activity) {
        this.activity = activity;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initWebViews();
            }
        }, 1000);
    }

    /**
     * Posts the current URL as a sticky TOURLADDTAB event, so a subscriber that registers later,
     * such as a main activity launched right after, still receives it. It then closes the popup,
     * and any exception, for example from a null webView, is printed and swallowed.
     */
    private void addCurrentToTabs() {
        try {
            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, webView.getUrl()));
            dismiss();
            if (!WebUtils.isMainActivity(activity)) {
                // The empty URL is passed on purpose, since the page to open travels in the sticky
                // event.
                ActivityLauncher.startMainActivityWithUrl(activity, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    private void initWebViews() {
        // Keeps creation idempotent: both the constructor's delayed call and show()'s delayed
        // runnable call this, and whichever runs first builds the views.
        if (webView != null) {
            return;
        }

        // The second view's ready callback is empty, so it gets none of the listeners and clients
        // that configureWebView installs on the main view.
        if (PrivacyBackupHelper.isEnabled()) {
            secondWebView = new SubscribeWebView(activity, null, new SubscribeWebView.TabSessionCallback() {
                @Override
                public void onReady(SubscribeWebView tabSession) {
                }
            }, false);
        }

        webView = new SubscribeWebView(activity, null, new SubscribeWebView.TabSessionCallback() {
            @Override
            public void onReady(SubscribeWebView tabSession) {

                // Clients are attached only when the session reports ready, so progress and title
                // updates do not reach the header before that point.
                configureWebView(tabSession);
            }
        }, true);
    }


    private void configureWebView(SubscribeWebView currentWebView) {

        // In night mode the cached theme mode value is used directly as the background colour int;
        // in day mode the daygray resource is used.
        currentWebView.setPageBackgroundColor(BaseApplication.getAppContext().isNightMode() ?
                SettingsCache.getInstance().getThemeMode() : activity.getResources().getColor(R.color.daygray));
        currentWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                addCurrentToTabs();
                // Returning true consumes the long click, so a long press anywhere on the page
                // opens it as a tab instead of running default long-press handling.
                return true;
            }
        });

        currentWebView.setHistoryListener(new WebViewHistory() {
        });

        currentWebView.setChromeClient(new WebChromeClient2() {
            @Override
            public boolean onJsConfirm(WebViewProvider webView, String oUrl, String message, JsResult2 result) {
                // Every JavaScript confirm dialog is cancelled at once, as if the user had pressed
                // Cancel, and no UI is shown.
                result.cancel();
                return super.onJsConfirm(webView, oUrl, message, result);
            }

            @Override
            public void onProgressChanged(WebViewProvider view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                }
                // Runs on every progress tick, so the styling script is injected many times per
                // load; the injected CSS removes its earlier element with the same id before
                // adding a new one, so repeats replace rather than stack.
                applyNightMode(currentWebView);
            }

            @Override
            public void onReceivedTitle(WebViewProvider webView, String title) {
                pageTitle = title;
                try {
                    if (titleView != null) {
                        titleView.setText(pageTitle);
                    }
                    if (hostView != null) {
                        // The host comes from the web view's current URL at the moment the title
                        // arrives, not from the title text.
                        String url = UrlUtils.getHost(currentWebView.getUrl());
                        hostView.setText(url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


        currentWebView.setViewClient(new WebViewClient2() {

            @Override
            public boolean shouldOverrideKeyEvent(WebViewProvider webView, WebRequest request, boolean urlI) {
                String url = request.getUrl().toString();
                if (DeviceUtils.isPreviewMode() && tourlEnabled) {
                    //metaso直接打开
                    if (url.contains("metaso.cn")) {
                        return false;
                    }
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(
                            HomeActivityEvent.Type.TOURL, url));
                    dismiss();
                    return true;
                }
                // startsWith("http") also accepts https, so only other schemes such as mailto: or
                // custom app schemes return true here.
                if (!url.startsWith("http")) {
                    return true;
                }
                return super.shouldOverrideKeyEvent(webView, request, urlI);
            }
        });
    }

    private void applyNightMode(SubscribeWebView webView) {

        // All styling is skipped outside preview mode.
        if (!DeviceUtils.isPreviewMode()) {
            return;
        }

        if (BaseApplication.getAppContext().isNightMode()) {
            if (this.webView.getUrl().contains("meta")) {
                this.webView.loadUrl(darkModeScript);
                return;
            }
            // The injected CSS dims images, inverts iframes, forces light text on a translucent
            // dark background, recolours links, visited links and inputs, and clears background
            // images. The CSS is added twice, as a data: stylesheet link and as an inline style
            // element, each under a fixed id. It also sets inline colours on font and P elements
            // and makes the body background transparent.
            this.webView.loadUrl("javascript:(function(){" +
                    "var fontcolor=\"728195\";var bgcolor=\"2121216b\";var inner=\"" +
                    "img{filter: brightness(0.7) !important} iframe{filter: invert(1) brightness(0.7) !important} " +
                    "html, body , html * { color: #eeeeee !important; background-color: #\"+bgcolor+\" !important; } " +
                    "img, html video {z-index: 1}" +
                    "html * {border-color: #555555 !important} " +
                    "cite,  cite * {color: #029833 !important}" +
                    "html :link, html :link * {color: #8db2e5 !important} " +
                    "input,  textarea {background-color: #333333 !important} " +
                    "a,p {background-color: rgba(255, 255, 255, 0.01) !important}" +
                    "html :visited, html :visited * {color: rgb(211, 138, 138) !important}" +
                    "html, html::before, html body, html body::before,  input,  select, button {background-image: none !important}" +
                    "html video, code { background: transparent !important; }\";" +
                    "var e=document.getElementById(\"yjbrowser_night_mode_style\");e&&document.getElementsByTagName(\"head\")[0].removeChild(e);if(document.getElementById(\"yjbrowser_night_mode_style\")){return}css=document.createElement(\"link\"),css.id=\"yjbrowser_night_mode_style\",css.rel=\"stylesheet\",css.href='data:text/css,  '+inner,document.getElementsByTagName(\"head\").length!=0?document.getElementsByTagName(\"head\")[0].appendChild(css):document.getElementsByTagName(\"body\")[0].appendChild(css);" +
                    "var e=document.getElementById(\"yjbrowser_night_mode_style2\");e&&document.getElementsByTagName(\"head\")[0].removeChild(e);if(document.getElementById(\"yjbrowser_night_mode_style2\")){return}css=document.createElement(\"style\"),css.id=\"yjbrowser_night_mode_style2\",css.innerHTML=inner,document.getElementsByTagName(\"head\").length!=0?document.getElementsByTagName(\"head\")[0].appendChild(css):document.getElementsByTagName(\"body\")[0].appendChild(css);" +
                    "var ps=document.getElementsByTagName(\"font\");for(var i=0;i<ps.length;i++){ps[i].style=\"" + "color: #\"+fontcolor+\" !important;" + "\"};ps=document.getElementsByTagName(\"P\");for(var i=0;i<ps.length;i++){ps[i].style=\"" + "color: #\"+fontcolor+\" !important;" + "\"}" +
                    "document.querySelector(\"body\").style.setProperty('background-color','transparent','important')" +
                    "})();");
        } else {
            //day mode
            if (this.webView.getUrl().contains("meta")) {
                // In day mode, pages whose URL does not contain "meta" get no script at all.
                this.webView.loadUrl(lightModeScript);
            }
        }
    }


    public void setSaveVisible(boolean visible) {
        // saveView exists only after show() has built the dialog, so this must be called after the
        // first show(); show() hides the button when it builds the dialog.
        saveView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void addDisMissCallBack(per.goweii.anylayer.Layer.OnDismissListener callback) {
        // The listener is only attached while show() builds the dialog, so setting it after that
        // first build has no effect until destroy() clears the dialog.
        dismissCallback = callback;
    }

    public void addResultItem(String text, String url) {
        // 自定义TextView的布局
        TextView tag = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_text_small, tagsLayout, false);
        tag.setText(text);
        // 为 TextView 设置点击监听器
        tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or null url makes the chip do nothing when clicked; otherwise the URL
                // is posted as a sticky QRCODERESULT event, and the popup stays open.
                if (!TextUtils.isEmpty(url))
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(
                            HomeActivityEvent.Type.QRCODERESULT, url));
            }
        });

        ViewGroup.LayoutParams layoutParams = tagsLayout.getLayoutParams();
        // 修改高度
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // 应用修改后的布局参数
        tagsLayout.setLayoutParams(layoutParams);
        tagsLayout.addView(tag);
        itemCount = 0;

    }

    public void destroy() {
        try {
            // Loading about:blank first stops the current page before the view is detached and
            // torn down.
            webView.loadUrl("about:blank");
            try {
                // The view is removed from its parent before destroy(), and the clients are
                // cleared so late callbacks no longer touch this popup's header views.
                ViewParent parent = webView.getView().getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(webView.getView());
                }
                webView.stopLoading();
                webView.clearHistory();
                webView.setHistoryListener(null);
                webView.setViewClient(null);
                webView.setChromeClient(null);
                webView.clearCache();
                webView.clearFormData();
                webView.removeAllViews();
                webView.freeMemory();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Kept in its own try so a failure during the cleanup calls above still lets the web
            // view be destroyed.
            try {
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing the field lets a later initWebViews build a new web view, which show() then
            // adds to the parent that was emptied above.
            webView = null;
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            if (secondWebView != null) {
                secondWebView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        // Requires a built dialog: called before the first show() or after destroy(), dialog is
        // null and this throws.
        dialog.dismiss();
    }

    public void hideTags() {
        // Null-safe, so it can be called before the tags layout exists; collapseTags below hides
        // it in the same way.
        if (tagsLayout != null)
            tagsLayout.setVisibility(View.GONE);
    }

    public void collapseTags() {
        if (tagsLayout != null)
            tagsLayout.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        // Reports false before the first show() and after destroy(), because the dialog is null
        // then.
        return dialog != null && dialog.isShown();
    }

    public void loadUrl(String url1) {
        try {
            // A null or empty URL turns into about:blank for the main view, but that value fails
            // the "http" test below, so the second view never receives it.
            if (TextUtils.isEmpty(url1)) {
                url1 = "about:blank";
            }
            // If the web view has not been created yet, the load is dropped silently rather than
            // queued.
            if (webView != null) {
                webView.loadUrl(url1);
            }
            try {
                if (url1.startsWith("http")) {
                    if (secondWebView != null) {
                        secondWebView.loadUrl(url1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void show(String url) {
        // The first call builds the dialog and schedules the web view attach; later calls only
        // reshow it and load the URL, which assumes webView is not null by then.
        if (dialog == null) {
            // Dialog settings: it anchors to the bottom over a semi-transparent backdrop, can be
            // swiped away, and closes on an outside touch or the back key.
            dialog = per.goweii.anylayer.AnyLayer.dialog(activity).contentView(R.layout.dialog_yulan)
                    .avoidStatusBar(true).backgroundColorInt(Color.parseColor("#370C0C0C"))
                    .gravity(Gravity.BOTTOM).swipeDismiss(8)
                    .cancelableOnTouchOutside(true)
                    .cancelableOnClickKeyBack(true)
                    .contentAnimator(new per.goweii.anylayer.Layer.AnimatorCreator() {
                        @Override
                        public Animator createInAnimator(View underlayView) {
                            return per.goweii.anylayer.utils.AnimatorHelper.createBottomAlphaInAnim(underlayView);
                        }

                        @Override
                        public Animator createOutAnimator(View underlayView) {
                            return per.goweii.anylayer.utils.AnimatorHelper.createBottomOutAnim(underlayView);
                        }

                    });
            if (dismissCallback != null) {
                dialog.onDismissListener(dismissCallback);
            }

            // The dialog must be shown before getView() lookups, because its layout is only inflated on
            // show.
            dialog.show();
            smallIconView = dialog.getView(R.id.iv_small);
            contentLayout = (LinearLayout) dialog.getView(R.id.webviewcontent);
            contentLayout2 = (LinearLayout) dialog.getView(R.id.webviewcontent2);
            topLayout = (ConstraintLayout) dialog.getView(R.id.cl_top);
            iconView = (ImageView) dialog.getView(R.id.iv_icon);
            closeView = (ImageView) dialog.getView(R.id.iv_close);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            progressBar = (AnimatedProgressBar) dialog.getView(R.id.apb_top);
            titleView = (TextView) dialog.getView(R.id.tv_title);
            hostView = (TextView) dialog.getView(R.id.tv_host);
            saveView = (TextView) dialog.getView(R.id.tv_save);
            // The save button starts hidden and appears only after setSaveVisible(true).
            saveView.setVisibility(View.GONE);
            saveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String webUrl = webView.getUrl();
                        // Spaces are stripped for the file name, so "My Page" becomes
                        // "MyPage.mht"; a null pageTitle throws here, and the catch shows the
                        // failure toast.
                        String saveName = pageTitle.replace(" ", "");
                        if (!DownloadUtils.canSave(activity)) {
                            // This early return skips the dismiss() below, so the popup stays open
                            // when saving is not allowed.
                            return;
                        }
                        DownloadUtils.requestSavePath(webUrl, saveName + ".mht", new DownloadUtils.PathCallback() {
                            @Override
                            public void onPathResolved(String downloadPath) {
                                // The archive is written only when the path callback fires, so the
                                // snackbar below can appear before the file exists.
                                webView.saveWebArchive(downloadPath + "/" + saveName + ".mht");
                            }
                        });

                        // The cast requires the host Activity to be a BrowserActivity; otherwise
                        // the catch shows the failure toast, even though the save was already
                        // requested.
                        String pageSavePath = ((BrowserActivity) activity).getSaveHint();
                        SnackBarManager.getInstance().show(pageSavePath, activity);
                    } catch (Exception e) {
                        ToastUtils.show(activity.getString(R.string.save_sd_card_fail));
                    }

                    // Reached both after success and after the catch, so the popup closes either
                    // way, except in the canSave early return.
                    dismiss();
                }
            });
            loadingView = dialog.getView(R.id.search_loading);
            shareView = (ImageView) dialog.getView(R.id.iv_goweb);
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addCurrentToTabs();
                }
            });

            // Posting on a dialog view runs this on the UI thread after layout, with a 1 ms delay
            // when url is null and 800 ms otherwise. Calling initWebViews here covers a show()
            // that comes before the constructor's one-second creation.
            smallIconView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initWebViews();
                    smallIconView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    // The web view's own view fills contentLayout2, replacing the small icon and
                    // the loading indicator hidden just above.
                    contentLayout2.addView(webView.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    if (!TextUtils.isEmpty(url)) {
                        loadUrl(url);
                    }
                    // Light mode is the inverse of the app's night mode and is set again on every
                    // show.
                    webView.setLightMode(!BaseApplication.getAppContext().isNightMode());
                }
            }, url == null ? 1 : 800);
        } else {
            dialog.show();
            if (!TextUtils.isEmpty(url)) {
                loadUrl(url);
            }
            webView.setLightMode(!BaseApplication.getAppContext().isNightMode());
        }
        if (contentLayout != null) {
            // The content background switches between a night and a day drawable each time the
            // popup is shown.
            contentLayout.setBackgroundResource(BaseApplication.getAppContext().isNightMode() ?
                    R.drawable.ignore_night : R.drawable.ignore);
        }
        // Header text and icons are recoloured on every show so they follow the current night mode
        // setting.
        if (BaseApplication.getAppContext().isNightMode()) {
            titleView.setTextColor(Color.WHITE);
            hostView.setTextColor(Color.WHITE);
            iconView.setImageResource(R.mipmap.bar_ua_white);
            shareView.setImageResource(R.drawable.reside_share_new_white);
            closeView.setImageResource(R.drawable.reside_close_white);
        } else {
            titleView.setTextColor(Color.BLACK);
            hostView.setTextColor(Color.BLACK);
            iconView.setImageResource(R.mipmap.bar_ua);
            shareView.setImageResource(R.drawable.reside_share_new);
            closeView.setImageResource(R.drawable.reside_close);
        }
        // A null url means the current page is being reshown, so the header comes from the web
        // view and night styling is reapplied. The try block covers a first show that runs before
        // webView exists.
        if (url == null) {
            try {
                String title = webView.getTitle();
                String longUrl = webView.getUrl();
                titleView.setText(title);
                hostView.setText(UrlUtils.getHost(longUrl));
                applyNightMode(webView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The header shows the raw URL as a placeholder until onReceivedTitle replaces it with
            // the page title.
            titleView.setText(url);
            hostView.setText(UrlUtils.getHost(url));
        }

    }

}
