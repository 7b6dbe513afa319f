/*
 * Builds a new OkHttpClient on every call. TLS uses the platform's default trust store, and
 * connect, read and write timeouts are 30 seconds each. An interceptor stamps each request with
 * four custom headers: language, app version name, package name and a ROM flag. Header values are
 * computed per request from the default Locale, the application's PackageManager and DeviceUtils.
 * If any setup step throws, the stack trace is printed and null is returned, so callers must check
 * for null.
 */
package com.norvanex.modulefunc.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import app.util.DeviceUtils;

public class HttpClientFactory {
    public static OkHttpClient createOkHttpClient() {
        try {
            // 使用系统默认的 TrustManager 校验证书
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory load the system default trust anchors.
            trustManagerFactory.init((KeyStore) null);
            // The first trust manager is later cast to X509TrustManager for OkHttp, which assumes
            // the default factory returns that type first.
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            // 创建 SSLContext
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());

            // 获取 SSLSocketFactory
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            // 创建 OkHttpClient
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        // Runs for every request, so a locale change shows up without rebuilding
                        // the client.
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            // Falls back to zh only if reading the locale throws; the header
                            // carries a language code such as en, not a country.
                            String countryCode = "zh";
                            try {
                                countryCode = Locale.getDefault().getLanguage();
                            } catch (Exception ignored) {
                            }
                            // Empty strings are sent when the package lookup fails.
                            String versionName = "";
                            String pkg = "";
                            try {
                                PackageManager manager;
                                PackageInfo info;
                                manager = BaseApplication.getAppContext().getPackageManager();
                                pkg = BaseApplication.getAppContext().getPackageName();
                                info = manager.getPackageInfo(pkg, 0);
                                // The ROM header set below is 0 when DeviceUtils.isCustomRom()
                                // returns true and 1 otherwise.
                                versionName = info.versionName;
                            } catch (Exception ignore) {
                            }
                            // 构建新的请求对象并添加请求头
                            Request request = chain.request()
                                    .newBuilder()
                                    .addHeader("YJLANGUAGE", countryCode)
                                    .addHeader("YUJIANVERSION", versionName)
                                    .addHeader("YUJIANPACK", pkg)
                                    .addHeader("YUJIANBRAND", DeviceUtils.isCustomRom() ? "0" : "1")
                                    .build();
                            // 继续处理请求
                            return chain.proceed(request);
                        }
                    })
                    .sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0])
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();

            return httpClient;
        } catch (Exception e) {
            e.printStackTrace();
            // Null signals that the TLS setup failed.
            return null;
        }
    }
}
