/*
 * Turns a system WebView into a browser tab: it configures settings at construction, routes long
 * presses to a context-menu listener, and handles pausing, resuming, day/night styling, thumbnail
 * capture and pinch-zoom tracking. Touch coordinates recorded in onInterceptTouchEvent are read
 * later by the long-press handlers and the handler message, so a press always reports the position
 * of the latest ACTION_DOWN. Pausing and resuming share status_indongjie and mBundle: a pause with
 * listendata saves page state and swaps in bare clients, and the next resume restores that state
 * and reinstalls the clients remembered by the overridden setters. Night mode uses either native
 * darkening or injected CSS, chosen by WebUtils.isForceDarkEnabled on each call.
 */
package com.norvanex.modulewebsys.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.print.PrintDocumentAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.norvanex.modulebase.globalvariable.GlobalConstants;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulewebbase.WebSettingsBridge;
import com.norvanex.modulewebbase.utils.BrowserCallback;
import com.norvanex.modulewebsys.R;

import app.prefs.BookmarkPrefs;
import app.prefs.MmkvPrefs;
import app.util.BitmapUtils;
import app.util.BrowserConfig;
import app.util.DeviceUtils;
import app.util.ToastUtils;
import app.util.UrlUtils;
import app.util.WebUtils;
import webapi.BackForwardList;
import browser.api.BrowserActivity;
import browser.api.BrowserView;
import browser.ContextMenuListener;
import browser.ExtendedWebView;
import browser.api.VideoViewWrapper;
import browser.api.WebTab;
import app.core.CoreType;
import app.webview.VideoPlayerController;
import app.webview.WebRequestConverter;

import java.util.ArrayList;

/**
 * Most interface methods here either delegate straight to the WebView or wrap platform objects
 * through the WebRequestConverter singleton.
 */
public class SysInerWebView extends FastScrollWebView implements ExtendedWebView, BrowserView {


    /**
     * Fallback title: getTitle returns it only when the page title is empty or "about:blank".
     */
    private String mtitle = "";
    /**
     * Holds the root domain of the current URL, written by resumeCurrent.
     */
    private String starthost = "";
    /**
     * Counter increased by addAdNum, reset to zero by cleatAdNum and read by getAdNum.
     */
    private int adnum = 0;
    /**
     * Changed only through setScale, so getScale reports this stored value rather than the
     * WebView's live zoom, and the scale listener's comparison depends on callers keeping it
     * current.
     */
    public float scale = 1;
    private String murl = "";

    //当前webkey
    private String webkey;

    public String getMurl() {
        return murl;
    }

    public void setMurl(String murl) {
        this.murl = murl;
    }

