/*
 * Builds the top bar of a video player's control layer. It inflates a layout, wires the back,
 * tiny-window, speed, cast, music and more buttons, and reacts to the controller's callbacks. The
 * player hands in a ControlWrapper through attach, and the buttons and callbacks read or drive
 * playback through that wrapper, doing nothing or falling back when it is still null. A speed menu
 * is built lazily from a fixed list the first time it opens, and each choice sets the player speed
 * and also stores the value through BrowserConfig, which updateSpeedText reads when no wrapper is
 * attached. Bar visibility follows the controller's show/hide, lock and screen-mode callbacks, and
 * in landscape the padding widens on the side of a display cutout.
 */
package com.norvanex.moduleplayer.videocontroller.component;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.norvanex.modulecomom.ShareActionHandler;
import com.norvanex.moduleplayer.R;

import app.menu.UserSession;
import app.prefs.BookmarkPrefs;

import app.util.BrowserConfig;
import app.util.ScreenUtils;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.util.PlayerUtils;

/**
 * 视频播放器顶部标题栏
 */

public class StandardTitleView extends FrameLayout implements IControlComponent {

    private TextView mTitle;
    private TextView mSpeedText;
    private ImageView mSmallButton;
    private ImageView mMoreButton;
    private LinearLayout mSpeedMenuWrapper;
    private LinearLayout mSpeedContainer;
    private LinearLayout mTitleContainer;

    /**
     * Set by attach and null until then, so the handlers below check it before use.
     */
    ControlWrapper mControlWrapper;
    /**
     * Optional listener; the more button forwards a click to it with true, and does nothing while
     * it is unset.
     */
    private MoreCallback mCallback;
    /**
     * Set by setUrl and passed, with the current title text, to ShareActionHandler when the cast
     * button is tapped; it stays null if setUrl is never called.
     */
    String mUrl;

    public interface MoreCallback {
        void onMoreClick(boolean drawFuncClick);
    }

    public void setCallback(MoreCallback callback) {
        mCallback = callback;
    }

    public StandardTitleView(@NonNull Context context) {
        this(context, null);
    }

