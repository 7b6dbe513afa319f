/*
 * Emulates chrome.webRequest for a WebView. interceptRequest reports each request to the page as
 * webRequest events. Once any listener for a later stage exists, it fetches non-body requests
 * itself over HttpURLConnection so it can report redirects, headers, completion and errors. Events
 * reach the page as JavaScript, posted to the main looper, that calls
 * window.chrome.webRequest._dispatch. Blocking events make the calling thread wait on a
 * per-request latch until setDecision delivers the page's answer or two seconds pass. Listeners,
 * the WebView and pending decisions live in one shared instance; setWebView must be called before
 * any event can be delivered.
 */
package com.garralia.extension;

import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Singleton that intercepts WebView requests for chrome.webRequest API emulation
 * and dispatches the events to the page through evaluateJavascript.
 */
public class ResourceInterceptor {

    /**
     * Created lazily by getInstance; synchronized creation means concurrent first calls share one
     * instance.
     */
    private static ResourceInterceptor sInstance;

    /**
     * Maps an event type to one "active" marker per registerListener call; an event counts as
     * listened to while its list is non-empty.
     */
    private Map<String, List<String>> listeners = new ConcurrentHashMap<>();
    private WebView webView;
    /**
     * Replies stored by setDecision, keyed by requestId, and removed by the waiting
     * dispatchBlocking call.
     */
    private Map<String, RequestDecision> decisions = new ConcurrentHashMap<>();
    /**
     * Latches of blocking events still awaiting a reply; setDecision only accepts a requestId
     * present here.
     */
    private Map<String, CountDownLatch> latches = new ConcurrentHashMap<>();

    // Decision sent back by the page for a blocking event
    private static class RequestDecision {
        /**
         * Filled from the page's JSON by setDecision; interceptRequest reads cancel after
         * onBeforeRequest.
         */
        boolean cancel = false;
        String redirectUrl = null;
    }

    /**
     * Gets the singleton instance of the class.
     * @return The singleton instance.
     */
    public static synchronized ResourceInterceptor getInstance() {
        if (sInstance == null) {
            sInstance = new ResourceInterceptor();
        }
        return sInstance;
    }

    public void registerListener(String eventType) {
        // Each call appends one marker, but a single clearListeners still silences the type
        // because it empties the whole list.
        if (!listeners.containsKey(eventType)) {
            listeners.put(eventType, new ArrayList<>());
        }
        listeners.get(eventType).add("active");
    }

    /**
     * Empties the list but keeps the key, so hasListeners then reports false.
     */
    public void clearListeners(String eventType) {
        if (listeners.containsKey(eventType)) {
            listeners.get(eventType).clear();
        }
    }

    /**
     * Every dispatch method returns without doing anything while this is null.
     */
    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    /**
     * Returns true if a listener is registered for the event.
     */
    public boolean hasListeners(String eventType) {
        return listeners.containsKey(eventType) && !listeners.get(eventType).isEmpty();
    }

    /**
     * Intercepts a WebView request and reports it to the registered webRequest listeners.
     */
    public WebResourceResponse interceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        String method = request.getMethod();
        // Long sum of the URL's hash and the current time in milliseconds; for example, hash -5 at
        // time 1000 gives "995". It keys the latch and decision maps.
        String requestId = String.valueOf(url.hashCode() + System.currentTimeMillis());

        // 1. Blocking Request Interception
        if (hasListeners("onBeforeRequest")) {
            // Blocks this thread for up to two seconds; a null decision (no reply or no WebView)
            // lets the request continue.
            RequestDecision decision = dispatchBlocking("onBeforeRequest", requestId, url, method, request.getRequestHeaders());

            if (decision != null && decision.cancel) {
                // A cancelled request gets a text/plain response with no body stream in place of
                // the real resource.
                return new WebResourceResponse("text/plain", "UTF-8", null);
            }
        }

        // Without a later-stage listener, returning null hands the request back to the WebView, so
        // only onBeforeRequest is reported.
        if (!hasListeners("onBeforeSendHeaders") && !hasListeners("onSendHeaders") && !hasListeners("onHeadersReceived") && !hasListeners("onResponseStarted") && !hasListeners("onCompleted") && !hasListeners("onBeforeRedirect") && !hasListeners("onErrorOccurred")) {
            return null;
        }

        // Requests with a body are not proxied
        if ("POST".equalsIgnoreCase(method) || "PUT".equalsIgnoreCase(method) || "PATCH".equalsIgnoreCase(method)) {
            return null;
        }

        // 2. Headers Interception
        Map<String, String> reqHeaders = request.getRequestHeaders();
        if (hasListeners("onBeforeSendHeaders")) {
            dispatchBlocking("onBeforeSendHeaders", requestId, url, method, reqHeaders);
        }

        // Events after the fetch report the original url and method
        String originalUrl = url;
        String originalMethod = method;

