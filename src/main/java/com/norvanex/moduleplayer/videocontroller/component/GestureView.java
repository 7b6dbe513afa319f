package com.norvanex.moduleplayer.videocontroller.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IGestureComponent;
import xyz.doikki.videoplayer.util.PlayerUtils;

/**
 * Centre readout for slide gestures: the target time while seeking, and the brightness or volume
 * percentage while sliding on the left or right half.
 */
public class GestureView extends FrameLayout implements IGestureComponent {
    private ControlWrapper mControlWrapper;
    private final TextView mPercent;

    public GestureView(@NonNull Context context) {
        super(context);
        setVisibility(GONE);
        mPercent = new TextView(context);
        mPercent.setTextColor(Color.WHITE);
        mPercent.setBackgroundColor(0x88000000);
        addView(mPercent, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public void onStartSlide() {
        if (mControlWrapper != null) {
            mControlWrapper.hide();
        }
        setVisibility(VISIBLE);
    }

    @Override
    public void onStopSlide() {
        setVisibility(GONE);
    }

    @Override
    public void onPositionChange(int slidePosition, int currentPosition, int duration) {
        mPercent.setText(PlayerUtils.stringForTime(slidePosition) + "/" + PlayerUtils.stringForTime(duration));
    }

    @Override
    public void onBrightnessChange(int percent) {
        mPercent.setText("☀ " + percent + "%");
    }

    @Override
    public void onVolumeChange(int percent) {
        mPercent.setText("♪ " + percent + "%");
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    @Override
    public void onPlayStateChanged(int playState) {
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }
}
