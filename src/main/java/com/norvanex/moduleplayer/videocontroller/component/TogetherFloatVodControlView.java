/*
 * Provides playback controls for a floating player: play/pause, jumps back and forward by a
 * configurable number of seconds, a draggable seek bar with time labels, a fullscreen toggle, and
 * a danmu button that posts a DanmuEvent on EventBus. The player pushes state through
 * IControlComponent, and setProgress updates the bar and times except during a drag.
 * onStartTrackingTouch sets mIsDragging and stops the wrapper's progress and fade-out, and
 * onStopTrackingTouch seeks, clears the flag and restarts both. Entering fullscreen saves the
 * activity's requested orientation, and leaving restores it.
 */
package com.norvanex.moduleplayer.videocontroller.component;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvanex.moduleplayer.R;
import com.norvanex.moduleplayer.events.DanmuEvent;

import org.greenrobot.eventbus.EventBus;

import app.prefs.BookmarkPrefs;

import app.util.WebUtils;
import app.util.ScreenUtils;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.util.PlayerUtils;

public class TogetherFloatVodControlView extends FrameLayout implements IControlComponent, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private View mCenterControls;
    private View mBottomContainer;
    private ImageView mPlayButton;
    private ImageView mFullscreenButton;
    private View mBackwardButton;
    private View mForwardButton;
    private TextView mDanmuButton;

    private TextView mCurrTime;
    private TextView mTotalTime;
    private SeekBar mSeekBar;

    private ControlWrapper mControlWrapper;
    /**
     * True from the start of a seek-bar drag until its release, so setProgress does not move the
     * thumb under the finger.
     */
    private boolean mIsDragging;
    /**
     * Saved when entering fullscreen and restored on exit; stays UNSPECIFIED until fullscreen is
     * first entered.
     */
    private int mOrientationBeforeFullScreen = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public TogetherFloatVodControlView(Context context) {
        this(context, null);
    }

    public TogetherFloatVodControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TogetherFloatVodControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.dkplayer_layout_float_together_vod_control_view, this, true);

        mCenterControls = findViewById(R.id.center_controls);
        mBottomContainer = findViewById(R.id.bottom_container);
        mPlayButton = findViewById(R.id.iv_play);
        mFullscreenButton = findViewById(R.id.fullscreen);
        mBackwardButton = findViewById(R.id.btn_backward);
        mForwardButton = findViewById(R.id.btn_forward);
        mDanmuButton = findViewById(R.id.tv_danmu);
        mCurrTime = findViewById(R.id.curr_time);
        mTotalTime = findViewById(R.id.total_time);
        mSeekBar = findViewById(R.id.seekBar);

        mPlayButton.setOnClickListener(this);
        mFullscreenButton.setOnClickListener(this);
        mBackwardButton.setOnClickListener(this);
        mForwardButton.setOnClickListener(this);
        mDanmuButton.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);

        // Placeholder times until the first setProgress.
        mCurrTime.setText("00:00");
        mTotalTime.setText("--:--");

        // On API 22 and below, the seek bar height from the layout is replaced with WRAP_CONTENT.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            mSeekBar.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * Reads the "QUICKSPEED" preference, default 15; zero or a negative value also falls back to
     * 15, so a jump always moves the position.
     */
    private int getJumpSeconds() {
        int jumpSeconds = BookmarkPrefs.getInt("QUICKSPEED", 15);
        return jumpSeconds > 0 ? jumpSeconds : 15;
    }

    private boolean isTouchInside(float rawX, float rawY, View view) {
        if (view == null || view.getVisibility() != VISIBLE) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        return rawX >= x && rawX <= x + view.getWidth() && rawY >= y && rawY <= y + view.getHeight();
    }

    /**
     * Target is current position plus delta × 1000 ms, clamped to 0 and, only when the duration is
     * known (above 0), to the duration. Example: at 10s, back 15 gives -5000 and then 0; at 95s of
     * 100s, forward 15 gives 110000 and then 100000.
     */
    private void quickSeek(int deltaSeconds) {
        if (mControlWrapper == null) {
            return;
        }
        long duration = mControlWrapper.getDuration();
        long targetPosition = mControlWrapper.getCurrentPosition() + deltaSeconds * 1000L;
        if (targetPosition < 0L) {
            targetPosition = 0L;
        } else if (duration > 0L && targetPosition > duration) {
            targetPosition = duration;
        }
        mControlWrapper.seekTo((int) targetPosition);
    }

    /**
     * On exit, stops fullscreen and restores the saved orientation. On entry, saves the current
     * requested orientation and starts fullscreen, then requests landscape for video wider than
     * tall and portrait otherwise (square or 0x0 included). A foldable with a large screen skips
     * the orientation request.
     */
    private void toggleFullScreen() {
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (mControlWrapper == null) {
            return;
        }

        int[] videoSize = mControlWrapper.getVideoSize();
        int videoWidth = videoSize[0];
        int videoHeight = videoSize[1];
        if (mControlWrapper.isFullScreen()) {
            // Leaving fullscreen restores the orientation requested before entering.
            mControlWrapper.stopFullScreen();
            activity.setRequestedOrientation(mOrientationBeforeFullScreen);
            return;
        }
        mOrientationBeforeFullScreen = activity.getRequestedOrientation();
        mControlWrapper.startFullScreen();
        // Leave the orientation alone on foldable large screens
        if (ScreenUtils.isFoldable() && WebUtils.isLargeScreen(getContext())) {
            return;
        }
        if (videoWidth > videoHeight) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * True when the raw point lies on the visible center controls or bottom bar.
     */
    public boolean isTouchInInteractiveArea(float rawX, float rawY) {
        return isTouchInside(rawX, rawY, mCenterControls) || isTouchInside(rawX, rawY, mBottomContainer);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
    }

    /**
     * Toggles only the two control groups, not this view. Showing animates each group, while
     * hiding animates the whole view.
     */
    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        int visibility = isVisible ? VISIBLE : GONE;
        mCenterControls.setVisibility(visibility);
        mBottomContainer.setVisibility(visibility);
        if (anim != null) {
            if (isVisible) {
                mCenterControls.startAnimation(anim);
                mBottomContainer.startAnimation(anim);
            } else {
                startAnimation(anim);
            }
        }
    }

    /**
     * PLAYING starts the wrapper's progress updates, which feed setProgress. Buffering states
     * mirror isPlaying on the button, and idle or completion reset both seek-bar progresses. Other
     * states change nothing.
     */
    @Override
    public void onPlayStateChanged(int playState) {
        switch (playState) {
            case VideoView.STATE_PLAYING:
                mPlayButton.setSelected(true);
                if (mControlWrapper != null) {
                    mControlWrapper.startProgress();
                }
                break;
            case VideoView.STATE_PAUSED:
                mPlayButton.setSelected(false);
                break;
            case VideoView.STATE_BUFFERING:
            case VideoView.STATE_BUFFERED:
                if (mControlWrapper != null) {
                    mPlayButton.setSelected(mControlWrapper.isPlaying());
                }
                break;
            case VideoView.STATE_IDLE:
            case VideoView.STATE_PLAYBACK_COMPLETED:
                mSeekBar.setProgress(0);
                mSeekBar.setSecondaryProgress(0);
                mPlayButton.setSelected(false);
                break;
        }
    }

    /**
     * The fullscreen button is selected only in PLAYER_FULL_SCREEN. With a cutout, the bottom bar
     * gets the cutout height added to its left padding in landscape or its right padding in
     * reverse landscape. Exceptions are swallowed.
     */
    @Override
    public void onPlayerStateChanged(int playerState) {
        mFullscreenButton.setSelected(playerState == VideoView.PLAYER_FULL_SCREEN);
        try {
            Activity activity = PlayerUtils.scanForActivity(getContext());
            if (activity != null && mControlWrapper != null && mControlWrapper.hasCutout()) {
                int rotation = activity.getRequestedOrientation();
                int cutoutHeight = mControlWrapper.getCutoutHeight();
                int paddingLeft = ScreenUtils.dpToPx(16.0f);
                int paddingRight = ScreenUtils.dpToPx(16.0f);
                if (rotation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    paddingLeft += cutoutHeight;
                } else if (rotation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    paddingRight += cutoutHeight;
                }
                mBottomContainer.setPadding(paddingLeft, 0, paddingRight, ScreenUtils.dpToPx(12.0f));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Scales position onto the bar's max, e.g. max 1000, duration 200000 and position 50000 give
     * 250. A duration of 0 or less disables the bar, but the times are still written. Secondary
     * progress is percent × 10 (40% gives 400), and 95% or more jumps straight to max.
     */
    @Override
    public void setProgress(int duration, int position) {
        if (mIsDragging || mControlWrapper == null) {
            return;
        }

        if (duration > 0) {
            mSeekBar.setEnabled(true);
            int pos = (int) (position * 1.0f / duration * mSeekBar.getMax());
            mSeekBar.setProgress(pos);
        } else {
            mSeekBar.setEnabled(false);
        }

        int percent = mControlWrapper.getBufferedPercentage();
        if (percent >= 95) {
            mSeekBar.setSecondaryProgress(mSeekBar.getMax());
        } else {
            mSeekBar.setSecondaryProgress(percent * 10);
        }

        mTotalTime.setText(PlayerUtils.stringForTime(duration));
        mCurrTime.setText(PlayerUtils.stringForTime(position));
    }

    /**
     * Locking hides both control groups; unlocking shows them again without animation.
     */
    @Override
    public void onLockStateChanged(boolean isLocked) {
        onVisibilityChanged(!isLocked, null);
    }

    /**
     * Stops progress updates and auto fade-out so the controls stay visible and the bar is not
     * overwritten during the drag.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mIsDragging = true;
        if (mControlWrapper != null) {
            mControlWrapper.stopProgress();
            mControlWrapper.stopFadeOut();
        }
    }

    /**
     * Converts the bar position to milliseconds in long arithmetic before dividing, e.g. progress
     * 250 of max 1000 with duration 200000 seeks to 50000, then resumes progress and fade-out.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mControlWrapper == null) {
            return;
        }
        long duration = mControlWrapper.getDuration();
        long newPosition = (seekBar.getProgress() * duration) / mSeekBar.getMax();
        mControlWrapper.seekTo((int) newPosition);
        mIsDragging = false;
        mControlWrapper.startProgress();
        mControlWrapper.startFadeOut();
    }

    /**
     * During a user drag only the current-time label previews the target; the actual seek waits
     * for release.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && mControlWrapper != null) {
            long duration = mControlWrapper.getDuration();
            long newPosition = (duration * progress) / mSeekBar.getMax();
            mCurrTime.setText(PlayerUtils.stringForTime((int) newPosition));
        }
    }

    /**
     * The danmu button only posts an event; any subscriber decides what happens.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_play) {
            if (mControlWrapper != null) {
                mControlWrapper.togglePlay();
            }
        } else if (view.getId() == R.id.fullscreen) {
            toggleFullScreen();
        } else if (view.getId() == R.id.btn_backward) {
            quickSeek(-getJumpSeconds());
        } else if (view.getId() == R.id.btn_forward) {
            quickSeek(getJumpSeconds());
        } else if (view.getId() == R.id.tv_danmu) {
            EventBus.getDefault().post(new DanmuEvent());
        }
    }
}
