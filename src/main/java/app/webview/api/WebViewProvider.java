/*
 * Interface that puts the web engine behind one set of calls: navigation and history, loading by
 * URL, data or headers, scrolling, settings through WebSettingsBridge, day and night modes,
 * JavaScript evaluation and interfaces, caching, archiving and lifecycle. Callers attach a
 * WebViewClient2 for loading hooks, a WebChromeClient2 for page events, and separate history,
 * bitmap, download and touch callbacks. setHistoryEnabled is the only method with a default body,
 * so implementers must provide all the others.
 */
package app.webview.api;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.ValueCallback;

import browser.api.WebViewHistory;

import com.norvanex.modulewebbase.WebSettingsBridge;

import java.util.HashMap;

public interface WebViewProvider {
    void pageUp();

    void pageDown();

    int getScrollY();

    public void freeMemory();

    public View getView();

    public View getContentView();

    public void setWebViewClient(WebViewClient2 webViewClient);

    public void addJavascriptInterface(Object object, String name);

    public void clearHistory();

    public boolean canGoBack();

    public boolean canGoForward();

    public WebSettingsBridge getSettings();

    public void scrollTo(int x, int y);

    public void setProgress(int progress);

    public void goBack();

    public void goForward();

    public void reload();

    public void loadUrl(String url);

    public boolean isLoading();

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, Object historyUrl);

    public void loadWithHeaders(String url, HashMap<String, String> headers);

    public void stopLoading();

    public String getUrl();

    public String getTitle();

    public void onResume();

    public void onPause();

    public void setWebChromeClient(WebChromeClient2 webChromeClient);

    public void setOnTouchListener(View.OnTouchListener onTouchListener);

    public void setOnLongClickListener(View.OnLongClickListener onLongClickListener);

    public void setDayOrNight(boolean day);

    public boolean hasFocusNode();

    public void setNightMode(boolean night);

    public void setHistoryCallback(WebViewHistory webViewHistory);

    /** Whether pages of this view are kept in the browser history; the engines here keep none themselves. */
    default void setHistoryEnabled(boolean enabled) {
    }

    public boolean setDownloadCallback(BitmapCallback bitmapCallback);

    public void setTouchCallback(DownloadCallback downloadCallback);

    public void saveWebArchive(String path);

    public void clearCache();

    public void destroy();

    public void evaluateJavascript(String js, ValueCallback<String> valueCallback);

    public void postDelayed(Runnable runnable, int time);

    /**
     * Receives a finished Bitmap; it is the type that setDownloadCallback accepts.
     */
    public interface BitmapCallback{
        void onBitmapReady(Bitmap bitmap);
    }
}
