/*
 * Acts as a browser tab: a FrameLayout whose last-added child is the current page, with most
 * WebTab calls forwarded to that page through getCurrentChild. getCurrentChild maps the top child
 * to a BrowserView, first through the checkUcHave hook and then by cast, and falls back to a
 * cached HomeView when the container is empty. Many operations are empty or return fixed defaults
 * here. Shared state ties the methods together: setDalyLoad fills the delayed-load fields that
 * getTitle and captureBitmap read, captures save snapshots on a pool thread, onInterceptTouchEvent
 * records touch points, and scrollTo keeps a single smooth-scroll thread reference.
 */
package com.norvanex.modulewebbase.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.geek.thread.GeekThreadPools;
import com.norvanex.modulebase.globalvariable.ReplaceRules;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulewebbase.HomeView;
import com.norvanex.modulewebbase.WebSettingsBridge;

import browser.ApiResponseHelper;
import browser.api.BrowserActivity;
import browser.api.BrowserView;
import browser.api.FindListener;
import browser.api.HitTestResult;
import browser.api.VideoViewWrapper;
import browser.api.WebTab;

import app.core.CoreType;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import app.util.BitmapUtils;
import app.util.BrowserConfig;
import app.util.FileUtils;
import app.util.HashUtils;
import app.util.UuidUtils;
import app.util.WebUtils;

public class YjWebViewBase extends FrameLayout implements WebTab {
    /**
     * Also cast to BrowserActivity by scrollPage and scrollPageTop and to Activity by
     * SmoothScrollTask, so those paths need the context to be such an activity.
     */
    protected Context mContext;
    /**
     * Path of the saved snapshot; written from a pool thread after a capture, as well as through
     * setDalyLoad and setExtra_title_imagePath.
     */
    public String mExtra_title_imagePath = null;
    protected String mRecycledCache = null;
    /**
     * Starts at construction time and changes only through setLastActiveTime.
     */
    protected long mLastActiveTime = System.currentTimeMillis();

    /**
     * Delayed-load data from setDalyLoad; while it is non-empty, captureBitmap hands back the
     * recovery bitmap instead of capturing the page.
     */
    protected String mExtra = "";
    /**
     * When non-empty, getTitle reports this instead of the page title; setTitle clears it.
     */
    protected String mExtra_title = "";
    /**
     * Minus one until setDalyLoad supplies a time.
     */
    protected long mExtra_title_time=-1;
    /**
     * Passed to the current child by canGoForward.
     */
    public ArrayList<Object> removedViews = new ArrayList<>();
    protected BrowserCallback mUIController;
    /**
     * Holds only the latest error, joined as message||httpError.
     */
    private String errorInfoCache;
    /**
     * Placeholder page created on first use and reused whenever the container has no children.
     */
    public HomeView tempuse;
    /**
     * Screen coordinates of the last ACTION_DOWN seen in onInterceptTouchEvent.
     */
    private int touchX;
    private int touchY;
    /**
     * Y of that same touch, relative to this view rather than the screen.
     */
    int touchViewY;
    boolean isWhite = false;


    /**
     * Only stores the context; initWebView must run before setForegroundTab, because it is what
     * sets mUIController.
     */
    public YjWebViewBase(Context contexst) {
        super(contexst);
        mContext = contexst;
    }

    @Override
    public void setShouldClearHis(boolean shouldClearHis) {

    }

    @Override
    public boolean getShouldClearHis() {
        return false;
    }

    public int setShouldChargeBlock(String urls) {
        return 0;
    }

    public int shouldChargeBlock() {
        return 0;
    }

    public void setTag(int postion) {
    }

    /**
     * Each call replaces the previous entry: timeout and 404 are stored as timeout||404.
     */
    public void addErrorInfo(String s, String httperror) {
        //缓存短暂的错误信息
        errorInfoCache = s + "||" + httperror;
    }

    @Override
    public String getErrorInfoCache() {
        return errorInfoCache;
    }

    @Override
    public void reload() {

    }


