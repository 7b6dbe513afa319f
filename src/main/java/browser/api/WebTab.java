package browser.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;

import com.norvanex.modulewebbase.WebSettingsBridge;

import java.util.ArrayList;

/**
 * One browser tab as the host sees it: a container of web views whose top child
 * (getCurrentChild) is the page shown. Navigation, capture, state and settings calls go
 * to that child.
 */
public interface WebTab {
    void setShouldClearHis(boolean shouldClearHis);
    boolean getShouldClearHis();
    String getErrorInfoCache();
    void reload();
    void setCore(int core);
    int getCoreTag();
    String getKey();
    View getView();
    void setErrorUrl(String errorurl);
    void stopLoading();
    /** Resets the count of ads blocked on the current page. */
    void cleatAdNum();
    /** The text currently selected in the page. */
    String getSelectText();
    String getOriginalUrl();
    int getProgress();
    void findViewsWithText(ArrayList<View> outViews, String text, int flags);
    void clearDataFromHost(String host);
    boolean checkIsDestory();
    boolean checkIsHomePage();
    void setBlockDomList(String blockDomList);
    void scrollPage();
    void captureBitmapAsync(WebTab.BitmapCallback callback);
    void setPlayerPos(int pos);
    void setPlayerSpeed(float changeSpeed);
    void captureLongBitmapAsync(WebTab.BitmapCallback callback);
    void loadUrl(String url);
    void loadUrl(String url, boolean newWeb);
    void addWeb(String url);
    WebSettingsBridge getSettings();
    String getRealUrl();
    String getUA();
    void restoreState(Bundle state);
    void saveState(Bundle outState);
    void saveWebArchive(String filename);
    void pauseTimers();
    void onPause();
    void resume();
    boolean isStatus_indongjie();
    void onPauseJustVideo();
    void voiceCtrol(String str);
    void startTinyScreen();
    boolean isTinyScreen();
    void notifyPageFinished(String mUrl);
    void notifyPageStarted();
    void incognito(int position);
    boolean isIngobak();
    boolean checkIsYJsearch();
    boolean checkIsSysWeb();
    void captureBitmap(WebTab.IndexedBitmapCallback callback, int rand);
    void setRecycledCache(String cache);
    String getRecycledCache();
    boolean isRecyclable();
    void recycleTab();
    void setLastActiveTime(long lastActiveTime);
    long getLastActiveTime();
    BrowserView getCurrentChild();
    int getTouX();
    int getTouY();
    void addwebcache(Bundle bundle);
    void postDelayed(Runnable runnable, int delay);
    void printPdf(WebTab.PrintPdfListener printPdfListener);
    void animVisiable(int code);
    VideoViewWrapper getVideoview();
    float getmScrollY();
    void loadDataWithBaseURL(String url, String data, String mimeType, String encoding, Object historyUrl);
    void addView(View view);
    void addView(View view, LinearLayout.LayoutParams params);
    boolean canGoBack();
    boolean canGoBack2();
    boolean canGoForward();
    boolean isLoading();
    boolean isNewPage();
    boolean isSameUrl(String url);
    String getTitle();
    void setTitle(String title);
    Bitmap getBitMapByCache(String url);
    String getUrl();
    void setScale(float scale);
    float getScale();
    void setDayOrNight(boolean isDay);
    void setLoadsImagesAutomatically(boolean flag);
    void clearCache(boolean b);
    void addYjSearchView(String url);
    String getCookie(String url);
    void loadJs(String js);
    void sendPortMsg(String msg);
    void setDalyLoad(String mExtra, String mExtra_title, long mExtra_title_time, String mExtra_title_imagePath);
    String getExtraTitleImagePath();
    void setExtra_title_imagePath(String imagePath);
    void setForceBack(boolean forceBack);
    void setForceBackurl(String url);
    void setForegroundTab(boolean foreground);
    boolean isWhite();
    void setWhite(boolean isWhite);
    void evaluateJavascript(String script, ValueCallback<String> resultCallback);
    boolean sendWebTranslateCommand(String js);

    // Also declared by YjWebViewBase without @Override, or inherited from its View.
    Context getContext();
    int getWidth();
    int getHeight();
    boolean isShown();
    void scrollTo(int x, int y);
    void destroy();
    void addHomeView();
    boolean checkIsWeb();
    ArrayList<BrowserView> getViewList();
    void setFindListener(FindListener findListener);
    void findAllAsync(String keyword);
    void findNext(boolean forward);
    void clearMatches();
    void clearHistory();
    int getContentHeight();
    boolean ingoback();
    void goBack();
    void goForward();
    String getSearchTitle();
    String getErrorUrl();
    String getDalyLoad();
    long getDalyLoadTime();

    /**
     * Told when a new tab is ready; the tab is null when it could not be made.
     */
    interface TabCallback {
        void onTabReady(WebTab tab);
    }

    interface BitmapCallback {
        void onBitmapCaptured(Bitmap bitmap);
    }

    /**
     * Gets back the index passed to captureBitmap with the bitmap.
     */
    interface IndexedBitmapCallback {
        void onBitmapCaptured(Bitmap bitmap, Object index);
    }

    interface PrintPdfListener {
    }
}
