package com.norvanex.moduleplayer.videocontroller.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;

/**
 * Danmu (bullet comment) layer of the together-play room: each addDanmaku line runs across the
 * player from right to left on one of a few rows and is removed at the end. The user's own lines
 * (isSelf) are drawn in another colour.
 */
public class MyDanmakuView extends FrameLayout implements IControlComponent {
    private static final int ROWS = 5;
    private static final long DURATION_MS = 6000;
    private int mNextRow;

    public MyDanmakuView(@NonNull Context context) {
        super(context);
        setClickable(false);
        setFocusable(false);
    }

    public void addDanmaku(String text, boolean isSelf) {
        final TextView item = new TextView(getContext());
        item.setText(text);
        item.setSingleLine(true);
        item.setTextColor(isSelf ? Color.YELLOW : Color.WHITE);
        item.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        float rowHeight = item.getTextSize() * 1.6f;
        lp.topMargin = (int) (rowHeight * mNextRow);
        mNextRow = (mNextRow + 1) % ROWS;
        addView(item, lp);
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        item.setTranslationX(width);
        float textWidth = item.getPaint().measureText(text == null ? "" : text);
        item.animate().translationX(-textWidth).setDuration(DURATION_MS)
                .setInterpolator(new LinearInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeView(item);
                    }
                }).start();
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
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