    public Object getSession() {
        return null;
    }

    @Override
    public void setCore(int core) {

    }

    /**
     * With no children, this reads the core of the placeholder HomeView.
     */
    @Override
    public int getCoreTag() {
        return getCurrentChild().getCore();
    }

    @Override
    public String getKey() {
        return getCurrentChild().getWebkey();
    }

    @Override
    public View getView() {
        return null;
    }

    ;

    public void destroy() {

    }

    public void onDestory(BrowserView view) {

    }


    @Override
    public void setErrorUrl(String errorurl) {

    }

    @Override
    public void stopLoading() {
        getCurrentChild().stopLoading();
    }

    @Override
    public String getOriginalUrl() {
        return getCurrentChild().getOriginalUrl();
    }

    @Override
    public int getProgress() {
        return getCurrentChild().getProgress();
    }

    public void setTouchByUser(boolean isTouchByUser) {
        getCurrentChild().setTrueouchByUser(isTouchByUser);
    }

    public void setFindListener(FindListener findListener) {
        getCurrentChild().setFindListener(findListener);
    }

    public void findAllAsync(String keyword) {
        getCurrentChild().findAllAsync(keyword);
    }

    public void findNext(boolean forward) {
        getCurrentChild().findNext(forward);
    }

    public void clearMatches() {
        getCurrentChild().clearMatches();
    }

    /**
     * Searches only the topmost child, so text in pages beneath it is not found; with no children
     * it falls back to the normal FrameLayout search.
     */
    @Override
    public void findViewsWithText(ArrayList<View> outViews, String text, int flags) {
        View current = getCurrentView();
        if (current == null) {
            super.findViewsWithText(outViews, text, flags);
            return;
        }
        current.findViewsWithText(outViews, text, flags);
    }

    public void clearHistory() {

    }

    @Override
    public void clearDataFromHost(String host) {

    }

    public boolean isBlank() {
        return false;
    }

