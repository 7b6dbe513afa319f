/*
 * Declares the operations a wrapped inner web view must offer: loading by url or raw data, back
 * navigation and history clearing, lifecycle and memory calls, JavaScript bridging and evaluation,
 * and listener registration for chrome, page, download, long-click and scroll events. Callers work
 * only through this interface and reach the underlying Android View through getView when they need
 * it for layout.
 */
package com.norvanex.modulewebbase.custom;

import android.view.View;
import android.webkit.ValueCallback;

import com.norvanex.modulewebbase.YjWebSettings;
import com.norvanex.modulewebbase.impls.ScrollChangeCallBack;
import com.norvanex.modulewebbase.impls.YjHitTestResult;

import java.util.HashMap;

public interface CustInnerWebViewImpl {

    void loadUrl(String url);

    /**
     * Requires a HashMap rather than any Map, so a caller holding another Map type must copy it
     * into a HashMap first.
     */
    void loadUrl(String url, HashMap<String, String> additionalHttpHeaders);

    void goBack();

    void reload();

    void stopLoading();

    void clearHistory();

    void clearAnimation();

    void freeMemory();

    void onResume();

    void onPause();

    void destroy();

    void clearFocus();

    /**
     * The delay is an int in milliseconds, not the long that View.postDelayed takes.
     */
    void postDelayed(Runnable action, int delayMills);

    String getUrl();

    int getScrollY();

    View getView();

    void setWebChromeClient(CustWebViewChromeClient chromeClient);

    void setWebViewClient(CustWebViewClient client);

    void addJavascriptInterface(Object bridge, String name);

    void evaluateJavascript(String code, ValueCallback<String> callback);

    void setDownloadListener(CustDownloadListener listener);

    void setOnLongClickListener(View.OnLongClickListener listener);

    void scrollTo(int x, int y);

    YjHitTestResult getHitTestResult();

    /**
     * The history argument is typed Object, so the signature puts no limit on what a caller
     * passes.
     */
    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, Object history);

    void setBackgroundColor(int color);

    void setDayOrNight(boolean dayOrNight);

    YjWebSettings getSettings();

    void saveWebArchive(String filename);

    boolean canGoBack();

    void clearSslPreferences();

    void setOnScrollChangedCallback(ScrollChangeCallBack scrollChangeCallBack);

    void setPc(boolean pc);
}
