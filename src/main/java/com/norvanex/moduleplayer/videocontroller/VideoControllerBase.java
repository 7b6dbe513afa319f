/*
 * Extends the copied gesture controller with player chrome: double-tap seeking on the outer thirds
 * of the view, a loading spinner, a playback-speed label and a live network-speed readout. It also
 * keeps the lock button in step with play state, blocks landscape turns while the activity wants
 * portrait, and limits brightness and volume swipes in tiny-screen mode. onPlayStateChanged drives
 * startTvKbspeed, which owns the one SpeedMonitor instance and replaces it on each call.
 */
package com.norvanex.moduleplayer.videocontroller;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleplayer.R;

import java.util.Map;

import overlay.SpeedOverlayComponent;

import app.prefs.BookmarkPrefs;

import app.util.NetSpeedMeter;
import app.util.SpeedMonitor;

import xyz.doikki.videoplayer.controller.IControlComponent;

public class VideoControllerBase extends CopyGestureController {
    protected ProgressBar mLoadingProgress;
    protected TextView mTv_speed;
    protected ImageView mLockButton;


    /**
     * The single running monitor. startTvKbspeed stops it before doing anything else, so repeated
     * calls never leave two timers posting to tv_kbspeed.
     */
    private SpeedMonitor mNetSpeedTimer;
    TextView tv_kbspeed;


    public VideoControllerBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initView() {
        super.initView();
        this.setEnableInNormal(true);
        tv_kbspeed = findViewById(R.id.tv_kbspeed);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        float x = e.getX();
        int third = getWidth() / 3;
        int quickSeconds = BookmarkPrefs.getInt("QUICKSPEED", 10);
        if (quickSeconds == 0) {
            return super.onDoubleTap(e);
        }
        // double tap on the left or right third seeks backward or forward
        if (x < third) {
            long currentPosition = mControlWrapper.getCurrentPosition();
            mControlWrapper.seekTo(currentPosition - quickSeconds * 1000);
            // Every registered SpeedOverlayComponent shows the backward indicator. Other component
            // types are skipped.
            for (Map.Entry<IControlComponent, Boolean> entry : mControlComponents.entrySet()) {
                IControlComponent component = entry.getKey();
                if (component instanceof SpeedOverlayComponent) {
                    ((SpeedOverlayComponent) component).showLeftSpeed();
                }
            }
            return true;
        }
        if (x > third * 2) {
            long currentPosition = mControlWrapper.getCurrentPosition();
            mControlWrapper.seekTo(currentPosition + quickSeconds * 1000);
            for (Map.Entry<IControlComponent, Boolean> entry : mControlComponents.entrySet()) {
                IControlComponent component = entry.getKey();
                if (component instanceof SpeedOverlayComponent) {
                    ((SpeedOverlayComponent) component).showRightSpeed();
                }
            }
            return true;
        }
        return super.onDoubleTap(e);
    }

    @Override
    protected void onOrientationLandscape(Activity activity) {
        // keep portrait when the activity requested it
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            return;
        }
        super.onOrientationLandscape(activity);
    }

    @Override
    protected void onOrientationReverseLandscape(Activity activity) {
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            return;
        }
        super.onOrientationReverseLandscape(activity);
    }


    @Override
    protected void onPlayStateChanged(int playState) {
        try {
            super.onPlayStateChanged(playState);
            switch (playState) {
                case 0:
                    // Idle-type reset: the lock button is unselected but stays visible. Compare
                    // case 5, which also hides it.
                    mLockButton.setSelected(false);
                    mLoadingProgress.setVisibility(GONE);
                    startTvKbspeed(false);
                    mTv_speed.setVisibility(GONE);
                    break;
                case 1:
                case 6:
                    // Both of these states show the spinner together with the network-speed
                    // readout.
                    mLoadingProgress.setVisibility(VISIBLE);
                    startTvKbspeed(true);
                    mTv_speed.setVisibility(VISIBLE);
                    break;
                case 4:
                case 7:
                    mLoadingProgress.setVisibility(GONE);
                    startTvKbspeed(false);
                    mTv_speed.setVisibility(GONE);
                    break;
                case -1:
                case 2:
                case 3:

                    mLoadingProgress.setVisibility(GONE);
                    startTvKbspeed(false);
                    mTv_speed.setVisibility(GONE);
                    break;
                case 5:
                    mLoadingProgress.setVisibility(GONE);
                    startTvKbspeed(false);
                    mTv_speed.setVisibility(GONE);
                    // Only this state both hides and unselects the lock button.
                    mLockButton.setVisibility(GONE);
                    mLockButton.setSelected(false);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onVisibilityChanged(boolean isVisible, Animation anim) {
        try {
            setGestureEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void slideToChangeBrightness(float deltaY) {
        if (mControlWrapper != null && mControlWrapper.isTinyScreen()
        ) {
            if (BookmarkPrefs.getBoolean("UP_CTROL_LIGHT_GETURE", false)
            )
                super.slideToChangeBrightness(deltaY);
        } else
            super.slideToChangeBrightness(deltaY);
    }

    @Override
    protected void slideToChangeVolume(float deltaY) {
        if (mControlWrapper != null && mControlWrapper.isTinyScreen()
        ) {
            if (BookmarkPrefs.getBoolean("UP_CTROL_LIGHT_GETURE", false)
            )
                super.slideToChangeVolume(deltaY);
        } else
            super.slideToChangeVolume(deltaY);
    }


    /**
     * Source address checked by startTvKbspeed. An empty value counts as a network source.
     */
    String mUrl;

    /**
     * With vi false the monitor stops and the readout is hidden. With vi true the readout is shown
     * only for a network source, meaning the URL is empty or starts with neither file: nor
     * /storage. For a local source the monitor still stops, but the readout's visibility is left
     * as it was.
     */
    protected void startTvKbspeed(boolean vi) {
        try {
            if (mNetSpeedTimer != null) {
                mNetSpeedTimer.stop();
            }
            if (vi) {
                if (TextUtils.isEmpty(mUrl) || (!mUrl.startsWith("file:") && !mUrl.startsWith("/storage"))) {
                    tv_kbspeed.setVisibility(VISIBLE);
                    mNetSpeedTimer = new SpeedMonitor(getContext(), new NetSpeedMeter(),
                            new SpeedMonitor.SpeedListener() {
                                @Override
                                public void onSpeed(final String formatted) {
                                    // Each sample is posted through the application handler, and
                                    // failures while setting the text are ignored.
                                    BaseApplication.getAppContext().getHandler().post(() -> {
                                        try {
                                            tv_kbspeed.setText(formatted);
                                        } catch (Exception e) {

                                        }
                                    });
                                }
                            }).setInitialDelay(50L).setPeriod(600L);
                    mNetSpeedTimer.start();
                }
            } else {
                tv_kbspeed.setVisibility(GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Close pressed on the floating window's title bar: handled as the floating window's own
     * close button (tap or long press, as the close settings say).
     */
    protected void clickFloatClose(boolean longTap) {
        // Walks up the view hierarchy and forwards to the first TCControllerFloat ancestor. With
        // no such ancestor it does nothing.
        for (android.view.ViewParent p = getParent(); p != null; p = p.getParent()) {
            if (p instanceof com.norvanex.moduleplayer.sysplayer.TCControllerFloat) {
                ((com.norvanex.moduleplayer.sysplayer.TCControllerFloat) p).clickClose(longTap);
                return;
            }
        }
    }
}
