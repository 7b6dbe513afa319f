/*
 * Wraps a platform-WebView-based view behind the app's WebViewProvider interface, so browser code
 * drives it without touching WebView directly. The constructor builds the view and hands this
 * adapter to the host at once. Most methods forward to the wrapped view after a null check. The
 * two client setters wrap the app's WebViewClient2 and WebChromeClient2 in platform clients that
 * translate each callback and pass this adapter rather than the raw view. Requests and responses
 * are converted through one lazily built WebResourceConverter, and a flag records whether the
 * renderer process has died.
 */
package custom;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.norvanex.modulewebbase.R;
import com.norvanex.modulewebbase.WebSettingsBridge;
import com.norvanex.modulewebsys.view.SysInerWebView;

import app.prefs.BookmarkPrefs;
import app.util.FileUtils;
import app.util.WebUtils;
import app.web.WebResourceConverter;
import app.webview.api.DownloadCallback;
import app.webview.api.WebViewClient2;
import app.webview.api.WebChromeClient2;
import app.webview.api.WebViewProvider;
import browser.api.LoadingHost;
import browser.api.OriginPermissionHandler;
import browser.api.JsResult2;
import browser.api.RequestUtils;
import browser.api.WebRequest;
import browser.api.WebViewHistory;

import java.util.HashMap;
import java.util.Map;

public class SysWebViewAdapter implements WebViewProvider {
    /**
     * Created in the constructor. Most methods check it for null and then do nothing or return an
     * empty default such as 0, "" or null.
     */
    SysInerWebView webView;
    /**
     * Shared converter for both request-interception callbacks; it is built on first use by
     * getRequestInterceptor.
     */
    WebResourceConverter requestInterceptor;
    /**
     * Set to true by onRenderProcessGone and reset to false by reload.
     */
    boolean rendererGone = false;

    /**
     * The third argument is ignored. onAttached runs before the constructor returns, so the host
     * receives an adapter whose view exists but has no chrome client, page client or download
     * listener yet.
     */
    public SysWebViewAdapter(Context context, WebViewHost webViewHost, Object o) {
        webView = new SysInerWebView(context);
        webViewHost.onAttached(SysWebViewAdapter.this);
    }

    @Override
    public void onPause() {
        // Pausing with no view is a no-op, as are the other forwarding calls guarded the same way.
        if (webView == null) {
            return;
        }
        webView.onPause();
    }

