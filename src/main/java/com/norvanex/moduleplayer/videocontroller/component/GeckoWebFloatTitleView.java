/*
 * Provides the title bar of a floating web-video player as a DKPlayer control component. A tap on
 * the speed label toggles a ten-entry speed menu; the close button asks the CloseCallback to close
 * (tap) or to close all (long press). The cast button opens a sharing panel for mUrl, the music
 * button shrinks the player to tiny-screen mode, and a switch saves a per-host record that
 * controls automatic popup. attach supplies the ControlWrapper that most actions need, and setUrl
 * supplies the address used for casting and by the room button.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.norvanex.modulebase.events.PowerBean;
import com.norvanex.modulecomom.ShareActionHandler;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.moduleplayer.R;

import app.menu.UserSession;
import app.prefs.BookmarkPrefs;

import app.util.BrowserConfig;
import app.util.ToastUtils;
import app.util.UrlUtils;
import app.util.ScreenUtils;

import app.browser.AiHostActivity;
import app.permissions.PermissionManager;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.util.PlayerUtils;

public class GeckoWebFloatTitleView extends FrameLayout implements IControlComponent, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    ControlWrapper mControlWrapper;
    String mUrl;
    public interface CloseCallback {
        void onCloseRequested(boolean closeAll);
    }

    private TextView mSpeedText;
    private ImageView mCloseButton;
    private ImageView mDlnaButton;
    private ImageView mMusicButton;
    private SwitchCompat mAutoSwitch;
    private View mAutoContainer;
    private LinearLayout mSpeedMenuWrapper;
    private LinearLayout mSpeedContainer;
    private CloseCallback mCallback;

    public GeckoWebFloatTitleView(Context context) {
        this(context, null);
    }

    public GeckoWebFloatTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GeckoWebFloatTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflates into this view itself, so every later findViewById looks inside the inflated
        // title layout.
        LayoutInflater.from(getContext()).inflate(R.layout.dkplayer_layout_float_gecko_title_view, this, true);

        mSpeedText = findViewById(R.id.tv_speed);
        mSpeedMenuWrapper = findViewById(R.id.ll_speed_menu_wrapper);
        mSpeedContainer = findViewById(R.id.ll_speed_container);
        mCloseButton = findViewById(R.id.iv_close);
        mDlnaButton = findViewById(R.id.iv_dlna);
        mMusicButton = findViewById(R.id.iv_music);
        mAutoContainer = findViewById(R.id.auto_container);
        mAutoSwitch = findViewById(R.id.switch_auto);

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

        ImageView tv_room = findViewById(R.id.tv_room);
        // The room button is hidden without a user session but still gets its listener.
        if (UserSession.getCurrent() == null) {
            tv_room.setVisibility(GONE);
        }
        tv_room.setOnClickListener(new TogetherPlayClickListener(this));

        mDlnaButton.setOnClickListener(this);
        mMusicButton.setOnClickListener(this);
        mMusicButton.setOnLongClickListener(new OnLongClickListener() {
            // Long press pauses as well, while a tap keeps playback going.
            @Override
            public boolean onLongClick(View v) {
                return goMusicMode(true);
            }
        });
        mAutoSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Sets the goMusic preference before the null check, so the flag is written even when this
     * returns false. When the player is not already tiny and an activity is found, it forces
     * portrait and leaves full screen before going tiny. The controls are then hidden. Returns
     * true to consume a long press.
     */
    private boolean goMusicMode(boolean pause) {
        Activity activity = PlayerUtils.scanForActivity(getContext());
        BookmarkPrefs.setBoolean("goMusic", true);
        if (mControlWrapper == null) return false;

        if (activity != null && !mControlWrapper.isTinyScreen()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mControlWrapper.stopFullScreen();
            mControlWrapper.startTinyScreen();
        } else {
            mControlWrapper.startTinyScreen();
        }
        mControlWrapper.hide();
        if (pause) {
            mControlWrapper.pause();
        }
        return true;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
        updateSpeedText();
        syncAutoPopupState();
    }

    /**
     * Expects screen coordinates, because isTouchInside compares against getLocationOnScreen. A
     * hidden speed menu never counts as a hit.
     */
    public boolean isTouchInInteractiveArea(float x, float y) {
        return isTouchInside(x, y, findViewById(R.id.title_container))
                || isTouchInside(x, y, mSpeedMenuWrapper);
    }

    private void syncAutoPopupState() {
        // The switch is shown only inside an AiHostActivity whose auto-small-mode setting is not
        // 2. Any exception hides it.
        try {
            Context context = getContext();
            if (!(context instanceof AiHostActivity)
                    || SettingsCache.getInstance().getAutoSmallMode() == 2) {
                mAutoContainer.setVisibility(GONE);
                return;
            }

            boolean supported = PermissionManager.getNotificationStatus(
                    UrlUtils.getHost2(((AiHostActivity) context).getUrl())) != PowerBean.Status.deny;
            mAutoContainer.setVisibility(VISIBLE);
            // Detaching the listener stops the programmatic setChecked from re-entering
            // onCheckedChanged.
            mAutoSwitch.setOnCheckedChangeListener(null);
            mAutoSwitch.setChecked(supported);
            mAutoSwitch.setOnCheckedChangeListener(this);
        } catch (Exception e) {
            mAutoContainer.setVisibility(GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a switch change made by the user's press is saved. Programmatic changes return
        // here.
        if (!buttonView.isPressed()) {
            return;
        }

        Context context = getContext();
        if (context instanceof AiHostActivity) {
            String host = UrlUtils.getHost2(((AiHostActivity) context).getUrl());
            // Saves 0 under the PACE record when the switch is on and 1 when it is off, keyed by
            // the page host.
            PermissionManager.upsertRecord(host, host, "PACE", isChecked ? 0 : 1);
            if (!isChecked) {
                ToastUtils.showGlobalToast(getContext().getString(R.string.webpage_close_supervideo));
                if (mCallback != null) {
                    // false closes only this window, as a tap on close does.
                    mCallback.onCloseRequested(false);
                }
            }
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        // Visibility and the animation change only on a real transition, so repeated calls do not
        // restart the animation.
        if (isVisible) {
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
                if (anim != null) {
                    this.startAnimation(anim);
                }
            }
        } else {
            // Hiding the bar always collapses the speed menu first, even when the bar is already
            // gone.
            showSpeedMenu(false);
            if (getVisibility() != GONE) {
                setVisibility(GONE);
                if (anim != null) {
                    this.startAnimation(anim);
                }
            }
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // These three state values collapse the speed menu. Other states leave it as it is.
        switch (playState) {
            case -1:
            case 0:
            case 5:
                showSpeedMenu(false);
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        try {
            if (mControlWrapper != null) {
                Activity activity = PlayerUtils.scanForActivity(getContext());
                // Padding changes only on a cutout screen. The base padding is 16, 26, 16 and 12
                // dp, and the cutout height is added on the side the cutout faces. For example, at
                // density 3 with an 80 px cutout in landscape, the left padding is 48 + 80 = 128
                // px. Other orientations keep the base padding.
                if (activity != null && mControlWrapper.hasCutout()) {
                    int orientation = activity.getRequestedOrientation();
                    int cutoutHeight = mControlWrapper.getCutoutHeight();
                    int paddingLeft = ScreenUtils.dpToPx(16);
                    int paddingTop = ScreenUtils.dpToPx(26);
                    int paddingRight = ScreenUtils.dpToPx(16);
                    int paddingBottom = ScreenUtils.dpToPx(12);
                    if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        paddingLeft += cutoutHeight;
                    } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                        paddingRight += cutoutHeight;
                    }
                    findViewById(R.id.title_container).setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        // While locked, the bar and its menu are hidden. Unlocking shows the bar, but the menu
        // stays closed.
        if (isLocked) {
            setVisibility(GONE);
            showSpeedMenu(false);
        } else {
            setVisibility(VISIBLE);
        }
    }

    @Override
    public void setProgress(int duration, int position) {
        updateSpeedText();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_speed) {
            // Toggles: the menu opens only when it is currently GONE.
            showSpeedMenu(mSpeedMenuWrapper.getVisibility() == GONE);
            return;
        }
        if (id == R.id.iv_close) {
            if (mCallback != null) {
                mCallback.onCloseRequested(false);
            }
            return;
        }
        if (id == R.id.iv_dlna) {
            openDlnaPanel();
            return;
        }
        if (id == R.id.iv_music) {
            goMusicMode(false);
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

    private void initSpeedItems() {
        // The items are built on first open only. Later opens just move the highlight to the
        // current speed.
        if (mSpeedContainer.getChildCount() != 0) {
            refreshSpeedItemSelection();
            return;
        }
        String[] array = new String[]{"0.5x", "0.75x", "1.0x", "1.25x", "1.5x", "1.75x", "2.0x", "2.5x", "3.0x", "4.0x"};
        for (String string : array) {
            // The value comes from the label, so "1.25x" gives 1.25f. Labels and values therefore
            // cannot drift apart.
            final float speed = Float.parseFloat(string.replace("x", ""));
            TextView tv = new TextView(getContext());
            tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, ScreenUtils.dpToPx(6), 0, ScreenUtils.dpToPx(6));
            tv.setTextSize(11f);
            tv.setTypeface(null, Typeface.BOLD);
            tv.setText(string);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mControlWrapper != null) {
                        mControlWrapper.setSpeed(speed);
                    }
                    // The chosen speed is also stored through BrowserConfig, and updateSpeedText
                    // shows that stored value when no wrapper is attached.
                    BrowserConfig.getInstance().setTextZoom(speed);
                    updateSpeedText();
                    refreshSpeedItemSelection();
                    showSpeedMenu(false);
                }
            });
            mSpeedContainer.addView(tv);
        }
        refreshSpeedItemSelection();
    }

    private void refreshSpeedItemSelection() {
        // Without a wrapper, 1.0x is highlighted.
        float currentSpeed = mControlWrapper != null ? mControlWrapper.getSpeed() : 1f;
        for (int i = 0; i < mSpeedContainer.getChildCount(); i++) {
            View child = mSpeedContainer.getChildAt(i);
            if (child instanceof TextView) {
                TextView tv = (TextView) child;
                float value = Float.parseFloat(tv.getText().toString().replace("x", ""));
                // The 0.01 tolerance avoids exact float comparison between the parsed label and
                // the player's speed.
                boolean selected = Math.abs(value - currentSpeed) < 0.01f;
                tv.setTextColor(Color.parseColor(selected ? "#3354F4" : "#B3FFFFFF"));
                tv.setBackgroundColor(Color.parseColor(selected ? "#1AFFFFFF" : "#00000000"));
            }
        }
    }

    private boolean isTouchInside(float x, float y, View view) {
        // A null or not-VISIBLE view never matches. The edges count as inside.
        if (view == null || view.getVisibility() != VISIBLE) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return x >= location[0]
                && x <= location[0] + view.getWidth()
                && y >= location[1]
                && y <= location[1] + view.getHeight();
    }

    private void updateSpeedText() {
        if (mSpeedText == null) {
            return;
        }
        float defaultSpeed = BrowserConfig.getInstance().getTextZoom();
        float speed = mControlWrapper != null ? mControlWrapper.getSpeed() : defaultSpeed;
        // Shows the raw float, so a speed of 1 reads "x1.0" and 1.5 reads "x1.5".
        mSpeedText.setText("x" + speed);
    }

    private void openDlnaPanel() {
        Activity activity = PlayerUtils.scanForActivity(getContext());
        // Needs both a host activity and an attached wrapper. That activity must be an
        // AppCompatActivity for the cast below. Playback pauses before the share handler takes
        // over.
        if (activity == null || mControlWrapper == null) {
            return;
        }
        mControlWrapper.pause();
        ShareActionHandler dlnaActionHandler = new ShareActionHandler();
        dlnaActionHandler.fetchAndDispatch((AppCompatActivity) activity, mUrl, "", "");
    }

    public void setCallback(CloseCallback callback) {
        mCallback = callback;
    }

    /**
     * The address handed to the cast panel and sent by TogetherPlayClickListener.
     */
    public void setUrl(String url) {
        mUrl = url;
    }
}
