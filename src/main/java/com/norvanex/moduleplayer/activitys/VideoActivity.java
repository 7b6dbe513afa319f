/*
 * Plays one video full screen and remembers where the user stopped. onCreate finds the player,
 * then loadIntent builds the URL and title from the intent and starts playback; onNewIntent runs
 * loadIntent again for a new intent. videoUrl is shared state: the prepared listener seeks to the
 * position saved under it, and onPause saves the position under it. skipPauseRecord stops that
 * saving during the first two seconds and on a double-back exit, and a second back press within
 * 1.5 s closes the screen.
 */
package com.norvanex.moduleplayer.activitys;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.norvanex.modulefunc.activitys.BaseActivity;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.moduleplayer.R;
import com.norvanex.moduleplayer.sysplayer.SuperPlayerView;
import com.norvanex.moduleplayer.videocontroller.StandardVideoController;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import app.prefs.BookmarkPrefs;
import app.util.ToastUtils;
import com.norvanex.modulebase.utils.IntentUtil;

import resolver.UrlResolver;

import xyz.doikki.videoplayer.player.AndroidMediaPlayerFactory;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.player.VideoViewManager;

/**
 * 视频播放
 */
public class VideoActivity extends BaseActivity {

    /**
     * loadIntent always overwrites this; after that it is the key under which BookmarkPrefs stores
     * and reads the playback position.
     */
    String videoUrl = "http://videos.kpie.com.cn/videos/20170526/037DCE54-EECE-4520-AA92-E4002B1F29B0.mp4";

    private VideoActivity activityContext;

    private SuperPlayerView playerView;

    private String videoName;

    private boolean isSmallWindow, isFullScreen;

    Handler uiHandler = new Handler();

    /**
     * While true, onPause saves nothing. onCreate sets it for two seconds, and the exit path of
     * onBackPressed sets it so the pause that follows finish is not saved.
     */
    private boolean skipPauseRecord;

    /**
     * Static, so it holds the orientation from the last configuration change seen by any instance.
     */
    public static boolean isLandscape;

    private Handler backHandler = new Handler();
    /**
     * Cleared by backHandler 1500 ms after the first press, so only a second press inside that
     * window exits.
     */
    boolean backPressedOnce = false;

