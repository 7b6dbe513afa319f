/*
 * Wraps one of two web view implementations, chosen at construction, behind one facade that
 * forwards each call to the inner view in custInnerWebView. Each constructor asks the
 * system-backed or the custom inner view class to build itself and passes a callback. That
 * callback stores the result, attaches its View to the given container and then calls the caller's
 * CallBack. Until it has run the field is null, and each forwarding method checks for null, so
 * earlier calls are dropped or get a default, so callers should wait for CallBack.success.
 */
package com.example.modulewebExposed.ctrollers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.example.modulewebExposed.utils.WebViewPool;
import com.norvanex.modulewebbase.YjWebSettings;
import com.norvanex.modulewebbase.custom.CustDownloadListener;
import com.norvanex.modulewebbase.custom.CustInnerWebViewImpl;
import com.norvanex.modulewebbase.custom.CustWebViewChromeClient;
import com.norvanex.modulewebbase.custom.CustWebViewClient;
import com.norvanex.modulewebbase.impls.ScrollChangeCallBack;
import com.norvanex.modulewebbase.impls.YjHitTestResult;
import com.norvanex.modulewebsys.view.CustSysInnerWebView;

import custom.CustInnerWebView;

import java.util.HashMap;

public class CustWebView {

    /**
     * Set only inside a constructor's creation callback and never cleared here; null means the
     * inner view is not ready yet, or, with the three-argument constructor, that creation produced
     * null.
     */
    CustInnerWebViewImpl custInnerWebView;

    public void clearFocus() {
        if (custInnerWebView != null)
            custInnerWebView.clearFocus();
    }

    public void clearAnimation() {
        if (custInnerWebView != null)
            custInnerWebView.clearAnimation();
    }

    public void stopLoading() {
        if (custInnerWebView != null)
            custInnerWebView.stopLoading();
    }

    public void clearHistory() {
        if (custInnerWebView != null)
            custInnerWebView.clearHistory();
    }

    public void clearSslPreferences() {
        if (custInnerWebView != null)
            custInnerWebView.clearSslPreferences();
    }

    public void freeMemory() {
        if (custInnerWebView != null)
            custInnerWebView.freeMemory();
    }

    public void setPc(boolean ispc) {
        if (custInnerWebView != null)
            custInnerWebView.setPc(ispc);
    }


    public void saveWebArchive(String path) {
        if (custInnerWebView != null) {
            custInnerWebView.saveWebArchive(path);
        }
    }


    /**
     * Returns null while the inner view is not ready, so callers must handle a missing hit result.
     */
    public YjHitTestResult getHitTestResult() {
        if (custInnerWebView != null) {
            return custInnerWebView.getHitTestResult();
        }
        return null;
    }


    public boolean isFloat() {
        return false;
    }

    public void setBackgroundColor(int transparent) {
        if (custInnerWebView != null)
            custInnerWebView.setBackgroundColor(transparent);
    }

    public void setWebViewClient(CustWebViewClient webViewClient) {
        if (custInnerWebView != null)
            custInnerWebView.setWebViewClient(webViewClient);
    }

    public void setWebChromeClient(CustWebViewChromeClient custWebViewChromeClient) {
        if (custInnerWebView != null)
            custInnerWebView.setWebChromeClient(custWebViewChromeClient);
    }

    public void setDownloadListener(CustDownloadListener custDownloadListener) {
        if (custInnerWebView != null)
            custInnerWebView.setDownloadListener(custDownloadListener);
    }

    /**
     * Visibility is set on the Android View returned by getView(), not through a forwarding method
     * on the inner object.
     */
    public void setVisibility(int visibility) {
        if (custInnerWebView != null)
            custInnerWebView.getView().setVisibility(visibility);
    }

    public void loadDataWithBaseURL(String archive_url, String doc, String contentType, String charset_encode, Object lastUrl) {
        if (custInnerWebView != null)
            custInnerWebView.loadDataWithBaseURL(archive_url, doc, contentType, charset_encode, lastUrl);
    }

    public void onPause() {
        if (custInnerWebView != null)
            custInnerWebView.onPause();
    }

    public void onResume() {
        if (custInnerWebView != null)
            custInnerWebView.onResume();
    }

    /**
     * The field is kept after destroy, so later calls are still forwarded to the same inner
     * object.
     */
    public void destroy() {
        if (custInnerWebView != null)
            custInnerWebView.destroy();
    }

    public void reload() {
        if (custInnerWebView != null)
            custInnerWebView.reload();
    }

    public void clearCache(boolean b) {
    }

    public void loadUrl(String url) {
        if (custInnerWebView != null)
            custInnerWebView.loadUrl(url);
    }

    public void loadUrl(String url, HashMap<String, String> header) {
        if (custInnerWebView != null)
            custInnerWebView.loadUrl(url, header);
    }

    public void evaluateJavascript(String sb, ValueCallback<String> valueCallback) {
        if (custInnerWebView != null)
            custInnerWebView.evaluateJavascript(sb, valueCallback);
    }

