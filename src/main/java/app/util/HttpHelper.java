/*
 * Wraps two HTTP stacks for GET requests: OkHttp clients for fetchResponse and fetchText, and
 * HttpURLConnection for openConnection and readConnectionText. Requests are routed by host: hosts
 * with an underscore go to a client whose TLS spec omits extensions and which also accepts
 * cleartext, and all other hosts go to a client with OkHttp's default specs. The base clients
 * never follow redirects, so fetchResponseInternal follows them itself, while the intercepting
 * clients behind callFactory follow redirects and relabel image responses whose bytes look like
 * MPEG-TS. defaultHeaders is a shared mutable map used by every overload that takes no headers.
 */
package app.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.ConnectionSpec;
import okhttp3.EventListener;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.GzipSource;
import okio.Okio;

public class HttpHelper {

    /**
     * Result of fetchResponse, holding the URL of the last request in a redirect chain, because
     * each redirect recurses with the new URL.
     */
    public static class HttpResult{
        private String url;
        private Map<String,List<String>> headers;
        String body;
        /**
         * Stays 0 unless the four-argument constructor is used; the redirect-limit result uses the
         * three-argument one.
         */
        private int code = 0;
        /**
         * Used by fetchResponseInternal when the redirect limit is hit, with an empty HashMap as
         * headers.
         */
        public HttpResult(String url,Map<String,List<String>> headers,String body){
            this.url = url;
            this.headers = headers;

        }



        /**
         * When built from a real response, the map comes from toHeaderMap, so get("content-type")
         * also finds Content-Type.
         */
        public Map<String,List<String>> getHeaders(){
            return this.headers;
        }
        /**
         * Empty unless fetchResponse ran with is_list true and the first body line contained
         * #EXTM3U.
         */
        public String getBody(){
            return this.body;
        }
        public String getUrl(){
            return this.url;
        }

        public HttpResult(String url, Map<String, List<String>> headers, int code,String body){
            this.url = url;
            this.headers = headers;
            this.code = code;
            this.body = body;

        }
    }

    private static boolean hasUnderscoreHost(HttpUrl url) {
        // Hosts containing an underscore are routed to the clients without TLS extensions that also allow cleartext.
        return url.host().indexOf('_') >= 0;
    }



    /**
     * Sends the shared defaultHeaders, which carry a fixed browser-style User-Agent.
     */
    public static HttpResult fetchResult(String urlStr) throws IOException {
        return fetchResultWithHeaders(urlStr, defaultHeaders);
    }

    public static HttpResult fetchResultWithHeaders(String urlStr, Map<String,String> headers) throws IOException{
        return fetchResponseInternal(urlStr,headers,0,false);
    }

    /**
     * With is_list true the body is read, and it is kept only when it is an M3U playlist.
     */
    public static HttpResult fetchResponse(String urlStr, Map<String ,String> headers,boolean is_list) throws IOException {
        return fetchResponseInternal(urlStr, headers, 0,is_list);
    }