    @Override
    public void onBackPressed() {
        // A true result means the player handled the press itself, so the activity does nothing
        // more.
        boolean isLock = playerView.onBackPressed();
        if (!isLock) {
            if (backPressedOnce) {
                // Set before release and finish so the onPause triggered by finishing does not
                // store a position for a player that is being released.
                skipPauseRecord = true;
                if (playerView != null) playerView.release();
                finish();
            } else {
                ToastUtils.show(activityContext, getString(R.string.press_more));
                backPressedOnce = true;

                backHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 1500);
            }
        }
    }

    /**
     * Reads the URL from the given intent, but reads name, data URI and the small/full flags from
     * getIntent(), so callers must call setIntent first.
     */
    private void loadIntent(Intent intent) {
        videoUrl = intent.getStringExtra("url");
        // The name and the data URI are read from getIntent(), which onNewIntent sets to the new
        // intent first.
        videoName = getIntent().getStringExtra("name");
        // When there is no "url" extra, the intent's data URI is the fallback source.
        if (TextUtils.isEmpty(videoUrl)) {
            if (getIntent().getData() != null) {
                videoUrl = getIntent().getData().toString();
            }
        } else
            try {
                // Characters listed as allowed stay as they are, so separators and existing %xx
                // escapes survive, while spaces and non-ASCII are escaped (a space becomes %20).
                videoUrl = Uri.encode(videoUrl, "-![.:/,%?&=]");
            } catch (Exception e) {
                e.printStackTrace();
            }


        if (TextUtils.isEmpty(videoUrl)) {
            ToastUtils.show(activityContext, "打开视频失败");
            return;
        }
        // Only http(s) URLs go through the resolver, and an empty result keeps the encoded URL.
        if (videoUrl.startsWith("http")) {
            String finalUrl = UrlResolver.resolve(videoUrl);
            if (!TextUtils.isEmpty(finalUrl)) {
                String m3u = UrlResolver.toPlayUrl(finalUrl);
                videoUrl = m3u;
            }
        }


        // With no "name" extra, the title is the URL decoded; a malformed % escape throws
        // IllegalArgumentException and the raw URL is used.
        if (TextUtils.isEmpty(videoName)) {
            try {
                videoName = URLDecoder.decode(videoUrl, "utf-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException el) {
                videoName = videoUrl;
            }
        }

        // URLs ending in "mpg" are played through the Android MediaPlayer-based factory instead of
        // the default one.
        if (videoUrl.endsWith("mpg")) {
            playerView.setPlayerFactory(AndroidMediaPlayerFactory.create());
        }
        // Releasing first lets a call from onNewIntent stop the previous video before the new
        // controller and URL are set.
        playerView.release();
        VideoViewManager.instance().setPlayOnMobileNetwork(true);
        StandardVideoController controller = new StandardVideoController(this);
        controller.addDefaultControlComponent(videoName, false, videoUrl);
        playerView.setVideoController(controller);
        playerView.setUrl(videoUrl);
        playerView.start();

        // After 500 ms the player shrinks to a tiny window and the home screen is opened, so
        // playback continues over other apps.
        isSmallWindow = getIntent().getBooleanExtra("small", false);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isSmallWindow) {
                    playerView.startTinyScreen();
                    IntentUtil.goHome(activityContext, "");
                }
            }
        }, 500);
        isFullScreen = getIntent().getBooleanExtra("full", false);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFullScreen) {
                    controller.startFullScreen();
                }
            }
        }, 500);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BookmarkPrefs.migrateFromPrefs(this);
        activityContext = this;
        applyStatusBar(true, Color.BLACK);
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_txvideo);
        // 检查权限
        if (currentapiVersion >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }

        // initPlayer must run before loadIntent, which uses playerView.
        initPlaceholder();
        initPlayer();
        loadIntent(getIntent());

        // The prepared seek and early pauses in the first 2000 ms should not overwrite the saved
        // position, so saving is held off until then.
        skipPauseRecord = true;
        // 延迟一段时间后再记录播放进度
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                skipPauseRecord = false;
            }
        }, 2000);
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView toolbarTitle = findViewById(R.id.tv_title);
        toolbarTitle.setText(title);
    }

    private void initPlaceholder() {
    }

    private void initPlayer() {
        playerView = findViewById(R.id.qs);
        playerView.setOnStateChangeListener(new VideoView.OnStateChangeListener() {
            @Override
            public void onPlayerStateChanged(int playerState) {
            }

            @Override
            public void onPlayStateChanged(int playState) {
                switch (playState) {
                    case VideoView.STATE_IDLE:
                        break;
                    case VideoView.STATE_PREPARED:
                        // Restores the position saved for this URL; with no saved entry it seeks
                        // to 0.
                        playerView.seekTo(BookmarkPrefs.getLong(videoUrl, 0));
                        break;
                    case VideoView.STATE_PLAYING:
                        break;
                    case VideoView.STATE_PAUSED:
                        break;
                    case VideoView.STATE_BUFFERING:
                        break;
                    case VideoView.STATE_BUFFERED:
                        break;
                    case VideoView.STATE_PLAYBACK_COMPLETED:
                        break;
                    case VideoView.STATE_ERROR:
                        break;
                }
            }
        });
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent must come first because loadIntent reads most extras through getIntent().
        setIntent(intent);
        loadIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        playerView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The session timestamp is written on every unsuppressed pause; the position is saved only
        // when it is non-zero and the video is playing.
        if (!skipPauseRecord) {
            //记录当前播放位置
            SettingsCache.getInstance().setSessionTimestamp(System.currentTimeMillis());
            if (playerView != null && playerView.getCurrentPosition() != 0 && playerView.isPlaying()) {
                BookmarkPrefs.setLong(videoUrl, playerView.getCurrentPosition());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The tiny window is closed before release.
        if (playerView.isTinyScreen()) {
            playerView.stopTinyScreen();
        }
        playerView.release();
        // Removing callbacks stops the delayed small/full-screen and flag-reset runnables from
        // touching the player after destroy.
        if (backHandler != null) {
            backHandler.removeCallbacksAndMessages(null);
            backHandler = null;
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        super.onDestroy();
    }
}
