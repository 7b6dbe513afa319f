/*
 * Provides the top bar of a floating player overlay: a close button, a playback-speed label that
 * opens a speed menu, and danmu and sync toggles, each made of a switch plus a text label. A
 * chosen speed is applied through the ControlWrapper and also stored as BrowserConfig text zoom,
 * and the label falls back to that stored value when no wrapper is attached. Toggle state lives in
 * two booleans that setDanmuEnabled and setSyncEnabled keep in step with each switch and label,
 * and user changes are reported to a TitleCallback. The player drives visibility, lock, play state
 * and cutout padding through IControlComponent, and the speed menu is closed whenever the bar
 * hides, locks or playback stops.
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
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.norvanex.moduleplayer.R;

import app.util.BrowserConfig;
import app.util.ScreenUtils;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.util.PlayerUtils;

public class TogetherFloatTitleView extends FrameLayout implements IControlComponent, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Set in attach and null before that, so each use is guarded and speed readings fall back to a
     * default.
     */
    private ControlWrapper mControlWrapper;

    private ImageView mCloseButton;
    private TextView mSpeedText;
    private LinearLayout mSpeedMenuWrapper;
    private LinearLayout mSpeedContainer;

    private SwitchCompat mDanmuSwitch;
    private SwitchCompat mSyncSwitch;
    private TextView mDanmuText;
    private TextView mSyncText;

    /**
     * Both toggles start on and are changed only through setDanmuEnabled and setSyncEnabled, which
     * also update the matching switch and label.
     */
    private boolean mDanmuEnabled = true;
    private boolean mSyncEnabled = true;

    /**
     * Optional listener; while it is null, close and toggle actions are not reported, and a long
     * press on close returns false so the event is not consumed.
     */
    private TitleCallback mCallback;

    /**
     * fromLongPress tells a long press on close apart from a tap; each toggle method receives the
     * new state, whether it came from the switch or from its label.
     */
    public interface TitleCallback {
        void onCloseRequested(boolean fromLongPress);

        void onDanmuToggled(boolean enabled);

        void onSyncToggled(boolean enabled);
    }

    public TogetherFloatTitleView(Context context) {
        this(context, null);
    }

    public TogetherFloatTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TogetherFloatTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this FrameLayout,
     * which is why the findViewById calls below resolve them.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.dkplayer_layout_float_together_title_view, this, true);

        mSpeedText = findViewById(R.id.tv_speed);
        mSpeedMenuWrapper = findViewById(R.id.ll_speed_menu_wrapper);
        mSpeedContainer = findViewById(R.id.ll_speed_container);
        mCloseButton = findViewById(R.id.iv_close);
        mDanmuSwitch = findViewById(R.id.switch_danmu);
        mSyncSwitch = findViewById(R.id.switch_sync);
        mDanmuText = findViewById(R.id.tv_toggle_danmu);
        mSyncText = findViewById(R.id.tv_toggle_sync);

        mSpeedText.setOnClickListener(this);
        mCloseButton.setOnClickListener(this);
        mCloseButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mCallback != null) {
                    mCallback.onCloseRequested(true);
                    return true;
                }
                return false;
            }
        });
        mDanmuText.setOnClickListener(this);
        mSyncText.setOnClickListener(this);
        mDanmuSwitch.setOnCheckedChangeListener(this);
        mSyncSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Compares raw screen coordinates with the view's on-screen bounds, edges included; a null,
     * INVISIBLE or GONE view never matches. Example: a view at (100, 200) sized 50x30 matches rawX
     * 100 to 150 and rawY 200 to 230.
     */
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
     * Recovers each item's speed by stripping "x" from its label ("1.25x" gives 1.25) and compares
     * it with the current speed within 0.01 to absorb float rounding. The match gets the highlight
     * colours and every other item the plain ones. With no wrapper, 1.0x is highlighted. Children
     * that are not TextViews are skipped.
     */
    private void refreshSpeedItemSelection() {
        float currentSpeed = mControlWrapper != null ? mControlWrapper.getSpeed() : 1.0f;
        for (int i = 0; i < mSpeedContainer.getChildCount(); i++) {
            View child = mSpeedContainer.getChildAt(i);
            if (!(child instanceof TextView)) {
                continue;
            }
            TextView textView = (TextView) child;
            String itemText = textView.getText().toString().replace("x", "");
            float speed = Float.parseFloat(itemText);
            boolean selected = Math.abs(speed - currentSpeed) < 0.01f;
            textView.setTextColor(Color.parseColor(selected ? "#3354F4" : "#B3FFFFFF"));
            textView.setBackgroundColor(Color.parseColor(selected ? "#1AFFFFFF" : "#00000000"));
        }
    }

    /**
     * Builds the ten items only on the first call; once the container has children, later calls
     * just refresh the highlight, so reopening the menu never adds duplicates.
     */
    private void initSpeedItems() {
        if (mSpeedContainer.getChildCount() != 0) {
            refreshSpeedItemSelection();
            return;
        }

        final String[] speeds = new String[]{"0.5x", "0.75x", "1.0x", "1.25x", "1.5x", "1.75x", "2.0x", "2.5x", "3.0x", "4.0x"};
        for (String speed : speeds) {
            final float finalSpeed = Float.parseFloat(speed.replace("x", ""));
            TextView textView = new TextView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(0, ScreenUtils.dpToPx(6.0f), 0, ScreenUtils.dpToPx(6.0f));
            textView.setTextSize(11.0f);
            textView.setTypeface(null, Typeface.BOLD);
            textView.setText(speed);
            // A pick applies the speed to the player, stores it as text zoom, updates the label
            // and highlight, then closes the menu.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mControlWrapper != null) {
                        mControlWrapper.setSpeed(finalSpeed);
                    }
                    BrowserConfig.getInstance().setTextZoom(finalSpeed);
                    updateSpeedText();
                    refreshSpeedItemSelection();
                    showSpeedMenu(false);
                }
            });
            mSpeedContainer.addView(textView);
        }
        refreshSpeedItemSelection();
    }

    /**
     * Items are built lazily on first show.
     */
    private void showSpeedMenu(boolean show) {
        if (show) {
            initSpeedItems();
            mSpeedMenuWrapper.setVisibility(VISIBLE);
        } else {
            mSpeedMenuWrapper.setVisibility(GONE);
        }
    }

    /**
     * Marks the label selected and dims it to 75% opacity when the toggle is off.
     */
    private void syncToggleText(TextView textView, boolean enabled) {
        if (textView == null) {
            return;
        }
        textView.setSelected(enabled);
        textView.setAlpha(enabled ? 1.0f : 0.75f);
    }

    /**
     * Prints the speed with an "x" prefix, e.g. 1.5 shows "x1.5"; with no wrapper it shows the
     * stored text zoom instead.
     */
    private void updateSpeedText() {
        if (mSpeedText == null) {
            return;
        }
        float textZoom = BrowserConfig.getInstance().getTextZoom();
        float currentSpeed = mControlWrapper != null ? mControlWrapper.getSpeed() : textZoom;
        mSpeedText.setText("x" + currentSpeed);
    }

    /**
     * True when the raw point lies on the visible title container or the open speed menu.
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
    public void attach(ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
        updateSpeedText();
    }

    /**
     * Visibility changes and animations run only when the state actually changes, so repeated
     * calls do not restart the animation; hiding always closes the speed menu first.
     */
    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        if (isVisible) {
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
                if (anim != null) {
                    startAnimation(anim);
                }
            }
        } else {
            showSpeedMenu(false);
            if (getVisibility() != GONE) {
                setVisibility(GONE);
                if (anim != null) {
                    startAnimation(anim);
                }
            }
        }
    }

    /**
     * Error, idle and completion close the speed menu; all other states leave it as is.
     */
    @Override
    public void onPlayStateChanged(int playState) {
        switch (playState) {
            case VideoView.STATE_ERROR:
            case VideoView.STATE_IDLE:
            case VideoView.STATE_PLAYBACK_COMPLETED:
                showSpeedMenu(false);
                break;
        }
    }

    /**
     * Only with a display cutout: resets the title container's padding to its base values and adds
     * the cutout height to the left side in landscape or to the right in reverse landscape.
     * Example: an 80px cutout in landscape gives left padding 16dp + 80px. Any exception is
     * swallowed.
     */
    @Override
    public void onPlayerStateChanged(int playerState) {
        try {
            if (mControlWrapper != null) {
                Activity activity = PlayerUtils.scanForActivity(getContext());
                if (activity != null && mControlWrapper.hasCutout()) {
                    int rotation = activity.getRequestedOrientation();
                    int cutoutHeight = mControlWrapper.getCutoutHeight();
                    int paddingLeft = ScreenUtils.dpToPx(16.0f);
                    int paddingTop = ScreenUtils.dpToPx(26.0f);
                    int paddingRight = ScreenUtils.dpToPx(16.0f);
                    int paddingBottom = ScreenUtils.dpToPx(12.0f);
                    if (rotation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        paddingLeft += cutoutHeight;
                    } else if (rotation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                        paddingRight += cutoutHeight;
                    }
                    findViewById(R.id.title_container).setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Used as a periodic tick so the speed label follows speed changes made elsewhere.
     */
    @Override
    public void setProgress(int duration, int position) {
        updateSpeedText();
    }

    /**
     * Locking hides the bar and the speed menu; unlocking shows the bar again without animation.
     */
    @Override
    public void onLockStateChanged(boolean isLocked) {
        if (isLocked) {
            setVisibility(GONE);
            showSpeedMenu(false);
        } else {
            setVisibility(VISIBLE);
        }
    }

    public void setCallback(TitleCallback callback) {
        mCallback = callback;
    }

    /**
     * setChecked here fires onCheckedChanged, but that listener ignores changes without a press,
     * so no callback is sent twice. This method never notifies the callback itself.
     */
    public void setDanmuEnabled(boolean enabled) {
        mDanmuEnabled = enabled;
        if (mDanmuSwitch != null) {
            mDanmuSwitch.setChecked(enabled);
        }
        syncToggleText(mDanmuText, enabled);
    }

    public void setSyncEnabled(boolean enabled) {
        mSyncEnabled = enabled;
        if (mSyncSwitch != null) {
            mSyncSwitch.setChecked(enabled);
        }
        syncToggleText(mSyncText, enabled);
    }

    /**
     * The speed label opens the menu only when it is GONE and closes it otherwise. Toggle labels
     * flip the stored state first, then report the new value.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_speed) {
            showSpeedMenu(mSpeedMenuWrapper.getVisibility() == GONE);
        } else if (view.getId() == R.id.iv_close) {
            if (mCallback != null) {
                mCallback.onCloseRequested(false);
            }
        } else if (view.getId() == R.id.tv_toggle_danmu) {
            setDanmuEnabled(!mDanmuEnabled);
            if (mCallback != null) {
                mCallback.onDanmuToggled(mDanmuEnabled);
            }
        } else if (view.getId() == R.id.tv_toggle_sync) {
            setSyncEnabled(!mSyncEnabled);
            if (mCallback != null) {
                mCallback.onSyncToggled(mSyncEnabled);
            }
        }
    }

    /**
     * Applies the switch's new state through setDanmuEnabled or setSyncEnabled so the boolean and
     * label follow the switch, then reports it.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Only react to changes made by the user, not to programmatic setChecked calls
        if (!compoundButton.isPressed()) {
            return;
        }
        if (compoundButton.getId() == R.id.switch_danmu) {
            setDanmuEnabled(checked);
            if (mCallback != null) {
                mCallback.onDanmuToggled(checked);
            }
        } else if (compoundButton.getId() == R.id.switch_sync) {
            setSyncEnabled(checked);
            if (mCallback != null) {
                mCallback.onSyncToggled(checked);
            }
        }
    }
}
