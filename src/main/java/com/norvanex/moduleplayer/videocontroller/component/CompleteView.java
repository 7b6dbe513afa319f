package com.norvanex.moduleplayer.videocontroller.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norvanex.moduleplayer.R;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;

/**
 * Shown when playback has completed: a replay button that plays the video again from the start.
 */
public class CompleteView extends FrameLayout implements IControlComponent {
    private ControlWrapper mControlWrapper;
    private final TextView mReplay;

    public CompleteView(@NonNull Context context) {
        super(context);
        setVisibility(GONE);
        setBackgroundColor(0x88000000);
        setClickable(true);
        mReplay = new TextView(context);
        mReplay.setText(R.string.dkplayer_replay);
        mReplay.setTextColor(Color.WHITE);
        mReplay.setOnClickListener(v -> {
            if (mControlWrapper != null) {
                mControlWrapper.replay(true);
            }
        });
        addView(mReplay, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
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
        if (playState == VideoView.STATE_PLAYBACK_COMPLETED) {
            setVisibility(VISIBLE);
            bringToFront();
        } else {
            setVisibility(GONE);
        }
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

    /** Drops the replay action and the wrapper, so a released player is not replayed from here. */
    public void destory() {
        mReplay.setOnClickListener(null);
        mControlWrapper = null;
    }
}
