/*
 * Declares what the browser does with a page view: loading by URL, with headers, by POST bytes or
 * from a data string, plus history, find-in-page, zoom, state saving, captures and printing. Work
 * that finishes later reports back through a callback: FindListener for find results, WebTab
 * bitmap callbacks for captures, PrintAdapterListener for printing and a ValueCallback for script
 * results.
 */
package browser.api;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.print.PrintDocumentAdapter;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.webkit.ValueCallback;

import java.util.ArrayList;
import java.util.Map;

public interface BrowserView {
    void setTitle(String url);

    String getUrl();

    String getLastUrl();

    String getOriginalUrl();

    int getProgress();

    String getRealUrl();

    void setFindListener(FindListener findListener);

    float getScale();

    boolean getIsTop();

    String getStarthost();

    float getMyScrollX();

    int getContentHeight();

    HitTestResult getMyHitTestResult();

    com.norvanex.modulewebbase.WebSettingsBridge getMySetting();

    String getOutUrl(String urlStr);

    String getTitle();

    boolean isStatus_indongjie();

    void setStatus_indongjiewithmusic(boolean isStatus_indongjiewithmusic);

    void setStatus_indongjie(boolean b);

    void loadJs(String js);

    void onPauseJustVideo(boolean createInnerWebView);

    void scrollTo(int i, int minY);

    void clearHistory();

    void restoreMyState(Bundle bundle);

    void saveMyState(Bundle bundle);

    boolean canGoBack();

    boolean canGoForward(ArrayList<Object> legalUrl);

    void goForward();

    boolean canWebGoForward();

    void onResume();

    void pause();

    void destory();

    void destroyDrawingCache();

    void setDrawingCacheEnabled(boolean b);

    Bitmap getBitMapByCache(String url);

    /**
     * Captures come back through the callback rather than as a return value; captureBitmap also
     * takes an index that goes along with its IndexedBitmapCallback.
     */
    void captureBitmapAsync(WebTab.BitmapCallback callback);

    void captureLongBitmapAsync(WebTab.BitmapCallback callback);

    void captureBitmap(WebTab.IndexedBitmapCallback callback, int index);

    void loadUrl(String url);

    Bitmap getFavicon();

    void cleatAdNum();

    void addAdNum();

    int getAdNum();

    /**
     * The script's result reaches callback as a String.
     */
    void evaluateJavascript(String script, ValueCallback<String> callback);

    String getWebkey();

    void saveWebArchive(String name);

    int getHeight();

    int getScrollY();

    String getUserAgentString();

    void setWebViewTransport(WebTab webTab, Object transport);


    /**
     * The byte array is sent as the body of the request to url.
     */
    void postUrl(String url, byte[] bytes);

    void freeMemory();

    void resumeCurrent(AlphaAnimation animation, com.norvanex.modulewebbase.utils.BrowserCallback callback);

    /**
     * The print adapter is handed to printAdapterListener rather than returned.
     */
    void createPrintDocumentAdapter(String id, PrintAdapterListener printAdapterListener);

    /**
     * Print adapter listener
     */
    interface PrintAdapterListener {
        void onPrintDocumentAdapter(PrintDocumentAdapter adapter);
    }


    /**
     * Starts a search whose match counts reach the FindListener given to setFindListener; findNext
     * then moves through the matches and clearMatches drops them.
     */
    void findAllAsync(String input);


    void loadUrl(String url, Map<String, String> headers);

    void findNext(boolean forward);

    void clearMatches();

    VideoViewWrapper getVideoview();

    void setDayOrNight(boolean dayOrNight);

    void setTextZoom(int textzoom);

    void setVisibility(int visibility);

    void setLoadsImagesAutomatically(boolean savePicture);

    void addJavascriptInterface(Object addBrowserInterface, String name);

    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    void clearCache(boolean b);

    void reload();

    void stopLoading();

    void setInitialScale(int i);

    void setScale(float v);

    void setTrueouchByUser(boolean b);

    int getCore();

    boolean onInterceptTouchEvent(MotionEvent ev);

    void setVerticalScrollBarEnabled(boolean b);
}
