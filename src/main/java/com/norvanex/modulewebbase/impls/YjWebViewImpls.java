/*
 * Declares the tab-level web view that TabsManagerImpls stores and the activity works with. It
 * wraps a current YjInerWebview child reached through getCurrentChild, and adds page-kind checks,
 * delayed loading, back and forward handling, state save and restore, captures, find-in-page,
 * video control, incognito and ad counting. The nested interfaces carry tab-creation and
 * bitmap-capture results back to callers.
 */
package com.norvanex.modulewebbase.impls;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;

import com.norvanex.modulewebbase.YjWebSettings;

import java.util.ArrayList;
import java.util.Map;

public interface YjWebViewImpls {

    boolean dispatchTouchEvent(MotionEvent ev);

    void loadUrl(String url);

    boolean isBlank();

    boolean isNewPage();

    boolean isWhite();

    void setWhite(boolean white);

    /**
     * Overload with an extra boolean flag; the one-argument loadUrl has no such flag.
     */
    void loadUrl(String url, boolean autotabsActivity);

    /**
     * Returns an Object, unlike the one-argument addWeb, which returns nothing.
     */
    Object addWeb(String url, Map<String, String> additionalHttpHeaders);

    void addWeb(String url);

    void sendPortMsg(String msg);

    void scrollPage();

    void scrollPageTop();

    void reload();

    void stopLoading();

    void destroy();

    String getUrl();

    int getCoreTag();

    String getCookie(String url);

    String getUA();

    void incognito(int typeIncognito);

    void notifyPageStarted();

    String getTitle();

    void mute(boolean mMute);

    VideoCtrolImpls getVideoview();

    void setDalyLoad(String info, String url, long urlHashCode, String getfilename);

    void pauseTimers();

    void onPause();

    void resume();


    void animVisiable(int isVisiable);

    void cleatAdNum();


    boolean isShown();


    boolean getShouldClearHis();

    void setShouldClearHis(boolean shouldClearHis);

    /**
     * historyUrl is typed Object here, but String on YjInerWebview.loadDataWithBaseURL.
     */
    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, Object historyUrl);

    void setVisibility(int visibility);

    String getExtraTitleImagePath();

    void addAdNum();

    /**
     * Takes a CallbackPdfinterface, which declares no methods.
     */
    void printPdf(CallbackPdfinterface callbackPdfinterface);

    void findViewsWithText(ArrayList<View> result, String toString, int searchAll);

    void setErrorUrl(String errorUrl);

    String getErrorUrl();

    void setCore(int core);

    /**
     * Returns a float, while CustInnerWebViewImpl.getScrollY returns an int.
     */
    float getmScrollY();

    View getView();

    void evaluateJavascript(String fs, ValueCallback<String> valueCallback);

    void postDelayed(Runnable action, int delayMills);

    boolean isLoading();

    int getProgress();

    void saveState(Bundle webState);

    void restoreState(Bundle savedInstanceState);

    void goForward();

    void setTitle(String title);

    void setDayOrNight(boolean day);

    Context getContext();

    ViewParent getParent();

    YjWebSettings getSettings();

    /**
     * canGoBack and canGoBack2 have identical signatures, so callers choose between them by name.
     */
    boolean canGoBack();

    boolean canGoBack2();

    boolean canGoForward();

    void goBack();

    int getWidth();

    int getHeight();

    int getContentHeight();

    boolean isTinyScreen();

    void saveWebArchive(String finalOpenName);

    void captureLongBitmapAsync(final Callbackinterface callbackinterface);

    void captureBitmapAsync(final Callbackinterface callbackinterface);

    /**
     * Pairs with Callbackinterfaceobj, so the callback gets an Object along with the bitmap.
     */
    void captureBitmap(final Callbackinterfaceobj callbackinterfaceobj, final int tag);

    void findAllAsync(String key);

    void findNext(boolean forward);

    void setFindListener(browser.api.FindListener findListener);

    void clearMatches();

    void setForegroundTab(boolean foreground);

    String getSearchTitle();

    String getSelectText();

    boolean checkIsSysWeb();

    void addwebcache(Bundle data);

    boolean checkIsHomePage();

    Bitmap getBitMapByCache(String mCurrentUrl);

    void setLoadsImagesAutomatically(boolean autoLoad);

    void clearDataFromHost(String host);

    boolean isSameUrl(String url);

    String getKey();

    void notifyPageFinished(String url);

    void scrollTo(int x, int jinbaiScreenHeight);

    int getVisibility();

    void setForceBack(boolean forceBack);

    boolean ingoback();

    boolean isIngobak();

    void voiceCtrol(String url);

    boolean checkIsDestory();

    long getDalyLoadTime();

    void setScale(float scale);

    float getScale();

    void clearHistory();

    void clearCache(boolean clearDiskFiles);

    void addYjSearchView(String url);

    void addHomeView();

    void addView(View view);

    /**
     * This overload accepts only LinearLayout.LayoutParams, not general ViewGroup params.
     */
    void addView(View view, LinearLayout.LayoutParams layoutParams);

    YjInerWebview getCurrentChild();

    boolean isStatus_indongjie();

    void loadJs(String jsJust);

    void setBlockDomList(String blockDomList);

    /**
     * Declared public explicitly; interface methods are public either way.
     */
    public String getOriginalUrl();

    boolean checkIsYJsearch();

    boolean checkIsWeb();

    String getDalyLoad();

    String getRealUrl();

    void startTinyScreen();

    void setPlayerSpeed(float spped);

    void setPlayerPos(int playerPos);

    int getTouX();

    int getTouY();

    void setTouchByUser(boolean touched);

    void setForceBackurl(String forceBackurl);

    void onPauseJustVideo();

    /**
     * Passed to newTab and initializeTabs on TabsManagerImpls; its one method receives a
     * YjWebViewImpls.
     */
    interface WebAddCallback {
        void webadd(YjWebViewImpls yjWebView);
    }

    /**
     * Declares no methods, so it serves only as the parameter type of printPdf.
     */
    interface CallbackPdfinterface {

    }

    /**
     * Used by captureBitmapAsync and captureLongBitmapAsync; it delivers only the bitmap.
     */
    interface Callbackinterface {
        void callbackfun(Bitmap bitmap);
    }

    /**
     * Used by captureBitmap; the callback receives the bitmap together with an Object.
     */
    interface Callbackinterfaceobj {
        void objcallbackfun(Bitmap bitmap, Object obj);
    }

}
