/*
 * Wraps a platform web view (SysInerWebView) behind CustInnerWebViewImpl, so the rest of the
 * program uses the custom client, chrome client, download and settings types instead of
 * android.webkit ones. Calls from outside are forwarded to the held view, and most return quietly
 * when no view is present. Platform callbacks are adapted in anonymous classes. These pass this
 * wrapper, not the raw WebView, to the custom listeners, and convert requests, responses, hit
 * results and settings through one shared TransFormationUtil. The view exists once the constructor
 * returns, and the listeners are attached afterwards through the set methods. Night mode uses
 * force-dark settings where WebUtils reports support for them, and injected CSS otherwise.
 */
package com.norvanex.modulewebsys.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.moduledatabase.sp.UserPreference;
import com.norvanex.modulewebbase.YjWebSettings;
import com.norvanex.modulewebbase.custom.CustDownloadListener;
import com.norvanex.modulewebbase.custom.CustInnerWebViewImpl;
import com.norvanex.modulewebbase.custom.CustWebViewChromeClient;
import com.norvanex.modulewebbase.custom.CustWebViewClient;
import com.norvanex.modulewebbase.impls.FileUploadImpl;
import com.norvanex.modulewebbase.impls.ScrollChangeCallBack;
import com.norvanex.modulewebbase.impls.WebResourceRequestBase;
import com.norvanex.modulewebbase.impls.YjGeolocationPermissions;
import com.norvanex.modulewebbase.impls.YjHitTestResult;
import com.norvanex.modulewebbase.impls.YjJsResult;
import com.norvanex.modulewebsys.view.util.TransFormationUtil;

import app.util.FileUtils;
import app.util.WebUtils;

import java.util.HashMap;
import java.util.Map;

public class CustSysInnerWebView implements CustInnerWebViewImpl {
    /**
     * The wrapped view. It is assigned only in the constructor, and every null guard below depends
     * on it.
     */
    SysInerWebView ucWebView;
    /**
     * Created on first use by getTransFormationUtil and then reused by every adapter in this
     * class. Always read it through that getter, because the field itself may still be null.
     */
    TransFormationUtil mTransFormationUtil;

    /**
     * The view is assigned before the callback runs, so code inside success can already call
     * loadUrl, getSettings and the other forwarding methods. The callback runs synchronously,
     * before the constructor returns.
     */
    public CustSysInnerWebView(Context context, CallBack callBack) {
        ucWebView = new SysInerWebView(context);
        callBack.success(this);
    }

    /**
     * Receives the wrapper from inside the constructor. This is the first point at which the
     * caller can configure it.
     */
    public interface CallBack {
        void success(CustSysInnerWebView custSysInnerWebView);
    }

    public TransFormationUtil getTransFormationUtil() {
        if (mTransFormationUtil == null)
            mTransFormationUtil = new TransFormationUtil();
        return mTransFormationUtil;
    }

    @Override
    public View getView() {
        return ucWebView;
    }

    @Override
    public void setBackgroundColor(int color) {
        if (ucWebView == null) return;
        ucWebView.setBackgroundColor(color);
    }

    @Override
    public void setWebViewClient(CustWebViewClient webViewClient) {
        if (ucWebView == null) return;
        // Every event is passed to the custom client with this wrapper as the view. Callers only
        // ever see CustInnerWebViewImpl, never the platform WebView.
        ucWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String s, Bitmap bitmap) {
                // The custom client sees the page start before the platform's own handling runs.
                webViewClient.onPageStarted(CustSysInnerWebView.this, s, bitmap);
                super.onPageStarted(view, s, bitmap);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                webViewClient.onPageFinished(CustSysInnerWebView.this, url);
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The platform default is computed first and handed to the custom client. The
                // custom client's return value alone decides whether the WebView loads the URL
                // itself.
                boolean defaultValue = super.shouldOverrideUrlLoading(view, request);
                return webViewClient.shouldOverrideUrlLoading(CustSysInnerWebView.this, getTransFormationUtil().getCustomQequest(request), defaultValue);
            }