    /**
     * Built during field initialisation, so it exists before any constructor body runs; destroy
     * releases it.
     */
    public VideoPlayerController videoview = new VideoPlayerController(this);
    /**
     * True while the tab is paused by either pause path; the delayed JavaScript-disabling task
     * reads it again before acting.
     */
    private boolean status_indongjie;
    /**
     * Set on every ACTION_DOWN in onInterceptTouchEvent and cleared only through
     * setTrueouchByUser.
     */
    private boolean trueouchByUser = false;
    Context mContext;
    //网页
    private WebTab mWebView;
    /**
     * The overridden setters keep these, so resuming can reinstall the page's own clients after a
     * pause temporarily replaced them through the base setters.
     */
    private WebViewClient mWebViewClient;
    private WebChromeClient mWebChromeClient;
    //长按监听接口
    private ContextMenuListener mOnSelectItemListener;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * created the view; it receives the message that requestFocusNodeHref fills with the focused
     * node's data under the "url" key.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            String url = null;
            try {
                // A missing key or a failed cast leaves url null, and the listener is still called
                // with null.
                url = (String) msg.getData().get("url");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (mOnSelectItemListener != null) {
                    // Forwards the coordinates of the last ACTION_DOWN together with the type and
                    // extra stored just before the href request.
                    mOnSelectItemListener.onContextMenu(touchX, touchY, mType, mExtra, url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ;
    };
    /**
     * Hit-test type and extra stored by the image long-press task right before
     * requestFocusNodeHref, so handleMessage can pass them along with the URL that arrives later.
     */
    private int mType;
    String mExtra;

    /**
     * Page state saved by a pause with listendata; a non-null value means the next resume must
     * restore it.
     */
    private Bundle mBundle;
    /**
     * Set by ScaleEndListener when a zoom-in gesture ended without the stored scale changing since
     * the finger went down; ACTION_UP consumes and clears it.
     */
    boolean onTouchUpShow = false;
    /**
     * Created only when a tab was supplied, so onTouchEvent checks it for null.
     */
    ScaleGestureDetector mGestureDetector;
    private float mDownScale;
    private int mScrollY;
    /**
     * Becomes true after the viewport override is injected and is never cleared, so the override
     * and its toast happen at most once per view after they succeed.
     */
    boolean isFourceScale = false;
    boolean powserScale = false;

    /**
     * Plain flag written by setIsSingleUa and read by isSingleUa.
     */
    boolean isSingleUa = false;
    /**
     * touchX is a raw screen X, while touchY is a Y relative to this view; both come from the
     * latest ACTION_DOWN and feed the picker script and the listener calls.
     */
    public int touchY;
    public int touchX;

    public SysInerWebView(Context context) {
        // Passing a null tab means no scale detector and no multiple-window support, but webkey
        // and mContext are still set and a long-press handler is installed if the context is a
        // ContextMenuListener.
        this(null, context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public SysInerWebView(Context context, AttributeSet attrs) {
        // This constructor leaves mContext, webkey and mWebView null, so initWebViewSettings skips
        // the scale detector and disables multiple windows.
        super(context, attrs);
        initWebViewSettings();
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Builds a picker script from the touch point and view size whose callback string
                // passes the hit type to JSInterface.x5OnlongClick; only image and link hits
                // return true and consume the press, and any other type falls through to the
                // default long-press handling.
                WebView.HitTestResult result = getHitTestResult();
                if (result == null) {
                    return false;
                }
                int type = result.getType();
                String extra = result.getExtra();
                String js_s = WebUtils.getPickerScript(touchX + "", touchY + "", getHeight() + "", getWidth() + "", "JSInterface.x5OnlongClick(JSON.stringify(mapdom),"
                        + type + ",JSON.stringify(target_to_rules(a)))");
                // Goes through loadUrl with the "javascript:" prefix rather than loadJs, so there
                // is no main-thread check here.
                loadUrl("javascript:" + js_s);
                return type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_ANCHOR_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE;

            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    public SysInerWebView(WebTab browserActivity, Context context, AttributeSet attrs) {
        super(context, attrs);
        webkey = System.currentTimeMillis() + "";
        this.mWebView = browserActivity;
        mContext = context;
        initWebViewSettings();
        if (mContext instanceof ContextMenuListener) {
            mOnSelectItemListener = (ContextMenuListener) mContext;
            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Mode 2 turns off all custom handling; modes 0 and 1 decide below whether the
                    // system menu may still appear.
                    int menuType = BookmarkPrefs.getPanelMenuMode();

                    if (menuType == 2) {
                        return false;
                    }

                    WebView.HitTestResult result = getHitTestResult();
                    if (result == null) {
                        return false;
                    }
                    int type = result.getType();
                    String extra = result.getExtra();

                    switch (type) {
                        // An editable field reaches the picker script only in mode 0; in any other
                        // mode it returns false so the system's text selection runs, e.g. mode 1
                        // on an input returns false at once.
                        case WebView.HitTestResult.EDIT_TEXT_TYPE:
                            if (menuType != 0) {
                                return false;
                            }
                            // fall through
                        case WebView.HitTestResult.PHONE_TYPE:
                        case WebView.HitTestResult.GEO_TYPE:
                        case WebView.HitTestResult.EMAIL_TYPE:
                        case WebView.HitTestResult.UNKNOWN_TYPE:
                        // Covers phone, geo, email, unknown and every other type not listed, plus
                        // edit text in mode 0; the script always runs, then mode 0, a debug build
                        // or mode 1 return false, and any other mode consumes the press unless the
                        // system menu is preferred, e.g. mode 3 in a non-debug build with the
                        // preference off returns true.
                        default:
                            String js_s = WebUtils.getPickerScript(touchX + "", touchY + "", getHeight() + "", getWidth() + "", "JSInterface.x5OnlongClick(JSON.stringify(mapdom),"
                                    + type + ",JSON.stringify(target_to_rules(a)))");
                            // loadJs evaluates only on the main thread, which is where long-press
                            // callbacks arrive.
                            loadJs("javascript:" + js_s);
                            //不是系统菜单，立马放弃
                            if (menuType == 0) {
                                return false;
                            }

                            if (DeviceUtils.isDebugMode()) {
                                return false;
                            }

                            if (menuType == 1) {
                                return false;
                            }

                            return !SettingsCache.getInstance().isSystemMenuPreferred();
                        // Image hits wait 200 ms, then ask the WebView for the focused node's
                        // href; returning true at once keeps the default long-press handling from
                        // running meanwhile.
                        case WebView.HitTestResult.IMAGE_TYPE:
                        case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                            SysInerWebView.this.postDelayed(
                                    new Runnable() {

                                        @Override
                                        public void run() {
                                            // Nothing happens without a listener or an extra, and
                                            // after destroy the handler is null so no request is
                                            // sent.
                                            if (mOnSelectItemListener != null && extra != null) {
                                                // Create a handler message to provide a
                                                // handler
                                                // for the url.
                                                Handler handler = mHandler;
                                                if (handler != null) {
                                                    Message msg = handler.obtainMessage();

                                                    // Stored before the request because handleMessage
                                                    // reads mType and mExtra when the filled message
                                                    // comes back.
                                                    mType = result.getType();
                                                    mExtra = extra;
                                                    // Request the message
                                                    // with the url.
                                                    requestFocusNodeHref(msg);
                                                }
                                            }
                                        }
                                    }, 200);
                            return true;
                        // Plain links wait 200 ms and are reported to onMediaLongPress only when
                        // the extra passes URLUtil.isValidUrl or starts with "magnet:?"; a link
                        // such as "magnet:?xt=..." is reported even though it is not a valid URL.
                        case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                            SysInerWebView.this.postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mOnSelectItemListener != null) {
                                                if (extra != null && (URLUtil
                                                        .isValidUrl(extra) || extra.startsWith("magnet:?"))) {
                                                    mOnSelectItemListener.onMediaLongPress(touchX,
                                                            touchY, result.getType(), extra);
                                                }
                                            }
                                        }
                                    }, 200);
                            // The press is consumed whether or not the link was reported.
                            return true;
                    }
                }
            });
        }
    }

    @Override
    public void addAdNum() {
        adnum += 1;
    }

    @Override
    public boolean canGoForward(ArrayList<Object> webEntries) {
        return webEntries.size() > 0 || super.canGoForward();
    }

    @Override
    public boolean canWebGoForward() {
        return super.canGoForward();
    }

    @Override
    public void captureBitmap(final WebTab.IndexedBitmapCallback callback, final int index) {

        if (BaseApplication.getAppContext().isNightMode()) {
            this.setBackgroundColor(BrowserConfig.getInstance().getColor());
        } else {
            this.setBackgroundColor(getResources().getColor(R.color.daygray));
        }
        BaseApplication.getAppContext().getHandler().postDelayed((new Runnable() {
            public void run() {

                try {
                    SysInerWebView.this.setDrawingCacheEnabled(true);
                    Bitmap bm = getDrawingCache();
                    // Integer division, so a width of 1000 gives 333.
                    bm = BitmapUtils.scaleBitmap(bm, SysInerWebView.this.getWidth() / 3, SysInerWebView.this.getHeight() / 3);
                    callback.onBitmapCaptured(bm, index);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }), 300);
    }

    @Override
    public void captureBitmapAsync(final WebTab.BitmapCallback callback) {
        try {
            if (BaseApplication.getAppContext().isNightMode()) {
                this.setBackgroundColor(BrowserConfig.getInstance().getColor());
            } else {
                this.setBackgroundColor(mContext.getResources().getColor(R.color.daygray));
            }
            BaseApplication.getAppContext().getHandler().postDelayed((new Runnable() {
                public void run() {

                    try {
                        SysInerWebView.this.setDrawingCacheEnabled(true);
                        SysInerWebView.this.buildDrawingCache();
                        Bitmap bm = getDrawingCache();
                        bm = BitmapUtils.scaleBitmap(bm, SysInerWebView.this.getWidth() / 3, SysInerWebView.this.getHeight() / 3);
                        callback.onBitmapCaptured(bm);
                        destroyDrawingCache();
                        SysInerWebView.this.setBackgroundColor(Color.TRANSPARENT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }), 300);
        } catch (Exception e) {
            // Reached only if setting the background or posting the task fails.
            callback.onBitmapCaptured(null);
            e.printStackTrace();
        }
    }

    @Override
    public void captureLongBitmapAsync(final WebTab.BitmapCallback callback) {

        if (BaseApplication.getAppContext().isNightMode()) {
            this.setBackgroundColor(BrowserConfig.getInstance().getColor());
        } else {
            this.setBackgroundColor(getResources().getColor(R.color.daygray));
        }
        this.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
        this.layout(0, 0, this.getMeasuredWidth(),
                this.getMeasuredHeight());
        this.setDrawingCacheEnabled(true);
        BaseApplication.getAppContext().getHandler().postDelayed((new Runnable() {
            public void run() {
                try {
                    SysInerWebView.this.measure(View.MeasureSpec.makeMeasureSpec(0,
                                    View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0,
                                    View.MeasureSpec.UNSPECIFIED));
                    SysInerWebView.this.layout(0, 0, SysInerWebView.this.getMeasuredWidth(),
                            SysInerWebView.this.getMeasuredHeight());
                    SysInerWebView.this.setDrawingCacheEnabled(true);
                    SysInerWebView.this.buildDrawingCache();


                    // RGB_565 uses two bytes per pixel, so a 1080x5000 capture needs about 10.8
                    // MB; a tall page can raise OutOfMemoryError.
                    Bitmap bitmap = Bitmap.createBitmap(
                            SysInerWebView.this.getMeasuredWidth(),
                            SysInerWebView.this.getMeasuredHeight(),
                            Bitmap.Config.RGB_565);
                    final Canvas canvas = new Canvas(bitmap);
                    Paint paint = new Paint();

                    canvas.drawBitmap(bitmap, 0, SysInerWebView.this.getMeasuredHeight(),
                            paint);

                    // Renders the view at its measured size into the bitmap's canvas.
                    SysInerWebView.this.draw(canvas);

                    callback.onBitmapCaptured(bitmap);
                    SysInerWebView.this.setBackgroundColor(Color.TRANSPARENT);
                } catch (OutOfMemoryError e) {
                    callback.onBitmapCaptured(null);
                    SysInerWebView.this.setBackgroundColor(Color.TRANSPARENT);
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onBitmapCaptured(null);
                    SysInerWebView.this.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }), 1500);


    }

    @Override
    public void cleatAdNum() {
        adnum = 0;
    }

    public BackForwardList copyMyBackForwardList() {
        // Converts the platform's history list into the browser's own list type.
        return WebRequestConverter.getInstance().createBackForwardList(copyBackForwardList());
    }

    @Override
    public void createPrintDocumentAdapter(String rightUrl, BrowserView.PrintAdapterListener customPrintCallback) {
        PrintDocumentAdapter adapter = createPrintDocumentAdapter(rightUrl);
        customPrintCallback.onPrintDocumentAdapter(adapter);
    }

    @Override
    public void destory() {
        super.destroy();
    }

    @Override
    public void destroy() {
        getVideoview().release();
        super.destroy();
        if (this.mHandler != null) {
            this.mHandler.removeCallbacksAndMessages(null);
            this.mHandler = null;
        }
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        this.mBundle = null;
    }


    public String getCookie(String url) {

        return null;
    }

    @Override
    public int getAdNum() {
        return adnum;
    }

    @Override
    public int getCore() {
        // Identifies this view as the system WebView core to callers that pick behaviour by core
        // type.
        return CoreType.SYSWEBVIEW.getState();
    }

    public boolean getIsPcViewPort() {
        return false;
    }

    @Override
    public boolean getIsTop() {
        // The page counts as at the top only when its vertical scroll offset is exactly zero.
        return this.getScrollY() == 0;
    }

    @Override
    public float getMyScrollX() {
        return 0;
    }

    @Override
    public browser.api.HitTestResult getMyHitTestResult() {
        // Returns null when the WebView has no hit result; otherwise wraps it in the browser's
        // type.
        WebView.HitTestResult hitTest = this.getHitTestResult();
        if (hitTest == null) {
            return null;
        }
        return WebRequestConverter.getInstance().createHitTestResult(hitTest);
    }

    @Override
    public com.norvanex.modulewebbase.WebSettingsBridge getMySetting() {
        // Wraps the live settings in a new bridge object on each call.
        return WebRequestConverter.getInstance().createSettings(this.getSettings());
    }

    @Override
    public String getOutUrl(String lastIntentUrl) {
        String url = getUrl();
        if (TextUtils.isEmpty(url) || url.startsWith("data:")) {
            url = getOriginalUrl();
        }

        if (!TextUtils.isEmpty(url)) {
            url.startsWith("data:");
        }

        // The returned value comes from getUrl, which reports the fixed home address for empty or
        // blank pages.
        return getUrl();
    }

    @Override
    public String getRealUrl() {
        return getUrl();
    }

    @Override
    public float getScale() {
        // Returns the stored field, not the WebView's current zoom.
        return scale;
    }

    @Override
    public String getStarthost() {
        return starthost;
    }

    @Override
    public String getTitle() {
        // Falls back when the page title is empty or "about:blank": e.g. a blank page with mtitle
        // "" returns getUrl(), which for that page is the home address.
        if (TextUtils.isEmpty(super.getTitle()) || TextUtils.equals(super.getTitle(), "about:blank")) {
            if (!TextUtils.isEmpty(mtitle)) {
                return mtitle;
            } else {
                return getUrl();
            }
        } else {
            return super.getTitle();
        }
    }

    @Override
    public String getUrl() {
        // An empty, null or "about:blank" URL is reported as the fixed home address, which also
        // feeds getTitle, getRealUrl and resumeCurrent.
        String url = super.getUrl();
        if (!TextUtils.isEmpty(url) && !TextUtils.equals("about:blank", url)) {
            return super.getUrl();
        } else {
            return "https://home.example/";
        }
    }

    @Override
    public String getUserAgentString() {
        return getSettings().getUserAgentString();
    }


    @Override
    public VideoViewWrapper getVideoview() {
        return videoview;
    }

    @Override
    public String getWebkey() {
        return webkey;
    }

    @Override
    public boolean isSingleUa() {
        return isSingleUa;
    }

    @Override
    public boolean isStatus_indongjie() {
        return status_indongjie;
    }

    @Override
    public boolean isTrueouchByUser() {
        return trueouchByUser;
    }

    @Override
    public void loadJs(final String js) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            this.evaluateJavascript(js, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
        }
    }

    @Override
    public void loadUrl(String s) {
        super.loadUrl(s);
    }

    @Override
    public void onPauseJustVideo(boolean status_indongjie) {
        this.status_indongjie = status_indongjie;
        if (status_indongjie) {
            this.loadUrl(GlobalConstants.PAUSE_PAGE_URL);
            if (videoview != null) {
                videoview.pause();
            }
        } else {
            getSettings().setJavaScriptEnabled(true);
            if (videoview != null) {
                videoview.resume();
            }
            super.onResume();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);


        BrowserConfig.getInstance().setAutoDark(true);
        videoview.onScroll(t);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector only observes the event; its result is ignored and the WebView still
        // handles the touch.
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        //关闭后台暂停视频插件
        if (BookmarkPrefs.getBoolean("VIDEOPLATBACKGROUD", true)) {
            super.onWindowVisibilityChanged(View.VISIBLE);
        } else {
            super.onWindowVisibilityChanged(visibility);
        }
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Every scroll delta goes to the settings cache and then to the registered callback before
        // the default handling, whose result is returned.
        SettingsCache.getInstance().handleScroll(this, deltaX, deltaY, scrollX, scrollY, scrollRangeX);
        if (mOverScrollByCallBack != null) {
            mOverScrollByCallBack.onOverScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public void pause() {
        setStatus_indongjiewithmusic(true);
    }

    @Override
    public void reload() {
        // Clears the cache including disk files, releases the player and resets its tiny state
        // through reload2, reopens the video controller, then reloads again here.
        clearCache(true);
        reload2();
        videoview.setClosed(false);
        super.reload();
    }

    public void reload2() {
        // Reloads without clearing the cache.
        videoview.releasePlayer();
        videoview.resetTinyState();
        super.reload();
    }

    @Override
    public void restoreMyState(Bundle bundle) {
        // Hands the bundle straight to WebView's restoreState.
        super.restoreState(bundle);
    }

    @Override
    public void resumeCurrent(AlphaAnimation anim, BrowserCallback browserCallback) {
        setStatus_indongjie(false);
        setStarthost(UrlUtils.getRootDomain(getUrl()));
        browserCallback.onTabResumed(getUrl());
        if (getVideoview() != null) {
            videoview.showPlayerView();
        }
        setDayOrNight(!BaseApplication.getAppContext().isNightMode());

    }

    @Override
    public void saveMyState(Bundle bundle) {
        // Hands the bundle straight to WebView's saveState.
        this.saveState(bundle);
    }

    @Override
    public void setDayOrNight(boolean isDay) {
        // Inverts the flag because applyDayNightMode takes a night-mode value.
        applyDayNightMode(!isDay);
    }

    @Override
    public void setFindListener(browser.api.FindListener listener) {
        // Selects the platform's WebView.FindListener overload, not this method, and forwards each
        // result unchanged.
        this.setFindListener(new WebView.FindListener() {
            @Override
            public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                listener.onFindResultReceived(activeMatchOrdinal, numberOfMatches, isDoneCounting);
            }
        });
    }

    public void setIsNewPage(boolean b) {
        // Only stored; nothing in this class reads it.
        isNewPage = b;
    }

    boolean isNewPage = false;

    public void setIsSingleUa(boolean b) {
        isSingleUa = b;
    }

    @Override
    public void setLoadsImagesAutomatically(boolean flag) {
        this.getSettings().setLoadsImagesAutomatically(flag);
    }

    public void setOpenLayerType(boolean isOpen) {
        // Only switches to a hardware layer; false leaves the current layer type unchanged.
        if (isOpen) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    ExtendedWebView.OverScrollCallBack mOverScrollByCallBack;

    @Override
    public void setOverScrollByCallBack(OverScrollCallBack mOverScrollByCallBack) {
        // Read in overScrollBy on every scroll delta.
        this.mOverScrollByCallBack = mOverScrollByCallBack;
    }

    public void setSavePassword(boolean isSave) {
        if (isSave) {
            getSettings().setSavePassword(true);
        } else {
            getSettings().setSavePassword(false);
        }

    }

    @Override
    public void setScale(float newscale) {
        // Only stored; the WebView's real zoom is not changed.
        scale = newscale;
    }

    public void setStarthost(String ss) {
        starthost = ss;
    }

    @Override
    public void setStatus_indongjie(boolean flag) {
        status_indongjie = flag;
        if (status_indongjie) {
            WebSettings mWebSettings = this.getSettings();

            this.loadUrl(GlobalConstants.PAUSE_PAGE_URL);
            if (mWebSettings != null) {
                mWebSettings.setJavaScriptEnabled(false);
            }

            if (videoview != null) {
                videoview.pause();
            }
            super.onPause();
        } else {
            WebSettings mWebSettings = this.getSettings();
            if (mWebSettings != null) {
                mWebSettings.setJavaScriptEnabled(true);
            }
            super.onResume();
            applyDayNightMode(BaseApplication.getAppContext().isNightMode());

            if (mBundle != null) {
                this.restoreState(mBundle);
                // Reinstalls the clients remembered by the overridden setters, replacing the bare
                // ones used while blanked.
                setWebChromeClient(mWebChromeClient);
                setWebViewClient(mWebViewClient);
                // Cleared so a later resume does not restore the same state again.
                mBundle = null;
            }
        }
    }

    private void applyDayNightMode(boolean isNightMode) {
        // Native darkening is used whenever WebUtils.isForceDarkEnabled() is true; otherwise night
        // injects a stylesheet as both a link and a style element with fixed ids, and day removes
        // elements with those same ids, so the two scripts must keep matching ids.
        if (WebUtils.isForceDarkEnabled()) {
            applyNativeNightMode(isNightMode);
        } else if (isNightMode) {
            loadJs("javascript:(function(){var fontcolor=\"728195\";var bgcolor=\"2121216b\";var inner=\"img{filter: brightness(0.7) !important} iframe{filter: invert(1) brightness(0.7) !important} html, body , html * { color: #eeeeee !important; background-color: #\"+bgcolor+\" !important; } img, html video {z-index: 1}html * {border-color: #555555 !important} cite,  cite * {color: #029833 !important}html :link, html :link * {color: #8db2e5 !important} input,  textarea {background-color: #333333 !important} a,p {background-color: rgba(255, 255, 255, 0.01) !important}html :visited, html :visited * {color: rgb(211, 138, 138) !important}html, html::before, html body, html body::before,  input,  select, button {background-image: none !important}html video, code { background: transparent !important; }\";" + "var e=document.getElementById(\"yjbrowser_night_mode_style\");e&&document.getElementsByTagName(\"head\")[0].removeChild(e);if(document.getElementById(\"yjbrowser_night_mode_style\")){return}css=document.createElement(\"link\"),css.id=\"yjbrowser_night_mode_style\",css.rel=\"stylesheet\",css.href='data:text/css,  '+inner,document.getElementsByTagName(\"head\").length!=0?document.getElementsByTagName(\"head\")[0].appendChild(css):document.getElementsByTagName(\"body\")[0].appendChild(css);var e=document.getElementById(\"yjbrowser_night_mode_style2\");e&&document.getElementsByTagName(\"head\")[0].removeChild(e);if(document.getElementById(\"yjbrowser_night_mode_style2\")){return}css=document.createElement(\"style\"),css.id=\"yjbrowser_night_mode_style2\",css.innerHTML=inner,document.getElementsByTagName(\"head\").length!=0?document.getElementsByTagName(\"head\")[0].appendChild(css):document.getElementsByTagName(\"body\")[0].appendChild(css);var ps=document.getElementsByTagName(\"font\");for(var i=0;i<ps.length;i++){ps[i].style=\"color: #\"+fontcolor+\" !important;\"};ps=document.getElementsByTagName(\"P\");for(var i=0;i<ps.length;i++){ps[i].style=\"color: #\"+fontcolor+\" !important;\"}document.querySelector(\"body\").style.setProperty('background-color','transparent','important')})();");
        } else {
            loadJs("javascript:(function () {" + "var link=document.getElementById(\"yjbrowser_night_mode_style\");" + "if(link!=null){link.parentNode.removeChild(link);}" + "var style=document.getElementById(\"yjbrowser_night_mode_style2\");" + "if(style!=null){style.parentNode.removeChild(style);}" + "})();");
        }
    }

    private void applyNativeNightMode(boolean isNightMode) {
        // Without settings the call does nothing.
        WebSettings settings = getSettings();
        if (settings == null) {
            return;
        }

        // Android 13 or later on a qualifying build uses algorithmic darkening; otherwise Android
        // 10 or later uses force dark; older versions get no native change.
        if (shouldUseAlgorithmicDarkening()) {
            settings.setAlgorithmicDarkeningAllowed(isNightMode);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            settings.setForceDark(isNightMode ? WebSettings.FORCE_DARK_ON : WebSettings.FORCE_DARK_OFF);
        }
    }

    private void initWebViewSettings() {

        if (mWebView != null) {
            mGestureDetector = new ScaleGestureDetector(getContext(), new ScaleEndListener());
        }

        WebSettings webSettings = getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        //设置是否允许WebView使用缩放功能
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // Web authentication support is not set: androidx.webkit 1.4.0 has no WEB_AUTHENTICATION
        // feature (asking for it throws).
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);  //设置支持javascript
        webSettings.setDomStorageEnabled(true);  //HTML5(DOM) storage
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);//支持内容重新布局
        if (mWebView != null) {
            webSettings.setSupportMultipleWindows(MmkvPrefs.getBoolean("newpage", false));
        } else {
            webSettings.setSupportMultipleWindows(false);
        }
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);  //注意安全问题
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);

        // Records the default user agent string into the shared cache before any change to it.
        SettingsCache.getInstance().setUserAgent(webSettings.getUserAgentString());
        // The preference is a factor turned into a percentage, e.g. 1.25 becomes 125 and the
        // default 1.0 becomes 100.
        setTextZoom((int) (MmkvPrefs.getFloat("fontsizev2", 1.0F) * 100.0F));


        // Only the native path is applied here; the CSS path needs a loaded page.
        if (WebUtils.isForceDarkEnabled()) {
            applyNativeNightMode(BaseApplication.getAppContext().isNightMode());
        }

        // Images load automatically unless the settings cache reports a paused state.
        webSettings.setLoadsImagesAutomatically(!SettingsCache.getInstance().isPaused());

    }

    private Context getNightModeContext() {
        // mContext is null for views made by the two-argument constructor, so the view's own
        // context is used.
        return mContext != null ? mContext : getContext();
    }

    private boolean shouldUseAlgorithmicDarkening() {
        // Every condition must hold: Android 13 or later, a context, one of the build checks, and
        // support for ALGORITHMIC_DARKENING.
        Context context = getNightModeContext();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && context != null
                && (DeviceUtils.isBrandedBuild(context)
                || DeviceUtils.isOfficialBuild()
                || DeviceUtils.isVariantBuild(context))
                && WebViewFeature.isFeatureSupported("ALGORITHMIC_DARKENING");
    }

    @Override
    public void setStatus_indongjiewithmusic(boolean flag) {
        // Pauses or resumes without saving page state.
        setStatus_indongjiewithmusic(flag, false);
    }

    public void setStatus_indongjiewithmusic(boolean flag, boolean listendata) {
        // Pausing runs a script that pauses every video and audio element, schedules JavaScript to
        // be disabled after 1900 ms, pauses the controller and the WebView, and with listendata
        // saves state and blanks the page.
        status_indongjie = flag;
        if (status_indongjie) {
            WebSettings mWebSettings = getSettings();
            this.loadUrl("javascript:var videos = document.querySelectorAll(\"video\");videos.forEach(vdo=>{ vdo.pause(); });var audios = document.querySelectorAll(\"audio\");audios.forEach(ado=>{ ado.pause(); });");
            BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Checked again because a resume within the 1900 ms sets the flag false,
                        // e.g. pausing then resuming at 1000 ms leaves JavaScript enabled.
                        if (status_indongjie) {
                            mWebSettings.setJavaScriptEnabled(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1900);


            if (videoview != null) {
                videoview.pauseAll();
            }
            super.onPause();
            if (listendata) {
                mBundle = new Bundle();
                // Calling the base setters leaves mWebChromeClient and mWebViewClient untouched,
                // so the clients restored on resume are the page's own clients.
                super.setWebChromeClient(null);
                // A bare client that returns false keeps every navigation in this view without the
                // page client's callbacks while the tab is blanked.
                super.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        return false;
                    }
                });
                // State is saved before loading about:blank so the saved history ends at the real
                // page; meanwhile getUrl reports the home address.
                this.saveState(mBundle);
                this.loadUrl("about:blank");
            }
        } else {
            WebSettings mWebSettings = getSettings();
            // JavaScript is re-enabled immediately, before WebView resumes.
            mWebSettings.setJavaScriptEnabled(true);
            super.onResume();
            // A bundle is present only after a pause that ran with listendata. After restoring,
            // the bundle is cleared, so a second resume will not restore again.
            if (mBundle != null) {
                this.restoreState(mBundle);
                setWebChromeClient(mWebChromeClient);
                setWebViewClient(mWebViewClient);
                mBundle = null;
            }

        }
    }

    @Override
    public void setTextZoom(int textZoomini) {

        // Percentage value, where 100 means no scaling.
        getSettings().setTextZoom(textZoomini);
    }

    @Override
    public void setTitle(String oldtitle) {
        // Only stored as the fallback title used by getTitle.
        mtitle = oldtitle;
    }

    @Override
    public void setTrueouchByUser(boolean status) {
        trueouchByUser = status;
    }

    public void setViewportMode(boolean enabled) {


    }

    @Override
    public void setWebChromeClient(WebChromeClient webChromeClient) {
        // Remembered so a resume after a listendata pause can reinstall it; the pause path calls
        // the base setter directly, leaving this field intact.
        this.mWebChromeClient = webChromeClient;
        super.setWebChromeClient(webChromeClient);
    }

    @Override
    public void setWebViewClient(WebViewClient webViewClient) {
        // Same bookkeeping as setWebChromeClient for the view client.
        mWebViewClient = webViewClient;
        super.setWebViewClient(webViewClient);
    }

    @Override
    public void setWebViewTransport(WebTab webTab, Object object) {

    }

    @Override
    public Bitmap getBitMapByCache(String url) {
        return null;
    }

    public void addWeb(String url) {

    }

    public boolean checkIsWeb() {
        return false;
    }

    @Override
    public String getLastUrl() {
        return null;
    }

    /**
     * If the context is not a BrowserActivity the cast throws, is logged, and handling continues;
     * otherwise a disabled-scale activity stops it.
     */
    private class ScaleEndListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

            // This is the factor of the last scale step relative to the previous event, so a value
            // above 1 means the gesture ended while zooming in.
            float scaleFactor = detector.getScaleFactor();
            try {
                BrowserActivity activity = (BrowserActivity) getContext();
                if (activity.isScaleDisabled()) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (scaleFactor > 1) {
                if (!onTouchUpShow) {
                    // If the stored scale is unchanged since ACTION_DOWN, e.g. 1.0 before and 1.0
                    // after, the zoom had no effect and ACTION_UP will force a scalable viewport.
                    if (mDownScale == getScale()) {
                        onTouchUpShow = true;
                    }
                }
                // Optionally runs a fit script from preferences, falling back to the default
                // script constant.
                if (BookmarkPrefs.getBoolean("SCALEFITXTXT", false)) {
                    evaluateJavascript(BookmarkPrefs.getString("SCALEFITXTXTCACHE", GlobalConstants.SCALE_FIT_DEFAULT), null);
                }
            }
            super.onScaleEnd(detector);
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                trueouchByUser = true;
                try {
                    // Raw X is in screen coordinates while Y is relative to this view.
                    touchX = (int) ev.getRawX();
                    touchY = (int) ev.getY();
                    // Stored so ScaleEndListener can tell whether the stored scale changed during
                    // the gesture.
                    mDownScale = getScale();
                    onTouchUpShow = false;
                } catch (Exception ee) {

                }


                break;
            case MotionEvent.ACTION_UP:
                // Runs only once a flagged zoom-in ends and before any override succeeded; the
                // toast is skipped when the "POWERSMALLWEBMSG" preference is set.
                if (onTouchUpShow && !isFourceScale) {
                    try {
                        if (!MmkvPrefs.getBoolean("POWERSMALLWEBMSG", false)) {
                            ToastUtils.showGlobalToastDuration(getContext().getString(R.string.keep_scale), 600);
                        }
                        // Rewrites an existing viewport meta tag, or appends one to head, allowing
                        // scale from 0 to 10 with user scaling on.
                        evaluateJavascript("if(document.querySelector('meta[name=viewport]')){" +
                                "document.querySelector('meta[name=viewport]').setAttribute('content','width=device-width,minimum-scale=0,maximum-scale=10,user-scalable=1')" +
                                "}else{" +
                                "var oMeta=document.createElement('meta');oMeta.content='width=device-width,minimum-scale=0,maximum-scale=10,user-scalable=1';oMeta.name='viewport';document.getElementsByTagName('head')[0].appendChild(oMeta)}", null);
                        isFourceScale = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    powserScale = true;
                    onTouchUpShow = false;
                }
        }
        // Delegates every event, so interception behaviour stays the WebView's own.
        return super.onInterceptTouchEvent(ev);
    }


}
