/*
 * Extends the library VideoView so ExoPlayer uses an OkHttp data source, a large custom buffer and
 * extension-preferred renderers, with an optional analytics logger and a buffering trace on
 * debuggable builds. It moves the player container between this view and a floating
 * TCControllerFloat window added through WindowManager, and saves its size and position in
 * BookmarkPrefs. Fullscreen entry closes any float and records its kind in lasttiny, and
 * fullscreen exit reopens that kind one second later. The flags mIsTinyScreen, tinyInScreen and
 * mTinyStateCounted, together with the shared SettingsCache.sState counter, must change together
 * on every path in or out of floating. Pause, release and first-frame rendering save progress and
 * a screenshot through PlayerHistoryDao.
 */
package com.norvanex.moduleplayer.sysplayer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.geek.thread.GeekThreadPools;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.RemovePlayViewEvent;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.moduleplayer.R;
import com.norvanex.moduleplayer.videocontroller.GeckoWebVideoController;
import com.norvanex.moduleplayer.videocontroller.StandardVideoController;
import com.norvanex.moduleplayer.videocontroller.TogetherController;
import com.norvanex.moduleplayer.videocontroller.component.GeckoWebTitleView;
import com.norvanex.moduleplayer.videocontroller.component.GeckoWebVodControlView;
import com.norvanex.moduleplayer.videocontroller.component.StandardTitleView;
import com.norvanex.moduleplayer.videocontroller.component.StandardVodControlView;
import com.norvanex.moduleplayer.videocontroller.component.TitleTogetherView;
import com.norvanex.moduleplayer.videocontroller.component.TogetherControlView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.browser.AiHostActivity;
import app.prefs.BookmarkPrefs;
import app.display.DisplayUtils;
import app.util.BitmapUtils;
import app.util.HttpHelper;
import app.util.ActivityLauncher;
import app.util.ScreenUtils;
import app.util.WebUtils;

import app.database.dao.PlayerHistoryDao;

import xyz.doikki.videoplayer.controller.BaseVideoController;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.exo.ExoMediaPlayer;
import xyz.doikki.videoplayer.exo.ExoMediaSourceHelper;
import xyz.doikki.videoplayer.player.AbstractPlayer;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.util.PlayerUtils;

public class SuperPlayerView extends VideoView {
    /**
     * App-op code passed to checkOp, which checks overlay permission only on API levels below 23.
     */
    private final int OP_SYSTEM_ALERT_WINDOW = 24;
    /**
     * Rebuilt by getWindowManager each time a float opens; the float callbacks write position and
     * size into it and push them with updateViewLayout, so they rely on a float having been opened
     * first.
     */
    private WindowManager.LayoutParams mWindowParams;
    private WindowManager mWindowManager;
    /**
     * Floating container whose rl_movie child receives mPlayerContainer at index 0 while floating.
     */
    private TCControllerFloat mControllerFloat;
    /**
     * Window brightness recorded on entering float or fullscreen; getBrightness yields -99 when it
     * cannot read the window, and the exit paths reset brightness only when the value is not -99.
     */
    private float mBrightness = -1;
    BaseVideoController mediaController;
    /**
     * True for the in-app float started by startTinyScreenInwindow and false for the overlay float
     * from startTinyScreen; startFullScreen turns it into lasttiny.
     */
    boolean tinyInScreen;
    /**
     * Set only by startTinyScreen after it increments SettingsCache.sState, so the decrement in
     * stopTinyScreenReal or rollbackTinyScreen happens at most once for each increment.
     */
    private boolean mTinyStateCounted;
    /**
     * Headers exactly as the caller passed them, returned by getHeaders; playback itself receives
     * the filtered copy built by createPlaybackHeaders.
     */
    Map<String, String> urlHeaders;
    private static final long BUFFERING_LOG_INTERVAL_MS = 5_000L;
    private static final String PLAYBACK_LOG_TAG = "ExoPlaybackTrace";
    /**
     * Bound to the main looper, so the buffering trace reads player state on the main thread.
     */
    private final Handler mPlaybackLogHandler = new Handler(Looper.getMainLooper());
    private SimpleExoPlayer mDebugExoPlayer;
    private EventLogger mPlaybackEventLogger;
    /**
     * -1 means no buffering stretch is being timed; otherwise it holds the elapsedRealtime of the
     * first tick that saw buffering.
     */
    private long mBufferingStartedAtMs = -1L;



    /**
     * Reads the private mHttpDataSourceFactory field of the helper returned by getInstance. If it
     * already holds an OkHttp factory it returns, so repeated initPlayer calls install the factory
     * only once. Otherwise it builds a factory on HttpHelper's call factory, with a user agent
     * made from the application info's name. Any reflection failure leaves the helper's existing
     * factory in place.
     */
    private void configureExoHttpDataSource() {
        try {
            ExoMediaSourceHelper helper = ExoMediaSourceHelper.getInstance(getContext());
            java.lang.reflect.Field field = ExoMediaSourceHelper.class.getDeclaredField("mHttpDataSourceFactory");
            field.setAccessible(true);
            Object current = field.get(helper);
            if (current instanceof OkHttpDataSource.Factory) {
                playbackInfo("OkHttpDataSource already installed");
                return;
            }

            OkHttpDataSource.Factory factory =
                    new OkHttpDataSource.Factory(HttpHelper.getCallFactory());
            factory.setUserAgent(Util.getUserAgent(getContext(), getContext().getApplicationInfo().name));
            field.set(helper, factory);
            playbackInfo("OkHttpDataSource installed: " + factory.getClass().getName());
        } catch (Exception e) {
        }
    }

