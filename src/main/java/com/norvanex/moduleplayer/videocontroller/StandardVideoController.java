package com.norvanex.moduleplayer.videocontroller;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvanex.moduleplayer.R;
import com.norvanex.moduleplayer.sysplayer.TCControllerFloat;
import com.norvanex.moduleplayer.videocontroller.component.CompleteView;
import com.norvanex.moduleplayer.videocontroller.component.ErrorView;
import com.norvanex.moduleplayer.videocontroller.component.GestureView;
import com.norvanex.moduleplayer.videocontroller.component.LiveControlView;
import com.norvanex.moduleplayer.videocontroller.component.PrepareView;
import com.norvanex.moduleplayer.videocontroller.component.StandardFloatTitleView;
import com.norvanex.moduleplayer.videocontroller.component.StandardTitleView;
import com.norvanex.moduleplayer.videocontroller.component.StandardVodControlView;
import com.norvanex.moduleplayer.videocontroller.component.TCVodMoreView;

import java.util.LinkedHashMap;

import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.util.PlayerUtils;

/**
 * Controller of the in-app player (VideoActivity, SeeVipActivity): title bar, VOD or live
 * controls, prepare/complete/error views and gestures, a lock button in full screen and the
 * more-options panel opened from the title bar.
 */
public class StandardVideoController extends VideoControllerBase implements View.OnClickListener {

    CompleteView mCompleteView;
    private StandardTitleView mTitleView;
    private StandardFloatTitleView mFloatTitleView;
    private StandardVodControlView mVodControlView;
    private TCVodMoreView mVodMoreView;

    private TCControllerFloat.ControllerCallback mFloatCallBack;

    public StandardVideoController(@NonNull Context context) {
        this(context, null);
    }

    public StandardVideoController(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StandardVideoController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dkplayer_layout_standard_controller;
    }

    @Override
    protected void initView() {
        super.initView();
        mLockButton = findViewById(R.id.lock);
        mLockButton.setOnClickListener(this);
        mLoadingProgress = findViewById(R.id.loading);
        mTv_speed = findViewById(R.id.tv_speed);
        mVodMoreView = findViewById(R.id.vodMoreView);
        mVodMoreView.setCallback(new TCVodMoreView.Callback() {
            @Override
            public void onFull(int scale) {
                mControlWrapper.setScreenScaleType(scale);
            }

            @Override
            public void onMirrorChange(boolean mirror) {
                mControlWrapper.setMirrorRotation(mirror);
            }

            @Override
            public void onSpeedChange(float speed) {
                mControlWrapper.setSpeed(speed);
            }
        });
    }

    /**
     * url is the media address: the title bar shares it and, for file: or /storage paths, the
     * network speed label stays off.
     */
    public void addDefaultControlComponent(String title, boolean isLive, String url) {
        mUrl = url;
        mCompleteView = new CompleteView(getContext());
        ErrorView errorView = new ErrorView(getContext());
        PrepareView prepareView = new PrepareView(getContext());
        prepareView.setClickStart();
        mTitleView = new StandardTitleView(getContext());
        mTitleView.setCallback(new StandardTitleView.MoreCallback() {
            @Override
            public void onMoreClick(boolean isShow) {
                mVodMoreView.setVisibility(isShow ? VISIBLE : GONE);
            }
        });
        mTitleView.setUrl(url);
        mTitleView.setTitle(title);
        if (isLive) {
            addControlComponent(new LiveControlView(getContext()));
        } else {
            mVodControlView = new StandardVodControlView(getContext());
            addControlComponent(mVodControlView);
        }
        addControlComponent(prepareView, mTitleView, mCompleteView, errorView);
        addControlComponent(new GestureView(getContext()));
        // Live streams cannot be seeked, so position changes are enabled only for VOD.
        setCanChangePosition(!isLive);
    }

    /** Shows the next button of the VOD controls (series playback). */
    public void setNext(boolean hasNext) {
        if (mVodControlView != null) {
            mVodControlView.setHasNext(hasNext);
        }
    }

