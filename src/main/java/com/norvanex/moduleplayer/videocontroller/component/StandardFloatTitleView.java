/*
 * Provides the top bar of a floating player overlay: a speed button with a drop-down speed menu, a
 * close button, and buttons for casting or sharing, a shared room, and a small-window music mode.
 * The layout is inflated once in the constructor, and every click lands in a single onClick
 * dispatcher. The ControlWrapper given in attach is shared by all actions, and each action checks
 * it for null. Title, URL and close callback must be set through the setters before the buttons
 * that use them are pressed. The player calls back into this view on play, lock, visibility,
 * progress and window-state changes to keep the speed label, menu and padding in step.
 */
package com.norvanex.moduleplayer.videocontroller.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.moduleplayer.R;
import com.norvanex.moduleplayer.activitys.ToogetherPlayActivity;
import com.norvanex.modulecomom.ShareActionHandler;

import app.image.UploadClient;

import app.menu.UserSession;

import app.prefs.BookmarkPrefs;

import app.util.BrowserConfig;
import app.util.ScreenUtils;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.util.PlayerUtils;

public class StandardFloatTitleView extends FrameLayout implements IControlComponent, View.OnClickListener {

    /**
     * Implemented by the host to close the player and registered through setCallback; while none
     * is set, clicks on the close button do nothing and a long press is not consumed.
     */
    public interface CloseCallback {
        /**
         * 关闭播放器。
         *
         * @param longPressed 为 true 表示长按了关闭按钮。
         */
        void onClose(boolean longPressed);
    }

    /**
     * Null until attach runs; every method that uses it checks for null first.
     */
    private ControlWrapper mControlWrapper;
    private String mTitle;
    /**
     * Read by the cast/share and room actions; a value not starting with "http", including null,
     * makes the room action show a dialog instead.
     */
    private String mUrl;
    private CloseCallback mCallback;

    private TextView mSpeedText;
    private LinearLayout mSpeedMenuWrapper;
    private LinearLayout mSpeedContainer;
    private ImageView mCloseButton;
    private ImageView mDlnaButton;
    private ImageView mTogetherButton;
    private ImageView mMusicButton;

    public StandardFloatTitleView(Context context) {
        this(context, null);
    }

    public StandardFloatTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StandardFloatTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Moves playback into the tiny window and hides the controls, and also pauses when
     * forceFaceVideo is true; the long press passes true, a plain click passes false. The return
     * value serves as the long-click result. The "goMusic" flag is written before the null check,
     * so it is stored even when false is returned.
     */
    private boolean goMusicMode(boolean forceFaceVideo) {
        Activity activity = PlayerUtils.scanForActivity(getContext());
        BookmarkPrefs.setBoolean("goMusic", true);
        if (mControlWrapper == null) {
            return false;
        }
        // Without an activity, or when already tiny, it only starts the tiny screen; otherwise it
        // forces portrait and leaves full screen before shrinking.
        if (activity == null || mControlWrapper.isTinyScreen()) {
            mControlWrapper.startTinyScreen();
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mControlWrapper.stopFullScreen();
            mControlWrapper.startTinyScreen();
        }
        mControlWrapper.hide();
        if (forceFaceVideo) {
            mControlWrapper.pause();
        }
        return true;
    }