        try {
            URLConnection connection = null;
            Map<String, List<String>> respHeadersMap = null;

            int redirectCount = 0;
            // Each pass issues one request. A 3xx with Location increments redirectCount and
            // loops; any other response breaks out and leaves connection open for reading.
            while (redirectCount < 20) {
                URL urlObj = new URL(url);
                connection = urlObj.openConnection();
                HttpURLConnection httpConn = (HttpURLConnection) connection;
                // The original method on the first pass, GET after any redirect.
                httpConn.setRequestMethod(method);
                httpConn.setInstanceFollowRedirects(false); // Manual redirect handling

                // Send the WebView's cookies with the request
                CookieManager cookieManager = CookieManager.getInstance();
                // Cookies are looked up for the current hop's URL, so each redirect target gets
                // its own cookies.
                String cookies = cookieManager.getCookie(url);
                if (cookies != null) {
                    httpConn.setRequestProperty("Cookie", cookies);
                }

                // Applied after Cookie, so a Cookie entry among the WebView's headers replaces the
                // one taken from the cookie store.
                for (Map.Entry<String, String> entry : reqHeaders.entrySet()) {
                    httpConn.setRequestProperty(entry.getKey(), entry.getValue());
                }

                if (hasListeners("onSendHeaders")) {
                    // Fired once per hop, so a redirected request reports onSendHeaders several
                    // times, each with that hop's URL and method.
                    dispatchEvent("onSendHeaders", requestId, url, method, reqHeaders);
                }

                // Connect to check for redirects
                int responseCode = httpConn.getResponseCode();
                // getResponseCode has already performed the request, so headers are available
                // without reading the body.
                respHeadersMap = httpConn.getHeaderFields();

                // Store response cookies in the WebView's cookie store
                if (respHeadersMap.get("Set-Cookie") != null) {
                    for (String cookie : respHeadersMap.get("Set-Cookie")) {
                        // Stored before the next hop reads cookies, so a cookie set by a redirect
                        // response can be sent to its target.
                        cookieManager.setCookie(url, cookie);
                    }
                }

                // Handle Manual Redirects
                if (responseCode >= 300 && responseCode < 400) {
                    String location = httpConn.getHeaderField("Location");
                    if (location != null) {
                        // Location may be relative; resolving it against urlObj turns "/next" into
                        // a URL with the current scheme and host.
                        String redirectUrl = new URL(urlObj, location).toString();

                        if (hasListeners("onBeforeRedirect")) {
                            JSONObject data = new JSONObject();
                            try {
                                data.put("requestId", requestId);
                                data.put("url", url);
                                data.put("method", method);
                                data.put("redirectUrl", redirectUrl);
                                data.put("statusCode", responseCode);
                                data.put("type", "xmlhttprequest");
                                data.put("timeStamp", System.currentTimeMillis());
                            } catch (Exception e) {}
                            // The redirect is only reported; nothing waits for the page, so it
                            // cannot stop the redirect.
                            dispatchToPage("onBeforeRedirect", data);
                        }

                        method = "GET"; // Redirects are followed with GET
                        redirectCount++;
                        httpConn.disconnect();
                        url = redirectUrl;
                        continue; // Follow the redirect
                    }
                }

                break; // Not a redirect, exit loop
            }

            url = originalUrl;
            method = originalMethod;

            if (hasListeners("onHeadersReceived")) {
                // Multi-valued response headers are joined into one string per name for the
                // event's responseHeaders.
                Map<String, String> flattenReceived = flattenHeaders(respHeadersMap);
                dispatchBlocking("onHeadersReceived", requestId, url, method, flattenReceived);
            }

            if (hasListeners("onResponseStarted")) {
                dispatchEvent("onResponseStarted", requestId, url, method, null);
            }

            // connection is the last hop's connection, so the type and body come from the final
            // response.
            String mimeType = connection.getContentType();
            String encoding = connection.getContentEncoding();

            // Example: "text/html; charset=UTF-8" splits into "text/html" and " charset=UTF-8".
            // The type becomes "text/html" and, when no Content-Encoding was returned, the
            // encoding becomes "UTF-8". A type without ";" is kept whole.
            if (mimeType != null && mimeType.contains(";")) {
                String[] parts = mimeType.split(";");
                mimeType = parts[0].trim();
                if (parts.length > 1 && encoding == null) {
                    for (String part : parts) {
                        if (part.trim().startsWith("charset=")) {
                            encoding = part.substring(part.indexOf("=") + 1).trim();
                        }
                    }
                }
            }

            // HttpURLConnection throws here for 4xx and 5xx status codes, which lands in the
            // IOException handler.
            InputStream inputStream = connection.getInputStream();

            if (hasListeners("onCompleted")) {
                dispatchEvent("onCompleted", requestId, url, method, null);
            }

            return new WebResourceResponse(mimeType, encoding, inputStream);

        } catch (IOException e) {
            // Any I/O failure, including a failed connect, reports onErrorOccurred with the URL
            // and method the WebView asked for.
            if (hasListeners("onErrorOccurred")) {
                dispatchEvent("onErrorOccurred", requestId, originalUrl, originalMethod, null);
            }
            e.printStackTrace();
        }

