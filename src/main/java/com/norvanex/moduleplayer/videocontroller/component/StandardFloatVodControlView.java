/*
 * Provides the playback controls of a floating player overlay: play/pause, skip back and forward,
 * jump to end, full-screen toggle, and a seek bar with current and total time. The view is
 * inflated once in the constructor, the ControlWrapper arrives through attach, and most actions do
 * nothing while it is null. The player pushes play, lock, visibility, window and progress updates
 * in. A drag on the seek bar sets mIsDragging, which blocks those progress updates, and stops the
 * wrapper's progress and fade-out timers until the finger lifts. Full screen records the requested
 * orientation on entry and restores it on exit.
 */
package com.norvanex.moduleplayer.videocontroller.component;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvanex.moduleplayer.R;

import app.prefs.BookmarkPrefs;

import app.util.WebUtils;
import app.util.ScreenUtils;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.util.PlayerUtils;

public class StandardFloatVodControlView extends FrameLayout implements IControlComponent, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private ControlWrapper mControlWrapper;
    private View mCenterControls;
    private View mBottomContainer;
    private ImageView mPlayButton;
    private ImageView mFullscreenButton;
    private ImageView mNextButton;
    private View mBackwardButton;
    private View mForwardButton;
    private TextView mCurrTime;
    private TextView mTotalTime;
    private SeekBar mSeekBar;
    /**
     * True between touch start and touch stop on the seek bar; setProgress skips updates meanwhile
     * so the thumb is not pulled back under the finger.
     */
    private boolean mIsDragging;
    /**
     * Starts false, so the next button is hidden until setHasNext(true).
     */
    private boolean hasNext;
    /**
     * Orientation restored on leaving full screen; stays UNSPECIFIED if full screen was never
     * entered through this view.
     */
    private int mOrientationBeforeFullScreen = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public StandardFloatVodControlView(Context context) {
        this(context, null);
    }

    public StandardFloatVodControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StandardFloatVodControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Skip step from the "QUICKSPEED" preference; a missing, zero or negative value falls back to
     * 15 seconds.
     */
    private int getJumpSeconds() {
        int seconds = BookmarkPrefs.getInt("QUICKSPEED", 15);
        return seconds > 0 ? seconds : 15;
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.dkplayer_layout_standard_float_vod_control_view, this, true);
        mCenterControls = findViewById(R.id.center_controls);
        mBottomContainer = findViewById(R.id.bottom_container);
        mPlayButton = findViewById(R.id.iv_play);
        mFullscreenButton = findViewById(R.id.fullscreen);
        mNextButton = findViewById(R.id.iv_next);
        mBackwardButton = findViewById(R.id.btn_backward);
        mForwardButton = findViewById(R.id.btn_forward);
        mCurrTime = findViewById(R.id.curr_time);
        mTotalTime = findViewById(R.id.total_time);
        mSeekBar = findViewById(R.id.seekBar);
        mPlayButton.setOnClickListener(this);
        mFullscreenButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        mBackwardButton.setOnClickListener(this);
        mForwardButton.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
        mCurrTime.setText("00:00");
        mTotalTime.setText("--:--");
        syncNextButton();

        if (Build.VERSION.SDK_INT <= 22) {
            mSeekBar.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        }
    }

    private boolean isTouchInside(float x, float y, View view) {
        if (view == null || view.getVisibility() != VISIBLE) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return x >= location[0] && x <= location[0] + view.getWidth()
                && y >= location[1] && y <= location[1] + view.getHeight();
    }

    /**
     * Moves by whole seconds and clamps to the valid range: at 5000 ms, a 15-second step back
     * gives -10000, which clamps to 0. The upper clamp applies only when the duration is known
     * (above 0).
     */
    private void quickSeek(int seconds) {
        if (mControlWrapper == null) {
            return;
        }
        long duration = mControlWrapper.getDuration();
        // The multiplication is done in long to avoid int overflow before clamping.
        long position = mControlWrapper.getCurrentPosition() + seconds * 1000L;
        if (position < 0) {
            position = 0;
        } else if (duration > 0 && position > duration) {
            position = duration;
        }
        mControlWrapper.seekTo((int) position);
    }

    private void syncNextButton() {
        if (mNextButton != null) {
            mNextButton.setVisibility(hasNext ? VISIBLE : GONE);
        }
    }

    /**
     * Does nothing without a live activity or an attached wrapper.
     */
    private void toggleFullScreen() {
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (activity == null || activity.isFinishing() || mControlWrapper == null) {
            return;
        }
        // The video size is read up front and used only when entering full screen. Exiting
        // restores the orientation requested before entering.
        int[] videoSize = mControlWrapper.getVideoSize();
        int videoWidth = videoSize[0];
        int videoHeight = videoSize[1];
        if (mControlWrapper.isFullScreen()) {
            mControlWrapper.stopFullScreen();
            activity.setRequestedOrientation(mOrientationBeforeFullScreen);
            return;
        }

        mOrientationBeforeFullScreen = activity.getRequestedOrientation();
        mControlWrapper.startFullScreen();
        // On a tablet with a large screen, full screen leaves the orientation alone.
        if (ScreenUtils.isTablet() && WebUtils.isLargeScreen(getContext())) {
            return;
        }
        // Wider-than-tall video turns landscape, e.g. 1920x1080; square or taller video stays
        // portrait.
        if (videoWidth > videoHeight) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
    }

    public boolean isTouchInInteractiveArea(float rawX, float rawY) {
        return isTouchInside(rawX, rawY, mCenterControls)
                || isTouchInside(rawX, rawY, mBottomContainer);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_play) {
            if (mControlWrapper != null) {
                mControlWrapper.togglePlay();
            }
        } else if (id == R.id.fullscreen) {
            toggleFullScreen();
        } else if (id == R.id.iv_next) {
            if (mControlWrapper != null) {
                // Jumps straight to the end position; what follows is up to the player.
                mControlWrapper.seekTo((int) mControlWrapper.getDuration());
            }
        } else if (id == R.id.btn_backward) {
            quickSeek(-getJumpSeconds());
        } else if (id == R.id.btn_forward) {
            quickSeek(getJumpSeconds());
        }
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        // Locking hides both control groups without animation, and unlocking shows them again.
        onVisibilityChanged(!isLocked, null);
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        int visibility = isVisible ? VISIBLE : GONE;
        mCenterControls.setVisibility(visibility);
        mBottomContainer.setVisibility(visibility);
        if (anim != null) {
            // On show the animation runs on each group; on hide it runs on the whole view.
            if (isVisible) {
                mCenterControls.startAnimation(anim);
                mBottomContainer.startAnimation(anim);
            } else {
                startAnimation(anim);
            }
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        switch (playState) {
            case VideoView.STATE_IDLE:
                mSeekBar.setProgress(0);
                mSeekBar.setSecondaryProgress(0);
                mPlayButton.setSelected(false);
                break;
            // Playing marks the button as selected and starts the wrapper's periodic progress
            // calls into setProgress.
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
                // During buffering the button reflects whether the player reports that it is still
                // playing.
                if (mControlWrapper != null) {
                    mPlayButton.setSelected(mControlWrapper.isPlaying());
                }
                break;
            case VideoView.STATE_PLAYBACK_COMPLETED:
                mSeekBar.setProgress(0);
                mSeekBar.setSecondaryProgress(0);
                mPlayButton.setSelected(false);
                break;
        }
    }

    @Override
    public void setProgress(int duration, int position) {
        if (mIsDragging || mControlWrapper == null) {
            return;
        }
        // A duration of 0 or less disables seeking. Otherwise the position maps in proportion:
        // 30000 of 120000 ms with a max of 1000 gives 250.
        if (duration > 0) {
            mSeekBar.setEnabled(true);
            int progress = (int) (position * 1.0f / duration * mSeekBar.getMax());
            mSeekBar.setProgress(progress);
        } else {
            mSeekBar.setEnabled(false);
        }
        int percent = mControlWrapper.getBufferedPercentage();
        // Buffering of 95% or more fills the bar. Below that, percent times ten spans the bar only
        // when the max is 1000; 40% gives 400.
        if (percent >= 95) {
            mSeekBar.setSecondaryProgress(mSeekBar.getMax());
        } else {
            mSeekBar.setSecondaryProgress(percent * 10);
        }
        mTotalTime.setText(PlayerUtils.stringForTime(duration));
        mCurrTime.setText(PlayerUtils.stringForTime(position));
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        // The button's selected state marks full-screen mode.
        mFullscreenButton.setSelected(playerState == VideoView.PLAYER_FULL_SCREEN);
        try {
            Activity activity = PlayerUtils.scanForActivity(getContext());
            // On cutout devices the cutout height is added to the bottom bar on the left in
            // landscape and on the right in reverse landscape. Any exception is swallowed.
            if (activity != null && mControlWrapper != null && mControlWrapper.hasCutout()) {
                int orientation = activity.getRequestedOrientation();
                int cutoutHeight = mControlWrapper.getCutoutHeight();
                int padding = ScreenUtils.dpToPx(16);
                int leftPadding = padding;
                int rightPadding = padding;
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    leftPadding += cutoutHeight;
                } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    rightPadding += cutoutHeight;
                }
                mBottomContainer.setPadding(leftPadding, 0, rightPadding, ScreenUtils.dpToPx(12));
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are previewed; the label shows the target time before any seek happens.
        if (!fromUser || mControlWrapper == null) {
            return;
        }
        long duration = mControlWrapper.getDuration();
        // The product is computed in long; 200000 ms times a progress of 500 over a max of 1000
        // gives 100000.
        long newPosition = (duration * progress) / mSeekBar.getMax();
        mCurrTime.setText(PlayerUtils.stringForTime((int) newPosition));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pausing the progress timer and the fade-out keeps the bar visible and steady during the
        // drag.
        mIsDragging = true;
        if (mControlWrapper != null) {
            mControlWrapper.stopProgress();
            mControlWrapper.stopFadeOut();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mControlWrapper == null) {
            return;
        }
        long duration = mControlWrapper.getDuration();
        // The seek uses the same mapping as the preview, so the final position matches the time
        // shown while dragging.
        long newPosition = (duration * seekBar.getProgress()) / mSeekBar.getMax();
        mControlWrapper.seekTo((int) newPosition);
        // Dragging is cleared only after the seek is issued, so the next progress tick reflects
        // the new position.
        mIsDragging = false;
        mControlWrapper.startProgress();
        mControlWrapper.startFadeOut();
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
        syncNextButton();
    }
}
