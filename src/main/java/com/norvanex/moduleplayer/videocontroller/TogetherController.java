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
import com.norvanex.moduleplayer.videocontroller.component.TitleTogetherView;
import com.norvanex.moduleplayer.videocontroller.component.TogetherControlView;

import java.util.LinkedHashMap;

import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.util.PlayerUtils;

/**
 * Controller of the together-play room (VideoTogetherActivity): the room title bar with the danmu
 * and sync toggles, VOD or live controls, prepare/complete/error views and gestures, and a lock
 * button in full screen. The activity reads the toggles through getshouldDanMu/getShouldSyr.
 */
public class TogetherController extends VideoControllerBase implements View.OnClickListener {

    CompleteView mCompleteView;
    private TitleTogetherView mTitleView;

    private TCControllerFloat.ControllerCallback mFloatCallBack;

    private boolean shouldDanMu = true;
    private boolean shouldSyr = true;

    public TogetherController(@NonNull Context context) {
        this(context, null);
    }

    public TogetherController(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TogetherController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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
    }

    /**
     * title is shown by nothing yet (the together title bar has no title text); url is the media
     * address: for file: or /storage paths the network speed label stays off.
     */
    public void addDefaultControlComponent(String title, boolean isLive, String url) {
        mUrl = url;
        mCompleteView = new CompleteView(getContext());
        ErrorView errorView = new ErrorView(getContext());
        PrepareView prepareView = new PrepareView(getContext());
        prepareView.setClickStart();
        mTitleView = new TitleTogetherView(getContext());
        mTitleView.setCallback(new TitleTogetherView.TitleCallback() {
            @Override
            public void onCloseRequested(boolean fromLongPress) {
                // Close leaves full screen first; outside full screen it leaves the room.
                if (mControlWrapper != null && mControlWrapper.isFullScreen()) {
                    stopFullScreen();
                } else if (mActivity != null) {
                    mActivity.finish();
                }
            }

            @Override
            public void onDanmuToggled(boolean enabled) {
                shouldDanMu = enabled;
            }

            @Override
            public void onSyncToggled(boolean enabled) {
                shouldSyr = enabled;
            }
        });
        mTitleView.setDanmuEnabled(shouldDanMu);
        mTitleView.setSyncEnabled(shouldSyr);
        if (isLive) {
            addControlComponent(new LiveControlView(getContext()));
        } else {
            addControlComponent(new TogetherControlView(getContext()));
        }
        addControlComponent(prepareView, mTitleView, mCompleteView, errorView);
        addControlComponent(new GestureView(getContext()));
        // Live streams cannot be seeked, so position changes are enabled only for VOD.
        setCanChangePosition(!isLive);
    }

    /** Whether incoming danmu are shown (title bar toggle, on at start). */
    public boolean getshouldDanMu() {
        return shouldDanMu;
    }

    /** Whether playback follows the room owner's position (title bar toggle, on at start). */
    public boolean getShouldSyr() {
        return shouldSyr;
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
        hide();
    }

    public void exitFloatControlMode() {
        setGestureEnabled(true);
    }

    public void destory() {
        if (mCompleteView != null) {
            mCompleteView.destory();
        }
    }
}
