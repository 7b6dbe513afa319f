/*
 * Takes messages posted by page JavaScript and hands them to an ExtensionApiRouter. That router is
 * either the one passed to the constructor or, when that is null, routers looked up in
 * ExtensionManager's sessions by the page URL. Dispatch runs on the UI thread through posts to the
 * activity's content view. The router's respond callback feeds sendCallbackToPage, which calls
 * window.chrome._nativeCallback with the JSON inline, or _nativeCallbackChunk with quoted pieces
 * for payloads over 1 MiB. The WebView's context must be an Activity.
 */
package com.garralia.extension;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.Map;

import org.json.JSONObject;

public class MessageBridge {

    private Context           context;

    private ExtensionApiRouter   extensionHandler;

    private WebView webView;

    public MessageBridge(Context context, WebView webView, ExtensionApiRouter extensionHandler) {
        this.context          = context;
        this.webView          = webView;
        this.extensionHandler = extensionHandler;
    }

    /**
     * Runs on a bridge thread rather than the UI thread, so getUrl is read only inside posted
     * runnables.
     */
    @JavascriptInterface
    public void postMessage(final String message) {
        if (extensionHandler != null) {
            dispatchToExtension(message, extensionHandler);
        } else {
            if (webView != null) {
                // Casting the context means a WebView whose context is not an Activity throws
                // here.
                ViewGroup root = ((Activity) webView.getContext()).findViewById(android.R.id.content);
                root.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            String url = webView.getUrl();
                            if (url.startsWith("chrome-extension") || url.startsWith("moz-extension")) {
                                String prefix = url.startsWith("chrome-extension://") ? "chrome-extension://" : "moz-extension://";
                                String rest = url.substring(prefix.length());
                                int firstSlash = rest.indexOf('/');
                                if (firstSlash > 0) {
                                    String extId = rest.substring(0, firstSlash);
                                    // A missing session gives null, which dispatchToExtension
                                    // ignores.
                                    ExtensionApiRouter handler = ExtensionManager.getInstance().getSessions().get(extId);
                                    dispatchToExtension(message, handler);
                                }
                            } else {
                                // Any other page broadcasts the message to every session.
                                Map<String, ExtensionApiRouter> sessions = ExtensionManager.getInstance().getSessions();
                                if (sessions != null) {
                                    for (Map.Entry<String, ExtensionApiRouter> entry : sessions.entrySet()) {
                                        dispatchToExtension(message, entry.getValue());
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Posts again to the UI thread so that getUrl and handleApiCall run there; the whole message
     * string is passed through unchanged as apiName.
     */
    private void dispatchToExtension(final String apiName, final ExtensionApiRouter handler) {
        if (handler != null && webView != null) {
            ViewGroup root = ((Activity) webView.getContext()).findViewById(android.R.id.content);
            root.post(new Runnable() {
                @Override
                public void run() {
                    String url = webView.getUrl();
                    handler.handleApiCall(apiName, url, new ExtensionApiRouter.ResponseCallback() {
                        @Override
                        public void respond(int callId, String json) {
                            sendCallbackToPage(callId, json);
                        }
                    });
                }
            });
        }
    }

    /**
     * JSON of up to 1,048,576 chars is spliced in raw, so it must already be a valid JavaScript
     * expression. Larger JSON is cut into 524,288-char pieces sent as quoted strings for the page
     * to join; 1,500,000 chars give 3 pieces.
     */
    private void sendCallbackToPage(int callId, String json) {
        final WebView currentWebView = webView;
        if (currentWebView != null) {
            final int    BUFFER_SIZE = 512 * 1024;
            if (json != null) {
                int totalLength =  json.length();
                if (totalLength <= 1 * 1024 * 1024) {
                    StringBuilder sb = new StringBuilder(48 + totalLength);
                    sb.append("window.chrome._nativeCallback(");
                    sb.append(callId);
                    sb.append(',');
                    sb.append(json);
                    sb.append(");");
                    final String callScript = sb.toString();
                    sb.setLength(0);

                    currentWebView.evaluateJavascript(callScript, null);
                } else {
                    // Large payloads are delivered in quoted chunks for the page to reassemble.
                    int chunks = (totalLength + BUFFER_SIZE - 1) / BUFFER_SIZE;

                    for (int i = 0; i < chunks; i++) {
                        int start = i * BUFFER_SIZE;
                        int end = Math.min(start + BUFFER_SIZE, totalLength);
                        String json_ = json.substring(start,end);
                        String chunkData = JSONObject.quote(json_);
                        StringBuilder sb = new StringBuilder(96 + chunkData.length());
                        sb.append("window.chrome._nativeCallbackChunk(");
                        sb.append(callId);
                        sb.append(',');
                        sb.append(i);
                        sb.append(',');
                        sb.append(chunks);
                        sb.append(',');
                        sb.append(chunkData);
                        sb.append(");");
                        String callScript = sb.toString();
                        sb.setLength(0);

                        currentWebView.evaluateJavascript(callScript, null);
                    }
                }
            } else {
                // A null result reaches the page as a literal null argument.
                final String callScript = "window.chrome._nativeCallback(" + callId + ", null);";
                currentWebView.evaluateJavascript(callScript, null);
            }
        }
    }
}