    /**
     * An empty container counts as destroyed; an exception while counting is treated as not
     * destroyed.
     */
    @Override
    public boolean checkIsDestory() {
        try {
            if (getChildCount() == 0) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Uses an exact class match, so subclasses of HomeView do not count; because an empty
     * container yields the placeholder HomeView, an empty tab reports true.
     */
    @Override
    public boolean checkIsHomePage() {
        try {
            if (getCurrentChild() == null) {
                return false;
            }
            return getCurrentChild().getClass() == HomeView.class;
        } catch (Exception e) {
            return false;
        }
    }

    public void mute(boolean mute) {

    }

    public String loadReturnJs(String js) {
        return "";
    }

    public SslCertificate getSslCertificate() {
        return null;
    }

    @Override
    public void setBlockDomList(String blockDomList) {
        this.blockDomList = blockDomList;
    }

    /**
     * Scrolling goes through the hosting activity, not through the current child.
     */
    @Override
    public void scrollPage() {
        ((BrowserActivity) mContext).scrollWeb(5);
    }

    /**
     * Forwards to the child and, for a usable bitmap, saves a copy on a pool thread while passing
     * the bitmap on at once, so the callback can run before mExtra_title_imagePath is updated.
     */
    @Override
    public void captureBitmapAsync(final WebTab.BitmapCallback callback) {
        getCurrentChild().captureBitmapAsync(new WebTab.BitmapCallback() {
            @Override
            public void onBitmapCaptured(Bitmap b) {
                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (b != null && !b.isRecycled()) {
                                // The file name is the MD5 of the current URL under the root path;
                                // if that file already exists, a random id is appended so the
                                // older snapshot is kept.
                                String url = HashUtils.md5(getUrl());
                                String rootPath = FileUtils.getRootPath();
                                File image = new File(rootPath + "/" + url);
                                if (image.exists()) {
                                    url = url + UuidUtils.randomId();
                                }
                                mExtra_title_imagePath = BitmapUtils.saveBitmap(url, b, 100);

                            }
                        } catch (Exception e) {
                        }
                    }
                });

                // Runs even when the bitmap is null or recycled; only the save is skipped then.
                callback.onBitmapCaptured(b);
            }
        });
    }

    /**
     * Builds script that moves each playing video, in the page and in its iframes, by pos seconds,
     * clamped between 0 and the video's duration; paused videos are left alone.
     */
    @Override
    public void setPlayerPos(int pos) {

        String script = "javascript:" + "var videos = document.getElementsByTagName('video');\n" +
                "for (var i = 0; i < videos.length; i++) {\n" +
                "    var video = videos[i];\n" +
                "    if (!video.paused) {\n" +
                "        var currentTime = video.currentTime;\n" +
                "        var newTime = currentTime " + (pos > 0 ? "+" : "") + pos + "; \n" +
                "        if (newTime < 0) {\n" +
                "            newTime = 0; \n" +
                "        } else if (newTime > video.duration) {\n" +
                "            newTime = video.duration;\n" +
                "        }\n" +
                "        video.currentTime = newTime;\n" +
                "    }\n" +
                "}\n" +
                "\n" +
                "var iframes = document.querySelectorAll('iframe');\n" +
                "iframes.forEach(function (iframe) {\n" +
                "    var iframeDoc = iframe.contentDocument || iframe.contentWindow.document;\n" +
                "    var videos = iframeDoc.getElementsByTagName('video');\n" +
                "for (var i = 0; i < videos.length; i++) {\n" +
                "    var video = videos[i];\n" +
                "    if (!video.paused) {\n" +
                "        var currentTime = video.currentTime;\n" +
                "        var newTime = currentTime " + (pos > 0 ? "+" : "") + pos + "; \n" +
                "        if (newTime < 0) {\n" +
                "            newTime = 0; \n" +
                "        } else if (newTime > video.duration) {\n" +
                "            newTime = video.duration;\n" +
                "        }\n" +
                "        video.currentTime = newTime;\n" +
                "    }\n" +
                "}\n" +
                "\n" +
                "});\n";

        loadJs(script);
    }

    /**
     * Only playing videos get the new rate, in the page and in its iframes; paused ones keep
     * theirs.
     */
    @Override
    public void setPlayerSpeed(float changeSpeed) {
        loadJs("javascript:" +
                "var playbackRate = " + changeSpeed + ";\n" +
                "var videos = document.getElementsByTagName('video');\n" +
                "for (var i = 0; i < videos.length; i++) {\n" +
                "    var video = videos[i];\n" +
                "    if (!video.paused) {\n" +
                "        video.playbackRate = playbackRate;\n" +
                "    }\n" +
                "}\n" +
                "var iframes = document.querySelectorAll('iframe');\n" +
                "iframes.forEach(function (iframe) {\n" +
                "    var iframeDoc = iframe.contentDocument || iframe.contentWindow.document;\n" +
                "    var videos = iframeDoc.getElementsByTagName('video');\n" +
                "for (var i = 0; i < videos.length; i++) {\n" +
                "    var video = videos[i];\n" +
                "    if (!video.paused) {\n" +
                "        video.playbackRate = playbackRate;\n" +
                "    }\n" +
                "}\n" +
                "});\n");
    }

    @Override
    public void captureLongBitmapAsync(WebTab.BitmapCallback callback) {
        getCurrentChild().captureLongBitmapAsync(callback);
    }

    /**
     * The context must implement BrowserCallback or the cast throws; setForegroundTab depends on
     * the controller set here.
     */
    protected void initWebView(Context context) {
        setBackground(null);
        mUIController = (BrowserCallback) context;
    }

    /**
     * Stored by setBlockDomList.
     */
    String blockDomList;


    public void addAdNum() {

    }


    public void initializePreferences(Context context) {

    }


    /**
     * Load the URL into the WebView
     */
    @Override
    public void loadUrl(String url) {
        loadUrl(url, false);
    }

    /**
     * Records the URL in BrowserConfig first. It then builds a new page through addWeb when the
     * container is empty, the top child is not a web page, or newWeb is set; otherwise the current
     * child loads the URL. Here checkIsWeb returns false, so this class always takes the addWeb
     * path.
     */
    @Override
    public void loadUrl(String url, boolean newWeb) {
        BrowserConfig.getInstance().setLoadingUrl(url);
        if (getChildCount() == 0 || !checkIsWeb() || newWeb) {
            addWeb(url);
            return;
        }
        getCurrentChild().loadUrl(url);
    }

    public Object addWeb(String s, Map<String, String> webSearchBar) {
        return null;
    }

    @Override
    public void addWeb(String url) {

    }


    public void addHomeView() {

    }

    public boolean checkIsWeb() {
        return false;
    }

    public Object addCallBackWeb(String s, WebTab.TabCallback tabCallback, boolean b) {
        return null;
    }

    public void setIsfinish(boolean isfinish) {

    }

    public boolean isIsfinish() {
        return false;
    }

    public ArrayList<BrowserView> getViewList() {
        return null;
    }

    public BrowserView checkUcHave(View cView) {
        return null;
    }

    @Override
    public WebSettingsBridge getSettings() {
        return null;
    }

    @Override
    public String getRealUrl() {
        return null;
    }

    @Override
    public String getUA() {
        return null;
    }

    @Override
    public void restoreState(Bundle state) {

    }

    @Override
    public void saveState(Bundle outState) {

    }

    @Override
    public void saveWebArchive(String filename) {

    }

    @Override
    public void pauseTimers() {

    }

    public void resumeTimers() {

    }

    /**
     * Marks the current child as paused; resume clears the same flag.
     */
    @Override
    public void onPause() {
        if (getCurrentChild() != null)
            getCurrentChild().setStatus_indongjie(true);
    }

    @Override
    public void resume() {
        if (getCurrentChild() != null)
            getCurrentChild().setStatus_indongjie(false);
    }

    @Override
    public boolean isStatus_indongjie() {
        return false;
    }

    @Override
    public void onPauseJustVideo() {
        if (getCurrentChild() != null)
            getCurrentChild().onPauseJustVideo(true);
    }

    @Override
    public void scrollTo(int x, int y) {
        getCurrentChild().scrollTo(x, y);
    }

    @Override
    public void voiceCtrol(String str) {

    }

    public void clearAllCookies() {

    }

    @Override
    public void startTinyScreen() {

    }

    @Override
    public boolean isTinyScreen() {
        return false;
    }

    public void onPausewithmusic() {
        getCurrentChild().setStatus_indongjiewithmusic(true);
    }

    public void removeViewClear() {

    }

    @Override
    public void notifyPageFinished(String mUrl) {

    }

    @Override
    public void notifyPageStarted() {

    }

    public String getSearchTitle() {
        return null;
    }

    public String getSelectText() {
        return null;
    }


    public void removeCurrentView() {

    }

    public void replaceView() {

    }

    public void goForWordYjsearch(Bundle bundle) {

    }

    @Override
    public void incognito(int position) {

    }

    @Override
    public boolean isIngobak() {
        return com.norvanex.modulefunc.utils.AppAllUseUtil.getInstance().isIngoback();
    }

    /**
     * True only when the current child's core is the YJSEARCHVIEW type.
     */
    @Override
    public boolean checkIsYJsearch() {
        BrowserView checkChild = getCurrentChild();
        if (checkChild == null) {
            return false;
        } else if (checkChild.getCore() == CoreType.YJSEARCHVIEW.getState()) {
            return true;
        }
        return false;

    }

    /**
     * UC and Gecko cores always count, and the system WebView counts only while force-dark is
     * enabled; any other core, or no child, gives false.
     */
    @Override
    public boolean checkIsSysWeb() {
        BrowserView checkChild = getCurrentChild();
        if (checkChild == null) {
            return false;
        } else if (checkChild.getCore() == CoreType.UCWEBVIEW.getState()) {
            return true;
        } else if (checkChild.getCore() == CoreType.GECKOVIEW.getState()) {
            return true;
        } else if (checkChild.getCore() == CoreType.SYSWEBVIEW.getState()) {

            {
                return WebUtils.isForceDarkEnabled();
            }
        }
        return false;
    }


    /**
     * Makes the same decision as checkIsSysWeb.
     */
    public boolean checkIsSysWebView() {
        BrowserView checkChild = getCurrentChild();
        if (checkChild == null) {
            return false;
        } else if (checkChild.getCore() == CoreType.UCWEBVIEW.getState()) {
            return true;
        } else if (checkChild.getCore() == CoreType.GECKOVIEW.getState()) {
            return true;
        } else if (checkChild.getCore() == CoreType.SYSWEBVIEW.getState()) {

            {
                return WebUtils.isForceDarkEnabled();
            }
        }
        return false;
    }


    /**
     * With delayed-load data set, answers straight away with the recovery bitmap tagged rand.
     * Otherwise the child captures; a usable bitmap is also saved in the background, and the
     * callback receives whatever extra the child reports. An exception thrown before the child
     * answers falls back to the recovery bitmap.
     */
    @Override
    public void captureBitmap(WebTab.IndexedBitmapCallback callback, int rand) {

        try {
            if (!TextUtils.isEmpty(mExtra)) {
                Bitmap b = BrowserConfig.getInstance().getRecoveryBitmap();
                callback.onBitmapCaptured(b, rand);
                return;
            }

            getCurrentChild().captureBitmap(new WebTab.IndexedBitmapCallback() {
                @Override
                public void onBitmapCaptured(Bitmap bitmap, Object extra) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Checked again because the bitmap may be recycled between
                                    // scheduling and this run.
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        // Same naming as captureBitmapAsync: the MD5 of the URL,
                                        // plus a random id on a collision.
                                        String url = HashUtils.md5(getUrl());
                                        String rootPath = FileUtils.getRootPath();
                                        File image = new File(rootPath + "/" + url);
                                        if (image.exists()) {
                                            url = url + UuidUtils.randomId();
                                        }
                                        mExtra_title_imagePath = BitmapUtils.saveBitmap(url, bitmap, 100);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            }
                        });

                    }
                    callback.onBitmapCaptured(bitmap, extra);
                }
            }, rand);
        } catch (Exception e) {
            callback.onBitmapCaptured(BrowserConfig.getInstance().getRecoveryBitmap(), rand);
            e.printStackTrace();
        }


    }

    @Override
    public void destroyDrawingCache() {
        getCurrentChild().destroyDrawingCache();
    }

    @Override
    public void setDrawingCacheEnabled(boolean enabled) {
        getCurrentChild().setDrawingCacheEnabled(enabled);
    }

    @Override
    public void setRecycledCache(String cache) {
        mRecycledCache = cache;
    }

    @Override
    public String getRecycledCache() {
        return mRecycledCache;
    }

    /**
     * A tab qualifies only if it has children, is not loading, is not in tiny-screen mode, is not
     * a new page, and has a URL starting with http, which covers https too; any exception means
     * not recyclable.
     */
    @Override
    public boolean isRecyclable() {
        try {
            if (checkIsDestory()) {
                return false;
            }
            if (!isLoading() && !isTinyScreen() && !isNewPage()) {
                String url = getUrl();
                if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    @Override
    public void recycleTab() {

    }

    @Override
    public void setLastActiveTime(long lastActiveTime) {
        mLastActiveTime = lastActiveTime;
    }

    @Override
    public long getLastActiveTime() {
        return mLastActiveTime;
    }



    /**
     * Topmost means last added; getChildAt returns null for the index -1 that an empty container
     * produces, so this returns null then.
     */
    public View getCurrentView() {
        View cc = null;
        try {

            cc = getChildAt(getChildCount() - 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return cc;

    }

    /**
     * Resolution order: the placeholder when empty, then checkUcHave on the top child, then a
     * direct cast. A failed cast returns a fresh HomeView each time, not the cached placeholder.
     */
    @Override
    public BrowserView getCurrentChild() {
        if (getChildCount() == 0) {
            if (tempuse == null)
                tempuse = new HomeView(mContext);
            return tempuse;
        }
        View cc = null;
        try {

            cc = getChildAt(getChildCount() - 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The hook gets the first chance to map the top view to a BrowserView; in this class it
        // returns null.
        BrowserView webUcview = checkUcHave(cc);
        if (webUcview != null)
            return webUcview;
        try {
            BrowserView webYjView = (BrowserView) cc;
            return webYjView;

        } catch (Exception e4) {
            e4.printStackTrace();
        }
        return new HomeView(mContext);
    }

    ;

    public HitTestResult getHitTestResult() {
        return getCurrentChild().getMyHitTestResult();
    }

    /**
     * The current child may claim the event first; when it does, the touch point is not recorded.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (getCurrentChild().onInterceptTouchEvent(event)) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = (int) event.getRawX();
            touchY = (int) event.getRawY();
            touchViewY = (int) event.getY();
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public int getTouX() {
        return touchX;
    }

    @Override
    public int getTouY() {
        return touchY;
    }

    public int getTouchViewY() {
        return touchViewY;
    }

    public void freeMemory() {
        getCurrentChild().freeMemory();
    }

    public int getContentHeight() {
        return 0;
    }

    @Override
    public void addwebcache(Bundle bundle) {

    }

    public boolean ingoback() {
        return false;
    }

    ;

    public int getAdNum() {
        return getCurrentChild().getAdNum();
    }

    public void cleatAdNum() {
        getCurrentChild().cleatAdNum();
    }

    public void onResume() {

    }

    @Override
    public void postDelayed(Runnable runnable, int delay) {

    }


    @Override
    public void printPdf(WebTab.PrintPdfListener printPdfListener) {
    }

    @Override
    public void animVisiable(int code) {
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }


    @Override
    public VideoViewWrapper getVideoview() {
        return getCurrentChild().getVideoview();
    }

    @Override
    public float getmScrollY() {

        return getCurrentChild().getScrollY();
    }

    public float getmScrollX() {

        return getCurrentChild().getMyScrollX();
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enabled) {
        getCurrentChild().setVerticalScrollBarEnabled(enabled);
    }


    @Override
    public void loadDataWithBaseURL(String url, String data, String mimeType,
                                    String encoding, Object historyUrl) {

    }

    @Override
    public void addView(View view, LinearLayout.LayoutParams params) {
        super.addView(view, params);
    }

    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public boolean canGoBack2() {
        return false;
    }

    public boolean getIsPcViewPort() {
        return false;
    }

    public void setViewportMode(boolean pcMode) {

    }

    public boolean getWebTop() {
        return false;
    }

    @Override
    public boolean canGoForward() {
        return getCurrentChild().canGoForward(removedViews);
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public boolean isNewPage() {
        return false;
    }

    @Override
    public boolean isSameUrl(String url) {
        return false;
    }

    /**
     * Off the main thread, returns an empty string without touching the child.
     */
    @Override
    public String getTitle() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            return "";
        }
        String resultTitle = "";
        try {
            resultTitle = getCurrentChild().getTitle();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A delayed-load title wins and carries the @yjunclose marker exactly once: News becomes
        // News@yjunclose, and News@yjunclose is kept as is.
        if (!TextUtils.isEmpty(mExtra_title)) {
            if (mExtra_title.contains("@yjunclose")) {
                resultTitle = mExtra_title;
            } else {
                resultTitle = mExtra_title + "@yjunclose";
            }
        }
        try {
            // Shows the mirror host as greasyfork.org in titles.
            if (resultTitle.contains(ReplaceRules.GREASYFORK_MIRROR)) {
                resultTitle = resultTitle.replace(ReplaceRules.GREASYFORK_MIRROR, "greasyfork.org");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultTitle;
    }

    /**
     * Clearing mExtra_title lets getTitle report the real title again.
     */
    @Override
    public void setTitle(String title) {
        getCurrentChild().setTitle(title);
        mExtra_title = "";
    }

    @Override
    public Bitmap getBitMapByCache(String url) {
        return getCurrentChild().getBitMapByCache(url);
    }

    @Override
    public String getUrl() {
        return null;
    }

    public void goBack() {

    }

    ;

    public void goForward() {

    }

    ;

    @Override
    public void setScale(float scale) {

    }

    @Override
    public float getScale() {
        return 0f;
    }

    public void setTextZoom(int textZoom) {
        getCurrentChild().setTextZoom(textZoom);
    }

    @Override
    public void setDayOrNight(boolean isDay) {
        getCurrentChild().setDayOrNight(isDay);
    }

    @Override
    public void setLoadsImagesAutomatically(boolean flag) {
        getCurrentChild().setLoadsImagesAutomatically(flag);
    }

    @Override
    public void clearCache(boolean b) {
        getCurrentChild().clearCache(b);
    }

    @Override
    public void addYjSearchView(String url) {

    }

    @Override
    public String getCookie(String url) {
        return null;
    }

    /**
     * Empty here, so the scripts from setPlayerPos and setPlayerSpeed run only where this is
     * overridden.
     */
    @Override
    public void loadJs(String js) {

    }

    @Override
    public void sendPortMsg(String msg) {

    }

    public String getDalyLoad() {
        return null;
    }

    ;

    public String getDalyLoadTitle() {
        return null;
    }

    ;

    public long getDalyLoadTime() {
        return mExtra_title_time;
    }

    ;

    /**
     * Fills the delayed-load state that captureBitmap and getTitle read; passing an empty mExtra
     * turns off the recovery-bitmap path.
     */
    @Override
    public void setDalyLoad(String mExtra, String mExtra_title, long mExtra_title_time, String mExtra_title_imagePath) {
        this.mExtra = mExtra;
        this.mExtra_title = mExtra_title;
        this.mExtra_title_time = mExtra_title_time;
        this.mExtra_title_imagePath = mExtra_title_imagePath;
    }

    @Override
    public String getExtraTitleImagePath() {
        return mExtra_title_imagePath;
    }

    @Override
    public void setExtra_title_imagePath(String imagePath) {
        mExtra_title_imagePath = imagePath;
    }

    public String getErrorUrl() {
        return null;
    }

    @Override
    public void setForceBack(boolean forceBack) {

    }

    @Override
    public void setForceBackurl(String url) {

    }

    /**
     * Only a true value notifies the controller; false is ignored.
     */
    @Override
    public void setForegroundTab(boolean foreground) {
        if (foreground) {
            mUIController.onTabForeground(this);
        }
    }

    @Override
    public boolean isWhite() {
        return isWhite;
    }

    @Override
    public void setWhite(boolean isWhite) {
        this.isWhite = isWhite;
    }

    public void setWebViewTransport(WebTab webTab, Object transport) {

    }

    /**
     * Lowers the activity's scroll offset by 1000 before scrolling with a negative step.
     */
    public void scrollPageTop() {

        BrowserActivity browserActivity = ((BrowserActivity) mContext);
        browserActivity.setScrollOffset(browserActivity.getScrollOffset() - 1000);
        browserActivity.scrollWeb(-5);
    }

    /**
     * Runs the script in the current child, whose callback receives the result.
     */
    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        getCurrentChild().evaluateJavascript(script, resultCallback);
    }


    @Override
    public boolean sendWebTranslateCommand(String js) {
        return ApiResponseHelper.sendTranslateCommand(this, js);
    }

    /**
     * The argument order differs from SmoothScrollTask, whose constructor takes startX first.
     * Interrupting the previous thread makes its sleep throw, so the old animation stops posting
     * steps once that sleep is cut short.
     */
    public void scrollTo(final int targetX, final int targetY, final int startX) {
        Thread mThread = this.mThread;
        if (mThread != null) {
            mThread.interrupt();
        }
        (this.mThread = new Thread(new SmoothScrollTask(this, startX, targetX, targetY))).start();
    }

    /**
     * 平滑滚动线程
     */
    private Thread mThread;

}