    public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
        if (custInnerWebView != null)
            custInnerWebView.setOnLongClickListener(onLongClickListener);
    }

    public void setOnScrollChangedCallback(ScrollChangeCallBack h5ScrollChangedCallback) {
        if (custInnerWebView != null)
            custInnerWebView.setOnScrollChangedCallback(h5ScrollChangedCallback);
    }

    /**
     * The runnable is posted through the inner view; if the view does not exist yet, it is dropped
     * and never runs.
     */
    public void postDelayed(Runnable runnable, int delayMillis) {
        if (custInnerWebView != null)
            custInnerWebView.postDelayed(runnable, delayMillis);
    }

    public View getmInnerView() {
        if (custInnerWebView == null) return null;
        return custInnerWebView.getView();
    }


    public void setDayOrNight(boolean dayOrNight) {
        if (custInnerWebView != null)
            custInnerWebView.setDayOrNight(dayOrNight);
    }


    public String getTitle() {
        return null;
    }

    /**
     * Unlike getHitTestResult or getSettings, an unready view yields an empty string rather than
     * null, so callers can test the URL without a null check.
     */
    public String getUrl() {
        if (custInnerWebView == null) return "";
        return custInnerWebView.getUrl();
    }

    /**
     * Returns null before the inner view exists, so callers must check before setting options on
     * the result.
     */
    public YjWebSettings getSettings() {
        if (custInnerWebView == null) return null;
        return custInnerWebView.getSettings();
    }

    public void addJavascriptInterface(Object inJavaScriptLocalKeyObj, String jsInterface) {
        if (custInnerWebView != null)
            custInnerWebView.addJavascriptInterface(inJavaScriptLocalKeyObj, jsInterface);
    }

    /**
     * Reports 0 before the inner view exists, which cannot be told apart from a page scrolled to
     * the top.
     */
    public int getScrollY() {
        if (custInnerWebView == null)
            return 0;
        return custInnerWebView.getScrollY();
    }

    public void startTinyScreen() {

    }

    public void scrollTo(int x, int y) {
        if (custInnerWebView != null)
            custInnerWebView.scrollTo(x, y);
    }

    /**
     * Answers false before the inner view exists, so a view that is not ready never claims history
     * to go back to.
     */
    public boolean canGoBack() {
        if (custInnerWebView == null) return false;
        return custInnerWebView.canGoBack();
    }

    public void goBack() {
        if (custInnerWebView != null)
            custInnerWebView.goBack();
    }


    /**
     * Passes the string to evaluateJavascript with a null callback, so any value the script
     * returns is discarded; the string is run as script source, not fetched as a URL.
     */
    public void loadJs(String jsUrl) {
        if (custInnerWebView != null)
            custInnerWebView.evaluateJavascript(jsUrl, null);
    }


    /**
     * Receives this wrapper once the inner view has been stored and attached; the three-argument
     * constructor never calls it when creation yields null.
     */
    public interface CallBack {
        void success(CustWebView custWebView);
    }


    /**
     * Same as the five-argument constructor with texture set to true.
     */
    public CustWebView(Context context, ViewGroup vv_video, CallBack call, boolean sys) {
        this(context, vv_video, call, sys, true);
    }


    public CustWebView(Context context, ViewGroup vv_video, CallBack call, boolean sys, boolean texture) {

        // sys selects the system-backed inner view; otherwise the custom inner view is built and
        // receives the texture flag.
        if (sys) {
            new CustSysInnerWebView(context, new CustSysInnerWebView.CallBack() {
                @Override
                public void success(CustSysInnerWebView mweb) {
                    custInnerWebView = mweb;
                    if (vv_video != null) {
                        // MATCH_PARENT width and height make the web view fill the container; with
                        // a null container the view is created but not attached, and the caller
                        // must add getmInnerView() itself.
                        vv_video.addView(custInnerWebView.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                    if (call != null) {
                        // Hands over the wrapper, not the inner view, and the field is already
                        // set, so forwarding calls made inside success reach the inner view.
                        call.success(CustWebView.this);
                    }
                }
            });
        } else {
            new CustInnerWebView(context, new CustInnerWebView.CallBack() {
                @Override
                public void success(CustInnerWebView mweb) {
                    custInnerWebView = mweb;
                    // Settings are read once and checked for null before multiple-window support
                    // is turned off.
                    YjWebSettings webSettings = custInnerWebView.getSettings();
                    if (webSettings != null)
                        custInnerWebView.getSettings().setSupportMultipleWindows(false);
                    if (vv_video != null) {
                        vv_video.addView(custInnerWebView.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                    if (call != null) {
                        call.success(CustWebView.this);
                    }
                }
            },null,texture);
        }
    }


    /**
     * Builds only the custom inner view, passing no texture flag, and unlike the other
     * constructors it handles a creation that yields null.
     */
    public CustWebView(Context context, ViewGroup vv_video, CallBack call) {
        new CustInnerWebView(context, new CustInnerWebView.CallBack() {
            @Override
            public void success(CustInnerWebView mweb) {

                // A null result shows an error through WebViewPool and returns before anything is
                // stored, so the field stays null, call is never notified and every forwarding
                // method stays a no-op.
                if (mweb == null) {
                    WebViewPool.showUcError(context);
                    return;
                }

                custInnerWebView = mweb;
                // Any exception from reading settings or disabling multiple windows is swallowed,
                // so attachment and the callback still happen.
                try {
                    custInnerWebView.getSettings().setSupportMultipleWindows(false);
                } catch (Exception e) {
                }
                if (vv_video != null) {
                    // Added with the container's default layout parameters, unlike the
                    // MATCH_PARENT sizing the other constructor uses.
                    vv_video.addView(custInnerWebView.getView());
                }
                if (call != null) {
                    call.success(CustWebView.this);
                }

            }
        },null);
    }


}
