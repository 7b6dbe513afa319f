/*
 * Adapts a WebRequest to the WebView WebResourceRequest interface. The URL is the Uri passed in,
 * and the other getters forward to the wrapped request.
 */
package browser.ui.activities;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import browser.api.WebRequest;

import java.util.Map;

class WebResourceRequestWrapper implements WebResourceRequest {
    final CrxWebViewClient client;
    final Uri uri;
    final WebRequest request;

    WebResourceRequestWrapper(final CrxWebViewClient client,
                              final Uri uri,
                              final WebRequest request) {
        this.client = client;
        this.uri = uri;
        this.request = request;
    }

    @Override
    public String getMethod() {
        return request.getMethod();
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        Map<String, String> map = request.getRequestHeaders();
        // The method is put into the map the request returns, under the key "requestmo", and that
        // same map is returned.
        map.put("requestmo", request.getMethod());
        return map;
    }

    @Override
    public Uri getUrl() {
        return uri;
    }

    @Override
    public boolean hasGesture() {
        return request.hasGesture();
    }

    @Override
    public boolean isForMainFrame() {
        return request.isForMainFrame();
    }

    @Override
    public boolean isRedirect() {
        return request.isRedirect();
    }
}
