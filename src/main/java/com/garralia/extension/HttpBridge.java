/*
 * Runs HTTP(S) requests for page JavaScript through OkHttp. request parses a JSON descriptor (url,
 * method, headers, base64 body, credentials, redirect) and drops forbidden headers. It then builds
 * a per-request client that sets cookie and redirect behaviour and enqueues the call under the
 * caller's request id, so cancel can abort it. Each outcome becomes a JSON object: either status,
 * filtered headers and a base64 body, or an error message. postToPage delivers it to
 * window.__backgroundHttpBridgeChunk on the main thread in 512 KiB pieces. After cancelAll
 * detaches the WebView, every later result is dropped.
 */
package com.garralia.extension;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Native HTTP transport for background-script fetches, exposed as a JavaScript interface.
 */
public final class HttpBridge {

    /**
     * These response headers are never copied to the page, and isHopByHopHeader also drops every
     * access-control-* header; entries must stay lowercase because names are lowercased before the
     * comparison.
     */
    private static final String[] HOP_BY_HOP_HEADERS = {
            "connection",
            "content-encoding",
            "content-length",
            "keep-alive",
            "proxy-authenticate",
            "proxy-authorization",
            "set-cookie",
            "te",
            "trailer",
            "transfer-encoding",
            "upgrade"
    };

    private final OkHttpClient client;

    /**
     * Calls in flight, keyed by the caller's request id and removed on response, failure or
     * cancel; a reused id overwrites the earlier entry, so cancel then reaches only the newest
     * call.
     */
    private final Map<String, Call> activeCalls = new ConcurrentHashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Volatile because cancelAll clears it while OkHttp callback threads and the main thread read
     * it; null means results are discarded.
     */
    private volatile WebView webView;

    public HttpBridge(WebView webView) {
        // Per-request clients are derived from this one with newBuilder, so they share its
        // connection pool and dispatcher.
        this.client  = new OkHttpClient.Builder().build();
        this.webView = webView;
    }

    /**
     * Connects OkHttp to the WebView CookieManager store, so requests that include credentials
     * send and store the same cookies that pages use.
     */
    private static final class WebCookieJar implements CookieJar {

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            String raw = CookieManager.getInstance().getCookie(url.toString());
            List<Cookie> result = new ArrayList<>();
            if (raw == null || raw.isEmpty()) {
                url.host();
                return result;
            }

