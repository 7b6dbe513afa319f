package browser.api;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import app.webview.api.WebViewClient2;
import app.webview.api.WebChromeClient2;
import app.webview.api.WebViewProvider;

/**
 * Binds a web view to an activity's custom-tab toolbar: page start, progress, title, finish and
 * full-screen video are reported to the activity through its ToolbarListener.
 */
public class BrowserTab {
    final Activity activity;
    final WebViewProvider webView;
    final ToolbarListener listener;

    public interface ToolbarListener {
        void onLoadStarted(String url);

        void onProgressChanged(int progress);

        void onLoadFinished(String url);

        void onReceivedTitle(String title);

        /** A listener with no place for full-screen video turns the request down at once. */
        default void onShowCustomView(View view, WebChromeClient2.ClientCallback clientCallback) {
            clientCallback.onCustomViewHidden();
        }

        default void onHideCustomView() {
        }
    }

    public BrowserTab(Activity activity, WebViewProvider webView, ToolbarListener listener) {
        this.activity = activity;
        this.webView = webView;
        this.listener = listener;
    }

    public void attach() {
        webView.setWebViewClient(new WebViewClient2() {
            @Override
            public void onPageStarted(WebViewProvider view, String url, Bitmap favicon) {
                listener.onLoadStarted(url);
            }

            // The system wrapper reports the finished page here, with its url.
            @Override
            public void onReceivedTitle(WebViewProvider view, String url) {
                listener.onLoadFinished(url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient2() {
            @Override
            public void onProgressChanged(WebViewProvider view, int newProgress) {
                listener.onProgressChanged(newProgress);
            }

            @Override
            public void onReceivedTitle(WebViewProvider view, String title) {
                listener.onReceivedTitle(title);
            }

            @Override
            public void onShowCustomView(View view, ClientCallback callback) {
                listener.onShowCustomView(view, callback);
            }

            @Override
            public void onPageClosed() {
                listener.onHideCustomView();
            }
        });
    }
}
