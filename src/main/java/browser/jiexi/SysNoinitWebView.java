/*
 * Wraps the platform WebView with a title fallback, a JavaScript runner that works only on the
 * main thread, and two settings presets. No constructor configures anything, so callers must apply
 * a preset themselves. initWebViewSettings applies the full preset and also installs two clients.
 * The chrome client feeds each received page title into the field that getTitle falls back on, and
 * it dismisses alerts. The view client keeps every navigation inside this view.
 * initWebViewSettings2 applies the same settings without installing either client, so titles are
 * tracked automatically only if the first method ran.
 */
package browser.jiexi;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvanex.modulefunc.utils.SettingsCache;

public class SysNoinitWebView extends WebView {
    /**
     * Fallback title, filled by onReceivedTitle or setTitle. It starts empty, so getTitle skips it
     * until a title arrives.
     */
    String title = "";

    public SysNoinitWebView(Context context){
        super(context);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Prefers the engine's own title, then the stored one, then the URL. For example, a page that
     * reported no title yields its URL.
     */
    @Override
    public String getTitle() {
        if (!TextUtils.isEmpty(super.getTitle())) {
            return super.getTitle();
        } else if (!TextUtils.isEmpty(title)) {
            return title;
        } else {
            return getUrl();
        }
    }

    /**
     * Applies the preset and installs both clients. Calling it again replaces any clients that
     * were set in between.
     */
    public void initWebViewSettings() {
        WebSettings webSetting = this.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setBuiltInZoomControls(true);     //support Zoom
        webSetting.setSavePassword(true);

        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);  //根据cache-control决定是否从网络上取数据。

        this.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSetting.setLoadsImagesAutomatically(true);   //图片加载设置
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAllowFileAccess(true);
        webSetting.setDatabaseEnabled(true);
        // Plain file access stays on, but scripts in pages loaded from file URLs may not reach
        // other files or other origins.
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);

        webSetting.setLoadWithOverviewMode(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setNeedInitialFocus(true);

        webSetting.setDefaultTextEncodingName("utf-8");
        webSetting.setDefaultFontSize(16);
        webSetting.setMinimumFontSize(12);
        webSetting.setGeolocationEnabled(true);
        // The single directory from the shared settings cache serves as both the geolocation path
        // and the database path below.
        String dir = SettingsCache.getInstance().getCacheDirPath(this.getContext());  //设置定位的数据库路径
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationDatabasePath(dir);
        webSetting.setDatabasePath(dir);
        this.requestFocus();
        webSetting.setSupportZoom(true);  //支持缩放
        webSetting.setDisplayZoomControls(false);

        // The chrome client must be set here rather than in a constructor, because constructors
        // leave the view unconfigured.
        this.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
                // Cancelling and returning true dismisses every alert() without showing a dialog.
                jsResult.cancel();
                return true;
            }

            // Stores each reported title so getTitle can still return it when the engine's own
            // title is empty. The cast holds because this client is set only on a
            // SysNoinitWebView.
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                ((SysNoinitWebView) webView).setTitle(title);
                super.onReceivedTitle(webView, title);

            }


        });
        this.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                // Returning false lets this WebView load every requested URL itself instead of
                // handing it elsewhere.
                return false;
            }

        });
    }

    /**
     * Same settings as initWebViewSettings, but existing chrome and view clients stay untouched.
     * Alerts therefore behave as the current client decides, and the title field is fed only
     * through setTitle.
     */
    public void initWebViewSettings2() {
        WebSettings webSetting = this.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setBuiltInZoomControls(true);     //support Zoom
        webSetting.setSavePassword(true);

        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);  //根据cache-control决定是否从网络上取数据。

        this.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSetting.setLoadsImagesAutomatically(true);   //图片加载设置
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAllowFileAccess(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);

        webSetting.setLoadWithOverviewMode(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setNeedInitialFocus(true);

        webSetting.setDefaultTextEncodingName("utf-8");
        webSetting.setDefaultFontSize(16);
        webSetting.setMinimumFontSize(12);
        webSetting.setGeolocationEnabled(true);
        String dir = SettingsCache.getInstance().getCacheDirPath(this.getContext());  //设置定位的数据库路径
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationDatabasePath(dir);
        webSetting.setDatabasePath(dir);
        this.requestFocus();
        webSetting.setSupportZoom(true);  //支持缩放
        webSetting.setDisplayZoomControls(false);

    }
    public  void loadJs(String js) {
        // Runs the script only when called on the main thread. Calls from any other thread are
        // dropped without error, and the script's result is ignored.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {//如果在主线程中调用
            evaluateJavascript(js, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    //此处为 js 返回的结果
                }
            });
        }
    }

    public SysNoinitWebView(Context context, AttributeSet set) {
        super(context, set);
    }

    public SysNoinitWebView(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
    }

    public SysNoinitWebView(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
        super(context, set, defStyleAttr, defStyleRes);
    }

    public SysNoinitWebView(Context context, AttributeSet set, int defStyleAttr, boolean privateBrowsing) {
        super(context, set, defStyleAttr, privateBrowsing);
    }
}