    /**
     * Reposts itself every 5 s and stops once the player is cleared or logging is turned off.
     * Example: the first tick that sees buffering stores now and logs 0ms; if buffering continues,
     * the next tick logs 5000ms.
     */
    private final Runnable mBufferingLogRunnable = new Runnable() {
        @Override
        public void run() {
            SimpleExoPlayer player = mDebugExoPlayer;
            // Returning without reposting ends the chain; attachExoPlaybackLogger must start it
            // again.
            if (player == null || !HttpHelper.isLoggingEnabled()) {
                return;
            }
            if (player.getPlaybackState() == Player.STATE_BUFFERING) {
                long now = SystemClock.elapsedRealtime();
                if (mBufferingStartedAtMs < 0L) {
                    mBufferingStartedAtMs = now;
                }
                long elapsed = now - mBufferingStartedAtMs;
                playbackInfo("Buffering " + elapsed + "ms"
                        + ", pos=" + player.getCurrentPosition()
                        + ", buffered=" + player.getBufferedPosition()
                        + ", totalBuffered=" + player.getTotalBufferedDuration()
                        + ", duration=" + player.getDuration()
                        + ", loading=" + player.isLoading()
                        + ", playWhenReady=" + player.getPlayWhenReady()
                        + ", window=" + player.getCurrentWindowIndex());
            } else {
                // Clearing the start time makes the next buffering stretch measure from its own
                // first tick.
                mBufferingStartedAtMs = -1L;
            }
            mPlaybackLogHandler.postDelayed(this, BUFFERING_LOG_INTERVAL_MS);
        }
    };

    /**
     * Only the three known controller types take the float callback; any other controller, or
     * null, is skipped. The two methods below dispatch in the same way.
     */
    private void bindControllerFloatCallback(TCControllerFloat.ControllerCallback callback) {
        if (mediaController instanceof GeckoWebVideoController) {
            ((GeckoWebVideoController) mediaController).setFloatCallBack(callback);
        } else if (mediaController instanceof StandardVideoController) {
            ((StandardVideoController) mediaController).setFloatCallBack(callback);
        } else if (mediaController instanceof TogetherController) {
            ((TogetherController) mediaController).setFloatCallBack(callback);
        }
    }

    private void enterControllerFloatMode() {
        if (mediaController instanceof GeckoWebVideoController) {
            ((GeckoWebVideoController) mediaController).enterFloatControlMode();
        } else if (mediaController instanceof StandardVideoController) {
            ((StandardVideoController) mediaController).enterFloatControlMode();
        } else if (mediaController instanceof TogetherController) {
            ((TogetherController) mediaController).enterFloatControlMode();
        }
    }

    private void exitControllerFloatMode() {
        if (mediaController instanceof GeckoWebVideoController) {
            ((GeckoWebVideoController) mediaController).exitFloatControlMode();
        } else if (mediaController instanceof StandardVideoController) {
            ((StandardVideoController) mediaController).exitFloatControlMode();
        } else if (mediaController instanceof TogetherController) {
            ((TogetherController) mediaController).exitFloatControlMode();
        }
    }

    /**
     * Builds a new callback on each call; both startTinyScreen variants hand the same instance to
     * the float view and to the controller.
     */
    public TCControllerFloat.ControllerCallback getFloatCallBack(){
        return new TCControllerFloat.ControllerCallback() {
            @Override
            public void onClose(boolean swicth) {
                // In an AiHostActivity host, switch=true hands over to the host's
                // switchFloatPlayer. Otherwise the view pauses and tears down the float through
                // stopTinyScreenReal, which does not fire the fullscreen callback, then updates
                // the host. Any other host goes through stopTinyScreen(true).
                if (mContext instanceof AiHostActivity) {
                    if (swicth) {
                        ((AiHostActivity) mContext).switchFloatPlayer();
                    } else {
                        pause();
                        stopTinyScreenReal();

                        ((AiHostActivity) mContext).updatePlayerState(false, false);
                        ((AiHostActivity) mContext).closeFloatPlayer();
                    }
                } else {
                    stopTinyScreen(true);
                }
            }

            @Override
            public void onPositionChanged(int x, int y) {
                // The saved x and y are read back by getWindowManager the next time a float opens.
                mWindowParams.x = x;
                mWindowParams.y = y;
                BookmarkPrefs.setInt("wmparams_x", x);
                BookmarkPrefs.setInt("wmparams_y", y);
                mWindowManager.updateViewLayout(mControllerFloat, mWindowParams);
            }

            @Override
            public void onDisplayModeChanged(TCControllerFloat.FloatDisplayMode mode) {
                if (mControllerFloat != null) {
                    mControllerFloat.setFloatDisplayMode(mode);
                }
            }

            @Override
            public void onResize(int w, int h, boolean save) {
                updateViewSizwScreen(w, h, save);
            }
        };
    }