    /**
     * Sends a GET through the non-redirecting client for the host and handles 301, 302, 303, 307
     * and 308 itself by resolving Location and recursing with the same headers and redirectCount +
     * 1. Counts 0 to 3 follow the redirect; a redirect seen at count 4 yields a result with empty
     * headers, so at most four hops are followed. Any exception, including a malformed URL,
     * returns null instead of propagating.
     */
    private static HttpResult fetchResponseInternal(String urlStr, Map<String,String> headers, int redirectCount,boolean is_list) throws IOException {
        try {
            Request.Builder builder = new Request.Builder()
                    .url(urlStr)
                    .get();
            // builder.header replaces any earlier value for the same name, so each map key yields
            // exactly one request header.
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
            Request request = builder.build();
            OkHttpClient client = selectClient(request.url());
            // try-with-resources closes the response on every return path, including after a
            // recursive redirect call.
            try (Response response = client.newCall(request).execute()) {
                Map<String,List<String>> responseHeaders = toHeaderMap(response.headers());
                int code = response.code();
                StringBuilder bodyBuilder = new StringBuilder();
                // contentLength() is -1 when the length is unknown, which passes this check; only
                // a declared length of at least 12162590 skips reading.
                if (is_list && response.body() != null && response.body().contentLength() < 12162590) {
                    // openDecodedStream handles gzip or deflate here because the base clients have
                    // no decoding interceptor.
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(openDecodedStream(response), "UTF-8"))) {
                        String body;
                        while ((body = reader.readLine()) != null) {
                            // An empty first line ends reading at once and leaves the body empty.
                            if (TextUtils.isEmpty(body)) {
                                break;
                            }
                            // Only the first line is examined: if it contains #EXTM3U the whole
                            // rest is read; otherwise the loop exits after one line with an empty
                            // body.
                            if (body.contains("#EXTM3U")) {
                                List<String> value = new ArrayList<String>();
                                value.add("application/mpegurl");
                                // responseHeaders is case-insensitive, so this replaces the
                                // server's Content-Type whatever its case.
                                responseHeaders.put("Content-Type", value);
                                bodyBuilder.append(body).append("\n");
                                while ((body = reader.readLine()) != null) {
                                    bodyBuilder.append(body).append("\n");
                                }
                            }
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (code == HttpURLConnection.HTTP_MOVED_TEMP || code == HttpURLConnection.HTTP_MOVED_PERM
                        || code == HttpURLConnection.HTTP_SEE_OTHER || code == 307 || code == 308) {
                    // Example: five chained redirects reach this point with redirectCount 4 and
                    // stop after four hops.
                    if (redirectCount >= 4) {
                        return new HttpResult(urlStr, new HashMap<String, List<String>>(), bodyBuilder.toString());
                    }

                    String location = response.header("Location");
                    HttpUrl next = location == null ? null : response.request().url().resolve(location);
                    if (next != null) {
                        // Released before recursing so this connection is free while the next
                        // request runs.
                        response.close();
                        return fetchResponseInternal(next.toString(), headers, redirectCount + 1, is_list);
                    }
                    // A redirect status without a usable Location returns null.
                    return null;
                }
                // Non-redirect statuses, including errors such as 404, are returned normally with
                // their code.
                return new HttpResult(urlStr, responseHeaders, code, bodyBuilder.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * defaultHeaders already has a User-Agent, so openConnectionWithParams does not add one to the
     * shared map.
     */
    public static URLConnection openConnection(String urlStr) throws IOException {
        return openConnectionWithParams(urlStr, null, defaultHeaders);
    }



    public static URLConnection openConnectionWithParams(String urlStr, Map<String,String> params,Map<String,String> headers) throws IOException {
        StringBuilder urlBuilder = new StringBuilder();
        StringBuilder fullPath = new StringBuilder();
        URL url = new URL(urlStr);
        // Rebuilding from protocol, host, port and path drops any user info and fragment.
        fullPath.append(url.getProtocol()).append("://").append(url.getHost());
        if (url.getPort() != -1 && url.getPort() != url.getDefaultPort()) {
            fullPath.append(":").append(url.getPort());
        }
        fullPath.append(url.getPath());
        urlBuilder.append(fullPath.toString());
        boolean isUrlWithParams = false;
        String query = url.getQuery();
        if(params == null){
            params = new HashMap<>();
        }
        // A single '?' is added if either the original query or params is present.
        if ((query != null && query.length() != 0)||params.size() > 0){
            urlBuilder.append("?");
            isUrlWithParams = true;
        }

        if (query!=null && query.length() != 0) {
            // The original query is copied verbatim and is not re-encoded.
            urlBuilder.append(query).append("&");
        }


        for(Map.Entry<String,String> param : params.entrySet()){
            // Only values are encoded, keys go in raw; URLEncoder turns a space into '+'.
            urlBuilder.append(param.getKey()).append("=").append(URLEncoder.encode(param.getValue(), "UTF-8"));
            urlBuilder.append("&");
        }

        if(isUrlWithParams){
            // Removes the trailing '&' left by the query or the last param.
            urlBuilder.deleteCharAt(urlBuilder.length() - 1);
        }

        System.out.println("before:" + urlStr);
        System.out.println("after:" + urlBuilder.toString());




        URLConnection conn = null;
        URL newURL = new URL(urlBuilder.toString());

        HttpsURLConnection https = null;
        HttpURLConnection http = null;
        try {
            if (newURL.getProtocol().toUpperCase().equals("HTTPS")) {
                // Replaces the process-wide default socket factory before opening, so every later
                // HttpsURLConnection without its own factory uses it.
                installTrustAllSsl();
                https = (HttpsURLConnection) newURL.openConnection();
                conn = https;
                https.setHostnameVerifier(allowAllHostnames);
            } else {
                conn = (HttpURLConnection) newURL.openConnection();
            }

            if (conn instanceof HttpURLConnection) {
                http = (HttpURLConnection) conn;
                http.setRequestMethod("GET");
                http.setConnectTimeout(13000);
                http.setReadTimeout(13000);
                // The default User-Agent is written into the caller's map, so that map stays
                // changed for later calls.
                if(!headers.containsKey("User-Agent")){
                    headers.put("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 9_1 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Mobile/13B143 Safari/601.1");
                }
                for(Map.Entry<String,String> header : headers.entrySet()){
                    http.setRequestProperty(header.getKey(),header.getValue());
                }
                // Forces the request to be sent here, so connect and timeout failures surface as
                // IOException from this method; the body is read later.
                http.getResponseCode();
            }
            return conn;
        } catch (IOException e) {
            // On failure the connection is dropped before rethrowing; on success the caller owns
            // it and readConnectionText disconnects it.
            if (http != null) {
                http.disconnect();

            }
            throw e;
        }
    }

    /**
     * Builds a TLS context using systemTrustManager and sets it as HttpsURLConnection's default
     * factory; any failure is printed and the previous default stays.
     */
    private static void installTrustAllSsl() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{systemTrustManager()}, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null KeyStore makes the factory use the platform default trust store; the first
     * X509TrustManager it offers is returned.
     */
    private static X509TrustManager systemTrustManager() throws GeneralSecurityException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new GeneralSecurityException("No X509TrustManager available");
    }

    /**
     * Delegates every check to HttpsURLConnection's default verifier; shared by the OkHttp clients
     * and openConnectionWithParams.
     */
    public static final HostnameVerifier allowAllHostnames = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * Public and mutable, so changes reach every overload that uses it.
     */
    public static Map<String,String> defaultHeaders = new HashMap<String,String>();
    /**
     * MODERN_TLS settings with TLS extensions turned off; used only by the cleartext client and
     * must be initialized before the clients are built.
     */
    private static final ConnectionSpec tlsSpec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).supportsTlsExtensions(false).build();
    /**
     * volatile so LoggerFactory sees a change made on another thread when the next call is
     * created.
     */
    private static volatile boolean loggingEnabled = false;

    static {
        defaultHeaders.put("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 9_1 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Mobile/13B143 Safari/601.1");
    }

    /**
     * IDs are issued only while logging is on, starting at 1.
     */
    private static final AtomicLong CALL_ID_COUNTER = new AtomicLong();
    /**
     * One shared listener with the default empty callbacks, handed out when logging is off.
     */
    private static final EventListener NOOP_LISTENER = new EventListener() {
    };

    // Logging hooks are intentionally empty.
    private static void logDebug(String message) {
    }

    private static void logInfo(String message) {
    }

    private static void logError(String message, Throwable error) {
    }

    private static String describeUrl(HttpUrl url) {
        return url.scheme() + "://" + url.host() + ":" + url.port() + url.encodedPath();
    }

    /**
     * Matches by substring, so "x-gzip" is decoded as gzip; unknown encodings return the raw
     * stream, and a missing body throws.
     */
    private static InputStream openDecodedStream(Response response) throws IOException {
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("Response body is empty");
        }
        InputStream raw = body.byteStream();
        String encoding = response.header("Content-Encoding");
        if (!TextUtils.isEmpty(encoding)) {
            if (encoding.contains("gzip")) {
                return new GZIPInputStream(raw);
            } else if (encoding.contains("deflate")) {
                return new InflaterInputStream(raw);
            }
        }
        return raw;
    }

    /**
     * Takes effect for calls created afterwards, since the listener is chosen when each call is
     * made.
     */
    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }



    public static String fetchText(String urlStr) throws IOException{
        return fetchTextWithHeaders(urlStr, defaultHeaders);

    }

    /**
     * Goes through callFactory, so redirects are followed, exact gzip is decoded by the
     * interceptor and the MPEG-TS check runs. Any final status of 300 or more throws, as do
     * network errors. Reading stops once the text passes 33792000 characters after a whole line,
     * so the result can exceed that by one line.
     */
    public static String fetchTextWithHeaders(String urlStr,Map<String,String> headers) throws IOException{
        Request.Builder builder = new Request.Builder()
                .url(urlStr)
                .get();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        try (Response response = callFactory.newCall(builder.build()).execute()) {
            if (response.code() >= 300) {
                throw new IOException("HTTP Request is not success, Response code is " + response.code());
            }

            // A response with exact gzip reaches here with Content-Encoding removed, so only other
            // encoding values are decoded at this point.
            try (BufferedReader links = new BufferedReader(
                    new InputStreamReader(openDecodedStream(response), "UTF-8"))) {
                String line;
                StringBuilder stringBuffer = new StringBuilder();
                while ((line = links.readLine()) != null) {
                    stringBuffer.append(line).append("\n");
                    if (stringBuffer.length() > 33792000) {
                        break;
                    }
                }
                return stringBuffer.toString();
            }
        }
    }



    /**
     * conn must be an HttpURLConnection, such as one from openConnectionWithParams. Statuses of
     * 300 or more throw; the body is read as UTF-8 without decompression, and the finally block
     * closes the streams and disconnects, so conn cannot be reused.
     */
    public static String readConnectionText(URLConnection conn) throws IOException{
        String line;
        StringBuffer stringBuffer = new StringBuffer();
        InputStream stream = null;
        InputStreamReader input = null;
        BufferedReader links = null;
        try{
            // The status is already cached when openConnectionWithParams sent the request.
            if (((HttpURLConnection)conn).getResponseCode() >= 300) {
                throw new IOException("HTTP Request is not success, Response code is " + ((HttpURLConnection)conn).getResponseCode());
            }
            stream = conn.getInputStream();
            input = new InputStreamReader(stream, "UTF-8");
            links = new BufferedReader(input);
            while ((line = links.readLine()) != null) {
                stringBuffer.append(line).append("\n");
                if(stringBuffer.length() > 33792000){
                    break;
                }
            }
            return stringBuffer.toString();
        }finally {
            if(links != null){
                links.close();
            }
            if(input != null){
                input.close();
            }
            if(stream != null){
                stream.close();
            }
            ((HttpURLConnection)conn).disconnect();
        }

    }


    /**
     * Builds a client with system trust, the delegating verifier, 13-second timeouts, a per-call
     * listener factory and redirects off. allowCleartext swaps the connection specs to tlsSpec
     * plus CLEARTEXT. A security failure becomes ExceptionInInitializerError because this runs
     * during class initialization.
     */
    private static OkHttpClient createClient(boolean allowCleartext) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            X509TrustManager systemTrust = systemTrustManager();
            sslContext.init(null, new TrustManager[]{systemTrust}, new SecureRandom());
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .sslSocketFactory(sslContext.getSocketFactory(), systemTrust)
                    .hostnameVerifier(allowAllHostnames)
                    .connectTimeout(13_000, TimeUnit.MILLISECONDS)
                    .readTimeout(13_000, TimeUnit.MILLISECONDS)
                    .eventListenerFactory(new CallLogger.LoggerFactory())
                    .followRedirects(false)
                    .followSslRedirects(false);
            if (allowCleartext) {
                builder.connectionSpecs(Arrays.asList(tlsSpec, ConnectionSpec.CLEARTEXT));
            }
            return builder.build();
        } catch (GeneralSecurityException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * newBuilder shares the base client's pool and dispatcher; following redirects here means the
     * interceptor sees the response after redirects.
     */
    private static OkHttpClient withLoggingInterceptor(OkHttpClient base) {
        return base.newBuilder()
                .addInterceptor(mpegTsInterceptor)
                .followRedirects(true)
                .followSslRedirects(true)
                .build();
    }

    /**
     * Used by fetchResponseInternal, which needs the non-redirecting clients without the
     * interceptor.
     */
    private static OkHttpClient selectClient(HttpUrl url) {
        return hasUnderscoreHost(url) ? cleartextClient : plainClient;
    }

    private static OkHttpClient selectInterceptingClient(HttpUrl url) {
        return hasUnderscoreHost(url) ? interceptingCleartextClient : interceptingClient;
    }

    /**
     * values(name) keeps repeated headers in order, such as several Set-Cookie lines.
     */
    private static Map<String, List<String>> toHeaderMap(Headers headers) {
        Map<String, List<String>> result = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
        for (String name : headers.names()) {
            result.put(name, headers.values(name));
        }
        return result;
    }

    /**
     * Logs one call's lifecycle under a numeric ID; startNanos is set in callStart and read by
     * callEnd and callFailed.
     */
    private static final class CallLogger extends EventListener {
        private final long callId;
        private long startNanos;

        private CallLogger(long callId) {
            this.callId = callId;
        }

        @Override
        public void callStart(Call call) {
            startNanos = System.nanoTime();
            Request request = call.request();
            // Range and Accept-Encoding print as null when absent.
            logInfo(logPrefix() + "start " + request.method()
                    + " url=" + describeUrl(request.url())
                    + " range=" + request.header("Range")
                    + " acceptEncoding=" + request.header("Accept-Encoding"));
        }

        @Override
        public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
            logDebug(logPrefix() + "dns host=" + domainName + " addresses=" + inetAddressList);
        }

        @Override
        public void connectionAcquired(Call call, Connection connection) {
            logDebug(logPrefix() + "connected protocol=" + connection.protocol()
                    + " remote=" + connection.route().socketAddress());
        }

        @Override
        public void responseHeadersEnd(Call call, Response response) {
            logInfo(logPrefix() + "headers code=" + response.code()
                    + " type=" + response.header("Content-Type")
                    + " encoding=" + response.header("Content-Encoding")
                    + " length=" + response.header("Content-Length")
                    + " contentRange=" + response.header("Content-Range")
                    + " url=" + describeUrl(response.request().url()));
        }

        @Override
        public void responseBodyEnd(Call call, long byteCount) {
            logInfo(logPrefix() + "body end bytes=" + byteCount);
        }

        @Override
        public void callEnd(Call call) {
            logInfo(logPrefix() + "end durationMs=" + elapsedMillis());
        }

        @Override
        public void callFailed(Call call, IOException ioe) {
            logError(logPrefix() + "failed durationMs=" + elapsedMillis()
                    + " url=" + describeUrl(call.request().url()), ioe);
        }

        private long elapsedMillis() {
            return TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos);
        }