    /**
     * Builds the speed rows only on the first open; later opens just re-highlight the current
     * speed, so the menu is never duplicated.
     */
    private void initSpeedItems() {
        if (mSpeedContainer.getChildCount() != 0) {
            refreshSpeedItemSelection();
            return;
        }
        String[] speeds = {"0.5x", "0.75x", "1.0x", "1.25x", "1.5x", "1.75x", "2.0x", "2.5x", "3.0x", "4.0x"};
        for (String speedText : speeds) {
            // The numeric speed comes from the label itself, e.g. "0.75x" becomes 0.75, so labels
            // and rates cannot drift apart.
            float speed = Float.parseFloat(speedText.replace("x", ""));
            TextView item = new TextView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            item.setLayoutParams(params);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, ScreenUtils.dpToPx(6), 0, ScreenUtils.dpToPx(6));
            item.setTextSize(11);
            item.setTypeface(null, android.graphics.Typeface.BOLD);
            item.setText(speedText);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mControlWrapper != null) {
                        mControlWrapper.setSpeed(speed);
                    }
                    // Also stores the speed through setTextZoom; updateSpeedText reads that value
                    // back when no wrapper is attached.
                    BrowserConfig.getInstance().setTextZoom(speed);
                    updateSpeedText();
                    refreshSpeedItemSelection();
                    showSpeedMenu(false);
                }
            });
            mSpeedContainer.addView(item);
        }
        refreshSpeedItemSelection();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.dkplayer_layout_standard_float_title_view, this, true);
        mSpeedText = findViewById(R.id.tv_speed);
        mSpeedMenuWrapper = findViewById(R.id.ll_speed_menu_wrapper);
        mSpeedContainer = findViewById(R.id.ll_speed_container);
        mCloseButton = findViewById(R.id.iv_close);
        mDlnaButton = findViewById(R.id.iv_dlna);
        mTogetherButton = findViewById(R.id.tv_room);
        mMusicButton = findViewById(R.id.iv_music);
        mSpeedText.setOnClickListener(this);
        mCloseButton.setOnClickListener(this);
        mDlnaButton.setOnClickListener(this);
        mTogetherButton.setOnClickListener(this);
        mMusicButton.setOnClickListener(this);
        // A long press reports true to the callback, so the host can tell it apart from a plain
        // click, which reports false.
        mCloseButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mCallback != null) {
                    mCallback.onClose(true);
                    return true;
                }
                return false;
            }
        });
        mMusicButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return goMusicMode(true);
            }
        });
    }

    /**
     * Hit test in raw screen coordinates with inclusive edges; a view at x 100 with width 50
     * accepts x from 100 to 150. Null or non-visible views never match.
     */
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
     * Pauses first, then hands the URL and title to ShareActionHandler. The host activity must be
     * an AppCompatActivity, or the cast throws.
     */
    private void openDlnaPanel() {
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (activity == null || mControlWrapper == null) {
            return;
        }
        mControlWrapper.pause();
        new ShareActionHandler().fetchAndDispatch((AppCompatActivity) activity, mUrl, mTitle, "");
    }

    private void openTogetherPlay() {
        if (mControlWrapper == null) {
            return;
        }
        // Playback is paused even when the URL is rejected below.
        mControlWrapper.pause();
        Activity activity = PlayerUtils.scanForActivity(getContext());
        // Local or missing URLs cannot be shared in a room, so only a tip dialog is shown. Any
        // "https" URL also passes this prefix test.
        if (mUrl == null || !mUrl.startsWith("http")) {
            if (activity != null) {
                MessageDialog.show((AppCompatActivity) activity,
                        getContext().getString(R.string.tip),
                        getContext().getString(R.string.local_video_nocan));
            }
            return;
        }
        if (activity == null) {
            return;
        }
        Intent intToogetherPlayActivity = new Intent(activity, ToogetherPlayActivity.class);
        // The URL is sent through UploadClient, and the prepared intent is passed to
        // FloatTogetherPlayCallback together with this view and the activity.
        UploadClient.getInstance().sendText(mUrl, "", new FloatTogetherPlayCallback(this, activity, intToogetherPlayActivity));
    }

    private void refreshSpeedItemSelection() {
        // With no wrapper, 1.0 is treated as current, so "1.0x" is highlighted.
        float currentSpeed = mControlWrapper == null ? 1.0f : mControlWrapper.getSpeed();
        for (int i = 0; i < mSpeedContainer.getChildCount(); i++) {
            View child = mSpeedContainer.getChildAt(i);
            if (!(child instanceof TextView)) {
                continue;
            }
            TextView speedItem = (TextView) child;
            float speed = Float.parseFloat(speedItem.getText().toString().replace("x", ""));
            // Floats are compared within 0.01 rather than exactly: a label parsed as 1.25 matches
            // a player speed of 1.2500001.
            boolean selected = Math.abs(speed - currentSpeed) < 0.01f;
            speedItem.setTextColor(Color.parseColor(selected ? "#3354F4" : "#B3FFFFFF"));
            speedItem.setBackgroundColor(Color.parseColor(selected ? "#1AFFFFFF" : "#00000000"));
        }
    }

    private void showSpeedMenu(boolean show) {
        if (show) {
            initSpeedItems();
            mSpeedMenuWrapper.setVisibility(VISIBLE);
        } else {
            mSpeedMenuWrapper.setVisibility(GONE);
        }
    }

    /**
     * Shows the speed as "x" followed by the float, e.g. 1.5 gives "x1.5" and 1.0 gives "x1.0".
     * The player's own speed takes priority over the stored one.
     */
    private void updateSpeedText() {
        if (mSpeedText == null) {
            return;
        }

        float configuredSpeed = BrowserConfig.getInstance().getTextZoom();
        float currentSpeed = mControlWrapper == null ? configuredSpeed : mControlWrapper.getSpeed();
        mSpeedText.setText("x" + currentSpeed);
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
        updateSpeedText();
        // The room button is shown only when a user is signed in at attach time; it is not
        // rechecked later.
        mTogetherButton.setVisibility(UserSession.getCurrentUser() == null ? GONE : VISIBLE);
    }

    /**
     * Lets the host check whether a raw touch falls on the title bar or the open speed menu.
     */
    public boolean isTouchInInteractiveArea(float rawX, float rawY) {
        return isTouchInside(rawX, rawY, findViewById(R.id.title_container))
                || isTouchInside(rawX, rawY, mSpeedMenuWrapper);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_speed) {
            // Any visibility other than GONE, including INVISIBLE, counts as open, so the click
            // closes the menu.
            showSpeedMenu(mSpeedMenuWrapper.getVisibility() == GONE);
        } else if (id == R.id.iv_close && mCallback != null) {
            mCallback.onClose(false);
        } else if (id == R.id.iv_dlna) {
            openDlnaPanel();
        } else if (id == R.id.iv_music) {
            goMusicMode(false);
        } else if (id == R.id.tv_room) {
            openTogetherPlay();
        }
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        // Locking hides the whole bar and also collapses the menu, so it is not still open when
        // the bar comes back.
        if (isLocked) {
            setVisibility(GONE);
            showSpeedMenu(false);
        } else {
            setVisibility(VISIBLE);
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        // The animation runs only when visibility actually changes, so repeated show or hide calls
        // do not replay it.
        if (isVisible) {
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
                if (anim != null) {
                    startAnimation(anim);
                }
            }
        } else {
            // The menu is collapsed on every hide request, even when the bar is already gone.
            showSpeedMenu(false);
            if (getVisibility() != GONE) {
                setVisibility(GONE);
                if (anim != null) {
                    startAnimation(anim);
                }
            }
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // The menu is closed when playback errors, resets or finishes.
        switch (playState) {
            case VideoView.STATE_ERROR:
            case VideoView.STATE_IDLE:
            case VideoView.STATE_PLAYBACK_COMPLETED:
                showSpeedMenu(false);
                break;
        }
    }

    @Override
    public void setProgress(int duration, int position) {
        // Called on every progress tick, so the label catches speed changes made elsewhere.
        updateSpeedText();
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        try {
            if (mControlWrapper == null) {
                return;
            }
            Activity activity = PlayerUtils.scanForActivity(getContext());
            // Padding changes only on devices with a display cutout. In landscape the cutout
            // height is added on the left and in reverse landscape on the right; if 16dp is 48px
            // and the cutout is 80px, landscape gives a left padding of 128. Any exception here is
            // swallowed.
            if (activity != null && mControlWrapper.hasCutout()) {
                int orientation = activity.getRequestedOrientation();
                int cutoutHeight = mControlWrapper.getCutoutHeight();
                int padding = ScreenUtils.dpToPx(16);
                int paddingTop = ScreenUtils.dpToPx(26);
                int paddingBottom = ScreenUtils.dpToPx(12);
                int leftPadding = padding;
                int rightPadding = padding;
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    leftPadding += cutoutHeight;
                } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    rightPadding += cutoutHeight;
                }
                findViewById(R.id.title_container)
                        .setPadding(leftPadding, paddingTop, rightPadding, paddingBottom);
            }
        } catch (Exception ignored) {
        }
    }

    public void setCallback(CloseCallback callback) {
        mCallback = callback;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setUrl(String url) {
        mUrl = url;
    }
}