    public StandardTitleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors chain here, so the layout is inflated and wired exactly once however
     * the view is created.
     */
    public StandardTitleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // attachToRoot is true, so the layout's views become children of this FrameLayout and the
        // findViewById calls below can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.dkplayer_layout_standard_title_view, this, true);
        mTitleContainer = findViewById(R.id.title_container);
        mTitle = findViewById(R.id.tv_title);
        mSpeedText = findViewById(R.id.tv_speed);
        mSpeedMenuWrapper = findViewById(R.id.ll_speed_menu_wrapper);
        mSpeedContainer = findViewById(R.id.ll_speed_container);
        mSmallButton = findViewById(R.id.iv_small);
        mMoreButton = findViewById(R.id.iv_more);
        ImageView mBack = findViewById(R.id.back);
        ImageView mRoom = findViewById(R.id.tv_room);
        ImageView mDlna = findViewById(R.id.iv_dlna);
        ImageView mMusic = findViewById(R.id.iv_music);
        TextView mSpeedCollapse = findViewById(R.id.tv_speed_collapse);
        mBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resolves the hosting Activity from the view's context; without an Activity or an
                // attached wrapper the tap is ignored.
                Activity activity = PlayerUtils.scanForActivity(getContext());
                if (activity != null && mControlWrapper != null) {
                    // Back leaves one mode per tap: full screen is exited after forcing portrait,
                    // a tiny window is closed, and only in normal mode is the Activity finished.
                    if (mControlWrapper.isFullScreen()) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        mControlWrapper.stopFullScreen();
                    } else if (mControlWrapper.isTinyScreen()) {
                        mControlWrapper.stopTinyScreen();
                    } else {
                        activity.finish();
                    }
                }
            }
        });
        mSmallButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = PlayerUtils.scanForActivity(getContext());
                // Toggles the tiny window: when not tiny it leaves full screen first and then
                // starts the tiny window; when already tiny it closes it, and this branch needs no
                // Activity.
                if (activity != null && mControlWrapper != null && !mControlWrapper.isTinyScreen()) {
                    mControlWrapper.stopFullScreen();
                    mControlWrapper.startTinyScreen();
                } else if (mControlWrapper != null && mControlWrapper.isTinyScreen()) {
                    mControlWrapper.stopTinyScreen();
                }
            }
        });
        mSpeedText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the menu when it is GONE and closes it in any other visibility state.
                showSpeedControl(mSpeedMenuWrapper.getVisibility() == View.GONE);
            }
        });
        // Shown only when UserSession has a current session; this is checked once, at inflate
        // time.
        mRoom.setVisibility(UserSession.getCurrent() == null ? GONE : VISIBLE);
        mRoom.setOnClickListener(new TitleTogetherClickListener(this));
        mDlna.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = PlayerUtils.scanForActivity(getContext());
                if (activity != null && mControlWrapper != null) {
                    // Playback is paused before the cast flow starts; the Activity is cast to
                    // AppCompatActivity, so a host of any other type throws ClassCastException
                    // here.
                    mControlWrapper.pause();
                    ShareActionHandler shareActionHandler = new ShareActionHandler();
                    shareActionHandler.fetchAndDispatch((AppCompatActivity) activity, mUrl, mTitle.getText().toString(), "");
                }
            }
        });

        mMusic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                enterMusicMode(false);
            }
        });

        // A long press also pauses playback. Returning true consumes the event so no click
        // follows; with no wrapper it returns false.
        mMusic.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return enterMusicMode(true);
            }
        });

        mMoreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallback != null) {
                    mCallback.onMoreClick(true);
                }

            }
        });

        // findViewById returns null when the inflated layout has no such id, so the listener is
        // only set when the view exists.
        if (mSpeedCollapse != null) {
            mSpeedCollapse.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSpeedControl(false);
                }
            });
        }

    }

    /**
     * Returns false only when no wrapper is attached. Otherwise it records the "goMusic" flag in
     * BookmarkPrefs, moves the player into a tiny window (forcing portrait and leaving full screen
     * first when there is an Activity and the player is not already tiny), hides the controls,
     * pauses only when asked, and returns true.
     */
    private boolean enterMusicMode(boolean pausePlayback) {
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (mControlWrapper == null) {
            return false;
        }
        BookmarkPrefs.setBoolean("goMusic", true);
        if (activity != null && !mControlWrapper.isTinyScreen()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mControlWrapper.stopFullScreen();
            mControlWrapper.startTinyScreen();
        } else {
            mControlWrapper.startTinyScreen();
        }
        mControlWrapper.hide();
        if (pausePlayback) {
            mControlWrapper.pause();
        }
        return true;
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        // Refreshes the speed label right away so it shows the wrapper's current speed rather than
        // the stored fallback.
        mControlWrapper = controlWrapper;
        updateSpeedText();
    }


    @NonNull
    @Override
    public View getView() {
        return this;
    }


    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * Each side view is looked up on every call and skipped when the layout lacks it.
     */
    public void hideLeftRightView(boolean hide) {
        View left = findViewById(R.id.v_left_hide);
        View ri = findViewById(R.id.v_right_hide);
        if (left != null) {
            left.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
        if (ri != null) {
            ri.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    public void hideTopRightView(boolean hide) {
        // The height is changed on the existing params and then set again; the setLayoutParams
        // call is what makes the view lay itself out with the new height.
        ViewGroup.LayoutParams params = mTitleContainer.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mTitleContainer.setLayoutParams(params);
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        try {
            if (isVisible) {
                // Acts only on a real change. On showing, the buttons are refreshed because the
                // screen mode may have changed while the bar was hidden.
                if (this.getVisibility() == GONE) {
                    this.setVisibility(VISIBLE);
                    refreshActionVisibility();
                }
            } else {
                // Hiding the bar also closes the speed menu, so it is not still open when the bar
                // returns.
                showSpeedControl(false);
                if (this.getVisibility() == VISIBLE) {
                    this.setVisibility(GONE);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // The speed menu is closed on error, idle or completion; other states leave it as it is.
        switch (playState) {
            case VideoView.STATE_ERROR:
            case VideoView.STATE_IDLE:
            case VideoView.STATE_PLAYBACK_COMPLETED:
                showSpeedControl(false);
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        if (mControlWrapper == null) {
            return;
        }
        switch (playerState) {
            case VideoView.PLAYER_FULL_SCREEN:
                // In full screen the bar is revealed only while the controller is showing and
                // unlocked, so entering full screen does not put it over locked controls.
                if (mControlWrapper.isShowing() && !mControlWrapper.isLocked()) {
                    this.setVisibility(VISIBLE);
                }
                // Selecting the title lets a TextView with marquee ellipsizing scroll; other modes
                // deselect it.
                mTitle.setSelected(true);
                break;
            default:
                mTitle.setSelected(false);
                break;
        }
        refreshActionVisibility();
        //设置标题栏的内边距以适应刘海屏和水滴屏
        Activity activity = PlayerUtils.scanForActivity(getContext());
        // Padding is 12dp on every side, and in landscape the cutout height is added to the side
        // it falls on. For example, if dpToPx(12f) gives 36 px and the cutout is 80 px, landscape
        // gets a left padding of 116 px. Only the requested orientation is compared, so other
        // values such as sensor landscape get even padding.
        if (activity != null && mControlWrapper.hasCutout()) {
            int orientation = activity.getRequestedOrientation();
            int cutoutHeight = mControlWrapper.getCutoutHeight();
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                mTitleContainer.setPadding(ScreenUtils.dpToPx(12f) + cutoutHeight, ScreenUtils.dpToPx(12f), ScreenUtils.dpToPx(12f), ScreenUtils.dpToPx(12f));
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                mTitleContainer.setPadding(ScreenUtils.dpToPx(12f), ScreenUtils.dpToPx(12f), ScreenUtils.dpToPx(12f) + cutoutHeight, ScreenUtils.dpToPx(12f));
            } else {
                mTitleContainer.setPadding(ScreenUtils.dpToPx(12f), ScreenUtils.dpToPx(12f), ScreenUtils.dpToPx(12f), ScreenUtils.dpToPx(12f));
            }
        } else {
            mTitleContainer.setPadding(ScreenUtils.dpToPx(12f), ScreenUtils.dpToPx(12f), ScreenUtils.dpToPx(12f), ScreenUtils.dpToPx(12f));
        }
    }

    @Override
    public void setProgress(int duration, int position) {
        // Called on each progress tick and used only to keep the speed label in sync; duration and
        // position are ignored.
        updateSpeedText();
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        // Locking hides the bar and closes the menu; unlocking shows it and re-checks which
        // buttons fit the current screen mode.
        if (isLocked) {
            this.setVisibility(GONE);
            showSpeedControl(false);
        } else {
            this.setVisibility(VISIBLE);
            refreshActionVisibility();
        }
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        mTitle.setText(title);
    }


    /**
     * The small-window and more buttons are hidden while the player is in a tiny window and shown
     * otherwise.
     */
    private void refreshActionVisibility() {
        if (mControlWrapper == null) {
            return;
        }
        boolean tinyScreen = mControlWrapper.isTinyScreen();
        mSmallButton.setVisibility(tinyScreen ? GONE : VISIBLE);
        mMoreButton.setVisibility(tinyScreen ? GONE : VISIBLE);
    }

    private void initSpeedItems() {
        // Items are built once; later openings only re-highlight the current speed.
        if (mSpeedContainer.getChildCount() != 0) {
            refreshSpeedItemSelection();
            return;
        }
        // The labels carry the speeds: stripping "x" and parsing turns "1.25x" into 1.25f.
        // refreshSpeedItemSelection parses the text back the same way, so every label must stay in
        // the form number-then-x.
        String[] speeds = {"0.5x", "0.75x", "1.0x", "1.25x", "1.5x", "1.75x", "2.0x", "2.5x", "3.0x", "4.0x", "5.0x", "6.0x", "7.0x", "8.0x", "16.0x"};
        for (String speedText : speeds) {
            final float speed = Float.parseFloat(speedText.replace("x", ""));
            TextView item = new TextView(getContext());
            item.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, ScreenUtils.dpToPx(6f), 0, ScreenUtils.dpToPx(6f));
            item.setTextSize(12);
            item.setTypeface(null, Typeface.BOLD);
            item.setText(speedText);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mControlWrapper != null) {
                        mControlWrapper.setSpeed(speed);
                    }
                    // The chosen speed is also stored through BrowserConfig, and updateSpeedText
                    // falls back to that value when no wrapper is attached.
                    BrowserConfig.getInstance().setTextZoom(speed);
                    updateSpeedText();
                    refreshSpeedItemSelection();
                    showSpeedControl(false);
                }
            });
            mSpeedContainer.addView(item);
        }
        refreshSpeedItemSelection();
    }

    private void refreshSpeedItemSelection() {
        // Falls back to 1f without a wrapper, so "1.0x" is highlighted.
        float currentSpeed = mControlWrapper != null ? mControlWrapper.getSpeed() : 1f;
        for (int i = 0; i < mSpeedContainer.getChildCount(); i++) {
            View child = mSpeedContainer.getChildAt(i);
            if (!(child instanceof TextView)) {
                continue;
            }
            TextView item = (TextView) child;
            float speed = Float.parseFloat(item.getText().toString().replace("x", ""));
            // Floats are compared with a 0.01 tolerance. A current speed of 1.25 matches the
            // "1.25x" item with a difference of 0, while "1.5x" differs by 0.25 and is not
            // selected.
            boolean selected = Math.abs(speed - currentSpeed) < 0.01f;
            // The selected item gets accent-coloured text on a faint white background; the others
            // get translucent white text on a transparent background.
            item.setTextColor(Color.parseColor(selected ? "#3354F4" : "#B3FFFFFF"));
            item.setBackgroundColor(Color.parseColor(selected ? "#1AFFFFFF" : "#00000000"));
        }
    }

    private void showSpeedControl(boolean show) {
        if (show) {
            // The items are built or re-highlighted before the menu is shown, so the highlight
            // matches the current speed when it appears.
            initSpeedItems();
            mSpeedMenuWrapper.setVisibility(VISIBLE);
        } else {
            mSpeedMenuWrapper.setVisibility(GONE);
        }
    }

    private void updateSpeedText() {
        if (mSpeedText == null) {
            return;
        }
        // Starts from the stored BrowserConfig value and is overridden by the wrapper's speed once
        // one is attached. The label is "x" plus the float, so 1.5f shows "x1.5" and 2f shows
        // "x2.0".
        float speed = BrowserConfig.getInstance().getTextZoom();
        if (mControlWrapper != null) {
            speed = mControlWrapper.getSpeed();
        }
        mSpeedText.setText("x" + speed);
    }
}
