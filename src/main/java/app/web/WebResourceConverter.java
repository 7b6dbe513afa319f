package app.web;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import browser.api.RequestUtils;
import browser.api.WebRequest;
import browser.api.WebResourceResponse2;

import java.util.Map;

/**
 * Converts between Android's {@link WebResourceRequest} / {@link WebResourceResponse}
 * and the app-level {@link WebRequest} / {@link WebResourceResponse2}.
 */
public class WebResourceConverter {

    /** Wrap an Android {@link WebResourceRequest} into a {@link WebRequest}. */
    public WebRequest wrapRequest(final WebResourceRequest request) {
        // Each getter reads the wrapped request on every call, so the wrapper holds no copy of its
        // own and always mirrors the Android request.
        return new WebRequest() {
            // The description is built from this wrapper's own getters, not from the Android
            // request.
            @Override public String getSource() { return RequestUtils.parseSource(this); }
            @Override public String getMethod() { return request.getMethod(); }
            @Override public Map<String, String> getRequestHeaders() { return request.getRequestHeaders(); }
            @Override public Uri getUrl() { return request.getUrl(); }
            @Override public boolean hasGesture() { return request.hasGesture(); }
            @Override public boolean isForMainFrame() { return request.isForMainFrame(); }
            @Override public boolean isRedirect() { return request.isRedirect(); }
        };
    }

    /** Convert our {@link WebResourceResponse2} back to Android's format for the WebView. */
    public WebResourceResponse toResponse(WebResourceResponse2 webResponse) {
        // A null input yields null, which is what the WebView expects when it should load the
        // resource itself.
        if (webResponse != null) {
            WebResourceResponse response = new WebResourceResponse(
                    webResponse.getMimeType(),
                    webResponse.getEncoding(),
                    webResponse.getData());
            // Headers are set after construction because the three-argument constructor takes only
            // type, encoding and data.
            response.setResponseHeaders(webResponse.getResponseHeaders());
            return response;
        }
        return null;
    }
}
