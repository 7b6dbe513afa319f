package com.norvanex.modulefunc.cachewebviewlib;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.Cache;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads web resources for the WebView through an HTTP client with a disk cache, so static files
 * (scripts, styles, images, fonts) are served from the cache on later visits.
 */
public class WebViewCacheInterceptor {
    private static final Set<String> STATIC_EXTENSIONS = new HashSet<>(Arrays.asList(
            "js", "css", "png", "jpg", "jpeg", "gif", "webp", "svg", "ico", "woff", "woff2", "ttf"));

    private final Cache cache;
    private final OkHttpClient client;

    public static class Builder {
        private final File cacheDir;

        public Builder(Context context) {
            cacheDir = new File(context.getCacheDir(), "CacheWebViewCache");
        }
    }

    WebViewCacheInterceptor(Builder builder) {
        cache = new Cache(builder.cacheDir, 100L * 1024 * 1024);
        client = new OkHttpClient.Builder().cache(cache).build();
    }

    /**
     * Only GET requests for static files go through the cache; anything else is left to the
     * WebView (null).
     */
    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(request.getUrl().toString());
        if (!STATIC_EXTENSIONS.contains(extension.toLowerCase())) {
            return null;
        }
        return interceptRequestAll(request);
    }

    public WebResourceResponse interceptRequestAll(WebResourceRequest request) {
        if (!"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        return load(request.getUrl(), request.getRequestHeaders());
    }

    public WebResourceResponse interceptRequestAll(String url) {
        return load(Uri.parse(url), null);
    }

    public void clearCache() {
        try {
            cache.evictAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private WebResourceResponse load(Uri uri, Map<String, String> headers) {
        String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return null;
        }
        try {
            Request.Builder request = new Request.Builder().url(uri.toString());
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    request.header(header.getKey(), header.getValue());
                }
            }
            Response response = client.newCall(request.build()).execute();
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }
            MediaType type = response.body().contentType();
            String mime = type != null ? type.type() + "/" + type.subtype()
                    : MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
            String charset = type != null && type.charset() != null ? type.charset().name() : "UTF-8";
            return new WebResourceResponse(mime, charset, response.body().byteStream());
        } catch (Exception e) {
            return null;
        }
    }
}
