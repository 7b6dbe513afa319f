/*
 * Floating video control overlay that turns taps and seek-bar drags into calls on the attached
 * ControlWrapper, and reflects player callbacks back into the play button, fullscreen button, seek
 * bar and time labels. The player first calls attach, then drives the view through
 * onPlayStateChanged, onPlayerStateChanged, setProgress and the visibility and lock callbacks.
 * Most wrapper-dependent actions return early until attach supplies the wrapper. The mIsDragging
 * flag is shared between the seek-bar listener and setProgress so periodic updates do not fight a
 * drag in progress. The page URL, title and media URL are used only when starting a download.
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

import app.browser.AiHostActivity;

import app.prefs.BookmarkPrefs;

import app.util.WebUtils;
import app.util.ToastUtils;
import app.util.ScreenUtils;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.util.PlayerUtils;

public class GeckoWebFloatVodControlView extends FrameLayout implements IControlComponent, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private final String mUrl;
    private final String mTitle;
    /**
     * Media address handed to the download; mUrl goes along as the referring page and mTitle
     * becomes the file name.
     */
    private final String mRealUrl;

    private ControlWrapper mControlWrapper;

    private View mCenterControls;
    private View mBottomContainer;
    private SeekBar mSeekBar;
    private ImageView mDownloadButton;
    private ImageView mPlayButton;
    private ImageView mFullscreenButton;
    private View mBackwardButton;
    private View mForwardButton;
    private TextView mCurrTime;
    private TextView mTotalTime;

    /**
     * True from onStartTrackingTouch until onStopTrackingTouch seeks; while set, setProgress
     * leaves the bar and labels alone so they do not jump back under the finger.
     */
    private boolean mIsDragging;
    /**
     * Orientation the activity requested before fullscreen was entered, restored when fullscreen
     * is left.
     */
    private int mOrientationBeforeFullScreen = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public GeckoWebFloatVodControlView(Context context, String mUrl, String mTitle, String mRealUrl) {
        super(context);
        this.mUrl = mUrl;
        this.mTitle = mTitle;
        this.mRealUrl = mRealUrl;
        initView();
    }

    public GeckoWebFloatVodControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mUrl = "";
        this.mTitle = "";
        this.mRealUrl = "";
        initView();
    }

    public GeckoWebFloatVodControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mUrl = "";
        this.mTitle = "";
        this.mRealUrl = "";
        initView();
    }

    /**
     * Seek step in seconds for the forward and backward buttons; a stored value of zero or less
     * falls back to 15.
     */
    private int getJumpSeconds() {
        int value = BookmarkPrefs.getInt("QUICKSPEED", 15);
        return value > 0 ? value : 15;
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.dkplayer_layout_float_geckoweb_vod_control_view, this, true);
        mCenterControls = findViewById(R.id.center_controls);
        mBottomContainer = findViewById(R.id.bottom_container);
        mPlayButton = findViewById(R.id.iv_play);
        mDownloadButton = findViewById(R.id.iv_download);
        mFullscreenButton = findViewById(R.id.fullscreen);
        mBackwardButton = findViewById(R.id.btn_backward);
        mForwardButton = findViewById(R.id.btn_forward);
        mCurrTime = findViewById(R.id.curr_time);
        mTotalTime = findViewById(R.id.total_time);
        mSeekBar = findViewById(R.id.seekBar);

        mPlayButton.setOnClickListener(this);
        mDownloadButton.setOnClickListener(this);
        mFullscreenButton.setOnClickListener(this);
        mBackwardButton.setOnClickListener(this);
        mForwardButton.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);

        // Placeholders shown until the first setProgress call fills in real times.
        mCurrTime.setText("00:00");
        mTotalTime.setText("--:--");
        updateJumpLabels();

        // Only on API level 22 and below is the seek bar height switched to wrap_content,
        // overriding the layout's value.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            mSeekBar.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    private void updateJumpLabels() {
        int jumpSeconds = getJumpSeconds();
        String label = String.valueOf(jumpSeconds);
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
        updateJumpLabels();
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Takes screen coordinates and is true only when the point lies on the center controls or the
     * bottom bar while that group is visible.
     */
    public boolean isTouchInInteractiveArea(float rawX, float rawY) {
        return isTouchInside(rawX, rawY, mCenterControls)
                || isTouchInside(rawX, rawY, mBottomContainer);
    }

    private boolean isTouchInside(float rawX, float rawY, View target) {
        if (target == null || target.getVisibility() != View.VISIBLE) {
            return false;
        }
        // getLocationOnScreen gives the top-left corner in screen pixels, so the bounds match raw
        // touch coordinates; points on the edges count as inside.
        int[] location = new int[2];
        target.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + target.getWidth();
        int bottom = top + target.getHeight();
        return rawX >= left && rawX <= right && rawY >= top && rawY <= bottom;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        mCenterControls.setVisibility(visibility);
        mBottomContainer.setVisibility(visibility);
        // When showing, each control group runs the animation; when hiding, it runs on the whole
        // view because both groups are already gone.
        if (anim != null) {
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
        // States not listed here leave the controls unchanged.
        switch (playState) {
            case 0:
            case 5:
                mSeekBar.setProgress(0);
                mSeekBar.setSecondaryProgress(0);
                mPlayButton.setSelected(false);
                break;
            case 3:
                mPlayButton.setSelected(true);
                if (mControlWrapper != null) {
                    mControlWrapper.startProgress();
                }
                break;
            case 4:
                mPlayButton.setSelected(false);
                break;
            // Instead of assuming a play state, these two states read the wrapper's actual playing
            // flag.
            case 6:
            case 7:
                if (mControlWrapper != null) {
                    mPlayButton.setSelected(mControlWrapper.isPlaying());
                }
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        // Only player state 11 marks the fullscreen button as selected.
        mFullscreenButton.setSelected(playerState == 11);

        try {
            Activity activity = PlayerUtils.scanForActivity(getContext());
            // With a cutout, the bottom bar gets 16dp side padding plus the cutout height on one
            // side: left in landscape, right in reverse landscape, neither otherwise. E.g. cutout
            // 80px and 16dp = 48px gives left 128, right 48 in landscape. Any exception is
            // swallowed so a layout failure cannot break the state callback.
            if (activity != null && mControlWrapper != null && mControlWrapper.hasCutout()) {
                int orientation = activity.getRequestedOrientation();
                int cutout = mControlWrapper.getCutoutHeight();
                int paddingLeft = ScreenUtils.dpToPx(16.0F);
                int paddingRight = ScreenUtils.dpToPx(16.0F);
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    paddingLeft += cutout;
                } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    paddingRight += cutout;
                }
                mBottomContainer.setPadding(paddingLeft, 0, paddingRight, ScreenUtils.dpToPx(12.0F));
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void setProgress(int duration, int position) {
        // Skipped during a drag so the thumb stays under the finger, and before attach because the
        // buffered percentage comes from the wrapper.
        if (mIsDragging || mControlWrapper == null) {
            return;
        }
        if (duration > 0) {
            mSeekBar.setEnabled(true);
            // Scales position to the bar's range in float math; e.g. 30000 of 120000 ms with a max
            // of 1000 gives 250. A duration of zero or less disables the bar instead of dividing
            // by it.
            int pos = (int) (position * 1.0F / duration * mSeekBar.getMax());
            mSeekBar.setProgress(pos);
        } else {
            mSeekBar.setEnabled(false);
        }
        int percentage = mControlWrapper.getBufferedPercentage();
        // Buffered percentage maps to secondary progress as percentage times 10, e.g. 40 gives
        // 400; at 95 or more the bar is filled to its max.
        if (percentage >= 95) {
            mSeekBar.setSecondaryProgress(mSeekBar.getMax());
        } else {
            mSeekBar.setSecondaryProgress(percentage * 10);
        }
        mTotalTime.setText(PlayerUtils.stringForTime(duration));
        mCurrTime.setText(PlayerUtils.stringForTime(position));
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        onVisibilityChanged(!isLocked, null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_play) {
            if (mControlWrapper != null) {
                mControlWrapper.togglePlay();
            }
        } else if (id == R.id.iv_download) {
            startDownload();
        } else if (id == R.id.fullscreen) {
            toggleFullScreen();
        } else if (id == R.id.btn_backward) {
            quickSeek(-getJumpSeconds());
        } else if (id == R.id.btn_forward) {
            quickSeek(getJumpSeconds());
        }
    }

    /**
     * Clamps the target to the range 0 to duration; e.g. at 5000 ms a 15-second backward jump
     * gives -10000, clamped to 0. When duration is 0 or less only the lower bound applies.
     * Multiplying by 1000L keeps the sum in long.
     */
    private void quickSeek(int deltaSeconds) {
        if (mControlWrapper == null) {
            return;
        }
        long duration = mControlWrapper.getDuration();
        long target = mControlWrapper.getCurrentPosition() + deltaSeconds * 1000L;
        if (target < 0) {
            target = 0;
        } else if (duration > 0 && target > duration) {
            target = duration;
        }
        mControlWrapper.seekTo((int) target);
    }

    private void startDownload() {
        // Any URL beginning with "http", which includes https, is downloaded; anything else only
        // shows a toast.
        if (!mRealUrl.startsWith("http")) {
            ToastUtils.showGlobalToast(getContext().getString(R.string.file_no_download));
            return;
        }
        try {
            // The hosting context is cast to AiHostActivity; if the cast or the download call
            // throws, the catch only prints the stack trace.
            AiHostActivity aiHostActivity = (AiHostActivity) getContext();
            aiHostActivity.downloadFile(mRealUrl,
                    "Mozilla/5.0 (Android 13; Mobile; rv:109.0) Gecko/124.0 Firefox/124.0",
                    "filename=" + mTitle, "", 0L,
                    "", mUrl, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void toggleFullScreen() {
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (activity == null || activity.isFinishing() || mControlWrapper == null) {
            return;
        }

        // Video size is read before the fullscreen switch; it decides the orientation when
        // entering.
        int[] videoSize = mControlWrapper.getVideoSize();
        int videoWidth = videoSize[0];
        int videoHeight = videoSize[1];
        if (mControlWrapper.isFullScreen()) {
            mControlWrapper.stopFullScreen();
            activity.setRequestedOrientation(mOrientationBeforeFullScreen);
        } else {
            // Saves the current orientation first so leaving fullscreen can restore it.
            mOrientationBeforeFullScreen = activity.getRequestedOrientation();
            mControlWrapper.startFullScreen();
            // On a foldable with a large screen, fullscreen starts without forcing an orientation.
            boolean isPad = ScreenUtils.isFoldable() && WebUtils.isLargeScreen(getContext());
            if (isPad) {
                return;
            }
            // Wider-than-tall video locks landscape; taller or square video locks portrait.
            if (videoWidth > videoHeight) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser || mControlWrapper == null) {
            return;
        }
        // Maps progress back to milliseconds in long so duration times progress cannot overflow
        // int, e.g. 120000 × 250 / 1000 = 30000 with a max of 1000. Only the label changes here;
        // the seek waits for release.
        long newPosition = (mControlWrapper.getDuration() * progress) / mSeekBar.getMax();
        mCurrTime.setText(PlayerUtils.stringForTime((int) newPosition));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops progress updates and auto-hide so neither overrides the drag or hides the controls
        // mid-gesture.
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
        long position = (mControlWrapper.getDuration() * seekBar.getProgress()) / mSeekBar.getMax();
        // Seeks before clearing the drag flag, so restarted progress updates report the new
        // position.
        mControlWrapper.seekTo((int) position);
        mIsDragging = false;
        mControlWrapper.startProgress();
        mControlWrapper.startFadeOut();
    }
}
