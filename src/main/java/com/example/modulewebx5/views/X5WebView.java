/*
 * Wraps the X5 WebView so the browser's tab and view interfaces can drive it. The constructor
 * applies the settings, routes the engine's touch and scroll callbacks through an extension proxy
 * into WebCallbackClient, and may install a long-press handler. WebCallbackClient records scroll
 * state, feeds the video controller and the scale detector, then calls the super_ methods so the
 * engine still does its default work. Long presses go straight to a ContextMenuListener or, for
 * images, wait on mHandler for the link address. Pausing stops media, turns JavaScript off and
 * calls onPause; resuming turns JavaScript on and calls onResume.
 */
package com.example.modulewebx5.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;

import app.util.WebUtils;
import app.util.UrlUtils;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.extension.proxy.ProxyWebViewClientExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewCallbackClient;
import com.tencent.smtt.sdk.WebViewClient;
import com.norvanex.modulebase.events.PowerBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulewebbase.utils.BrowserCallback;
import com.norvanex.modulewebsys.R;

import custom.YjWebView;

import java.util.ArrayList;
import java.util.Map;

import browser.ExtendedWebView;
import com.norvanex.modulewebbase.impls.ScrollChangeCallBack;
import browser.api.VideoViewWrapper;
import app.permissions.PermissionManager;

import browser.api.BrowserView;
import com.norvanex.modulewebbase.impls.YjWebBackForwardList;
import browser.api.WebTab;
import browser.ContextMenuListener;
import browser.api.BrowserActivity;
import app.prefs.BookmarkPrefs;
import app.prefs.MmkvPrefs;
import app.util.BrowserConfig;
import app.core.CoreType;
import app.webview.VideoPlayerController;
import com.norvanex.modulebase.globalvariable.GlobalConstants;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulewebbase.WebSettingsBridge;
import com.norvanex.modulewebbase.YjWebSettings;
import com.example.modulewebx5.utils.TransFormationUtil;

/**
 * 对x5webview封装
 */
