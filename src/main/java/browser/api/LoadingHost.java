/*
 * Lets a page view have its host open a file chooser; the picked URIs return through
 * filePathCallback.
 */
package browser.api;

import android.net.Uri;
import android.webkit.ValueCallback;

import app.webview.api.WebViewProvider;

public interface LoadingHost {


    void showFileChooser(WebViewProvider mywebview, ValueCallback<Uri[]> filePathCallback);
}
