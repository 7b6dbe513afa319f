/*
 * Application start-up for the browser. onCreate initializes MMKV storage and the default user
 * preferences, stores the singleton and then hands slower setup to a background thread pool. That
 * task runs a timed sequence: the web cache interceptor, the video player config, the
 * onInitComplete hook, EventBus registration, an OkDownload instance whose OkHttp client checks
 * certificates against the platform trust store, preference-driven script loading, the ad-block
 * setting and finally a StrictMode VM policy reset. The instance also receives
 * ShowToastMessageEvent and shows the message either as an AnyLayer toast or as a system toast,
 * depending on a preference.
 */
package com.norvanex.modulemain;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.StrictMode;
import android.view.Gravity;

import com.geek.thread.GeekThreadPools;
import com.geek.thread.ThreadPriority;
import com.geek.thread.ThreadType;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.connection.DownloadOkHttp3Connection;
import com.liulishuo.okdownload.core.file.CustomProcessFileStrategy;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;
import com.norvanex.modulebase.events.ShowToastMessageEvent;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.cachewebviewlib.WebViewCacheInterceptor;
import com.norvanex.modulefunc.cachewebviewlib.WebViewCacheInterceptorInst;
import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulefunc.utils.ViewHelper;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import org.chromium.chrome.browser.base.SplitChromeApplication;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;
import app.prefs.MmkvRescue;

import per.goweii.anylayer.AnyLayer;

import app.util.ToastUtils;

import app.database.dao.PlayerHistoryDao;

import xyz.doikki.videoplayer.exo.ExoMediaPlayerFactory;
import xyz.doikki.videoplayer.player.ProgressManager;
import xyz.doikki.videoplayer.player.VideoViewConfig;
import xyz.doikki.videoplayer.player.VideoViewManager;

public class BrowserApp extends SplitChromeApplication {
    /**
     * Assigned in onCreate before initServices runs, so getInstance returns null until then.
     */
    private static BrowserApp instance;

    /**
     * Written by createSslSocketFactory and read right after that call while the OkHttp client is
     * built, so the socket factory and the client share one trust manager.
     */
    private SystemTrustManager trustManager;

    /**
     * Builds a TLS context around a new SystemTrustManager. On any exception it prints the trace
     * and returns null, and trustManager then keeps whatever value it had before.
     */
    private SSLSocketFactory createSslSocketFactory() {
        try {
            trustManager = new SystemTrustManager();
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager},
                    new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static BrowserApp getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }


    /**
     * Set by the background task on its first run, so a later initServices call skips the whole
     * sequence.
     */
    boolean initialized;

