/*
 * Declares what one inner web view provides to its YjWebViewImpls container, which returns it from
 * getCurrentChild. It covers loading, navigation and caching, state save and restore through
 * Bundles, bitmap captures, printing, find-in-page, zoom and scrolling, ad counters and video
 * control. Capture and print results come back through callback interfaces instead of return
 * values.
 */
package com.norvanex.modulewebbase.impls;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.print.PrintDocumentAdapter;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.webkit.ValueCallback;

import com.norvanex.modulewebbase.YjWebSettings;
import com.norvanex.modulewebbase.utils.UIController;

import java.util.ArrayList;
import java.util.Map;

public interface YjInerWebview {
    boolean getIsTop();

    String getStarthost();

    String getUserAgentString();

    YjWebSettings getMySetting();

    String getRealUrl();

    String getLastUrl();

    int getCore();

    void destory();

    /**
     * Takes a plain Map, unlike CustInnerWebViewImpl.loadUrl, which requires a HashMap.
     */
    void loadUrl(String url, Map<String, String> additionalHttpHeaders);

    void loadUrl(String url);

    int getContentHeight();

    void clearHistory();

    void clearCache(boolean clearDiskFiles);

    void stopLoading();

    int getProgress();


    void freeMemory();


    void onPauseJustVideo(boolean justVideo);

    void onResume();

    void reload();

    String getOutUrl(String url);

    void setTrueouchByUser(boolean touchByUser);

    void pause();

    void resumeCurrent(AlphaAnimation animation, UIController uiController);

    /**
     * Both capture methods return nothing; the bitmap reaches the caller later through
     * Callbackinterface.callbackfun.
     */
    void captureBitmapAsync(final YjWebViewImpls.Callbackinterface callbackinterface);

    void captureLongBitmapAsync(final YjWebViewImpls.Callbackinterface callbackinterface);

    void saveMyState(Bundle bundle);

    void restoreMyState(Bundle bundle);

    boolean onInterceptTouchEvent(MotionEvent ev);

    void setDayOrNight(boolean day);

    void setVisibility(int isVisiable);

    YjHitTestResult getMyHitTestResult();

    String getTitle();

    void setTitle(String title);

    boolean canGoBack();

    /**
     * Takes a list of old views, while canWebGoForward further down takes no arguments.
     */
    boolean canGoForward(ArrayList<Object> oldViews);

    void goForward();

    void addJavascriptInterface(Object x5jsBridge, String streamingBridge);

    String getOriginalUrl();

    void saveWebArchive(String path);

    /**
     * The PrintDocumentAdapter is handed to PrintCallBack.res instead of being returned.
     */
    void createPrintDocumentAdapter(String filename, PrintCallBack printCallBack);

    void setLoadsImagesAutomatically(boolean autoLoad);

    /**
     * The body is passed as bytes that the caller has already encoded.
     */
    void postUrl(String url, byte[] encode);

    void findAllAsync(String searhMetea);

    Bitmap getBitMapByCache(String key);

    /**
     * historyUrl is a String here, while the container's loadDataWithBaseURL types it as Object.
     */
    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    float getScale();

    void setScale(float scale);

    Bitmap getFavicon();

    /**
     * Unlike the async captures, its callback gets an Object as well as the bitmap, and the call
     * also takes an int tag.
     */
    void captureBitmap(final YjWebViewImpls.Callbackinterfaceobj callbackinterfaceobj, final int tag);

    void findNext(boolean forward);

    void clearMatches();

    /**
     * status_indongjie has both a getter and a setter; the withmusic variant below has only a
     * setter.
     */
    boolean isStatus_indongjie();

    void setStatus_indongjie(boolean status_indongjie);

    void loadJs(String readModel);

    void setStatus_indongjiewithmusic(boolean status_indongjiewithmusic);

    void setFindListener(browser.api.FindListener findListener);

    void setTextZoom(int textSize);


    VideoCtrolImpls getVideoview();

    void setInitialScale(int scale);

    float getMyScrollX();

    /**
     * addAdNum, cleatAdNum and getAdNum form a counter group that is also mirrored on
     * YjWebViewImpls.
     */
    void addAdNum();

    void cleatAdNum();

    boolean canWebGoForward();

    void destroyDrawingCache();

    void setDrawingCacheEnabled(boolean enabled);

    int getAdNum();

    /**
     * Takes the container and a second view typed Object, so the signature does not fix that
     * view's class.
     */
    void setWebViewTransport(YjWebViewImpls yjWebViewImpls, Object webview);

    void scrollTo(int dx, int dy);

    /**
     * Returns an int, while the container's getmScrollY returns a float.
     */
    int getScrollY();

    void evaluateJavascript(String process, ValueCallback<String> valueCallback);

    String getWebkey();

    int getHeight();

    void setVerticalScrollBarEnabled(boolean enabled);

    /**
     * Has a single method, so a lambda can be passed where a PrintCallBack is expected.
     */
    interface PrintCallBack {
        void res(PrintDocumentAdapter printDocumentAdapter);
    }
}