        return null; // Let WebView load it
    }

    /**
     * Builds the same details as dispatchBlocking, always putting headers under requestHeaders,
     * and posts them without waiting for a reply; JSON errors are swallowed and the partial object
     * is still sent.
     */
    private void dispatchEvent(String eventType, String requestId, String url, String method, Map<String, String> headers) {
        if (webView == null) return;

        JSONObject details = new JSONObject();
        try {
            details.put("requestId", requestId);
            details.put("url", url);
            details.put("method", method);
            details.put("type", "xmlhttprequest"); // Defaulting type

            details.put("timeStamp", System.currentTimeMillis());

            if (headers != null) {
                JSONObject headersObj = new JSONObject();
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    headersObj.put(entry.getKey(), entry.getValue());
                }
                details.put("requestHeaders", headersObj);
            }
        } catch (Exception e) {}

        dispatchToPage(eventType, details);
    }

    private RequestDecision dispatchBlocking(String eventType, String requestId, String url, String method, Map<String, String> headers) {
        // With no WebView nothing could answer, so it returns at once instead of waiting out the
        // timeout.
        if (webView == null) return null;

        JSONObject details = new JSONObject();
        try {
            details.put("requestId", requestId);
            details.put("url", url);
            details.put("method", method);
            details.put("type", "xmlhttprequest"); // Defaulting type
            details.put("timeStamp", System.currentTimeMillis());

            if (headers != null) {
                JSONObject headersObj = new JSONObject();
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    headersObj.put(entry.getKey(), entry.getValue());
                }
                // Only onHeadersReceived carries response headers; every other blocking event
                // labels them requestHeaders.
                details.put("onHeadersReceived".equals(eventType) ? "responseHeaders" : "requestHeaders", headersObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        CountDownLatch latch = new CountDownLatch(1);
        // Registered before the script is posted, so setDecision accepts a reply whenever it
        // arrives during the wait.
        latches.put(requestId, latch);

        // WebView calls must run on the main thread, hence the post; this thread waits below.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String detailsStr = details.toString();
                StringBuilder sb = new StringBuilder(detailsStr.length() + 160);
                // If the page has not installed _dispatch, the script does nothing, no reply
                // comes, and the wait ends after 2000 ms.
                sb.append("if (window.chrome && window.chrome.webRequest && window.chrome.webRequest._dispatch) { ");
                sb.append("window.chrome.webRequest._dispatch('");
                sb.append(eventType);
                sb.append("', ");
                sb.append(detailsStr);
                sb.append("); }");
                String js = sb.toString();
                sb.setLength(0);
                // Re-read when the task runs, because reset may have cleared webView after the
                // post.
                WebView view = webView;
                if (view == null) return;
                view.evaluateJavascript(js, null);
            }
        });

        try {
            // The boolean result is ignored; a missing reply simply shows up as null below.
            latch.await(2000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // Removing the latch makes any later setDecision for this id a no-op, so late replies
            // are dropped.
            latches.remove(requestId);
        }

        // Returns and clears the stored reply, or returns null when none arrived.
        return decisions.remove(requestId);
    }

    /**
     * Unknown or expired ids are ignored. The decision is stored before countDown so the woken
     * thread finds it.
     */
    public void setDecision(String requestId, JSONObject decisionData) {
        if (requestId != null && latches.containsKey(requestId)) {
            RequestDecision decision = new RequestDecision();
            decision.cancel = decisionData.optBoolean("cancel", false);
            // A null fallback leaves redirectUrl null when the key is absent.
            decision.redirectUrl = decisionData.optString("redirectUrl", null);
            decisions.put(requestId, decision);
            latches.get(requestId).countDown();
        }
    }

    /**
     * Threads already waiting in dispatchBlocking are not woken; their latch is gone, so they run
     * out the two-second timeout and get null.
     */
    public void reset() {
        listeners.clear();
        decisions.clear();
        latches.clear();
        webView = null;
    }

    /**
     * Example: Set-Cookie ["a=1", "b=2"] becomes "a=1, b=2". Entries with a null name
     * (HttpURLConnection uses one for the status line) or no values are dropped, and a null map
     * gives an empty map.
     */
    private Map<String, String> flattenHeaders(Map<String, List<String>> map) {
        Map<String, String> flat = new HashMap<>();
        if (map != null) {
            for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null && !entry.getValue().isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    for (String val : entry.getValue()) {
                        if (sb.length() > 0) sb.append(", ");
                        sb.append(val);
                    }
                    flat.put(entry.getKey(), sb.toString());
                }
            }
        }
        return flat;
    }

    private void dispatchToPage(String eventType, JSONObject detailsObj) {
        if (webView == null) return;

        // Serialized on the calling thread, so later changes to detailsObj do not alter what is
        // sent.
        String details = detailsObj.toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder(details.length() + 160);
                sb.append("if (window.chrome && window.chrome.webRequest && window.chrome.webRequest._dispatch) { ");
                sb.append("window.chrome.webRequest._dispatch('");
                sb.append(eventType);
                sb.append("', ");
                sb.append(details);
                sb.append("); }");
                String js = sb.toString();
                sb.setLength(0);
                // Same re-check as in dispatchBlocking, guarding against reset between the post
                // and the run.
                WebView view = webView;
                if (view == null) return;
                view.evaluateJavascript(js, null);
            }
        });
    }
}