    public void initServices() {
        // Runs on the GeekThread pool as a normal thread at background priority, which keeps
        // onCreate short.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    if (initialized) return;
                    initialized = true;
                    // The three sleeps stagger the work. Cache and player setup start about 0.5 s
                    // after launch, EventBus and download setup follow about 2 s later, and the
                    // StrictMode reset comes about 4 s after that. An exception in any step skips
                    // every later step, except in the download block, which has its own catch.
                    Thread.sleep(500);
                    // 初始化缓存框架
                    WebViewCacheInterceptorInst.getInstance().init(new WebViewCacheInterceptor.Builder(BaseApplication.getAppContext()));


                    // saveProgress discards positions, while getSavedProgress returns the position
                    // PlayerHistoryDao holds for the URL. Resume points therefore come only from
                    // that table.
                    VideoViewManager.setConfig(VideoViewConfig.newBuilder()
                            .setProgressManager(new ProgressManager() {
                                @Override
                                public void saveProgress(String url, long progress) {
                                }

                                @Override
                                public long getSavedProgress(String url) {
                                    return PlayerHistoryDao.getSavedPosition(url);
                                }
                            })
                            .setPlayerFactory(ExoMediaPlayerFactory.create())
                            .build());

                    // Does nothing here. A subclass can override it to act once cache and player
                    // setup are done, and it still runs on the background thread.
                    onInitComplete();



                    Thread.sleep(2000);

                    // Registers the instance stored in onCreate so that onShowToastMessageEvent
                    // receives events. The isRegistered check avoids the exception EventBus throws
                    // on a second registration.
                    if (!EventBus.getDefault().isRegistered(instance))
                        EventBus.getDefault().register(instance);

                    try {
                        // Java evaluates arguments left to right, so createSslSocketFactory
                        // assigns trustManager before that field is passed next to the factory.
                        // Both timeouts are 10 s.
                        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                                .sslSocketFactory(createSslSocketFactory(), trustManager)
                                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                                .readTimeout(10000, TimeUnit.MILLISECONDS)
                                .hostnameVerifier(new AllowedHostVerifier());
                        // Installs the OkDownload singleton that later downloads use. Its
                        // connections go through the OkHttp builder above.
                        OkDownload.setSingletonInstance(new OkDownload
                                .Builder(BrowserApp.this)
                                .processFileStrategy(new CustomProcessFileStrategy())
                                .connectionFactory(new DownloadOkHttp3Connection.Factory().setBuilder(builder))
                                .build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The selection script loads only when WEBMENU_URL is true, so the argument
                    // passed is always true.
                    boolean webmenu = BookmarkPrefs.getBoolean("WEBMENU_URL", false);
                    if (webmenu) SettingsCache.getInstance().loadSelectionScript(webmenu);

                    // When SCALEFITXTXT is set, the scale script is fetched. Success and
                    // onFailure2 do nothing here, and only a failure message is passed on to
                    // ViewHelper.
                    boolean like = BookmarkPrefs.getBoolean("SCALEFITXTXT", false);
                    if (like) {
                        CloudApiClient.getInstance().fetchScaleScript(new CloudApiClient.ApiCallback() {
                            @Override
                            public void onSuccess(Object data) {

                            }

                            @Override
                            public void onFailure2() {

                            }

                            @Override
                            public void onFailureMessage(String msg) {
                                ViewHelper.apply(this, msg);
                            }
                        });
                    }

                    // Ad blocking counts as on when the reshKey preference has never been stored.
                    SettingsCache.getInstance().setAdBlockEnabled(MmkvPrefs.getBoolean(BrowserSettings.reshKey, true), false);

                    Thread.sleep(4000);

                    if (android.os.Build.VERSION.SDK_INT >= 24) {
                        // Replaces the VM policy with one built without any detect or penalty
                        // options, so no VM violations are reported from here on.
                        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        , ThreadType.NORMAL_THREAD
        , ThreadPriority.BACKGROUND);
    }


    public void onInitComplete() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // MMKV must be ready before the preference default below and before the background task's
        // reads. Its files live under files/mmkv, logging is at info level, and MmkvRescue
        // supplies the handler.
        MMKV.initialize(this, getFilesDir().getAbsolutePath() + "/mmkv",
                null, MMKVLogLevel.LevelInfo,
                MmkvRescue.createMmkvHandler(this));
        com.example.moduledatabase.sp.UserPreferenceDefault.ensureIntializePreference(this);
        // Set before initServices because the background task registers this instance with
        // EventBus.
        instance = this;
        initServices();
    }

    /**
     * EventBus delivers this on the main thread, as the toast calls require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowToastMessageEvent(ShowToastMessageEvent event) {
        try {
            // ALLTOASTUSESYS defaults to false, which shows a centered AnyLayer toast in white on
            // colorPrimary for the event's duration. When the preference is true, a short system
            // toast is shown and the event's duration is ignored.
            boolean sysToast = BookmarkPrefs.getBoolean("ALLTOASTUSESYS",false);
            if (!sysToast) {
                AnyLayer.toast()
                        .duration(event.getDuring())
                        .message(event.getMessage())
                        .textColorInt(Color.WHITE)
                        .backgroundColorRes(R.color.colorPrimary)
                        .gravity(Gravity.CENTER)
                        .show();
            } else {
                ToastUtils.showShortToast(this,event.getMessage());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * With at least one entry in allowedHosts, the platform's default hostname check decides. With
     * an empty set, every hostname is rejected.
     */
    private class AllowedHostVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            if (allowedHosts.size() > 0) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
            return false;
        }
    }

    /**
     * Only whether this set is empty is read here. Hostnames are matched by the default verifier,
     * not against these entries.
     */
    public HashSet<String> allowedHosts = new HashSet<>();


    private WeakHashMap<String, Boolean> flagCache = new WeakHashMap<>();
    boolean ready = false;

    // 委托给系统默认的证书校验
    public class SystemTrustManager implements X509TrustManager {

        private final X509TrustManager delegate;

        /**
         * Takes the first X509TrustManager from the default TrustManagerFactory initialized with a
         * null KeyStore, which means the platform's default CA store. It throws
         * GeneralSecurityException when no such manager is offered.
         */
        SystemTrustManager() throws GeneralSecurityException {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            X509TrustManager found = null;
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    found = (X509TrustManager) manager;
                    break;
                }
            }
            if (found == null) {
                throw new GeneralSecurityException("No X509TrustManager available");
            }
            delegate = found;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            // Each check is forwarded unchanged, so certificates are accepted or rejected exactly
            // as the platform would decide.
            delegate.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            delegate.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return delegate.getAcceptedIssuers();
        }
    }
}
