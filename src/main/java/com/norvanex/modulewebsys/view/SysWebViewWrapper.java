/*
 * Adapts a platform Android WebView (a SysInerWebView) to the WebViewProvider interface, so the
 * rest of the browser drives it through WebViewClient2, WebChromeClient2 and DownloadCallback
 * rather than through framework classes. The setters install a framework WebViewClient,
 * WebChromeClient and DownloadListener whose callbacks convert framework arguments such as
 * requests, JS dialogs, geolocation prompts and file choosers, then forward them to the supplied
 * client. Requests are converted in both directions by a WebRequestConverter made on first use.
 * The main shared state is the webView field. When the renderer process dies, the view is
 * destroyed and the field is set to null, and from then on every guarded method does nothing or
 * returns a fallback value.
 */
package com.norvanex.modulewebsys.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.norvanex.modulewebbase.R;
import com.norvanex.modulewebbase.WebSettingsBridge;

import app.webview.WebRequestConverter;
import app.webview.api.WebViewClient2;
import app.webview.api.DownloadCallback;
import app.webview.api.WebChromeClient2;
import app.webview.api.WebViewProvider;
import browser.api.OriginPermissionHandler;
import browser.api.JsResult2;
import browser.api.LoadingHost;
import browser.api.RequestUtils;
import browser.api.WebRequest;
import browser.api.WebViewHistory;
import app.prefs.BookmarkPrefs;
import app.util.FileUtils;

import java.util.HashMap;
import java.util.Map;

public class SysWebViewWrapper implements WebViewProvider{

    /**
     * Created in the constructor and set to null only by onRenderProcessGone; that is why nearly
     * every method starts with a null check.
     */
    SysInerWebView webView;
    /**
     * Filled on the first getInterceptor() call and reused for every later request conversion.
     */
    WebRequestConverter interceptor;
    /**
     * Set to true when the renderer process dies and reset to false by reload().
     */
    boolean crashed = false;

    /**
     * The view is built before onAttach runs, so the listener can already call getView() or the
     * setters on this wrapper.
     */
    public SysWebViewWrapper(Context context, WrapperAttachListener wrapperAttachListener) {
        webView = new SysInerWebView(context);
        wrapperAttachListener.onAttach(this);

    }

    public interface WrapperAttachListener {
        void onAttach(SysWebViewWrapper webViewWrapper);
    }

    /**
     * Returns null for a view that has not been laid out (width or height 0). RGB_565 uses 2 bytes
     * per pixel with no alpha, so a 1080x1920 view needs 1080*1920*2 = 4,147,200 bytes.
     */
    public static Bitmap captureBitmap(WebView processingWebView) {
        int width = processingWebView.getWidth();
        int height = processingWebView.getHeight();

        if (width == 0 || height == 0) {
            return null;
        }

        Bitmap bitmapToReturn = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmapToReturn);
        processingWebView.draw(canvas);