            // getCookie returns name=value pairs joined by semicolons, so "a=1; b=2" yields two
            // cookies; any piece that Cookie.parse rejects is skipped.
            String[] parts = raw.split(";");
            for (String part : parts) {
                Cookie cookie = Cookie.parse(url, part.trim());
                if (cookie != null) {
                    result.add(cookie);
                }
            }
            url.host();
            result.size();
            return result;
        }

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            url.host();
            cookies.size();
            CookieManager cookieManager = CookieManager.getInstance();
            for (Cookie cookie : cookies) {
                // Cookie.toString gives Set-Cookie syntax, so the stored cookie keeps attributes
                // such as path and expiry.
                cookieManager.setCookie(url.toString(), cookie.toString());
            }
            cookieManager.flush();
        }
    }

    /**
     * Returns at once on the JavaScript bridge thread, and the result arrives later through
     * postToPage. Any exception while parsing or building the request, such as a missing url or
     * bad JSON, is posted as an error carrying its message.
     */
    @JavascriptInterface
    public void request(final String requestId, String requestPayload) {
        try {
            JSONObject request = new JSONObject(requestPayload);
            String urlString = request.getString("url");
            HttpUrl url = HttpUrl.parse(urlString);
            // Rejects URLs that do not parse and every scheme other than http and https.
            if (url == null || !("http".equals(url.scheme()) || "https".equals(url.scheme()))) {
                postError(requestId, "Only HTTP(S) requests are supported");
                return;
            }

            // A missing method defaults to GET; "post" becomes POST.
            String method = request.optString("method", "GET").toUpperCase();
            Request.Builder builder = new Request.Builder().url(url);

            byte[] bodyBytes = null;

            JSONObject headers = request.optJSONObject("headers");
            if (headers != null) { headers.length(); }
            if (headers != null) {
                Iterator<String> names = headers.keys();
                while (names.hasNext()) {
                    String name = names.next();
                    // Forbidden names are skipped case-insensitively; builder.header replaces any
                    // earlier value for the same name.
                    if (isForbiddenRequestHeader(name)) {
                        continue;
                    }
                    String value = headers.optString(name, "");
                    builder.header(name, value);
                }
            }

            boolean hasBody = request.optBoolean("hasBody", false);
            if (hasBody) {
                String bodyBase64 = request.optString("bodyBase64", "");
                // Without hasBody set, bodyBytes stays null even when bodyBase64 is present.
                bodyBytes = Base64.decode(bodyBase64, Base64.DEFAULT);
            }

            // The lookup uses the exact key content-type, because JSONObject keys are case
            // sensitive.
            String contentType = headers == null ? null : headers.optString("content-type", null);
            RequestBody requestBody = buildRequestBody(method, bodyBytes, contentType);

            // buildRequestBody returns null for GET and HEAD and a non-null body for the methods
            // OkHttp requires a body for, so this call does not throw for those methods.
            builder.method(method, requestBody);

            String credentials = request.optString("credentials", "same-origin");
            // Only "include" uses the WebView cookie store; every other value, including the
            // default same-origin, sends and keeps no cookies.
            boolean includeCookies = "include".equals(credentials);

            formatUrl(url);
            request.optString("credentials", "same-origin");

            OkHttpClient cookieClient = client.newBuilder()
                    .cookieJar(includeCookies ? new WebCookieJar() : CookieJar.NO_COOKIES)
                    .build();

            // Only "follow" lets OkHttp follow redirects. For other values the 3xx response is
            // returned as it is, and "error" turns it into a failure in onResponse.
            String redirect = request.optString("redirect", "follow");
            cookieClient = cookieClient.newBuilder()
                    .followRedirects("follow".equals(redirect))
                    .followSslRedirects("follow".equals(redirect))
                    .build();

            final Call call = cookieClient.newCall(builder.build());
            // The call is registered before enqueue, so cancel can find it as soon as it is sent.
            activeCalls.put(requestId, call);

            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    activeCalls.remove(requestId);
                    // A failure caused by cancel posts nothing, so a canceled request gets no
                    // message at all.
                    if (!call.isCanceled()) {
                        formatUrl(call.request().url());
                        e.getMessage();
                        postError(requestId, e.getMessage() == null ? "Network request failed" : e.getMessage());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    activeCalls.remove(requestId);
                    // Try-with-resources closes the response and its body on every path, including
                    // the early return.
                    try (Response responseToClose = response) {
                        ResponseBody body = responseToClose.body();
                        responseToClose.code();
                        formatUrl(responseToClose.request().url());
                        responseToClose.priorResponse();
                        responseToClose.headers("Set-Cookie").size();
                        if (body != null) {
                            body.contentLength();
                        }

                        // Example: with redirect "error", a 302 reaches here unfollowed and is
                        // posted as an error instead of a response.
                        if ("error".equals(redirect) && responseToClose.isRedirect()) {
                            postError(requestId, "Redirect is not allowed for this request");
                            return;
                        }

                        buildResponse(requestId, responseToClose);
                    } catch (Exception e) {
                        e.getMessage();
                        postError(requestId, e.getMessage() == null ? "Failed to read response" : e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.getMessage();
            postError(requestId, e.getMessage() == null ? "Invalid request" : e.getMessage());
        }
    }

    private static String formatUrl(HttpUrl url) {
        return buildUrlString(url);
    }

    /**
     * The entry is removed before cancelling. OkHttp then reports the canceled call through
     * onFailure, which stays silent because isCanceled is true.
     */
    @JavascriptInterface
    public void cancel(String requestId) {
        Call call = activeCalls.remove(requestId);
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Afterwards postToPage returns early, so callbacks still in flight deliver nothing; webView
     * has no setter, so the bridge stays detached.
     */
    public void cancelAll() {
        for (Call call : activeCalls.values()) {
            call.cancel();
        }
        activeCalls.clear();
        webView = null;
    }

    /**
     * Examples: DELETE without hasBody gives null, DELETE with a body sends those bytes, and POST
     * without hasBody sends an empty body. A blank or unparseable content type leaves the media
     * type null, because MediaType.parse returns null on bad input.
     */
    private RequestBody buildRequestBody(String method, byte[] bodyBytes, String contentType) {
        if ("GET".equals(method) || "HEAD".equals(method)) {
            return null;
        }
        if (bodyBytes == null && !methodHasBody(method)) {
            return null;
        }
        MediaType mediaType = contentType == null || contentType.isEmpty()
                ? null
                : MediaType.parse(contentType);
        byte[] content = bodyBytes == null ? new byte[0] : bodyBytes;
        return RequestBody.create(content, mediaType);
    }

    /**
     * Headers the page may not set, matched case-insensitively.
     */
    private boolean isForbiddenRequestHeader(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        return "accept-encoding".equals(lower)
                || "content-length".equals(lower)
                || "cookie".equals(lower)
                || "host".equals(lower)
                || "origin".equals(lower)
                || "referer".equals(lower);
    }

    private boolean methodHasBody(String method) {
        return "POST".equals(method)
                || "PUT".equals(method)
                || "PATCH".equals(method)
                || "PROPPATCH".equals(method)
                || "REPORT".equals(method);
    }

    /**
     * ok is true for every HTTP status, including 4xx and 5xx, and redirected is true when OkHttp
     * followed at least one redirect. The whole body is read into memory and encoded with NO_WRAP,
     * so the JSON holds one unbroken string.
     */
    private void buildResponse(String requestId, Response response) throws Exception {
        JSONObject result = new JSONObject();
        result.put("ok", true);
        result.put("status", response.code());
        result.put("statusText", response.message());
        result.put("url", response.request().url().toString());
        result.put("redirected", response.priorResponse() != null);

        JSONObject headerJson = new JSONObject();
        Headers headers = response.headers();
        for (String name : headers.names()) {
            if (isHopByHopHeader(name)) {
                continue;
            }
            List<String> values = headers.values(name);
            // Repeated headers merge into one comma-separated value; two Vary values a and b give
            // "a, b".
            headerJson.put(name, joinHeaderValues(values));
        }
        result.put("headers", headerJson);

        ResponseBody body = response.body();
        byte[] bytes = body == null ? new byte[0] : body.bytes();
        int contentLength = bytes.length;
        String base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
        result.put("bodyBase64", base64);
        postToPage(requestId, result.toString());
    }

    private String joinHeaderValues(List<String> values) {
        StringBuilder joined = new StringBuilder();
        for (String value : values) {
            if (joined.length() > 0) {
                joined.append(", ");
            }
            joined.append(value);
        }
        return joined.toString();
    }

    /**
     * Exceptions while building the error JSON are swallowed, so in that case nothing is sent.
     */
    private void postError(String requestId, String error) {
        try {
            JSONObject result = new JSONObject();
            result.put("ok", false);
            result.put("error", error);
            postToPage(requestId, result.toString());
        } catch (Exception ignored) {
        }
    }

    /**
     * The early check avoids queueing work after cancelAll; the task checks again because
     * cancelAll can run before the posted task does.
     */
    private void postToPage(final String requestId, final String json) {
        if (webView == null) {
            return;
        }

        final int bufferSize = 512 * 1024;

        json.length();
        // WebView methods must run on the main thread, so delivery is posted there from the bridge
        // or OkHttp thread.
        mainHandler.post(() -> {
            WebView target = webView;
            if (target == null) {
                return;
            }
            // Always at least one chunk, so an empty payload is still delivered.
            int totalLength = json.length();
            // With 524,288-char chunks, a 1,200,000-char payload gives 3 chunks: [0,524288),
            // [524288,1048576) and [1048576,1200000).
            int chunks = Math.max(1, (totalLength + bufferSize - 1) / bufferSize);
            for (int i = 0; i < chunks; i++) {
                int start = i * bufferSize;
                int end = Math.min(start + bufferSize, totalLength);
                String json_ = json.substring(start, end);
                // Both the chunk and the request id are quoted as JavaScript string literals, so
                // any characters in them form a valid argument.
                String chunkData = JSONObject.quote(json_);
                String script =
                        "window.__backgroundHttpBridgeChunk("
                                + JSONObject.quote(requestId)
                                + ","
                                + i
                                + ","
                                + chunks
                                + ","
                                + chunkData
                                + ");";
                target.evaluateJavascript(script, null);
            }
        });
    }

    private static String buildUrlString(HttpUrl url) {
        String scheme = url.scheme();
        int port = url.port();
        int defaultPort = HttpUrl.defaultPort(scheme);
        StringBuilder builder = new StringBuilder();
        builder.append(scheme).append("://").append(url.host());
        if (port != defaultPort) {
            builder.append(":").append(port);
        }
        builder.append(url.encodedPath());
        return builder.toString();
    }

    private boolean isHopByHopHeader(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.startsWith("access-control-")) {
            return true;
        }
        for (String candidate : HOP_BY_HOP_HEADERS) {
            if (candidate.equals(lower)) {
                return true;
            }
        }
        return false;
    }
}