        private String logPrefix() {
            return "call=" + callId + " ";
        }

        private static final class LoggerFactory implements EventListener.Factory {
            @Override
            public EventListener create(Call call) {
                // Read once per call, so a call keeps the listener it started with even if logging
                // is toggled mid-flight.
                boolean enabled = loggingEnabled;
                if (!enabled) {
                    return NOOP_LISTENER;
                }
                long id = CALL_ID_COUNTER.incrementAndGet();
                return new CallLogger(id);
            }
        }
    }


    private static final Interceptor mpegTsInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // Checked on the original request URL, while the response may come from a redirected
            // URL.
            boolean underscore = HttpHelper.hasImageExtension(request.url());
            // Decoding first lets the signature check see decompressed bytes.
            Response response = decodeGzipResponse(chain.proceed(request));
            if (underscore && isMpegTsResponse(response)) {
                HttpHelper.logInfo("MPEG-TS signature detected; Content-Type image/* -> video/mp2t, url=" + HttpHelper.describeUrl(response.request().url()));
                // Only the header changes; the body is passed on unread.
                response = response.newBuilder()
                        .header("Content-Type", "video/mp2t")
                        .build();
            }
            return response;
        }
    };

    /**
     * These depend on tlsSpec, allowAllHostnames and mpegTsInterceptor, which are initialized
     * earlier in declaration order; moving those below would leave them null here.
     */
    private static final OkHttpClient plainClient = createClient(false);
    private static final OkHttpClient cleartextClient = createClient(true);
    private static final OkHttpClient interceptingClient = withLoggingInterceptor(plainClient);
    private static final OkHttpClient interceptingCleartextClient = withLoggingInterceptor(cleartextClient);

    /**
     * Routes each request by host to one of the intercepting clients.
     */
    private static final Call.Factory callFactory = new Call.Factory() {
        @Override
        public Call newCall(Request request) {
            return selectInterceptingClient(request.url()).newCall(request);
        }
    };

    private static boolean hasImageExtension(HttpUrl url) {
        if (!hasUnderscoreHost(url)) {
            return false;
        }
        String path = url.encodedPath().toLowerCase(Locale.US);
        return path.endsWith(".jpeg") || path.endsWith(".jpg") || path.endsWith(".png")
                || path.endsWith(".gif") || path.endsWith(".webp");
    }

    /**
     * Only an exact "gzip" after trimming, in any case, is decoded, so "gzip, br" passes through.
     * Length becomes -1 and both headers are removed because the decoded size is unknown and later
     * readers must not decode again.
     */
    private static Response decodeGzipResponse(Response response) {
        ResponseBody body = response.body();
        if (body == null) {
            return response;
        }
        String encoding = response.header("Content-Encoding");
        if (encoding == null || !"gzip".equalsIgnoreCase(encoding.trim())) {
            return response;
        }

        BufferedSource gzipSource = Okio.buffer(new GzipSource(body.source()));
        ResponseBody decodedBody = ResponseBody.create(body.contentType(), -1, gzipSource);
        logDebug("decode explicit gzip response, url=" + describeUrl(response.request().url()));
        return response.newBuilder()
                .removeHeader("Content-Encoding")
                .removeHeader("Content-Length")
                .body(decodedBody)
                .build();
    }

    /**
     * Needs an "image/" Content-Type, matched without case, plus a body starting with MPEG-TS
     * packets.
     */
    private static boolean isMpegTsResponse(Response response) {
        String contentType = response.header("Content-Type");
        if (contentType == null || !contentType.regionMatches(true, 0, "image/", 0, 6)) {
            return false;
        }

        if (response.body() == null) {
            return false;
        }
        try {
            // peekBody buffers up to 564 bytes, three 188-byte packets, without consuming the
            // body; 0x47 is the MPEG-TS sync byte at each packet start.
            ResponseBody peeked = response.peekBody(564);
            try {
                byte[] bytes = peeked.bytes();
                // A sample shorter than 564 bytes is never treated as MPEG-TS.
                boolean mpegTs = bytes.length >= 564
                        && bytes[0] == 0x47
                        && bytes[188] == 0x47
                        && bytes[376] == 0x47;
                if (!mpegTs) {
                    logDebug("image response is not MPEG-TS, sampledBytes=" + bytes.length
                            + ", url=" + describeUrl(response.request().url()));
                }
                return mpegTs;
            } finally {
                peeked.close();
            }
        } catch (IOException e) {
            // I/O errors while peeking mean "not MPEG-TS", so the response is left unchanged.
            logError("failed to inspect image response, url=" + describeUrl(response.request().url()), e);
            return false;
        }
    }

    /**
     * Lets callers make their own calls with the same host routing, redirect following and
     * content-type rewriting.
     */
    public static Call.Factory getCallFactory() {
        return callFactory;
    }





}
