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
import xyz.doikki.videoplayer.util.PlayerUtils;

/**
 * Bottom bar for live streams: play/pause, reload and full screen; there is no seek bar because a
 * live stream cannot be seeked.
 */
public class LiveControlView extends FrameLayout implements IControlComponent {
    private ControlWrapper mControlWrapper;
    private final LinearLayout mBottom;
    private final TextView mPlay;

    public LiveControlView(@NonNull Context context) {
        super(context);
        setVisibility(GONE);
        mBottom = new LinearLayout(context);
        mBottom.setBackgroundColor(0x88000000);
        mPlay = addButton(context, R.string.dkplayer_play, v -> mControlWrapper.togglePlay());
        addButton(context, R.string.refresh, v -> mControlWrapper.replay(true));
        addButton(context, R.string.dkplayer_fullscreen, v -> mControlWrapper.toggleFullScreen(PlayerUtils.scanForActivity(getContext())));
        addView(mBottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private TextView addButton(Context context, int text, OnClickListener listener) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setPadding(24, 16, 24, 16);
        tv.setOnClickListener(listener);
        mBottom.addView(tv);
        return tv;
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
        setVisibility(isVisible ? VISIBLE : GONE);
        if (anim != null) {
            startAnimation(anim);
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        switch (playState) {
            case VideoView.STATE_IDLE:
            case VideoView.STATE_START_ABORT:
            case VideoView.STATE_PREPARING:
            case VideoView.STATE_PREPARED:
            case VideoView.STATE_ERROR:
            case VideoView.STATE_PLAYBACK_COMPLETED:
                setVisibility(GONE);
                break;
            case VideoView.STATE_PLAYING:
                mPlay.setText(R.string.dkplayer_pause);
                break;
            case VideoView.STATE_PAUSED:
                mPlay.setText(R.string.dkplayer_play);
                break;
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
        onVisibilityChanged(!isLocked, null);
    }
}