            @Override
            @TargetApi(21)
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // The request is converted to the custom type on the way in, and the custom
                // client's answer is converted back to a platform response on the way out. This
                // overload is the one used on API 21 and later.
                return getTransFormationUtil().getCustomResonse(webViewClient.shouldInterceptRequest(CustSysInnerWebView.this, getTransFormationUtil().getCustomQequest(request)));
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Reads the stored sslok preference, which defaults to false when the key has
                // never been written.
                boolean sslok = UserPreference.read("sslok", false);
                if (sslok) {
                    handler.proceed();
                } else {
                    handler.cancel();
                    super.onReceivedSslError(view, handler, error);
                }

            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, final String url) {
                // The older, URL-only callback has no request details, so a minimal request is
                // built from the URL. Custom clients must therefore accept null for the method and
                // headers and false for the flags, because they cannot tell these requests apart
                // from real sub-resource requests. For example, a call with the URL of an image
                // yields getUrl set to that Uri, isForMainFrame false and getRequestHeaders null.
                return getTransFormationUtil().getCustomResonse(webViewClient.shouldInterceptRequest(CustSysInnerWebView.this, new WebResourceRequestBase() {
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
        });
    }

    @Override
    public void clearFocus() {
        if (ucWebView == null) return;
        ucWebView.clearFocus();
    }

    @Override
    public void clearAnimation() {
        if (ucWebView == null) return;
        ucWebView.clearAnimation();
    }

    @Override
    public void stopLoading() {
        if (ucWebView == null) return;
        ucWebView.stopLoading();
    }

    @Override
    public void clearHistory() {
        if (ucWebView == null) return;
        ucWebView.clearHistory();
    }

    @Override
    public void clearSslPreferences() {
        if (ucWebView == null) return;
        ucWebView.clearSslPreferences();
    }

    @Override
    public void freeMemory() {
        if (ucWebView == null) return;
        ucWebView.freeMemory();
    }

    @Override
    public void setPc(boolean isPc) {
    }

    @Override
    public void saveWebArchive(String rootPath) {
        if (ucWebView == null) return;
        ucWebView.saveWebArchive(rootPath);
    }

    @Override
    public YjHitTestResult getHitTestResult() {
        // Converts the platform hit-test result into the custom type, or returns null when no view
        // is present.
        return ucWebView != null ? getTransFormationUtil().getCustomYjHitTestResult(ucWebView.getHitTestResult()) : null;
    }

    @Override
    public void setWebChromeClient(CustWebViewChromeClient custWebViewChromeClient) {
        if (ucWebView == null) return;
        // Chrome events are forwarded the same way as client events, and the platform's result and
        // callback objects are wrapped in custom interfaces so that custom code can complete them.
        ucWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
                // The custom client gets the full-screen view together with a callback that
                // forwards to the platform's callback. Calling onCustomViewHidden on it tells the
                // WebView that full screen has ended.
                custWebViewChromeClient.onShowCustomView(view, new CustWebViewChromeClient.CustomViewCallback() {
                    @Override
                    public void onCustomViewHidden() {
                        customViewCallback.onCustomViewHidden();
                    }
                });
            }

            @Override
            public void onHideCustomView() {
                custWebViewChromeClient.onHideCustomView();
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                try {
                    custWebViewChromeClient.onProgressChanged(CustSysInnerWebView.this, progress);
                } catch (Exception e) {

                }

            }


            @Override
            public View getVideoLoadingProgressView() {
                return custWebViewChromeClient.getVideoLoadingProgressView();
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // The custom code answers the confirm dialog through YjJsResult, which forwards
                // confirm and cancel to the platform result. Returning true means the custom code
                // has taken charge of the dialog and must eventually call one of the two.
                return custWebViewChromeClient.onJsConfirm(CustSysInnerWebView.this, url, message, new YjJsResult() {
                    @Override
                    public void cancel() {
                        result.cancel();
                    }

                    @Override
                    public void confirm() {
                        result.confirm();
                    }
                });
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Same wrapping as the confirm dialog. Alert answers also reach the page through
                // the forwarded confirm or cancel.
                return custWebViewChromeClient.onJsAlert(CustSysInnerWebView.this, url, message, new YjJsResult() {
                    @Override
                    public void cancel() {
                        result.cancel();
                    }

                    @Override
                    public void confirm() {
                        result.confirm();
                    }
                });

            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // Prompt dialogs are not forwarded and keep the platform's default handling.
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                Context context = webView.getContext();
                try {
                    // File selection is taken over only when the hosting Context implements
                    // FileUploadImpl. That Context receives a callback that forwards the chosen
                    // Uris to the WebView.
                    if (context instanceof FileUploadImpl) {
                        ((FileUploadImpl) context).setUploadMessages(CustSysInnerWebView.this, new ValueCallback<Uri[]>() {
                            @Override
                            public void onReceiveValue(Uri[] value) {
                                valueCallback.onReceiveValue(value);
                            }
                        });
                        // The context is cast to Activity here, so a FileUploadImpl context that
                        // is not an Activity throws. Control then drops to the platform default
                        // below.
                        boolean result = FileUtils.openFileChooser((Activity) context, null, context.getString(com.norvanex.modulewebsys.R.string.permission_web));
                        // When the chooser could not be opened, null is delivered at once. Having
                        // returned true, the WebView would otherwise keep waiting for an answer to
                        // this selection.
                        if (!result)
                            valueCallback.onReceiveValue(null);
                        // Returning true claims the request, so the chosen files arrive later
                        // through the callback registered on the Context.
                        return true;
                    }
                } catch (Exception e) {

                }
                // Reached when the Context is not a FileUploadImpl or an exception occurred, and
                // leaves the request to the platform.
                return super.onShowFileChooser(webView, valueCallback, fileChooserParams);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                custWebViewChromeClient.onReceivedTitle(CustSysInnerWebView.this, title);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // The custom client decides geolocation access. Its invoke call passes origin,
                // allow and retain unchanged to the platform callback.
                custWebViewChromeClient.onGeolocationPermissionsShowPrompt(origin, new YjGeolocationPermissions.Callback() {
                    @Override
                    public void invoke(String origin, boolean allow, boolean retain) {
                        callback.invoke(origin, allow, retain);
                    }
                });
            }
        });


    }

    @Override
    public void loadUrl(String url) {
        if (ucWebView == null) return;
        ucWebView.loadUrl(url);
    }

    /**
     * Runs the script in the current page without a result callback. It is used by setDayOrNight
     * to inject or remove the night styles.
     */
    public void loadJs(String js) {
        if (ucWebView == null) return;
        ucWebView.evaluateJavascript(js, null);
    }

    @Override
    public void loadUrl(String url, HashMap<String, String> postDatas) {
        if (ucWebView == null) return;
        ucWebView.loadUrl(url, postDatas);
    }

    @Override
    public void loadDataWithBaseURL(String url, String html, String mimeType, String endoding, Object historyUrl) {
        if (ucWebView == null) return;
        // The page content is loaded with the given base URL, MIME type and encoding. The history
        // URL argument is not passed on, and null goes to the platform instead.
        ucWebView.loadDataWithBaseURL(url, html, mimeType, endoding, null);
    }

    @Override
    public void onPause() {
        if (ucWebView == null) return;
        ucWebView.onPause();
    }

    @Override
    public void onResume() {
        if (ucWebView == null) return;
        ucWebView.onResume();
    }

    @Override
    public void destroy() {
        if (ucWebView == null) return;
        ucWebView.destroy();
    }

    @Override
    public void reload() {
        if (ucWebView == null) return;
        ucWebView.reload();
    }

    @Override
    public void setOnScrollChangedCallback(ScrollChangeCallBack h5ScrollChangedCallback) {
    }

    /**
     * Unlike loadJs, this hands the script's result to the caller's callback.
     */
    @Override
    public void evaluateJavascript(String js, ValueCallback<String> callback) {
        if (ucWebView == null) return;
        ucWebView.evaluateJavascript(js, callback);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener listener) {
        if (ucWebView == null) return;
        ucWebView.setOnLongClickListener(listener);
    }

    @Override
    public void postDelayed(Runnable runnable, int delay) {
        if (ucWebView == null) return;
        ucWebView.postDelayed(runnable, delay);
    }

    @Override
    public YjWebSettings getSettings() {
        // Wraps the platform settings in YjWebSettings through the shared converter. The result is
        // null when no view is present, so callers such as setDayOrNight rely on the view
        // existing.
        return ucWebView != null ? getTransFormationUtil().getCustomYjWebSettings(ucWebView.getSettings()) : null;
    }

    @Override
    public String getUrl() {
        // Returns an empty string, not null, when there is no view. Callers can compare the result
        // without a null check.
        return ucWebView != null ? ucWebView.getUrl() : "";
    }

    @Override
    public void addJavascriptInterface(Object inJavaScriptLocalKeyObj, String jsProtocol) {
        if (ucWebView == null) return;
        ucWebView.addJavascriptInterface(inJavaScriptLocalKeyObj, jsProtocol);
    }

    @Override
    public int getScrollY() {
        // Returns 0 when there is no view, which is the same value as an unscrolled page.
        return ucWebView != null ? ucWebView.getScrollY() : 0;
    }

    @Override
    public void scrollTo(int x, int y) {
        if (ucWebView == null) return;
        ucWebView.scrollTo(x, y);
    }

    @Override
    public boolean canGoBack() {
        return ucWebView.canGoBack();
    }

    @Override
    public void goBack() {
        if (ucWebView == null) return;
        ucWebView.goBack();
    }

    @Override
    public void setDownloadListener(CustDownloadListener custDownloadListener) {
        if (ucWebView == null) return;
        // All five download details are passed to the custom listener unchanged. Whether the file
        // is fetched and how is left entirely to the listener.
        ucWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                custDownloadListener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
            }
        });
    }

    @Override
    public void setDayOrNight(boolean day) {
        // With force-dark support, the mode is switched through the settings, with one value
        // passed for night and zero for day. Otherwise page styles are changed by script.
        if (WebUtils.isForceDarkEnabled()) {
            if (!day)
                getSettings().setForceDark(2);
            else
                getSettings().setForceDark(0);
        } else {

            // Without native dark mode, night mode is done by injecting or removing a stylesheet
            if (day) {
                // Removes both injected elements by id through their parent node, so they are
                // removed wherever they were attached, in head or in body. If neither exists, the
                // script does nothing.
                loadJs("javascript:(function () {" +
                        "var link=document.getElementById(\"yjbrowser_night_mode_style\");" +
                        "if(link!=null){" +
                        "link.parentNode.removeChild(link);" +
                        "}" +
                        "var style=document.getElementById(\"yjbrowser_night_mode_style2\");" +
                        "if(style!=null){" +
                        "style.parentNode.removeChild(style);" +
                        "}" +
                        "})();");
            } else {
                // Builds one CSS text called inner and injects it twice, as a data-URL stylesheet
                // link and as a style element, each under a fixed id. Each is appended to head if
                // the page has one, otherwise to body. An existing element with the same id is
                // removed from head first, so calling this twice leaves one link and one style
                // element, not two of each. Inline colours are then set on font and P elements and
                // the body background is made transparent. All of this affects only the document
                // currently loaded.
                loadJs("javascript:(function(){var fontcolor=\"" + "728195" + "\";" +
                        "var bgcolor=\"" + "212121" + "\";" +
                        "var inner=\"" +
                        "img{filter: brightness(0.7) !important}  " +
                        "html, body , html * { color: #eeeeee !important; background-color: #\"+bgcolor+\" !important; }" +
                        " img, html video {z-index: 1}" +
                        "html * {border-color: #555555 !important}" +
                        " cite,  cite * {color: #029833 !important}" +
                        "html :link, html :link * {color: #8db2e5 !important}" +
                        " input,  textarea {background-color:  #\"+bgcolor+\" !important} a,p {background-color: rgba(255, 255, 255, 0.01) !important}" +
                        "html :visited, html :visited * {color: rgb(211, 138, 138) !important}" +
                        "html, html::before, html body, html body::before,  input,  select, button {background-image: none !important}" +
                        "html video, code { background: transparent !important; }" +
                        "\";var e=document.getElementById(\"yjbrowser_night_mode_style\");" +
                        "e&&document.getElementsByTagName(\"head\")[0].removeChild(e);" +
                        "if(document.getElementById(\"yjbrowser_night_mode_style\")){return}" +
                        "css=document.createElement(\"link\")," +
                        "css.id=\"yjbrowser_night_mode_style\"," +
                        "css.rel=\"stylesheet\",css.href='data:text/css,  '+inner,document.getElementsByTagName(\"head\").length!=0?document.getElementsByTagName(\"head\")[0].appendChild(css):document.getElementsByTagName(\"body\")[0].appendChild(css);" +
                        "var e=document.getElementById(\"yjbrowser_night_mode_style2\");" +
                        "e&&document.getElementsByTagName(\"head\")[0].removeChild(e);" +
                        "if(document.getElementById(\"yjbrowser_night_mode_style2\")){return}" +
                        "css=document.createElement(\"style\")," +
                        "css.id=\"yjbrowser_night_mode_style2\"," +
                        "css.innerHTML=inner,document.getElementsByTagName(\"head\").length!=0?document.getElementsByTagName(\"head\")[0].appendChild(css):document.getElementsByTagName(\"body\")[0].appendChild(css);" +
                        "var ps=document.getElementsByTagName(\"font\");" +
                        "for(var i=0;i<ps.length;i++){" +
                        "ps[i].style=\"color: #\"+fontcolor+\" !important;\"" +
                        "};ps=document.getElementsByTagName(\"P\");" +
                        "for(var i=0;i<ps.length;i++){" +
                        "ps[i].style=\"color: #\"+fontcolor+\" !important;\"" +
                        "}document.querySelector(\"body\").style.setProperty('background-color','transparent','important')})();");
            }
        }
    }
}