    /**
     * Draws the view at its current size into an RGB_565 bitmap, which has no alpha channel and
     * uses 2 bytes per pixel. For example, a 1080 by 1920 view needs 1080 × 1920 × 2 = 4,147,200
     * bytes, about 4 MB. Returns null when either dimension is zero, as before the first layout.
     */
    public static Bitmap captureBitmap(WebView webView) {
        int w = webView.getWidth();
        int h = webView.getHeight();
        if (w == 0 || h == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        webView.draw(canvas);
        return bitmap;
    }

    @Override
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    @Override
    public boolean canGoForward() {
        return webView.canWebGoForward();
    }

    @Override
    public void destroy() {
        if (webView == null) {
            return;
        }
        webView.destroy();
    }

    @Override
    public void evaluateJavascript(String js, ValueCallback<String> callback) {
        if (webView == null) {
            return;
        }
        webView.evaluateJavascript(js, callback);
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
        // Always null; the wrapped view is reached through getView.
        return null;
    }

    @Override
    public int getScrollY() {
        // Reports the top of the page, 0, when there is no view.
        if (webView == null) {
            return 0;
        }
        return webView.getScrollY();
    }

    @Override
    public WebSettingsBridge getSettings() {
        if (webView == null) {
            return null;
        }
        return webView.getMySetting();
    }

    @Override
    public String getTitle() {
        // Returns an empty string rather than null when there is no view. With a view, the
        // platform value is returned unchanged and may be null before any page loads.
        if (webView != null) return webView.getTitle();
        return "";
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
        webView.goForward();
    }

    @Override
    public boolean hasFocusNode() {
        return false;
    }

    @Override
    public boolean isLoading() {
        // Treats the page as loading while the 0 to 100 progress is below 80. For example, at 79
        // it reports true and at 85 false, even if the page has not fully finished. Any exception,
        // including a null view, yields false.
        try {
            return webView.getProgress() < 80;
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, Object historyUrl) {
        if (webView == null) {
            return;
        }
        // The historyUrl argument is dropped and null is passed, so the platform's default history
        // entry is used.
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
    public void loadWithHeaders(String url, HashMap<String, String> headers) {
        if (webView == null) {
            return;
        }
        webView.loadUrl(url, headers);
    }

    @Override
    public void onResume() {
        if (webView == null) {
            return;
        }
        webView.onResume();
    }

    /**
     * Builds the converter on first call and returns the same instance afterwards, so both
     * interception paths and shouldOverrideUrlLoading share one converter.
     */
    public WebResourceConverter getRequestInterceptor() {
        if (requestInterceptor == null) {
            requestInterceptor = new WebResourceConverter();
        }
        return requestInterceptor;
    }

    @Override
    public void postDelayed(Runnable runnable, int time) {
        // With no view the runnable is dropped and never runs. Otherwise it goes onto the view's
        // message queue and runs on the UI thread after time milliseconds.
        if (webView == null) {
            return;
        }
        webView.postDelayed(runnable, time);
    }

    @Override
    public void reload() {
        if (webView == null) {
            return;
        }
        // Clears the flag set by onRenderProcessGone before asking the view to reload.
        rendererGone = false;
        webView.reload();
    }

    @Override
    public void saveWebArchive(String url) {
        if (webView == null) {
            return;
        }
        webView.saveWebArchive(url);
    }

    @Override
    public void scrollTo(int x, int y) {
        if (webView == null) {
            return;
        }
        webView.scrollTo(x, y);
    }

    @Override
    public void setDayOrNight(boolean isDay) {
        // When WebUtils reports force-dark support, only the platform setting is toggled and the
        // method returns, so no script is injected. Otherwise day mode removes the injected
        // styling by script. Night mode injects the same CSS twice, once as a link element with a
        // data URL and once as a style element. It then recolours font and paragraph elements and
        // makes the body background transparent.
        if (WebUtils.isForceDarkEnabled()) {
            if (!isDay) {
                getSettings().setForceDark(WebSettings.FORCE_DARK_ON);
            } else {
                getSettings().setForceDark(WebSettings.FORCE_DARK_OFF);
            }
            return;
        }
        if (isDay) {
            // Looks up each of the two elements that night mode adds by its id and removes any
            // that is present, so running day mode on a page that was never darkened has no
            // effect.
            String remove = "javascript:(function () {var link=document.getElementById(\"yjbrowser_night_mode_style\");if(link!=null){link.parentNode.removeChild(link);}var style=document.getElementById(\"yjbrowser_night_mode_style2\");if(style!=null){style.parentNode.removeChild(style);}})();";
            evaluateScript(remove);
        } else {
            // Each id is looked up and removed from head before its existence check. As a result,
            // repeated night calls replace the injected link and style rather than stacking copies
            // of them.
            evaluateScript(
                    "javascript:(function(){" +
                            "var fontcolor=\"728195\";" +
                            "var bgcolor=\"212121\";" +
                            "var inner=\"img{filter: brightness(0.7) !important}  html, body , html * { color: #eeeeee !important; background-color: #\"+bgcolor+\" !important; }" +
                            " img, html video {z-index: 1}" +
                            "html * {border-color: #555555 !important}" +
                            " cite,  cite * {color: #029833 !important}" +
                            "html :link, html :link * {color: #8db2e5 !important}" +
                            " input,  textarea {background-color:  #\"+bgcolor+\" !important}" +
                            " a,p {background-color: rgba(255, 255, 255, 0.01) !important}" +
                            "html :visited, html :visited * {color: rgb(211, 138, 138) !important}" +
                            "html, html::before, html body, html body::before, " +
                            " input,  select, button {background-image: none !important}" +
                            "html video, code { background: transparent !important; }\";" +
                            //暗黑模式1

                            "var e=document.getElementById(\"yjbrowser_night_mode_style\");" +
                            "e&&document.getElementsByTagName(\"head\")[0].removeChild(e);" +
                            "if(document.getElementById(\"yjbrowser_night_mode_style\")){" +
                            "return" +
                            "}" +
                            "css=document.createElement(\"link\"),css.id=\"yjbrowser_night_mode_style\",css.rel=\"stylesheet\",css.href='data:text/css,  '+inner,document.getElementsByTagName(\"head\").length!=0?document.getElementsByTagName(\"head\")[0].appendChild(css):document.getElementsByTagName(\"body\")[0].appendChild(css);" +


                            "var e=document.getElementById(\"yjbrowser_night_mode_style2\");" +
                            "e&&document.getElementsByTagName(\"head\")[0].removeChild(e);" +
                            "if(document.getElementById(\"yjbrowser_night_mode_style2\")){" +
                            "return" +
                            "}" +
                            //暗黑模式2
                            "css=document.createElement(\"style\"),css.id=\"yjbrowser_night_mode_style2\",css.innerHTML=inner,document.getElementsByTagName(\"head\").length!=0?document.getElementsByTagName(\"head\")[0].appendChild(css):document.getElementsByTagName(\"body\")[0].appendChild(css);" +

                            //字体颜色
                            "var ps=document.getElementsByTagName(\"font\");" +
                            "for(var i=0;i<ps.length;i++){" +
                            "ps[i].style=\"color: #\"+fontcolor+\" !important;\"" +
                            "};" +
                            "ps=document.getElementsByTagName(\"P\");" +
                            "for(var i=0;i<ps.length;i++){" +
                            "ps[i].style=\"color: #\"+fontcolor+\" !important;\"" +
                            "}" +
                            "document.querySelector(\"body\").style.setProperty('background-color','transparent','important')" +
                            "})();"
            );
        }
    }

    /**
     * Runs the script without a result callback. The scripts from setDayOrNight start with
     * javascript:, which JavaScript parses as a statement label, so evaluateJavascript still
     * executes the function that follows.
     */
    public void evaluateScript(String script) {
        if (webView == null) {
            return;
        }
        webView.evaluateJavascript(script, null);
    }

    @Override
    public void setWebChromeClient(WebChromeClient2 webChromeClient2) {
        if (webView == null) {
            return;
        }
        // Platform client that translates each callback for webChromeClient2. The client replaces
        // any earlier one on the view, so only the most recent setWebChromeClient call receives
        // events.
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public View getVideoLoadingProgressView() {
                return webChromeClient2.getTopView();

            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String s, GeolocationPermissions.Callback callback) {
                // Forwards the requesting origin. The handler passes the app's origin, allow and
                // retain answers straight to the platform callback, so the page waits until the
                // app answers.
                webChromeClient2.onPermissionRequest(s, new OriginPermissionHandler() {

                    @Override
                    public void onOriginPermission(String s, boolean b, boolean b2) {
                        callback.invoke(s, b, b2);
                    }
                });
            }

            @Override
            public void onHideCustomView() {
                webChromeClient2.onPageClosed();
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Wraps the platform JsResult so the app can confirm or cancel the dialog. The
                // boolean returned tells the WebView whether the app took over the dialog, as
                // opposed to using the default.
                return webChromeClient2.onJsAlert(SysWebViewAdapter.this, url, message, new JsResult2() {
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
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return webChromeClient2.onJsConfirm(SysWebViewAdapter.this, url, message, new JsResult2() {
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
                // Prompts are not forwarded to the app; the platform default handles them.
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Exceptions thrown by the app's progress handler are swallowed, so they never
                // surface inside the WebView callback.
                try {
                    webChromeClient2.onProgressChanged(SysWebViewAdapter.this, newProgress);
                } catch (Exception e) {

                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                webChromeClient2.onReceivedTitle(SysWebViewAdapter.this, title);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Passes full-screen content such as video to the app, with a callback the app
                // uses to tell the WebView that the custom view was dismissed.
                webChromeClient2.onShowCustomView(view, new WebChromeClient2.ClientCallback() {
                    @Override
                    public void onCustomViewHidden() {
                        callback.onCustomViewHidden();
                    }
                });
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                final Context context = webView.getContext();
                // A failure while reading the mode, for example with null params, leaves single
                // selection in place.
                boolean multiple = false;
                try {
                    if (fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
                        multiple = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean isMultiple = multiple;
                try {
                    // Only a context that implements LoadingHost is handled here. Any other
                    // context, or any exception in this block, falls through to the platform
                    // default, which returns false.
                    if (context instanceof LoadingHost) {
                        LoadingHost host = (LoadingHost) context;
                        // The host receives a forwarder to valueCallback before either route below
                        // starts, so whichever picker runs can deliver its result through it.
                        host.showFileChooser(SysWebViewAdapter.this, new ValueCallback<Uri[]>() {
                            @Override
                            public void onReceiveValue(Uri[] value) {
                                valueCallback.onReceiveValue(value);
                            }
                        });
                        // 图片类型：展示上传菜单
                        if (fileChooserParams != null) {
                            String[] types = fileChooserParams.getAcceptTypes();
                            if (types != null) {
                                for (String type : types) {
                                    if (type.contains("image")) {
                                        Activity activity = (Activity) context;
                                        showUploadMenu(activity, valueCallback, isMultiple);
                                        return true;
                                    }
                                }
                            }
                        }
                        // If the generic chooser cannot be opened, the page is answered with null
                        // at once instead of being left waiting. True is returned either way,
                        // since the request was taken over here.
                        if (!FileUtils.openFileChooser((Activity) context, null,
                                context.getString(com.example.modulewebx5.R.string.permission_web))) {
                            valueCallback.onReceiveValue(null);
                        }
                        return true;
                    }
                } catch (Exception ignored) {

                }
                return super.onShowFileChooser(webView, valueCallback, fileChooserParams);
            }
        };
        webView.setWebChromeClient(webChromeClient);
    }

    @Override
    public void setWebViewClient(WebViewClient2 webViewClient2) {
        if (webView == null) {
            return;
        }
        // Forwards each page event to webViewClient2 along with this adapter. Requests are wrapped
        // by the shared converter on the way in, and the app's answers are converted back on the
        // way out.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                webViewClient2.onReceivedTitle(SysWebViewAdapter.this, url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                webViewClient2.onPageStarted(SysWebViewAdapter.this, url, favicon);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures reach the app, so a failed image or script request on a
                // page is not reported. The error code, description and main-frame flag are read
                // only on API 23 and later; otherwise they stay 0, empty and false.
                super.onReceivedError(view, request, error);
                int error_code = 0;
                CharSequence description = "";
                boolean isForMainFrame = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    error_code = error.getErrorCode();
                    description = error.getDescription();
                    isForMainFrame = request.isForMainFrame();
                }
                if (isForMainFrame && webViewClient2 != null) {
                    webViewClient2.onReceivedError(SysWebViewAdapter.this, error_code, description);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                boolean report = false;
                try {
                    report = webViewClient2.shouldOverrideUrl(SysWebViewAdapter.this);
                    if (report) {
                        handler.proceed();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                report = BookmarkPrefs.getBoolean("sslok", false);
                if (report) {
                    handler.proceed();
                } else {
                    handler.cancel();
                    super.onReceivedSslError(view, handler, error);
                }
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // Returning true tells the platform the app has handled the renderer crash, so the
                // app process is not terminated. The flag records the state until the next reload.
                rendererGone = true;
                return true;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Converts the platform request into the app's request type and lets the app
                // decide. The app's answer is then turned back into a platform response by the
                // same converter.
                return getRequestInterceptor()
                        .toResponse(webViewClient2.shouldInterceptRequest(SysWebViewAdapter.this, getRequestInterceptor().wrapRequest(request)));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The platform default decision is computed first and passed to the app, whose
                // return value is the final answer. True stops the WebView from loading the URL
                // itself.
                boolean superValue = super.shouldOverrideUrlLoading(view, request);
                return webViewClient2.shouldOverrideKeyEvent(SysWebViewAdapter.this,
                        getRequestInterceptor().wrapRequest(request), superValue);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return getRequestInterceptor().toResponse(webViewClient2.
                        shouldInterceptRequest(SysWebViewAdapter.this, new WebRequest() {

                            @Override
                            public Uri getUrl() {
                                return Uri.parse(url);
                            }

                            @Override
                            public String getSource() {

                                return RequestUtils.parseSource(this);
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
                            public boolean hasGesture() {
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

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    @Override
    public void addJavascriptInterface(Object uCallJava, String vasSonarJsName) {
        if (webView == null) {
            return;
        }
        // Exposes the object to page scripts under the given name. On the platform from API 17
        // onward, only methods annotated with JavascriptInterface can be called from JavaScript.
        webView.addJavascriptInterface(uCallJava, vasSonarJsName);
    }

    @Override
    public void setProgress(int progress) {
        if (webView == null) {
            return;
        }
        webView.setBackgroundColor(progress);
    }

    @Override
    public void setHistoryCallback(WebViewHistory webViewHistory) {

    }

    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        if (webView != null)
            webView.setOnTouchListener(onTouchListener);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
        if (webView == null) {
            return;
        }
        webView.setOnLongClickListener(onLongClickListener);
    }

    @Override
    public void setTouchCallback(DownloadCallback downloadCallback) {
        if (webView == null) {
            return;
        }
        // Forwards every platform download start to the app's callback with the URL, user agent,
        // content disposition, MIME type and length unchanged.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                downloadCallback.onDownloadStart(url, userAgent, contentDisposition, mimeType, contentLength);
            }
        });
    }

    @Override
    public void clearCache() {
        if (webView == null) {
            return;
        }
        webView.clearAnimation();
    }

    @Override
    public void clearHistory() {
        if (webView == null) {
            return;
        }
        webView.clearHistory();
    }

    @Override
    public void setNightMode(boolean nightMode) {

    }

    @Override
    public void stopLoading() {
        if (webView == null) {
            return;
        }
        webView.stopLoading();
    }

    @Override
    public boolean setDownloadCallback(BitmapCallback callback) {
        // Returns false with no view, without calling the callback.
        if (webView == null) {
            return false;
        }
        // Captures the view synchronously on the calling thread and hands the bitmap to the
        // callback, which receives null for a view that has not been laid out. Returns true only
        // when the capture and the callback finish without throwing.
        try {
            callback.onBitmapReady(captureBitmap(webView));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void pageDown() {
        if (webView == null) {
            return;
        }
        webView.clearSslPreferences();
    }

    @Override
    public void pageUp() {
        if (webView == null) {
            return;
        }
        webView.clearFocus();
    }

    /**
     * 显示上传文件分享菜单
     */
    private void showUploadMenu(Activity activity, ValueCallback<Uri[]> valueCallback,
                                boolean allowMultiple) {
        // The menu offers three options. Index 0 opens the camera, index 2 opens the image
        // chooser, and any other index, here index 1, opens the fallback picker.
        String[] itemsCrop = {activity.getString(R.string.use_method_0), activity.getString(R.string.use_method_1), activity.getString(R.string.use_image_chooser)};
        BottomMenu bottomMenu = BottomMenu.show((AppCompatActivity) activity, activity.getString(R.string.tip), itemsCrop, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int index) {
                boolean handled = false;
                if (index == 0) {
                    handled = FileUtils.launchCamera(activity);
                } else if (index == 2) {
                    handled = FileUtils.launchImageChooser(activity, null, allowMultiple);
                } else {
                    handled = FileUtils.launchFallback(activity, null, activity.getString(R.string.permission_web), allowMultiple);
                }
                // If the chosen launcher reports failure, the same menu is shown again, so the
                // user can pick another route.
                if (!handled) {
                    showUploadMenu(activity, valueCallback, allowMultiple);
                }
            }
        }).setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
            @Override
            public boolean onClick(BaseDialog baseDialog, View v) {
                // Cancelling answers the pending file request with null, which releases the page's
                // chooser.
                valueCallback.onReceiveValue(null);
                return false;
            }
        });
        // Back and outside taps cannot dismiss the menu, so the only ways out are a menu item or
        // the cancel button.
        bottomMenu.setCancelable(false);
    }

    /**
     * Receives the adapter from inside its constructor, before any client, listener or setting has
     * been applied.
     */
    public interface WebViewHost {
        void onAttached(SysWebViewAdapter sysWebViewAdapter);
    }

}