public class X5WebView extends WebView implements BrowserView,
        ExtendedWebView {

    /**
     * Stored by setWebChromeClient just before the client is handed to the engine.
     */
    private WebChromeClient mWebChromeClient;

    private WebViewClient mWebViewClient;

    /**
     * Hit-test extra from the last image long press; stored before requestFocusNodeHref so
     * mHandler can pass it to onContextMenu together with the href.
     */
    String mExtra;

    private String mtitle = "";

    /**
     * Hit-test type from the last image long press, read later by mHandler in the same way as
     * mExtra.
     */
    private int mType;

    /**
     * Latest vertical scroll offset, updated on every onScrollChanged coming from the engine.
     */
    private int mScrollY;

    /**
     * Counter raised by addAdNum, reset to 0 by cleatAdNum and read by getAdNum.
     */
    private int adnum = 0;

    boolean isSingleUa = false;

    boolean isNewPage = false;

    /**
     * Created in initWebViewSettings and fed each touch by the extension proxy's onTouchEvent, so
     * the end of a pinch reaches ScaleListener.
     */
    ScaleGestureDetector mGestureDetector;

    /**
     * Set on ACTION_DOWN in onInterceptTouchEvent: X is the raw screen coordinate while Y is
     * relative to this view. Long-press menus and the picker script use them as the anchor point.
     */
    public int touchX, touchY;

    @Override
    public void addAdNum() {
        adnum++;
    }

    /**
     * Returns true whenever templist has any entry, whatever the engine history holds; only an
     * empty list falls back to the engine's own check. A null list throws a NullPointerException.
     */
    @Override
    public boolean canGoForward(ArrayList<Object> templist) {
        if (templist.size() > 0) {
            return true;
        }
        return super.canGoForward();
    }

    /**
     * Checks only the engine's forward history and ignores any outside list.
     */
    @Override
    public boolean canWebGoForward() {
        return super.canGoForward();
    }

    @Override
    public void cleatAdNum() {
        adnum = 0;
    }

    // -----------------回调接口------------------------
    private WebCallbackClient mCallbackClient = new WebCallbackClient();

    /**
     * Copies the engine history and converts it through TransFormationUtil into the module's own
     * list type, so callers don't handle X5 history classes.
     */
    public YjWebBackForwardList copyMyBackForwardList() {
        WebBackForwardList webBackForwardList = copyBackForwardList();

        return TransFormationUtil.getInstance().getCustomWebBackForwardList(webBackForwardList);
    }

    /**
     * Receives the engine's view callbacks, adds this wrapper's bookkeeping, then forwards to the
     * matching super_ method. Without those super_ calls the engine would no longer scroll, handle
     * touches or compute scrolling on its own.
     */
    class WebCallbackClient implements WebViewCallbackClient {
        public WebCallbackClient() {

        }


        @Override
        public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent, View paramView) {
            return X5WebView.this.super_onInterceptTouchEvent(paramMotionEvent);
        }

        @Override
        public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY, View paramView) {
            // Passes each new vertical offset to the video controller before anything else runs.
            videoview.onScroll(scrollY);
            // Any scroll turns the auto-dark flag on, just as a touch-down does in
            // onInterceptTouchEvent.
            BrowserConfig.getInstance().setAutoDark(true);
            mScrollY = scrollY;
            X5WebView.this.super_onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent paramMotionEvent, View paramView) {
            return X5WebView.this.super_dispatchTouchEvent(paramMotionEvent);
        }

        @TargetApi(9)
        @Override
        public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX,
                                    int maxOverScrollY, boolean isTouchEvent, View paramView) {
            // SettingsCache sees every over-scroll attempt first and the optional callback second.
            // The return value comes only from the default handler, so neither of them can cancel
            // the scroll.
            SettingsCache.getInstance().handleScroll(X5WebView.this, deltaX, deltaY, scrollX, scrollY, scrollRangeX);

            if (mOverScrollByCallBack != null)
                mOverScrollByCallBack.onOverScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
            return X5WebView.this.super_overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY,
                    isTouchEvent);

        }

        @TargetApi(9)
        @Override
        public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View paramView) {
            X5WebView.this.super_onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }

        @Override
        public boolean onTouchEvent(MotionEvent paramMotionEvent, View paramView) {
            return X5WebView.this.super_onTouchEvent(paramMotionEvent);
        }

        @Override
        public void computeScroll(View paramView) {
            X5WebView.this.super_computeScroll();
        }

        @Override
        public void invalidate() {

        }

    }

    /**
     * Identifier built in the constructor from the creation time in milliseconds, as a decimal
     * string; setWebkey can replace it.
     */
    private String webkey;

    Context mContext;

    /**
     * Delegates to the main constructor with no wrapping YjWebView and no attributes.
     */
    public X5WebView(Context context) {
        this(null, context, (AttributeSet) null);
    }

    /**
     * Wrapper passed to the main constructor; null when the one-argument constructor is used.
     */
    private YjWebView mWebView;

    public void addWeb(String noWebid) {

    }

    /**
     * Acts only when a pinch ends. A factor above 1 (fingers spreading, zooming in) runs the
     * cached font-fit script if SCALEFITXTXT is on. For example, 1.2 runs it, while 0.8 or exactly
     * 1 do not. A BrowserActivity that reports scaling as disabled stops it earlier.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            try {
                // If the context is not a BrowserActivity, the cast throws. The exception is caught and
                // the font-fit step still runs.
                if (((BrowserActivity) getContext()).isScaleDisabled()) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (scaleFactor > 1) {
                if (BookmarkPrefs.getBoolean("SCALEFITXTXT", false)) {
                    // Uses GlobalConstants.SCALE_FIT_DEFAULT when no script has been cached under
                    // SCALEFITXTXTCACHE.
                    evaluateJavascript(BookmarkPrefs.getString("SCALEFITXTXTCACHE", GlobalConstants.SCALE_FIT_DEFAULT), null);
                }

            }
            super.onScaleEnd(detector);
        }
    }

    /**
     * Runs once from the constructor, before the extensions are wired. Zoom is on. File access is
     * allowed, but file URLs may not reach other files or origins. Passwords are not saved. Text
     * zoom is the fontsizev2 preference times 100, truncated; for example, 1.25 gives 125 and the
     * default 1 gives 100.
     */
    private void initWebViewSettings() {
        mGestureDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        YjWebSettings webSetting = TransFormationUtil.getInstance().getCustomYjWebSettings(getSettings());
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setAllowFileAccess(true); // 允许访问文件
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        webSetting.setSavePassword(false);
        if (mContext instanceof BrowserActivity) {
            // Multiple windows are allowed only when the context is a BrowserActivity and the "newpage"
            // preference is on. Otherwise they are always off.
            webSetting.setSupportMultipleWindows(MmkvPrefs.getBoolean("newpage", false));
        } else {
            webSetting.setSupportMultipleWindows(false);
        }
        // Scripts may open windows without a user gesture, but a new window is only created
        // through the multiple-windows switch set just above.
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setForceDark(0);
        // 设置字体大小
        setTextZoom((int) (100 * MmkvPrefs.getFloat("fontsizev2", 1f)));
        // Images load automatically unless SettingsCache.isPaused() returns true.
        webSetting.setLoadsImagesAutomatically(!SettingsCache.getInstance().isPaused());
        // Media waits for a user gesture, while JavaScript and DOM storage are on for every page.
        webSetting.setMediaPlaybackRequiresUserGesture(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
    }

    /**
     * Field initializers (mCallbackClient, mHandler, mWebViewClientExtension, videoview) run after
     * super(context) returns and before this body, so they are ready when wired below. The
     * settings must come first because they create mGestureDetector, which the proxy uses.
     */
    public X5WebView(YjWebView webView, Context context, AttributeSet attrs) {
        super(context);
        this.mContext = context;
        webkey = System.currentTimeMillis() + "";
        mWebView = webView;
        initWebViewSettings();
        // The extension object may be null. Each use is guarded, so without it neither the proxy
        // callbacks nor the scale-detector feed are attached.
        IX5WebViewExtension mIX5WebViewExtension = getX5WebViewExtension();
        // 通过 mIX5WebViewExtension 给WebView侧设置基于特定时机的监听器，此次是设置WebViewClient监听
        // IX5WebViewClientExtension 是为了能够监听到未被WebViewClient实现的回调
        if (mIX5WebViewExtension != null) {
            mIX5WebViewExtension.setWebViewClientExtension(mWebViewClientExtension);
        }
        if (getSettingsExtension() != null) {
            getSettingsExtension().setForcePinchScaleEnabled(true);
            getSettingsExtension().setContentCacheEnable(true);
        }
        // Registers the same callback client that the extension proxy forwards to.
        setWebViewCallbackClient(mCallbackClient);

        // The long-click handler is installed only when the context is a ContextMenuListener, so other contexts
        // get no long-press menu.
        if (mContext instanceof ContextMenuListener) {

            mOnSelectItemListener = (ContextMenuListener) mContext;
            // 开启对长按事件的监听
            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Panel mode 2 turns long-press handling off and returns false so the engine's
                    // default runs; mode 0 is checked later, in the default branch.
                    int flag = BookmarkPrefs.getPanelMenuMode();
                    if (flag == 2) {
                        return false;
                    }

                    WebView.HitTestResult result = getHitTestResult();
                    // With no hit-test result there is nothing to show, so the press goes back to
                    // the engine.
                    if (null == result) {
                        return false;
                    }
                    int type = result.getType();
                    final String extra = result.getExtra();
                    switch (type) {
                        // For images the link address comes back asynchronously:
                        // requestFocusNodeHref fills the message's bundle and sends it to
                        // mHandler, which then calls onContextMenu with the type and extra stored
                        // here. The press is consumed even when the request is skipped.
                        case WebView.HitTestResult.IMAGE_TYPE:
                        case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                            // 通过 mHandler 异步取得链接地址后回调
                            if (mOnSelectItemListener != null && extra != null && mHandler != null) {

                                Message hrefMsg = mHandler.obtainMessage();
                                mType = result.getType();
                                mExtra = extra;
                                requestFocusNodeHref(hrefMsg);
                            }
                            return true;
                        // Edit fields keep the engine's own long-press behaviour.
                        case WebView.HitTestResult.EDIT_TEXT_TYPE:
                            return false;
                        // Plain links go straight to onMediaLongPress, but only when the extra is
                        // a valid URL; the press is consumed either way.
                        case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                            if (mOnSelectItemListener != null && extra != null && URLUtil.isValidUrl(extra)) {
                                mOnSelectItemListener.onMediaLongPress(touchX, touchY, result.getType(), extra);
                            }
                            return true;
                        // Any other target runs a picker script built from the touch point and the
                        // view size, which reports back through JSInterface.x5OnlongClick. Flag 0
                        // returns false so the engine's default also runs; otherwise the system
                        // menu is allowed only when SettingsCache prefers it.
                        default: {
                            String theScript = WebUtils.getPickerScript("" + touchX, "" + touchY, "" + getHeight(), "" + getWidth(), "JSInterface.x5OnlongClick(JSON.stringify(mapdom)," + type + ",JSON.stringify(target_to_rules(a)))");
                            loadJs("javascript:" + theScript);
                            if (flag == 0) {
                                return false;
                            }
                            if (!SettingsCache.getInstance().isSystemMenuPreferred()) {
                                return true;
                            } else {
                                return false;
                            }

                        }
                    }

                }
            });
        }
        // The view starts transparent; the capture methods tint it only for the time a snapshot
        // takes.
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Receives the href message from requestFocusNodeHref. If reading the url key fails, url stays
     * null and onContextMenu still gets the stored type, extra and touch point. The no-argument
     * Handler binds to the looper of the thread that creates this view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String url = null;
            try {
                url = (String) msg.getData().get("url");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (mOnSelectItemListener != null) {
                    mOnSelectItemListener.onContextMenu(touchX, touchY, mType, mExtra, url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Proxy set on the X5 extension. Its touch and scroll methods forward to mCallbackClient, so
     * both callback paths share one implementation.
     */
    private IX5WebViewClientExtension mWebViewClientExtension = new ProxyWebViewClientExtension() {

        @Override
        public boolean dispatchTouchEvent(MotionEvent paramMotionEvent, View paramView) {
            return mCallbackClient.dispatchTouchEvent(paramMotionEvent, paramView);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent, View paramView) {
            return mCallbackClient.onInterceptTouchEvent(paramMotionEvent, paramView);
        }

        @Override
        public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View paramView) {
            mCallbackClient.onOverScrolled(scrollX, scrollY, clampedX, clampedY, paramView);
        }

        @Override
        public void onReceivedViewSource(String paramString) {

        }

        @Override
        public void onResponseReceived(WebResourceRequest request, WebResourceResponse response, int statusCode) {
            super.onResponseReceived(request, response, statusCode);
            if (request != null) {
                Map<String, String> headers = request.getRequestHeaders();

                if (headers != null) {
                    for (Map.Entry<String, String> entry : headers
                            .entrySet()) {
                        String headerKey = entry.getKey();
                        String headerValue = entry.getValue();
                    }
                }
            }

            if (response != null) {
                Map<String, String> headers = response.getResponseHeaders();

                if (headers != null) {
                    for (Map.Entry<String, String> entry : headers
                            .entrySet()) {
                        String headerKey = entry.getKey();
                        String headerValue = entry.getValue();
                    }
                }
            }
        }

        @Override
        public void onScrollChanged(int i, int j, int k, int l, View view) {
            mCallbackClient.onScrollChanged(i, j, k, l, view);

        }

        // Every touch reaches the scale detector before default handling; if the detector throws,
        // the error is printed and the touch still goes on to the engine.
        @Override
        public boolean onTouchEvent(MotionEvent paramMotionEvent, View paramView) {
            try {
                if (mGestureDetector != null) {
                    mGestureDetector.onTouchEvent(paramMotionEvent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mCallbackClient.onTouchEvent(paramMotionEvent, paramView);
        }

        @Override
        public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent, View view) {

            return mCallbackClient.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent, view);

        }

        @Override
        public void invalidate() {

        }

    };


    /**
     * Set in the constructor only when the context implements ContextMenuListener; null otherwise,
     * which disables both long-press menus and the href callback.
     */
    private ContextMenuListener mOnSelectItemListener;

    /**
     * Destroys only the engine and skips the video release and detach that destroy() performs.
     */
    @Override
    public void destory() {
        super.destroy();
    }

    /**
     * Releases the video controller first, then the engine, and finally removes this view from its
     * parent if it is still attached.
     */
    @Override
    public void destroy() {
        getVideoview().release();
        super.destroy();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(X5WebView.this);
        }
    }

    /**
     * Root domain recorded by resumeCurrent; empty until then.
     */
    private String starthost = "";

    @Override
    public String getStarthost() {
        return starthost;
    }

    private boolean startisWhite = false;


    public boolean getStartisWhite() {
        return startisWhite;
    }

    public void setStarthost(String starthost) {
        this.starthost = starthost;
    }

    public void setStartisWhite(boolean startisWhite) {
        this.startisWhite = startisWhite;
    }


    /**
     * Completes a new-window request. transport must be the engine's Message whose obj is a
     * WebViewTransport; this view becomes its target and the message is sent back. Any other
     * object throws ClassCastException.
     */
    @Override
    public void setWebViewTransport(WebTab webView, Object transport) {
        ((WebView.WebViewTransport) ((Message) transport).obj).setWebView(X5WebView.this);
        ((Message) transport).sendToTarget();
    }

    /**
     * On touch-down this marks the touch as coming from the user, stores the touch point and the
     * current scale field in mDownScale, and sets auto-dark. The event then continues to the
     * default handler.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            trueouchByUser = true;
            try {
                touchX = (int) ev.getRawX();
                touchY = (int) ev.getY();
                mDownScale = getScale();
            } catch (Exception ex) {

            }
            BrowserConfig.getInstance().setAutoDark(true);
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Adapts the browser's find listener to the X5 one and passes the first two values on in
     * reverse order.
     */
    @Override
    public void setFindListener(browser.api.FindListener findLinster) {
        setFindListener(new IX5WebViewBase.FindListener() {
            @Override
            public void onFindResultReceived(int i, int i1, boolean b) {
                findLinster.onFindResultReceived(i1, i, b);
            }
        });
    }

    public void setViewportMode(boolean isMode) {

    }

    public boolean getIsPcViewPort() {
        return false;
    }

    /**
     * Value of the scale field at the last touch-down.
     */
    private float mDownScale;

    /**
     * Returns the field set through setScale, which starts at 1, not a value read from the engine.
     */
    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public String getUserAgentString() {
        return getSettings().getUserAgentString();
    }

    /**
     * Uses the media-pausing freeze; see setStatus_indongjiewithmusic.
     */
    @Override
    public void pause() {
        setStatus_indongjiewithmusic(true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void saveMyState(Bundle outState) {
        saveState(outState);
    }

    @Override
    public void restoreMyState(Bundle savedInstanceState) {
        restoreState(savedInstanceState);
    }

    public void setSavePassword(boolean savePassword) {
        if (savePassword) {
            getSettings().setSavePassword(true);
        } else {
            getSettings().setSavePassword(false);
        }
    }

    @Override
    public void setWebChromeClient(WebChromeClient webChromeClient) {
        mWebChromeClient = webChromeClient;
        super.setWebChromeClient(webChromeClient);
    }


    /**
     * Reports the X5 core type so callers can tell which engine backs the tab.
     */
    @Override
    public int getCore() {
        return CoreType.X5WEBVIEW.getState();
    }

    /**
     * Tints the background day or night gray, waits 300 ms on the application handler, then
     * snapshots the visible area at a third of the view size in RGB_565; for example, 1080x1920
     * gives 360x640. The bitmap goes to the callback with requestId and the background returns to
     * transparent. A failure during setup reports null; a failure inside the delayed task is only
     * printed.
     */
    @Override
    public void captureBitmap(final WebTab.IndexedBitmapCallback onCaptureListener, final int requestId) {
        try {
            if (BaseApplication.getAppContext().isNightMode()) {
                setBackgroundColor(mContext.getResources().getColor(R.color.nightgray));
            } else {
                setBackgroundColor(mContext.getResources().getColor(R.color.daygray));
            }
            BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap bitmap = Bitmap.createBitmap(getWidth() / 3, getHeight() / 3, Bitmap.Config.RGB_565);
                        if (getX5WebViewExtension() == null) {
                            onCaptureListener.onBitmapCaptured(null, requestId);
                        }

                        getX5WebViewExtension().snapshotVisible(bitmap, false, false, false, false, 0.3333F, 0.3333F, null);

                        onCaptureListener.onBitmapCaptured(bitmap, requestId);

                        setBackgroundColor(Color.TRANSPARENT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 300);

        } catch (Exception e) {
            onCaptureListener.onBitmapCaptured(null, requestId);
            e.printStackTrace();
        }
    }

    /**
     * Set true on each touch-down; setTrueouchByUser can set or clear it from outside.
     */
    private boolean trueouchByUser = false;

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    public void reLoadView() {
        reload();
    }

    /**
     * Reads the original URL of the newest history entry (index size minus 1). If reading fails,
     * the empty string is returned.
     */
    @Override
    public String getLastUrl() {
        String url = "";
        try {
            WebBackForwardList webBackForwardList = copyBackForwardList();
            url = webBackForwardList.getItemAtIndex(webBackForwardList.getSize() - 1).getOriginalUrl();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    @Override
    public void setTitle(String title) {
        mtitle = title;
    }

    /**
     * Prefers the engine title unless it is empty or about:blank, then the title from setTitle,
     * then getUrl. For example, a blank page with no stored title yields the substitute home-page
     * address.
     */
    @Override
    public String getTitle() {
        String value = super.getTitle();
        if (!TextUtils.isEmpty(value) && !TextUtils.equals(value, "about:blank")) {
            return value;
        }
        if (!TextUtils.isEmpty(mtitle)) {
            return mtitle;
        }

        return getUrl();
    }

    public void setOnScrollChangedCallback(ScrollChangeCallBack onScrollChangedCallback) {

    }


    @Override
    public String getOutUrl(String url) {
        String weburl = getUrl();
        if (TextUtils.isEmpty(weburl) || weburl.startsWith("data:")) {
            weburl = getOriginalUrl();
        }
        if (!TextUtils.isEmpty(weburl)) {
            weburl.startsWith("data:");
        }
        return getUrl();
    }


    /**
     * Goes through getUrl, so blank pages also yield the substitute address.
     */
    @Override
    public String getRealUrl() {
        return getUrl();
    }

    /**
     * Same flow as captureBitmap, but without a request id.
     */
    @Override
    public void captureBitmapAsync(final WebTab.BitmapCallback onCaptureListener) {
        try {
            if (BaseApplication.getAppContext().isNightMode()) {
                setBackgroundColor(mContext.getResources().getColor(R.color.nightgray));
            } else {
                setBackgroundColor(mContext.getResources().getColor(R.color.daygray));
            }
            BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap bitmap = Bitmap.createBitmap(getWidth() / 3, getHeight() / 3, Bitmap.Config.RGB_565);
                        if (getX5WebViewExtension() == null) {
                            onCaptureListener.onBitmapCaptured(null);
                        }
                        getX5WebViewExtension().snapshotVisible(bitmap, false, false, false, false, 0.3333F, 0.3333F, null);
                        onCaptureListener.onBitmapCaptured(bitmap);
                        setBackgroundColor(Color.TRANSPARENT);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 300);
        } catch (Exception e) {
            onCaptureListener.onBitmapCaptured(null);
            e.printStackTrace();
        }
    }

    /**
     * Runs synchronously, unlike the other captures: it draws the whole content into a bitmap of
     * full content size. In night mode the tint is BrowserConfig's colour rather than the
     * night-gray resource.
     */
    @Override
    public void captureLongBitmapAsync(WebTab.BitmapCallback onCaptureListener) {
        if (BaseApplication.getAppContext().isNightMode()) {
            setBackgroundColor(BrowserConfig.getInstance().getColor());
        } else {
            setBackgroundColor(mContext.getResources().getColor(com.example.modulewebx5.R.color.daygray));
        }
        // 截取整个页面内容
        Bitmap bitmap = Bitmap.createBitmap(getContentWidth(), getContentHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        getX5WebViewExtension().snapshotWholePage(canvas, false, false);
        onCaptureListener.onBitmapCaptured(bitmap);
    }


    /**
     * Sends the string through evaluateJavascript with no result callback, so any value the script
     * returns is dropped.
     */
    @Override
    public void loadJs(String url) {
        evaluateJavascript(url, null);
    }


    public void dealVideoSettle() {
    }


    @Override
    public void createPrintDocumentAdapter(String jobName, BrowserView.PrintAdapterListener onPrintViewListener) {

    }

    /**
     * True only when the page's root domain isn't denied and take-over mode is on. If the domain
     * lookup fails, the check runs with a null domain.
     */
    public boolean valid() {
        boolean isValid = false;
        String domain = null;
        try {
            domain = UrlUtils.getRootDomain(getUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The site's video switch (PermissionManager) and the take-over-page-video setting decide,
        // as they do for the page's video events (VideoInputHandler).
        if (PermissionManager.getNotificationStatus(domain) != PowerBean.Status.deny && SettingsCache.getInstance().isInsteadMode()) {
            isValid = true;
        }
        return isValid;
    }


    public String getCookie(String url) {
        return null;
    }

    @Override
    public Bitmap getBitMapByCache(String url) {
        return null;
    }

    @Override
    public int getAdNum() {
        return adnum;
    }

    /**
     * Empty or about:blank URLs are replaced by a fixed home-page address; otherwise the engine
     * URL is read a second time and returned.
     */
    @Override
    public String getUrl() {
        String value = super.getUrl();
        if (TextUtils.isEmpty(value) || TextUtils.equals("about:blank", value)) {
            return "https://www.homepage.example/";
        }
        return super.getUrl();
    }

    @Override
    public int getProgress() {
        return super.getProgress();
    }

    @Override
    public void setTrueouchByUser(boolean trueouchByUser) {
        this.trueouchByUser = trueouchByUser;
    }

    /**
     * Counts negative offsets (over-scroll) as the top, while getIsTop needs exactly 0.
     */
    public boolean isTop() {
        return getScrollY() <= 0;
    }

    @Override
    public boolean getIsTop() {
        return getScrollY() == 0;
    }


    @Override
    public float getMyScrollX() {
        return getScrollX();
    }

    @Override
    public boolean isTrueouchByUser() {
        return this.trueouchByUser;
    }


    /**
     * Converts the engine's hit-test result into the browser type; null when the engine has none.
     */
    @Override
    public browser.api.HitTestResult getMyHitTestResult() {
        WebView.HitTestResult hitTestResult = getHitTestResult();
        if (hitTestResult != null) {
            return TransFormationUtil.getInstance().getCustomYjHitTestResult(hitTestResult);
        }
        return null;
    }

    public boolean checkIsWeb() {
        return false;

    }

    /**
     * Adapts the module's download listener to the X5 interface, passing every argument on
     * unchanged.
     */
    public void setDownloadListener(com.norvanex.modulewebbase.custom.CustDownloadListener careas) {
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                careas.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);

            }
        });
    }

    @Override
    public void setWebViewClient(WebViewClient webViewClien) {
        mWebViewClient = webViewClien;
        super.setWebViewClient(webViewClien);
    }

    public void setIsSingleUa(boolean isSingleUa) {
        this.isSingleUa = isSingleUa;
    }

    @Override
    public boolean isSingleUa() {
        return isSingleUa;
    }

    public void setIsNewPage(boolean isNewPage) {
        this.isNewPage = isNewPage;
    }

    @Override
    public String getOriginalUrl() {
        return null;

    }

    /**
     * Pausing pauses every video and audio element by script, pauses the video controller and the
     * view, and turns JavaScript off 1.9 s later so the script has time to run. The delayed task
     * checks the flag again, so a resume within that time keeps JavaScript on. Resuming re-enables
     * JavaScript and calls onResume.
     */
    @Override
    public void setStatus_indongjiewithmusic(boolean status_indongjie) {
        this.status_indongjie = status_indongjie;
        if (status_indongjie) {
            WebSettingsBridge webSettings = getMySetting();
            this.loadUrl("javascript:var videos = document.querySelectorAll(\"video\");videos.forEach(vdo=>{ vdo.pause(); });var audios = document.querySelectorAll(\"audio\");audios.forEach(ado=>{ ado.pause(); });");
            BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (X5WebView.this.status_indongjie) {
                            webSettings.setJavaScriptEnabled(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }, 1900);
            if (null != videoview) {
                videoview.pauseAll();
            }
            this.onPause();
        } else {
            this.getMySetting().setJavaScriptEnabled(true);
            this.onResume();
        }
    }


    @Override
    public String getWebkey() {
        return webkey;
    }

    public void setWebkey(String webkey) {
        this.webkey = webkey;
    }

    /**
     * Built during field initialization, so the constructor and the callback client can already
     * use it.
     */
    public VideoPlayerController videoview = new VideoPlayerController(this);

    @Override
    public VideoViewWrapper getVideoview() {
        return videoview;
    }

    private boolean status_indongjie = false;

    @Override
    public boolean isStatus_indongjie() {
        return status_indongjie;
    }

    /**
     * Unlike the music variant, this loads the pause page and turns JavaScript off at once, with
     * no delay.
     */
    @Override
    public void setStatus_indongjie(boolean status_indongjie) {
        this.status_indongjie = status_indongjie;
        if (status_indongjie) {
            WebSettingsBridge webSettings = getMySetting();
            this.loadUrl(GlobalConstants.PAUSE_PAGE_URL);
            webSettings.setJavaScriptEnabled(false);
            if (videoview != null)
                videoview.pause();
            this.onPause();
        } else {
            this.getMySetting().setJavaScriptEnabled(true);
            this.onResume();
        }
    }

    /**
     * Pausing loads the pause page and pauses only the video; JavaScript and the view keep
     * running. Resuming still re-enables JavaScript and resumes both the video and the view.
     */
    @Override
    public void onPauseJustVideo(boolean status_indongjie) {
        this.status_indongjie = status_indongjie;
        if (status_indongjie) {
            this.loadUrl(GlobalConstants.PAUSE_PAGE_URL);
            if (videoview != null)
                videoview.pause();
        } else {
            this.getMySetting().setJavaScriptEnabled(true);
            if (videoview != null)
                videoview.resume();
            this.onResume();
        }
    }

    @Override
    public void setOverScrollByCallBack(ExtendedWebView.OverScrollCallBack mOverScrollByCallBack) {
        this.mOverScrollByCallBack = mOverScrollByCallBack;
    }

    /**
     * Optional; while null, overScrollBy skips the callback.
     */
    ExtendedWebView.OverScrollCallBack mOverScrollByCallBack;

    @Override
    public void setLoadsImagesAutomatically(boolean autoImage) {
        getSettings().setLoadsImagesAutomatically(autoImage);
    }

    public float scale = 1;

    @Override
    public void setVerticalScrollBarEnabled(boolean verticalScrollBarEnabled) {
        super.setVerticalScrollBarEnabled(verticalScrollBarEnabled);
    }

    /**
     * Routes through the settings bridge, so the font-size value set in the constructor reaches
     * the engine settings.
     */
    @Override
    public void setTextZoom(int zoom) {
        getMySetting().setTextZoom(zoom);
    }

    @Override
    public WebSettingsBridge getMySetting() {
        return TransFormationUtil.getInstance().getSettingsBridge(getSettings());
    }

    /**
     * Releases the player and resets its tiny-window state before reloading, without clearing the
     * cache.
     */
    public void reload2() {
        videoview.releasePlayer();
        videoview.resetTinyState();
        super.reload();
    }

    /**
     * Clears the cache, disk files included, then reloads as reload2 does and marks the video as
     * not closed.
     */
    @Override
    public void reload() {
        clearCache(true);
        reload2();
        getVideoview().setClosed(false);
    }

    /**
     * Unfreezes the page, stores its root domain as starthost, tells the callback which URL
     * resumed, shows the player and applies day or night mode.
     */
    @Override
    public void resumeCurrent(final AlphaAnimation fadeInAnimation, BrowserCallback fun) {
        setStatus_indongjie(false);
        setStarthost(UrlUtils.getRootDomain(getUrl()));
        fun.onTabResumed(getUrl());
        if (getVideoview() != null)
            getVideoview().showPlayerView();
        setDayOrNight(!BaseApplication.getAppContext().isNightMode());
    }


    /**
     * Wraps the platform ValueCallback in the X5 one; a null callback is allowed, and the result
     * is then dropped.
     */
    @Override
    public void evaluateJavascript(String script, final ValueCallback<String> resultCallback) {
        super.evaluateJavascript(script, new com.tencent.smtt.sdk.ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                if (resultCallback != null) {
                    resultCallback.onReceiveValue(s);
                }
            }
        });
    }
}
