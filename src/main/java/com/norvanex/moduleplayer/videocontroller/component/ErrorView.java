package com.norvanex.moduleplayer.videocontroller.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norvanex.moduleplayer.R;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;

/**
 * Shown when the player reports an error: the error text, the address that failed (set through
 * setUrl) and a retry button that replays from the current position.
 */
public class ErrorView extends LinearLayout implements IControlComponent {
    private ControlWrapper mControlWrapper;
    private final TextView mUrlView;

    public ErrorView(@NonNull Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
        setBackgroundColor(Color.BLACK);
        setClickable(true);
        TextView message = new TextView(context);
        message.setText(R.string.error);
        message.setTextColor(Color.WHITE);
        addView(message);
        mUrlView = new TextView(context);
        mUrlView.setTextColor(Color.GRAY);
        addView(mUrlView);
        TextView retry = new TextView(context);
        retry.setText(R.string.retry);
        retry.setTextColor(Color.WHITE);
        retry.setOnClickListener(v -> {
            setVisibility(GONE);
            if (mControlWrapper != null) {
                mControlWrapper.replay(false);
            }
        });
        addView(retry);
    }

    public void setUrl(String url) {
        mUrlView.setText(url);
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
        if (playState == VideoView.STATE_ERROR) {
            bringToFront();
            setVisibility(VISIBLE);
        } else if (playState == VideoView.STATE_IDLE) {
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
}