    @Override
    public boolean startFullScreen() {
        return super.startFullScreen();
    }

    public LinkedHashMap<IControlComponent, Boolean> getmControlComponents() {
        return mControlComponents;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.lock) {
            mControlWrapper.toggleLockState();
        }
    }

    @Override
    protected void onPlayerStateChanged(int playerState) {
        try {
            super.onPlayerStateChanged(playerState);
            switch (playerState) {
                case VideoView.PLAYER_FULL_SCREEN:
                    mLockButton.setVisibility(isShowing() ? View.VISIBLE : View.GONE);
                    break;
                case VideoView.PLAYER_NORMAL:
                    setLayoutParams(new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    mLockButton.setVisibility(GONE);
                    break;
            }
            // Landscape on a notched screen moves the lock button out from under the cutout.
            if (mActivity != null && hasCutout()) {
                int orientation = mActivity.getRequestedOrientation();
                int dp24 = PlayerUtils.dp2px(getContext(), 24);
                int cutoutHeight = getCutoutHeight();
                LayoutParams lockLp = (LayoutParams) mLockButton.getLayoutParams();
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    lockLp.setMargins(dp24 + cutoutHeight, 0, dp24 + cutoutHeight, 0);
                } else {
                    lockLp.setMargins(dp24, 0, dp24, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onLockStateChanged(boolean isLocked) {
        mLockButton.setSelected(isLocked);
        Toast.makeText(getContext(), isLocked ? R.string.dkplayer_locked : R.string.dkplayer_unlocked, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onBackPressed() {
        if (isLocked()) {
            show();
            Toast.makeText(getContext(), R.string.dkplayer_lock_tip, Toast.LENGTH_SHORT).show();
            return true;
        }
        if (mControlWrapper.isFullScreen()) {
            return stopFullScreen();
        }
        return super.onBackPressed();
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible, Animation anim) {
        if (mFloatCallBack != null) {
            mFloatCallBack.onDisplayModeChanged(isVisible ? TCControllerFloat.FloatDisplayMode.FULL : TCControllerFloat.FloatDisplayMode.COMPACT);
        }
        if (mVodMoreView.getVisibility() == View.VISIBLE) {
            mVodMoreView.setVisibility(View.GONE);
        }
        if (mControlWrapper != null && mControlWrapper.isFullScreen()) {
            if (isVisible) {
                if (mLockButton.getVisibility() == GONE) {
                    mLockButton.setVisibility(VISIBLE);
                    if (anim != null) {
                        mLockButton.startAnimation(anim);
                    }
                }
            } else {
                mLockButton.setVisibility(GONE);
                if (anim != null) {
                    mLockButton.startAnimation(anim);
                }
            }
        }
        super.onVisibilityChanged(isVisible, anim);
    }

    public void setFloatCallBack(TCControllerFloat.ControllerCallback callback) {
        mFloatCallBack = callback;
    }

    /** In the floating window the window itself is dragged, so slide gestures are off. */
    public void enterFloatControlMode() {
        setGestureEnabled(false);
        // The floating window shows its own title bar (close, cast, together-play, music).
        if (mFloatTitleView == null) {
            mFloatTitleView = new StandardFloatTitleView(getContext());
            mFloatTitleView.setCallback(longPressed -> clickFloatClose(longPressed));
        }
        mFloatTitleView.setUrl(mUrl);
        if (mTitleView != null) removeControlComponent(mTitleView);
        addControlComponent(mFloatTitleView);
        hide();
    }

    public void exitFloatControlMode() {
        setGestureEnabled(true);
        if (mFloatTitleView != null) {
            removeControlComponent(mFloatTitleView);
            if (mTitleView != null) addControlComponent(mTitleView);
        }
    }

    public void destory() {
        if (mCompleteView != null) {
            mCompleteView.destory();
        }
    }
}