        return bitmapToReturn;
    }

    /**
     * Offers three ways to pick a file: index 0 checks storage permission, index 2 checks whether
     * capture is allowed, and index 1 asks for permission with a rationale. The activity must be
     * an AppCompatActivity because of the cast below.
     */
    private void showFileChooserMenu(Activity activity, ValueCallback<Uri[]> filePathCallback, boolean isMultiple) {
        String[] names = new String[]{activity.getString(R.string.use_method_0),
                activity.getString(R.string.use_method_1), activity.getString(R.string.use_image_chooser)};

        BottomMenu.show(((AppCompatActivity) activity), activity.getString(R.string.tip), names,
                        new OnMenuItemClickListener() {
                            @Override
                            public void onClick(String text, int index) {
                                boolean doprocess;
                                if (index == 0) {
                                    doprocess = com.norvanex.modulewebbase.FileChooserLauncher.checkStoragePermission(activity);
                                } else if (index == 2) {
                                    doprocess = com.norvanex.modulewebbase.FileChooserLauncher.checkCaptureAllowed(activity, null, isMultiple);
                                } else {
                                    doprocess = com.norvanex.modulewebbase.FileChooserLauncher.checkPermissionWithRationale(activity, null,
                                            activity.getString(R.string.permission_web), isMultiple);
                                }
                                // Offer the menu again when the chosen picker could not be opened
                                if (!doprocess) {
                                    showFileChooserMenu(activity, filePathCallback, isMultiple);
                                }
                            }
                        }).setOnCancelButtonClickListener(new OnDialogButtonClickListener() {

            @Override
            public boolean onClick(BaseDialog listener, View v) {
                // Passing null tells the WebView that no file was chosen, which completes the
                // pending chooser callback.
                filePathCallback.onReceiveValue(null);
                return false;
            }
        }).setCancelable(false);
    }

    @Override
    public void setWebViewClient(WebViewClient2 client) {
        if (webView == null) {
            return;
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The page URL, not a title, is what is passed to the client's onReceivedTitle
                // when loading finishes.
                client.onReceivedTitle(SysWebViewWrapper.this, url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                client.onPageStarted(SysWebViewWrapper.this, url, favicon);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Below API 23 these defaults stay in place, so forMainFrame is false and the
                // client is never told about the error.
                int errorCode = 0;
                CharSequence description = "";
                boolean forMainFrame = false;
                super.onReceivedError(view, request, error);
                if (Build.VERSION.SDK_INT >= 23) {
                    errorCode = error.getErrorCode();
                    description = error.getDescription();
                    forMainFrame = request.isForMainFrame();
                }
                // Only main-frame failures reach the client. A failed image or script on API 23+
                // has forMainFrame false and is ignored here.
                if (forMainFrame && client != null) {
                    client.onReceivedError(SysWebViewWrapper.this, errorCode, description);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                try {
                    if (client.shouldOverrideUrl(SysWebViewWrapper.this)) {
                        handler.proceed();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (BookmarkPrefs.getBoolean("sslok", false)) {
                    handler.proceed();
                } else {
                    handler.cancel();
                    super.onReceivedSslError(view, handler, error);
                }
            }

            // Remembers that the renderer died and drops the dead WebView
            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                crashed = true;
                if (view == webView) {
                    if (view.getParent() instanceof ViewGroup) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    view.destroy();
                    webView = null;
                }
                // Returning true reports the crash as handled, so the app process is not
                // terminated along with the renderer.
                return true;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return getInterceptor().createResponse(client.shouldInterceptRequest(SysWebViewWrapper.this,
                        getInterceptor().createRequest(request)));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The framework default (false) is passed to the client as the fallback. The
                // client's boolean is then returned, and true stops the WebView from loading the
                // URL itself.
                boolean res = super.shouldOverrideUrlLoading(view, request);
                return client.shouldOverrideKeyEvent(SysWebViewWrapper.this, getInterceptor().createRequest(request), res);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return getInterceptor().createResponse(client.shouldInterceptRequest(SysWebViewWrapper.this,
                        new WebRequest() {
                            @Override
                            public String getSource() {
                                // The source is derived from this synthetic request by
                                // RequestUtils.
                                return RequestUtils.parseSource(this);
                            }

                            @Override
                            public boolean hasGesture() {
                                return false;
                            }

                            @Override
                            public Uri getUrl() {
                                return Uri.parse(url);
                            }

                            @Override
                            public boolean isForMainFrame() {
                                return false;
                            }

                            @Override
                            public boolean isRedirect() {
                                return false;
                            }

                            @Override
                            public String getMethod() {
                                return null;
                            }

                            @Override
                            public Map<String, String> getRequestHeaders() {
                                return null;
                            }
                        }));
            }
        });
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        if (webView == null) {
            return;
        }
        webView.addJavascriptInterface(object, name);
    }

    @Override
    public void setProgress(int color) {
        if (webView == null) {
            return;
        }
        webView.setBackgroundColor(color);
    }

    @Override
    public void clearCache() {
        if (webView == null) {
            return;
        }
        // Calls clearAnimation on the view.
        webView.clearAnimation();
    }

    @Override
    public boolean canGoBack() {
        if (webView == null) {
            return false;
        }
        return webView.canGoBack();
    }

    @Override
    public boolean canGoForward() {
        if (webView == null) {
            return false;
        }
        // Delegates to SysInerWebView's canWebGoForward, not the framework canGoForward.
        return webView.canWebGoForward();
    }

    @Override
    public void clearHistory() {
        if (webView == null) {
            return;
        }
        webView.clearHistory();
    }

    @Override
    public void setNightMode(boolean b) {

    }

    @Override
    public boolean setDownloadCallback(BitmapCallback bitmapCallback) {
        if (webView == null) {
            return false;
        }
        try {
            Bitmap bitmap = captureBitmap(webView);
            bitmapCallback.onBitmapReady(bitmap);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void destroy() {
        if (webView == null) {
            return;
        }
        webView.destroy();
    }

    @Override
    public void pageDown() {
        if (webView == null) {
            return;
        }
        // Clears the WebView's remembered SSL decisions.
        webView.clearSslPreferences();
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        if (webView == null) {
            return;
        }
        webView.evaluateJavascript(script, callback);
    }

    @Override
    public void pageUp() {
        if (webView == null) {
            return;
        }
        // Removes focus from the view.
        webView.clearFocus();
    }

    @Override
    public void freeMemory() {
        if (webView == null) {
            return;
        }
        webView.freeMemory();
    }

    @Override
    public View getContentView() {
        // Always returns null. The displayable view comes from getView().
        return null;
    }

    @Override
    public int getScrollY() {
        if (webView == null) {
            return 0;
        }
        return webView.getScrollY();
    }

    @Override
    public WebSettingsBridge getSettings() {
        // Callers get null after a renderer crash and must check for it.
        if (webView == null) {
            return null;
        }
        return webView.getMySetting();
    }

    @Override
    public String getTitle() {
        if (webView == null) {
            // Empty strings stand in for title and URL once the view is gone.
            return "";
        }
        return webView.getTitle();
    }

    @Override
    public String getUrl() {
        if (webView == null) {
            return "";
        }
        return webView.getUrl();
    }

    @Override
    public View getView() {
        // Returns the live view, or null after a renderer crash.
        return webView;
    }

    @Override
    public void goBack() {
        if (webView == null) {
            return;
        }
        webView.goBack();
    }

    @Override
    public void goForward() {
        if (webView == null) {
            return;
        }
        webView.goForward();
    }

    @Override
    public boolean hasFocusNode() {
        // Always reports no focused node.
        return false;
    }

    // Counts the page as loading until progress reaches 80
    @Override
    public boolean isLoading() {
        boolean b = false;
        try {
            // If webView is null this throws, and the empty catch leaves b false, so a dead view
            // counts as not loading.
            b = webView.getProgress() < 80;
        } catch (Exception e) {

        }
        return b;
    }

    @Override
    public void setWebChromeClient(WebChromeClient2 client) {
        if (webView == null) {
            return;
        }
        webView.setWebChromeClient(new WebChromeClient() {
            public View getVideoLoadingProgressView() {
                // The client's top view is shown while video is buffering.
                return client.getTopView();
            }

            @Override
            public void onHideCustomView() {
                client.onPageClosed();
            }


            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                try {
                    // Exceptions thrown by the client's progress handler are swallowed so they
                    // cannot escape into the WebView callback.
                    client.onProgressChanged(SysWebViewWrapper.this, newProgress);
                } catch (Exception e) {

                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                client.onReceivedTitle(SysWebViewWrapper.this, title);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // The framework CustomViewCallback is wrapped so the client can end fullscreen
                // through onCustomViewHidden.
                client.onShowCustomView(view, new WebChromeClient2.ClientCallback() {
                    @Override
                    public void onCustomViewHidden() {
                        callback.onCustomViewHidden();
                    }
                });
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                client.onPermissionRequest(origin, new OriginPermissionHandler() {
                    @Override
                    public void onOriginPermission(String origin, boolean allow, boolean always) {
                        // The client's decision is passed straight to the framework; always=true
                        // asks the framework to retain the choice for that origin.
                        callback.invoke(origin, allow, always);
                    }
                });
            }

            // Handles the chooser only when the view's context is a LoadingHost. For example,
            // accept types ["image/png"] show the three-way menu, while [".pdf"] goes to the
            // permission check with the multiple flag fixed at false.
            public boolean onShowFileChooser(final WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                Context context = webView.getContext();
                boolean isMultiple = false;
                try {
                    int mode = fileChooserParams.getMode();
                    // If getMode throws, for example on a null params object, the error is printed
                    // and isMultiple stays false.
                    isMultiple = mode == FileChooserParams.MODE_OPEN_MULTIPLE;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (context instanceof LoadingHost) {
                        ((LoadingHost) context).showFileChooser(SysWebViewWrapper.this, new ValueCallback<Uri[]>() {
                            @Override
                            public void onReceiveValue(Uri[] uris) {
                                filePathCallback.onReceiveValue(uris);
                            }
                        });
                        if (fileChooserParams != null) {
                            String[] acceptTypes = fileChooserParams.getAcceptTypes();
                            if (acceptTypes != null) {
                                for (String f : acceptTypes) {
                                    // The first accept type containing "image" shows the menu and
                                    // ends the scan.
                                    if (f.contains("image")) {
                                        showFileChooserMenu(((Activity) context), filePathCallback, isMultiple);
                                        return true;
                                    }
                                }
                            }
                        }
                        if (!com.norvanex.modulewebbase.FileChooserLauncher.checkPermissionWithRationale(((Activity) context), null,
                                context.getString(com.norvanex.modulewebsys.R.string.permission_web), false)) {
                            // A refused permission resolves the callback with null so the page is
                            // not left waiting.
                            filePathCallback.onReceiveValue(null);
                        }


                        // Returning true means this code now owns filePathCallback and must
                        // resolve it.
                        return true;
                    }
                } catch (Exception e) {

                }
                // Reached for a non-LoadingHost context or after any exception. The framework
                // default returns false, and the WebView then cancels the chooser.
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                {
                    // The client's return value decides whether the dialog is handled. When it
                    // returns true it must call onRun or cancel, or the page's script stays
                    // blocked.
                    return client.onJsAlert(SysWebViewWrapper.this, url, message, new JsResult2() {
                        @Override
                        public void onRun() {
                            result.confirm();
                        }

                        @Override
                        public void cancel() {
                            result.cancel();
                        }
                    });
                }

            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                // Same bridge as alerts: onRun confirms the framework result and cancel rejects
                // it.
                return client.onJsConfirm(SysWebViewWrapper.this, url, message, new JsResult2() {
                    @Override
                    public void onRun() {
                        result.confirm();
                    }

                    @Override
                    public void cancel() {
                        result.cancel();
                    }
                });
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {

                // Prompts are not forwarded to the client and get the framework's default
                // handling.
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });
    }

    @Override
    public void loadWithHeaders(String s, HashMap<String, String> headers) {
        if (webView == null) {
            return;
        }
        // The map is sent as extra HTTP headers on this one request.
        webView.loadUrl(s, headers);
    }

    @Override
    public void setHistoryCallback(WebViewHistory webViewHistory) {

    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, Object o) {
        if (webView == null) {
            return;
        }
        // The fifth argument is ignored, and null is passed as the history URL.
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, null);
    }

    @Override
    public void loadUrl(String url) {
        if (webView == null) {
            return;
        }

        webView.loadUrl(url);

    }

    @Override
    public void setTouchCallback(DownloadCallback callback) {
        if (webView == null) {
            return;
        }
        // A WebView keeps a single DownloadListener, so each call replaces the listener set by the
        // one before.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                callback.onDownloadStart(url,userAgent,contentDisposition,mimetype,contentLength);
            }
        });
    }

    @Override
    public void onPause() {
        if (webView == null) {
            return;
        }
        // Forwards the lifecycle pause to the WebView.
        webView.onPause();
    }

    @Override
    public void onResume() {
        if (webView == null) {
            return;
        }
        webView.onResume();
    }

    /**
     * Makes the converter on first use and returns the same instance on every later call.
     */
    public WebRequestConverter getInterceptor() {
        if (interceptor == null) {
            interceptor = new WebRequestConverter();
        }
        return interceptor;
    }

    @Override
    public void postDelayed(Runnable runnable, int i) {
        if (webView == null) {
            return;
        }
        // When the view is gone, the runnable is dropped and never runs.
        webView.postDelayed(runnable, i);
    }

    @Override
    public void reload() {
        if (webView == null) {
            return;
        }
        // The crash flag is cleared before reloading.
        crashed = false;
        webView.reload();
    }

    @Override
    public void saveWebArchive(String path) {
        if (webView == null) {
            return;
        }
        // Writes the current page as a web archive to the given path.
        webView.saveWebArchive(path);
    }

    @Override
    public void scrollTo(int x, int y) {
        if (webView == null) {
            return;
        }
        webView.scrollTo(x, y);
    }

    @Override
    public void setDayOrNight(boolean b) {
        if (webView == null) {
            return;
        }
        // Forwarded to SysInerWebView's own setDayOrNight.
        webView.setDayOrNight(b);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener longClickListener) {
        if (webView == null) {
            return;
        }
        webView.setOnLongClickListener(longClickListener);
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        if (webView == null) {
            return;
        }
        webView.setOnTouchListener(onTouchListener);
    }

    @Override
    public void stopLoading() {
        if (webView == null) {
            return;
        }
        webView.stopLoading();
    }
}