    /**
     * Width is clamped to [200, screenWidth]; height has a floor of 200, and above the screen
     * height it drops to screenHeight minus 100. Example on a 1080x2340 screen: a request of
     * 150x2500 becomes 200x2240. With save set, the keys written here are the ones
     * getPlayerHeightWidth reads. A non-Activity mContext fails the cast, and the exception is
     * printed without any layout update.
     */
    private void updateViewSizwScreen(int viewWidth, int viewHeight, boolean save) {
        try {
            int screenWidth = ScreenUtils.getScreenWidth((Activity) mContext);
            int screenHeight = ScreenUtils.getFullScreenHeight((Activity) mContext);
            // 限制宽度范围 [200, screenWidth]
            if (viewWidth < 200) {
                viewWidth = 200;
            } else if (viewWidth > screenWidth) {
                viewWidth = screenWidth;
            }
            mWindowParams.width = viewWidth;

            // 限制高度范围 [200, screenHeight]
            if (viewHeight < 200) {
                viewHeight = 200;
            } else if (viewHeight > screenHeight) {
                viewHeight = screenHeight - 100;
            }
            mWindowParams.height = viewHeight;

            if (save) {
                BookmarkPrefs.setInt("wmparams_widthv3v", viewWidth);
                BookmarkPrefs.setInt("wmparams_heightv3v", mWindowParams.height);
            }


            mWindowManager.updateViewLayout(mControllerFloat, mWindowParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * mContext is assigned after the super constructor returns.
     */
    public SuperPlayerView(Context context) {
        super(context);
        initConfig();
        mContext = context;
    }

    private void initConfig() {


    }

    public BaseVideoController getMediaController() {
        return mediaController;
    }

    public SuperPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initConfig();
        mContext = context;

    }

    public SuperPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initConfig();
        mContext = context;

    }

    /**
     * Hands the surface straight to mMediaPlayer, which exists only after initPlayer has run.
     */
    public void addTextureView(Surface surface) {
        mMediaPlayer.setSurface(surface);
    }

    @Override
    protected void initPlayer() {
        // Logging is switched on before the data source is installed and before the logger is
        // attached, so both steps see the flag.
        enablePlaybackDiagnosticsForDebugBuild();
        configureExoHttpDataSource();
        mMediaPlayer = mPlayerFactory.createPlayer(getContext());
        mMediaPlayer.setPlayerEventListener(this);
        setInitOptions();

        try {
            // By ExoPlayer's parameter order: keep 200–450 s buffered, start after 1.5 s and
            // resume after 2 s of rebuffering. If the factory produced a non-Exo player, the cast
            // throws, the exception is printed and defaults remain. These settings are applied
            // before mMediaPlayer.initPlayer() so the player built there can use them.
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(200000, 450000, 1500, 2000).build();
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(getContext());
            // PREFER puts extension decoders ahead of platform decoders whenever both are
            // available.
            renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
            ((ExoMediaPlayer) mMediaPlayer)
                    .setRenderersFactory(renderersFactory);
            ((ExoMediaPlayer) mMediaPlayer).setLoadControl(loadControl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMediaPlayer.initPlayer();
        // Attaching comes after initPlayer because it reads the internal player, which exists only
        // from then on.
        attachExoPlaybackLogger();
        setOptions();
    }

    @Override
    public boolean isPlaying() {
        // Guards against calls made before initPlayer has created mMediaPlayer.
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public String getUrl() {
        return mUrl;
    }

    public Map<String, String> getHeaders() {
        return urlHeaders;
    }

    @Override
    public void setUrl(String url) {
        setUrlWith(url, null);
    }

    /**
     * Makes the view visible if it was GONE, stores the raw headers, and passes a copy without
     * Accept-Encoding to the base class.
     */
    public void setUrlWith(String url, Map<String, String> headers) {
        if (getVisibility() == GONE) {
            setVisibility(VISIBLE);
        }

        urlHeaders = headers;
        super.setUrl(url, createPlaybackHeaders(headers));
    }

    /**
     * Returns null or empty input as it is. Otherwise it copies the map into an order-preserving
     * LinkedHashMap and drops every key equal to Accept-Encoding, ignoring case, so the caller's
     * map is never changed. Example: {Referer=a, accept-encoding=gzip} becomes {Referer=a}.
     */
    private Map<String, String> createPlaybackHeaders(Map<String, String> headers) {
        if (headers == null || headers.isEmpty()) {
            return headers;
        }

        Map<String, String> filteredHeaders = new LinkedHashMap<>(headers);
        Iterator<Map.Entry<String, String>> iterator = filteredHeaders.entrySet().iterator();
        while (iterator.hasNext()) {
            if ("Accept-Encoding".equalsIgnoreCase(iterator.next().getKey())) {
                iterator.remove();
            }
        }
        return filteredHeaders;
    }

    /**
     * With logging off it detaches and returns. It reads the private mInternalPlayer field and
     * does nothing unless that field holds a SimpleExoPlayer. When the same player already has a
     * logger it returns, so listeners are never doubled.
     */
    private void attachExoPlaybackLogger() {
        if (!HttpHelper.isLoggingEnabled()) {
            detachExoPlaybackLogger();
            return;
        }

        try {
            java.lang.reflect.Field field = ExoMediaPlayer.class.getDeclaredField("mInternalPlayer");
            field.setAccessible(true);
            Object player = field.get(mMediaPlayer);
            if (!(player instanceof SimpleExoPlayer)) {
                return;
            }

            SimpleExoPlayer exoPlayer = (SimpleExoPlayer) player;
            if (mDebugExoPlayer == exoPlayer && mPlaybackEventLogger != null) {
                return;
            }

            // Detaching first removes the listener from any earlier internal player and clears its
            // timer state.
            detachExoPlaybackLogger();
            mDebugExoPlayer = exoPlayer;
            mPlaybackEventLogger = new EventLogger(null, PLAYBACK_LOG_TAG);
            mDebugExoPlayer.addAnalyticsListener(mPlaybackEventLogger);
            // Removing pending callbacks before posting keeps a single trace chain running.
            mPlaybackLogHandler.removeCallbacks(mBufferingLogRunnable);
            mPlaybackLogHandler.postDelayed(mBufferingLogRunnable, BUFFERING_LOG_INTERVAL_MS);
            playbackInfo("ExoPlayer analytics logger attached");
        } catch (Exception e) {
        }
    }

    /**
     * Stops the trace chain, removes the analytics listener from the player it was added to, and
     * resets every debug field to its idle value.
     */
    private void detachExoPlaybackLogger() {
        mPlaybackLogHandler.removeCallbacks(mBufferingLogRunnable);
        if (mDebugExoPlayer != null && mPlaybackEventLogger != null) {
            mDebugExoPlayer.removeAnalyticsListener(mPlaybackEventLogger);
        }
        mPlaybackEventLogger = null;
        mDebugExoPlayer = null;
        mBufferingStartedAtMs = -1L;
    }

    /**
     * Only switches logging on, and only for debuggable builds; it never switches logging off.
     */
    private void enablePlaybackDiagnosticsForDebugBuild() {
        if ((getContext().getApplicationInfo().flags
                & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            HttpHelper.setLoggingEnabled(true);
        }
    }

    private void playbackInfo(String message) {
        HttpHelper.isLoggingEnabled();
    }

    /**
     * In fullscreen it requests landscape when the video is wider than tall and portrait
     * otherwise, so a square video gets portrait. Example: 1920x1080 gives landscape. The
     * orientation is set only when it differs from the current request.
     */
    @Override
    public void onVideoSizeChanged(int videoWidth, int videoHeight) {
        try {
            super.onVideoSizeChanged(videoWidth, videoHeight);
            if (isFullScreen()) {

                int last = getActivity().getRequestedOrientation();
                int ex = videoWidth > videoHeight ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

                if (last != ex) {
                    getActivity().setRequestedOrientation(ex);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected boolean startPlay() {
        return super.startPlay();
    }

    @Override
    public void replay(boolean resetPosition) {
        try {

            // With resetPosition false, the stored position is advanced by a fixed 4653 before
            // re-preparing; with true, playback restarts from 0.
            if (resetPosition) {
                mCurrentPosition = 0;
            } else {
                mCurrentPosition += 4653;
            }
            addDisplay();
            startPrepare(true);
            mPlayerContainer.setKeepScreenOn(true);
            // Any positive bookmark saved under this URL is cleared to 0.
            long pos = BookmarkPrefs.getLong(getUrl(), 0);
            if (pos > 0) {
                BookmarkPrefs.setLong(getUrl(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 开始悬浮
     */
    public void startTinyScreenInwindow() {
        // The goMusic flag is read once and reset, so it applies to a single float request. An
        // already floating view only switches to music mode. Unlike startTinyScreen, this variant
        // neither asks for overlay permission nor touches SettingsCache.sState.
        tinyInScreen = true;
        boolean goMusic = BookmarkPrefs.getBoolean("goMusic", false);
        BookmarkPrefs.setBoolean("goMusic", false);
        if (mIsTinyScreen) {
            if (goMusic) {
                if (mControllerFloat != null) {
                    mControllerFloat.goMusic();
                }
            }

            return;
        }
        try {
            mBrightness = getBrightness(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mIsTinyScreen = true;
        mControllerFloat = new TCControllerFloat(getContext(), this);
        TCControllerFloat.ControllerCallback floatCallback = getFloatCallBack();
        mControllerFloat.setCallback(floatCallback);
        bindControllerFloatCallback(floatCallback);
        ViewGroup vg = getContentView();
        if (vg != null) {
            // The container is detached here because a view can have only one parent before it
            // moves into the float.
            removeView(mPlayerContainer);
            setPlayerState(VideoView.PLAYER_TINY_SCREEN);
            // getWindowManager rebuilds the params from the saved size and position; the window
            // type set below replaces the one it chose.
            mWindowManager = getWindowManager();
            if (Build.VERSION.SDK_INT >= 26) {
                mWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                mWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            // Without overlay permission the float window stays inside the app
            if (Build.VERSION.SDK_INT >= 23) {
                if (!Settings.canDrawOverlays(getContext())) {
                    mWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                }

            } else if (!checkOp(getContext(), OP_SYSTEM_ALERT_WINDOW)) {
                mWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            }
            try {
                ViewGroup vgindex = mControllerFloat.findViewById(R.id.rl_movie);
                vgindex.addView(mPlayerContainer,0);
                mWindowManager.addView(mControllerFloat, mWindowParams);
                enterControllerFloatMode();
                if (goMusic) {
                    if (mControllerFloat != null) {
                        mControllerFloat.goMusic();
                    }
                }
            } catch (Exception e) {
                // rollbackTinyScreen moves the container back and clears the float flags before
                // returning.
                e.printStackTrace();
                rollbackTinyScreen();
                Toast.makeText(getContext(), "悬浮播放失败2", Toast.LENGTH_SHORT).show();
                return;
            }
            // Resuming after the window is attached continues playback inside the float.
            resume();
        }
    }

    /**
     * When true, stopTinyScreen(boolean) posts a RemovePlayViewEvent(true) on the EventBus default
     * instance.
     */
    boolean fromYouXuanClose = false;

    public boolean isFromYouXuanClose() {
        return fromYouXuanClose;
    }

    public void setFromYouXuanClose(boolean fromYouXuanClose) {
        this.fromYouXuanClose = fromYouXuanClose;
    }

    public boolean isTinyInScreen() {
        return tinyInScreen;
    }

    public void setTinyInScreen(boolean tinyInScreen) {
        this.tinyInScreen = tinyInScreen;
    }

    /**
     * Undoes a partly opened float: it decrements the counter if it was counted and takes the
     * container out of rl_movie. It re-attaches the container at full size if it has no parent,
     * clears both float flags and restores the fullscreen or normal state.
     */
    private void rollbackTinyScreen() {
        if (mTinyStateCounted) {
            SettingsCache.sState--;
            mTinyStateCounted = false;
        }
        ViewGroup vgindex = mControllerFloat.findViewById(R.id.rl_movie);
        if (vgindex != null) {
            vgindex.removeView(mPlayerContainer);
        }
        if (mPlayerContainer.getParent() == null) {
            addView(mPlayerContainer, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        }
        mIsTinyScreen = false;
        tinyInScreen = false;
        setPlayerState(isFullScreen() ? VideoView.PLAYER_FULL_SCREEN : VideoView.PLAYER_NORMAL);
    }

    /**
     * 开始悬浮
     */
    @Override
    public void startTinyScreen() {
        // Brightness is recorded before the already-floating check, unlike in the in-app variant.
        // An already floating view with goMusic set switches to music mode and starts playback if
        // it is paused.
        tinyInScreen = false;
        boolean goMusic = BookmarkPrefs.getBoolean("goMusic", false);
        BookmarkPrefs.setBoolean("goMusic", false);
        try {
            mBrightness = getBrightness(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mIsTinyScreen) {
            if (goMusic) {
                if (mControllerFloat != null) {
                    mControllerFloat.goMusic();
                    if(!isPlaying()){
                        startPlay();
                    }
                }
            }

            return;
        }
        try {
            // On API 23 and later, missing overlay permission opens the permission request and
            // leaves without floating. On earlier levels checkOp decides, and a refusal shows a
            // toast.
            if (Build.VERSION.SDK_INT >= 23) {
                if (!Settings.canDrawOverlays(getContext())) {
                    ActivityLauncher.requestOverlayPermission(mContext);
                    return;
                }

            } else if (!checkOp(getContext(), OP_SYSTEM_ALERT_WINDOW)) {
                Toast.makeText(getContext(), "进入设置页面失败,请手动开启悬浮窗权限", Toast.LENGTH_SHORT).show();
                return;
            }
            mIsTinyScreen = true;
            mControllerFloat = new TCControllerFloat(getContext(), this);
            TCControllerFloat.ControllerCallback floatCallback = getFloatCallBack();
            mControllerFloat.setCallback(floatCallback);
            bindControllerFloatCallback(floatCallback);
            ViewGroup vg = getContentView();
            if (vg != null) {
                removeView(mPlayerContainer);
                // This increment is matched by a single decrement in stopTinyScreenReal or
                // rollbackTinyScreen, tracked through mTinyStateCounted.
                SettingsCache.sState++;
                mTinyStateCounted = true;
                setPlayerState(VideoView.PLAYER_TINY_SCREEN);
                mWindowManager = getWindowManager();
                try {
                    ViewGroup vgindex = mControllerFloat.findViewById(R.id.rl_movie);
                    vgindex.addView(mPlayerContainer,0);
                    mWindowManager.addView(mControllerFloat, mWindowParams);
                    enterControllerFloatMode();
                    if (goMusic) {
                        if (mControllerFloat != null) {
                            mControllerFloat.goMusic();
                            if(!isPlaying()){
                                startPlay();
                            }
                        }
                    }
                    // Copying the field to a local means the callback reference cannot change
                    // between the null check and the call.
                    FullScreenCallback cb = mFullCallBack;
                    if (cb != null) {
                        cb.onFullScreenChange(true);
                    }
                } catch (Exception e) {
                    rollbackTinyScreen();
                    Toast.makeText(getContext(), "悬浮失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                resume();
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), "悬浮失败", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * The event is posted before pausing, and the shared teardown runs last.
     */
    public void stopTinyScreen(boolean pauseFirst) {
        if (fromYouXuanClose) {
            RemovePlayViewEvent event = new RemovePlayViewEvent(true);
            org.greenrobot.eventbus.EventBus.getDefault().post(event);
        }
        if (pauseFirst) {
            pause();
        }
        stopTinyScreen();
    }

    @Override
    public void stopTinyScreen() {
        // The listener is told false before teardown; any exception it throws is printed so the
        // float still closes.
        try {
            if (mFullCallBack != null) {
                mFullCallBack.onFullScreenChange(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        stopTinyScreenReal();
    }

    /**
     * Does nothing unless floating. When the stored brightness is not -99, window brightness
     * returns to -1, the platform's follow-system value. It returns early, leaving the float in
     * place, when there is no content view or the float is in music mode. Otherwise it decrements
     * the counter once, removes the window, re-parents the container, clears the flags and exits
     * the controller's float mode.
     */
    private void stopTinyScreenReal() {
        try {
            if (mIsTinyScreen) {

                try {
                    if (mBrightness != -99) {
                        Activity activity = (Activity) mContext;
                        Window window = activity.getWindow();
                        WindowManager.LayoutParams lp = window.getAttributes();
                        lp.screenBrightness = -1;
                        window.setAttributes(lp);
                    }
                } catch (Exception e) {
                }

                if (getContentView() == null) {
                    return;
                }
                if (mControllerFloat.isMusic()) {
                    return;
                }

                if (mTinyStateCounted) {
                    SettingsCache.sState--;
                    mTinyStateCounted = false;
                }
                mWindowManager.removeView(mControllerFloat);
                ViewGroup vgindex = mControllerFloat.findViewById(R.id.rl_movie);
                vgindex.removeView(mPlayerContainer);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
                addView(mPlayerContainer, params);

                mIsTinyScreen = false;
                tinyInScreen = false;
                setPlayerState(VideoView.PLAYER_NORMAL);
                exitControllerFloatMode();
                Context context = getContext();

                // For the main activity host, the host is relaunched by class when it is not the
                // top activity.
                if (WebUtils.isMainActivity(mContext)) {
                    if (!isTopActivity(context)) {

                        if (context instanceof Activity) {
                            getContext().startActivity(new Intent(BaseApplication.getAppContext(), context.getClass()));
                        } else {
                            Toast.makeText(context, "悬浮播放失败4", Toast.LENGTH_SHORT).show();
                        }


                    }
                } else {
                    // For other hosts, each tracked activity of the same class is moved to the
                    // front after a delay. The delay is 5 s minus the time since the session
                    // timestamp, or 80 ms once that has passed. Example: a timestamp 2000 ms old
                    // waits 3000 ms, and one 7000 ms old waits 80 ms.
                    final List<WeakReference<Activity>> activities = com.norvanex.modulebase.globalvariable.BaseApplication.getAppContext().getActivities();
                    for (int i = 0; i < activities.size(); i++) {
                        final Activity activity = activities.get(i).get();
                        if (activity.getClass() == context.getClass()) {
                            long timenow = System.currentTimeMillis();
                            long timelast = SettingsCache.getInstance().getSessionTimestamp();
                            long defTime = 5 * 1000L;
                            long wholeTime = timenow - timelast;
                            long interval = defTime - wholeTime > 0 ? defTime - wholeTime : 80;


                            // new Handler() binds to the looper of the calling thread.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                                        activityManager.moveTaskToFront(activity.getTaskId(), 2);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, interval);


                        }
                    }
                }


            }
        } catch (Exception d) {

        }

    }

    private boolean isTopActivity(Context context) {
        // Since API 21 getRunningTasks reports only the caller's own tasks. The check is a
        // substring match on the simple class name, so a simple name found inside a longer top
        // class name also counts as top. An empty task list makes get(0) throw.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(0);
        String cnlocaltop = runningTaskInfo.topActivity.getClassName();
        if (cnlocaltop.contains(context.getClass().getSimpleName())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取Window管理者
     */
    private WindowManager getWindowManager() {
        // Builds new params on every call: not focusable and not touch-modal, so touches outside
        // the float reach the windows behind it. Gravity is top-left, so x and y are offsets from
        // that corner. A saved x outside [0, screenW minus floatW] falls back to 0, and y
        // likewise. Example: a 1080-wide screen with a 720-wide float accepts x in 0..360, so a
        // saved 500 becomes 0.
        mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        mWindowParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= 26) {
            mWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mWindowParams.format = PixelFormat.TRANSLUCENT;
        mWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Layout of the array: [float height, float width, screen height, screen width].
        int[] wh = getPlayerHeightWidth();
        //获取倒数第二次拖动的x,y轴数据
        int x = BookmarkPrefs.getInt("wmparams_x", 0);
        int y = BookmarkPrefs.getInt("wmparams_y", 0);
        if (x < 0 || x > wh[3] - wh[1]) {
            x = 0;
        }
        if (y < 0 || y > wh[2] - wh[0]) {
            y = 0;
        }
        //mWindowParams.x 渐变从坐屏幕边为0(即左边缘为零),至右屏幕边为 屏幕宽-悬浮框宽
        //mWindowParams.y 渐变从屏幕顶(除掉statusbar)为0,至底为 屏幕高-悬浮框高
        //x,y轴数据通过轨迹变化记录下来
        mWindowParams.x = x;
        mWindowParams.y = y;
        mWindowParams.width = wh[1];                   //悬浮窗调整好方向后的宽
        mWindowParams.height = wh[0];
        return mWindowManager;
    }

    /**
     * A saved width is used with a provisional height of 200. Without one, landscape uses w/3,
     * large screens w/2 and phones w minus 50, with height = width*11/16. Example: w=1080 on a
     * phone gives 1030 and 708. A saved height then overrides. A width of 200 or less, or above w,
     * becomes w/3 in landscape or 2w/3 in portrait. A height of 100 or less, or above h minus 200,
     * becomes width*9/16. The result is saved back.
     */
    private int[] getPlayerHeightWidth() {
        int[] wh = new int[]{0, 0, 0, 0};
        int w = PlayerUtils.getScreenWidth(getContext(), false);
        int h = PlayerUtils.getScreenHeight(getContext(), false);
        int w2 = BookmarkPrefs.getInt("wmparams_widthv3v", -1);
        int h2 = BookmarkPrefs.getInt("wmparams_heightv3v", -1);

        int width = 0;
        int height = 0;

        if (w2 != -1) {
            width = w2;
            height = 200;
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //是横屏
                width = w / 3;
            } else {
                if (WebUtils.isLargeScreen(mContext)) {
                    width = w / 2;
                } else {
                    //竖屏
                    width = w - 50;
                }
            }
            float ww = (width * 11f) / 16;
            height = (int) ww;
        }


        if (h2 != -1) {
            height = h2;
        }


        if (width <= 200 || width > w) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                width = w / 3;
            } else {
                width = w * 2 / 3;
            }
        }
        if (height <= 100 || height > h - 200) {
            height = width * 9 / 16;
        }

        BookmarkPrefs.setInt("wmparams_widthv3v", width);
        BookmarkPrefs.setInt("wmparams_heightv3v", height);
        wh[0] = height;
        wh[1] = width;
        wh[2] = h;
        wh[3] = w;
        return wh;
    }

    /**
     * Calls the hidden AppOpsManager.checkOp(int, int, String) by reflection with the calling uid
     * and returns true only for MODE_ALLOWED. If the reflective call fails, it returns true.
     */
    private boolean checkOp(Context context, int op) {
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
            int property = (Integer) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
            if (AppOpsManager.MODE_ALLOWED == property) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Told true on entering fullscreen or the overlay float, and false on leaving fullscreen
     * without returning to a float, or on stopTinyScreen.
     */
    FullScreenCallback mFullCallBack;
    private Context mContext;

    /**
     * Truncates the window's float screenBrightness to an int, so -1 (follow system) stays -1,
     * while an override such as 0.6f becomes 0. Returns -99 when the context is not an Activity or
     * the window cannot be read.
     */
    static public int getBrightness(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        float brightness = -99;
        try {
            Activity activity = (Activity) context;
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            brightness = lp.screenBrightness;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (int) brightness;
    }


    public void setFullCallBack(FullScreenCallback fullCallBack) {
        mFullCallBack = fullCallBack;
    }

    @Override
    public void onInfo(int what, int extra) {


        super.onInfo(what, extra);
        // The first rendered frame saves progress together with a screenshot.
        if (what == AbstractPlayer.MEDIA_INFO_RENDERING_START) {
            captureAndSaveFavicon(getDuration(), getpos());
        }


    }

    /**
     * The screenshot is taken on the calling thread; writing the file and updating the DAO run on
     * the GeekThread pool. A negative duration is stored as 0, and without a screenshot only
     * progress is saved. mUrl is read when the task runs, not when it is queued.
     */
    private void captureAndSaveFavicon(long duration, long pos) {
        try {
            Bitmap screen = doScreenShot();
            if (screen != null) {
                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String savePath = BitmapUtils.saveBitmapToFile("video_shot_" + System.currentTimeMillis() + ".bin", screen, 100);
                            PlayerHistoryDao.updateProgressWithFavicon(mUrl, duration > 0 ? duration : 0, pos, savePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } else {
                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        PlayerHistoryDao.updateProgress(mUrl, duration > 0 ? duration : 0, pos);
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the mCurrentPosition field stored in VideoView, which is not a fresh query to the
     * player.
     */
    public long getpos() {
        return mCurrentPosition;
    }

    @Override
    public void pause() {
        super.pause();


        // Progress is saved after the base pause, and the activity's fullscreen setting is
        // re-applied afterwards.
        captureAndSaveFavicon(getDuration(), getpos());

        SettingsCache.applyFullScreen(getActivity());
    }

    @Override
    public void release() {
        // The logger is detached and the float closed before the base release, so the container is
        // back in this view. Duration and position are read before release, and progress is saved
        // only when duration is positive.
        detachExoPlaybackLogger();
        stopTinyScreenReal();
        long duration = getDuration();
        long pos = getpos();
        if (duration > 0) {
            captureAndSaveFavicon(duration, pos);
        }

        try {
            if (mediaController != null) {
                // Only the Gecko and Standard controllers are destroyed; every controller has its
                // components removed.
                if (mediaController instanceof GeckoWebVideoController) {
                    ((GeckoWebVideoController) mediaController).destory();
                } else if (mediaController instanceof StandardVideoController) {
                    ((StandardVideoController) mediaController).destory();
                }
                mediaController.removeAllControlComponent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.release();

        // The fullscreen setting is applied again 800 ms after release, on the application
        // handler.
        com.norvanex.modulefunc.activitys.BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SettingsCache.applyFullScreen(getActivity());
            }
        }, 800);

    }

    /**
     * Only stored and exposed through the accessors below.
     */
    boolean scrollNoHide = false;

    public boolean isScrollNoHide() {
        return scrollNoHide;
    }

    public void setScrollNoHide(boolean scrollNoHide) {
        this.scrollNoHide = scrollNoHide;
    }

    @Override
    public void setVideoController(BaseVideoController mediaController) {
        // Keeps a typed reference that the float and edge-view helpers dispatch on.
        this.mediaController = mediaController;
        super.setVideoController(mediaController);
    }

    @Override
    public void startFullScreen() {
        // Records the activity's orientation request, replacing the 999 sentinel, and the current
        // brightness.
        if (mFullCallBack != null) {
            mFullCallBack.onFullScreenChange(true);
        }
        lastrequestedOrientation = ((Activity) (getContext())).getRequestedOrientation();
        try {
            mBrightness = getBrightness(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A floating view records its kind (0 for in-app, 1 for overlay) and closes through
            // stopTinyScreenReal, which skips the false callback; otherwise lasttiny is -1.
            if (isTinyScreen()) {
                if (tinyInScreen) {
                    lasttiny = 0;
                } else {
                    lasttiny = 1;
                }

                stopTinyScreenReal();
            } else {
                lasttiny = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // When the first size element is larger than the second, the left/right edge views are
            // hidden; otherwise the top-right ones are.
            int[] wh = getVideoSize();
            if(wh[0]>wh[1]){
                toggleControllerEdgeViews(getMediaController(),false,true);
            }else{
                toggleControllerEdgeViews(getMediaController(),false,false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.startFullScreen();
    }

    /**
     * Reads the component map from the three known controller types. For each of the six known
     * component view types it calls hideLeftRightView or hideTopRightView with show. Any other
     * component or controller is left alone, and a null map does nothing.
     */
    private void toggleControllerEdgeViews(BaseVideoController controller, boolean show, boolean leftRight) {
        if (controller != null) {
            LinkedHashMap<IControlComponent, Boolean> components = null;
            if (controller instanceof GeckoWebVideoController) {
                components = ((GeckoWebVideoController) controller).getmControlComponents();
            } else if (controller instanceof StandardVideoController) {
                components = ((StandardVideoController) controller).getmControlComponents();
            } else if (controller instanceof TogetherController) {
                components = ((TogetherController) controller).getmControlComponents();
            }

            if (components != null) {
                Iterator<Map.Entry<IControlComponent, Boolean>> iterator = components.entrySet().iterator();
                while (iterator.hasNext()) {
                    IControlComponent view = iterator.next().getKey();
                    if (view instanceof GeckoWebVodControlView) {
                        if (leftRight) {
                            ((GeckoWebVodControlView) view).hideLeftRightView(show);
                        } else {
                            ((GeckoWebVodControlView) view).hideTopRightView(show);
                        }
                    } else if (view instanceof GeckoWebTitleView) {
                        if (leftRight) {
                            ((GeckoWebTitleView) view).hideLeftRightView(show);
                        } else {
                            ((GeckoWebTitleView) view).hideTopRightView(show);
                        }
                    } else if (view instanceof StandardVodControlView) {
                        if (leftRight) {
                            ((StandardVodControlView) view).hideLeftRightView(show);
                        } else {
                            ((StandardVodControlView) view).hideTopRightView(show);
                        }
                    } else if (view instanceof StandardTitleView) {
                        if (leftRight) {
                            ((StandardTitleView) view).hideLeftRightView(show);
                        } else {
                            ((StandardTitleView) view).hideTopRightView(show);
                        }
                    }else if (view instanceof TogetherControlView) {
                        if (leftRight) {
                            ((TogetherControlView) view).hideLeftRightView(show);
                        } else {
                            ((TogetherControlView) view).hideTopRightView(show);
                        }
                    }
                    else if (view instanceof TitleTogetherView) {
                        if (leftRight) {
                            ((TitleTogetherView) view).hideLeftRightView(show);
                        } else {
                            ((TitleTogetherView) view).hideTopRightView(show);
                        }
                    }
                }
            }
        }
    }


    public interface FullScreenCallback {
        void onFullScreenChange(boolean isFull);
    }

    /**
     * -1 means no float before fullscreen, 0 the in-app float, 1 the overlay float; only
     * startFullScreen assigns it.
     */
    int lasttiny = -1;

    /**
     * 999 means fullscreen has not stored an orientation yet.
     */
    int lastrequestedOrientation = 999;

    @Override
    public void stopFullScreen() {

        try {

            // Same brightness reset as when a float closes, guarded by the -99 marker.
            if (mBrightness != -99) {
                Activity activity = (Activity) mContext;
                Window window = activity.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.screenBrightness = -1;
                window.setAttributes(lp);

            }

        } catch (Exception e) {

        }

        try {
            // On non-tablets, once fullscreen has stored an orientation, the request becomes
            // SCREEN_ORIENTATION_UNSPECIFIED.
            if (!ScreenUtils.isTablet()) {
                if (lastrequestedOrientation != 999) {
                    ((Activity) (getContext())).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // A float that was open before fullscreen is reopened in the same kind after 1000 ms;
            // only when none was open does the listener get false here.
            if (lasttiny != -1) {
                BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (SuperPlayerView.this != null) {
                            if (lasttiny == 0) {
                                startTinyScreenInwindow();
                            } else {
                                startTinyScreen();
                            }
                        }

                    }
                }, 1000);


            } else {

                if (mFullCallBack != null) {
                    mFullCallBack.onFullScreenChange(false);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // A sticky HomeActivityEvent of type WEBVIEW with "resume" is posted.
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.WEBVIEW,"resume"));
        try {
            BaseVideoController controller = getMediaController();
            // Both edge-view groups are shown again before the base class leaves fullscreen.
            toggleControllerEdgeViews(controller,true,true);
            toggleControllerEdgeViews(controller,true,false);
        } catch (Exception e) {
            e.printStackTrace();
        }


        super.stopFullScreen();
    }

}
