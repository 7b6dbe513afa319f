/*
 * Provides the title bar that a video controller places over a player: it inflates one layout
 * holding a title, a speed button with a dropdown menu, and buttons for the mini window, sharing,
 * a room, a "more" action and music. Every constructor wires the same click handlers, and those
 * handlers act on the ControlWrapper that the controller passes to attach, so attach has to run
 * before any button is pressed. The speed menu is built lazily by initPlayer the first time it
 * opens; picking an item sets the player speed, stores it through BrowserConfig, and changes the
 * speed button label. The controller then keeps the bar in step through the IControlComponent
 * callbacks: visibility, lock state, and player state, which also decides the padding around a
 * display cutout. The setVisibility override refreshes the speed label on every visibility change.
 */
package com.norvanex.moduleplayer.videocontroller.component;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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

import app.prefs.BookmarkPrefs;

import app.util.ScreenUtils;
import app.util.BrowserConfig;

import app.menu.UserSession;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.util.PlayerUtils;

/**
 * As an IControlComponent, the controller hands it the ControlWrapper through attach and then
 * drives it with visibility, lock, player-state and progress callbacks. getView returns the
 * instance itself, so the controller places this view directly.
 */
public class GeckoWebTitleView extends FrameLayout implements IControlComponent {
    /**
     * The "more" button's handler always passes true for automatic, so a receiver can tell this
     * path apart from any other caller that passes false.
     */
    public interface MoreClickCallback {
        void onMoreClick(boolean automatic);
    }


    /**
     * Code-only constructor. The whole setup runs inside one try block whose catch is empty, so if
     * the inflation or any lookup fails, the fields assigned after that point stay null and
     * nothing is reported.
     */
    public GeckoWebTitleView(@NonNull Context context) {
        super(context);
        try {
            // Because the layout is attached to this view, the findViewById calls that follow, and
            // the ones in later methods, resolve children of this title bar.
            LayoutInflater.from(getContext()).inflate(R.layout.dkplayer_layout_title_gecko_view, this, true);
            mTitleContainer = findViewById(R.id.title_container);
            TextView mSpeedTextView = findViewById(R.id.tv_speed);
            mSpeedTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The menu wrapper is looked up on each click rather than kept in a field.
                    // When it is GONE the click opens the menu, which builds its items first;
                    // otherwise the click closes it.
                    LinearLayout mSpeedMenuWrapper =
                            findViewById(R.id.ll_speed_menu_wrapper);
                    showSpeedCtrol(mSpeedMenuWrapper.getVisibility() == GONE);

                }
            });

            // Both views are shown or hidden together by hideLeftRightView.
            mV_left_hide = findViewById(R.id.v_left_hide);
            mV_right_hide = findViewById(R.id.v_right_hide);

            // mIv_small and mIv_more are the two icons whose visibility follows tiny-screen mode
            // in the delayed check and in onVisibilityChanged.
            mIv_small = findViewById(R.id.iv_small);
            mIv_small.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When an activity can be found and the player is not yet in the tiny window,
                    // it leaves full screen and then starts the tiny window. Otherwise it stops
                    // the tiny window only if it is active. mControlWrapper is dereferenced
                    // without a check, so attach must have run first.
                    if (PlayerUtils.scanForActivity(getContext()) != null
                            && !mControlWrapper.isTinyScreen()) {
                        // The icon is hidden as soon as the tiny window is requested, which
                        // matches the rule applied elsewhere that both icons are GONE in tiny
                        // mode.
                        mIv_small.setVisibility(GONE);
                        mControlWrapper.stopFullScreen();
                        mControlWrapper.startTinyScreen();
                    } else {
                        if (mControlWrapper.isTinyScreen()) {
                            mControlWrapper.stopTinyScreen();
                        }
                    }
                }

            });
            ImageView iv_dlna = findViewById(R.id.iv_dlna);
            iv_dlna.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The share action needs a host activity, so with none it does nothing;
                    // playback pauses before the share starts.
                    Activity activity = PlayerUtils.scanForActivity(getContext());
                    if (activity == null) {
                        return;
                    }
                    mControlWrapper.pause();
                    ShareActionHandler shareActionHandler =
                            new ShareActionHandler();
                    // The cast requires the host to be an AppCompatActivity. The URL is whatever
                    // setUrl stored, so it is null if setUrl was never called, and the title text
                    // is read at click time.
                    shareActionHandler.fetchAndDispatch((AppCompatActivity) activity,
                            mUrl,
                            mTitle.getText().toString(), "");
                }
            });
            // With no current user the room button is hidden, but its listener is still attached,
            // so making it visible later makes it live at once.
            ImageView ivRoom = findViewById(R.id.tv_room);
            if (UserSession.getCurrentUser() == null) {
                ivRoom.setVisibility(GONE);
            }
            ivRoom.setOnClickListener(new RoomClickListener(this));
            mIv_more = findViewById(R.id.iv_more);
            mIv_more.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is ignored when no hosting activity can be found. mCallback must
                    // already have been given through setCallback.
                    if (PlayerUtils.scanForActivity(getContext()) == null)
                        return;
                    mCallback.onMoreClick(true);
                }
            });
            ImageView iv_music = findViewById(R.id.iv_music);
            iv_music.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    Activity activity = PlayerUtils.scanForActivity(getContext());
                    // The "goMusic" preference is written before the window change and whether or
                    // not an activity is found.
                    BookmarkPrefs.setBoolean("goMusic", true);
                    if (activity != null) {
                        // Outside tiny mode, portrait orientation is requested before leaving full
                        // screen and starting the tiny window. Every branch ends in
                        // startTinyScreen, so the activity lookup and the tiny check only decide
                        // whether the orientation and full-screen steps run too.
                        if (!mControlWrapper.isTinyScreen()) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            mControlWrapper.stopFullScreen();
                            mControlWrapper.startTinyScreen();
                        } else {
                            mControlWrapper.startTinyScreen();
                        }
                    } else {
                        mControlWrapper.startTinyScreen();
                    }
                    // Hides the controller overlay after the switch, so the tiny window starts
                    // without controls on top.
                    mControlWrapper.hide();
                }
            });
            // Same switch as a plain click, plus a pause. Returning true consumes the long press,
            // so the plain click handler does not also fire.
            iv_music.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Activity activity = PlayerUtils.scanForActivity(getContext());
                    BookmarkPrefs.setBoolean("goMusic", true);
                    if (activity != null) {
                        if (!mControlWrapper.isTinyScreen()) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            mControlWrapper.stopFullScreen();
                            mControlWrapper.startTinyScreen();
                        } else {
                            mControlWrapper.startTinyScreen();
                        }
                    } else {
                        mControlWrapper.startTinyScreen();
                    }
                    mControlWrapper.hide();
                    mControlWrapper.pause();
                    return true;
                }
            });
            // The title view is shared by setTitle, the share handler and onPlayerStateChanged,
            // which toggles its selected state.
            mTitle = findViewById(R.id.tv_title);

            // Runs 300 ms after construction, so it sees mControlWrapper if attach has run by
            // then. If the wrapper is still null, the view is treated as not tiny and both icons
            // are shown.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mControlWrapper != null &&
                                mControlWrapper.isTinyScreen()) {
                            mIv_small.setVisibility(GONE);
                            mIv_more.setVisibility(GONE);
                        } else {
                            mIv_small.setVisibility(VISIBLE);
                            mIv_more.setVisibility(VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 300);
        } catch (Exception e) {

        }
    }

    private ImageView mIv_small;
    private ImageView mIv_more;
    private LinearLayout mTitleContainer;

    /**
     * Receives the "more" button presses; it is only set through setCallback.
     */
    private MoreClickCallback mCallback;
    private TextView mTitle;
    private View mV_left_hide;
    private View mV_right_hide;
    /**
     * onAttachedToWindow sets this flag and onDetachedFromWindow clears it.
     */
    private boolean mIsRegister;
    /**
     * Package-private; it is assigned only in attach and read by every button handler and player
     * callback.
     */
    ControlWrapper mControlWrapper;

    /**
     * Opening the menu always calls initPlayer first, so the items exist before the wrapper
     * becomes visible; initPlayer returns early once the items are built. Any failure while
     * toggling is swallowed.
     */
    private void showSpeedCtrol(boolean show) {
        try {
            LinearLayout mSpeedMenuWrapper =
                    findViewById(R.id.ll_speed_menu_wrapper);
            if (show) {
                initPlayer();
                mSpeedMenuWrapper.setVisibility(VISIBLE);
            } else {
                mSpeedMenuWrapper.setVisibility(GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Applies the selected or unselected text color and background to one speed item. The selected
     * style is used for at most one item at a time, because the click handler restyles every
     * child.
     */
    private void updateSpeedItemStyle(TextView textView, boolean isSelected) {
        if (isSelected) {
            textView.setTextColor(Color.parseColor("#3354F4"));
            textView.setBackgroundColor(Color.parseColor("#1AFFFFFF")); // 半透明白色
        } else {
            textView.setTextColor(Color.parseColor("#B3FFFFFF")); // 半透明白色
            textView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Besides storing the wrapper, it restores the speed label from the value saved in
     * BrowserConfig. The label is only rewritten when the stored value is not 1, so with a stored
     * 1.5 it reads "x1.5" and with 1 it keeps its layout text.
     */
    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
        if (controlWrapper != null) {
            try {
                TextView mSpeedTextView = findViewById(R.id.tv_speed);
                float speed = BrowserConfig.getInstance().getTextZoom();
                if (speed != 1f) {
                    mSpeedTextView.setText("x" + speed);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Assigned only by the constructor that takes a VodControlCallback, after its layout setup.
     */
    GeckoWebVodControlView.VodControlCallback mVcb;

    /**
     * Passing false shows both side views and passing true hides both.
     */
    public void hideLeftRightView(boolean left) {
        try {
            if (!left) {
                mV_left_hide.setVisibility(VISIBLE);
                mV_right_hide.setVisibility(VISIBLE);
            } else {
                mV_left_hide.setVisibility(GONE);
                mV_right_hide.setVisibility(GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Either value of hide sets the title container height to WRAP_CONTENT and reapplies the
     * layout params.
     */
    public void hideTopRightView(boolean hide) {
        try {
            if (!hide) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
                        mTitleContainer.getLayoutParams();
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                mTitleContainer.setLayoutParams(params);
            } else {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
                        mTitleContainer.getLayoutParams();
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                mTitleContainer.setLayoutParams(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the speed menu items once. The child-count guard makes later openings reuse the
     * existing items instead of adding a second set.
     */
    void initPlayer() {
        LinearLayout mSpeedItemContainer = findViewById(R.id.ll_speed_container);
        
        // 如果已经初始化过，直接返回
        if (mSpeedItemContainer.getChildCount() > 0) {
            return;
        }
        // 创建速度选项数组
        String[] speeds = {"0.5x", "0.75x", "1.0x", "1.25x", "1.5x", "1.75x", "2.0x", "2.5x", "3.0x", "4.0x", "5.0x", "6.0x", "7.0x", "8.0x", "16.0x"};

        // 动态创建速度选项
        for (String speedText : speeds) {
            TextView speedItem = new TextView(getContext());
            speedItem.setText(speedText);
            speedItem.setGravity(android.view.Gravity.CENTER);
            speedItem.setPadding(0, ScreenUtils.dpToPx(6), 0, ScreenUtils.dpToPx(6));
            speedItem.setTextSize(12);
            speedItem.setTypeface(null, android.graphics.Typeface.BOLD);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // 设置初始样式
            boolean isSelected = Math.abs(1 - Float.parseFloat(speedText.replace("x", ""))) < 0.01f;
            updateSpeedItemStyle(speedItem, isSelected);
            
            // 设置点击事件
            speedItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "1.25x" becomes 1.25f. That value is applied to the player and then saved
                    // through BrowserConfig.setTextZoom, which is where attach reads it back on
                    // the next attach.
                    float speed = Float.parseFloat(speedText.replace("x", ""));
                    mControlWrapper.setSpeed(speed);
                    BrowserConfig.getInstance().setTextZoom(speed);
                    
                    // 隐藏倍速控制面板
                    showSpeedCtrol(false);
                    
                    // 更新倍速按钮文本显示
                    TextView mSpeedTextView = findViewById(R.id.tv_speed);
                    // The label takes the item's own text, such as "1.25x". Both attach and
                    // setVisibility write the form "x" followed by the number instead.
                    mSpeedTextView.setText(speedText);
                    
                    // 更新所有选项的样式，将选中的高亮显示
                    for (int i = 0; i < mSpeedItemContainer.getChildCount(); i++) {
                        View child = mSpeedItemContainer.getChildAt(i);
                        if (child instanceof TextView) {
                            updateSpeedItemStyle((TextView) child, child == v);
                        }
                    }
                }
            });
            
            // Items fill the container's width and wrap their height, so the list grows vertically
            // in the order of the speeds array.
            mSpeedItemContainer.addView(speedItem, params);
        }
        
        // 设置收起按钮点击事件
        TextView speedCollapse = findViewById(R.id.tv_speed_collapse);
        if (speedCollapse != null) {
            speedCollapse.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSpeedCtrol(false);
                }
            });
        }
        
    }

    
    /**
     * Constructor used for XML inflation. Its setup matches the code-only constructor, including
     * the silent catch.
     */
    public GeckoWebTitleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        try {
            LayoutInflater.from(getContext()).inflate(R.layout.dkplayer_layout_title_gecko_view, this, true);
            mTitleContainer = findViewById(R.id.title_container);
            TextView mSpeedTextView = findViewById(R.id.tv_speed);
            mSpeedTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    LinearLayout mSpeedMenuWrapper =
                            findViewById(R.id.ll_speed_menu_wrapper);
                    // Opens the speed menu when its wrapper is GONE and closes it otherwise.
                    showSpeedCtrol(mSpeedMenuWrapper.getVisibility() == GONE);

                }
            });

            mV_left_hide = findViewById(R.id.v_left_hide);
            mV_right_hide = findViewById(R.id.v_right_hide);

            mIv_small = findViewById(R.id.iv_small);
            mIv_small.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Enters the tiny window from full screen, or leaves the tiny window when it
                    // is already active; mControlWrapper must be set by attach.
                    if (PlayerUtils.scanForActivity(getContext()) != null
                            && !mControlWrapper.isTinyScreen()) {
                        mIv_small.setVisibility(GONE);
                        mControlWrapper.stopFullScreen();
                        mControlWrapper.startTinyScreen();
                    } else {
                        if (mControlWrapper.isTinyScreen()) {
                            mControlWrapper.stopTinyScreen();
                        }
                    }
                }

            });
            ImageView iv_dlna = findViewById(R.id.iv_dlna);
            iv_dlna.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Activity activity = PlayerUtils.scanForActivity(getContext());
                    if (activity == null) {
                        return;
                    }
                    mControlWrapper.pause();
                    ShareActionHandler shareActionHandler =
                            new ShareActionHandler();
                    // Pauses playback, then shares the URL from setUrl and the current title; the
                    // host must be an AppCompatActivity.
                    shareActionHandler.fetchAndDispatch((AppCompatActivity) activity,
                            mUrl,
                            mTitle.getText().toString(), "");
                }
            });
            ImageView ivRoom = findViewById(R.id.tv_room);
            // The room button is hidden when there is no current user, but it keeps its listener.
            if (UserSession.getCurrentUser() == null) {
                ivRoom.setVisibility(GONE);
            }
            ivRoom.setOnClickListener(new RoomClickListener(this));
            mIv_more = findViewById(R.id.iv_more);
            mIv_more.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PlayerUtils.scanForActivity(getContext()) == null)
                        return;
                    mCallback.onMoreClick(true);
                }
            });
            ImageView iv_music = findViewById(R.id.iv_music);
            iv_music.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    Activity activity = PlayerUtils.scanForActivity(getContext());
                    // Writes the "goMusic" flag and ends in the tiny window, requesting portrait
                    // first when leaving full screen.
                    BookmarkPrefs.setBoolean("goMusic", true);
                    if (activity != null) {
                        if (!mControlWrapper.isTinyScreen()) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            mControlWrapper.stopFullScreen();
                            mControlWrapper.startTinyScreen();
                        } else {
                            mControlWrapper.startTinyScreen();
                        }
                    } else {
                        mControlWrapper.startTinyScreen();
                    }
                    mControlWrapper.hide();
                }
            });
            // Long press repeats the music switch and also pauses; returning true stops the click
            // handler from firing too.
            iv_music.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Activity activity = PlayerUtils.scanForActivity(getContext());
                    BookmarkPrefs.setBoolean("goMusic", true);
                    if (activity != null) {
                        if (!mControlWrapper.isTinyScreen()) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            mControlWrapper.stopFullScreen();
                            mControlWrapper.startTinyScreen();
                        } else {
                            mControlWrapper.startTinyScreen();
                        }
                    } else {
                        mControlWrapper.startTinyScreen();
                    }
                    mControlWrapper.hide();
                    mControlWrapper.pause();
                    return true;
                }
            });
            mTitle = findViewById(R.id.tv_title);

            // Delayed tiny-mode check that shows or hides the small and more icons 300 ms after
            // construction.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mControlWrapper != null &&
                                mControlWrapper.isTinyScreen()) {
                            mIv_small.setVisibility(GONE);
                            mIv_more.setVisibility(GONE);
                        } else {
                            mIv_small.setVisibility(VISIBLE);
                            mIv_more.setVisibility(VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 300);
        } catch (Exception e) {

        }
    }

    /**
     * Constructor with a default style attribute. It runs the same setup as the other
     * constructors.
     */
    public GeckoWebTitleView(@NonNull Context context, @Nullable AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            LayoutInflater.from(getContext()).inflate(R.layout.dkplayer_layout_title_gecko_view, this, true);
            mTitleContainer = findViewById(R.id.title_container);
            TextView mSpeedTextView = findViewById(R.id.tv_speed);
            mSpeedTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    LinearLayout mSpeedMenuWrapper =
                            findViewById(R.id.ll_speed_menu_wrapper);
                    // Opens the speed menu when its wrapper is GONE and closes it otherwise.
                    showSpeedCtrol(mSpeedMenuWrapper.getVisibility() == GONE);

                }
            });

            mV_left_hide = findViewById(R.id.v_left_hide);
            mV_right_hide = findViewById(R.id.v_right_hide);

            mIv_small = findViewById(R.id.iv_small);
            mIv_small.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Enters the tiny window from full screen, or leaves the tiny window when it
                    // is already active; mControlWrapper must be set by attach.
                    if (PlayerUtils.scanForActivity(getContext()) != null
                            && !mControlWrapper.isTinyScreen()) {
                        mIv_small.setVisibility(GONE);
                        mControlWrapper.stopFullScreen();
                        mControlWrapper.startTinyScreen();
                    } else {
                        if (mControlWrapper.isTinyScreen()) {
                            mControlWrapper.stopTinyScreen();
                        }
                    }
                }

            });
            ImageView iv_dlna = findViewById(R.id.iv_dlna);
            iv_dlna.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Activity activity = PlayerUtils.scanForActivity(getContext());
                    if (activity == null) {
                        return;
                    }
                    mControlWrapper.pause();
                    ShareActionHandler shareActionHandler =
                            new ShareActionHandler();
                    // Pauses playback, then shares the URL from setUrl and the current title; the
                    // host must be an AppCompatActivity.
                    shareActionHandler.fetchAndDispatch((AppCompatActivity) activity,
                            mUrl,
                            mTitle.getText().toString(), "");
                }
            });
            ImageView ivRoom = findViewById(R.id.tv_room);
            // The room button is hidden when there is no current user, but it keeps its listener.
            if (UserSession.getCurrentUser() == null) {
                ivRoom.setVisibility(GONE);
            }
            ivRoom.setOnClickListener(new RoomClickListener(this));
            mIv_more = findViewById(R.id.iv_more);
            mIv_more.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PlayerUtils.scanForActivity(getContext()) == null)
                        return;
                    mCallback.onMoreClick(true);
                }
            });
            ImageView iv_music = findViewById(R.id.iv_music);
            iv_music.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    Activity activity = PlayerUtils.scanForActivity(getContext());
                    // Writes the "goMusic" flag and ends in the tiny window, requesting portrait
                    // first when leaving full screen.
                    BookmarkPrefs.setBoolean("goMusic", true);
                    if (activity != null) {
                        if (!mControlWrapper.isTinyScreen()) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            mControlWrapper.stopFullScreen();
                            mControlWrapper.startTinyScreen();
                        } else {
                            mControlWrapper.startTinyScreen();
                        }
                    } else {
                        mControlWrapper.startTinyScreen();
                    }
                    mControlWrapper.hide();
                }
            });
            // Long press repeats the music switch and also pauses; returning true stops the click
            // handler from firing too.
            iv_music.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Activity activity = PlayerUtils.scanForActivity(getContext());
                    BookmarkPrefs.setBoolean("goMusic", true);
                    if (activity != null) {
                        if (!mControlWrapper.isTinyScreen()) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            mControlWrapper.stopFullScreen();
                            mControlWrapper.startTinyScreen();
                        } else {
                            mControlWrapper.startTinyScreen();
                        }
                    } else {
                        mControlWrapper.startTinyScreen();
                    }
                    mControlWrapper.hide();
                    mControlWrapper.pause();
                    return true;
                }
            });
            mTitle = findViewById(R.id.tv_title);

            // Delayed tiny-mode check that shows or hides the small and more icons 300 ms after
            // construction.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mControlWrapper != null &&
                                mControlWrapper.isTinyScreen()) {
                            mIv_small.setVisibility(GONE);
                            mIv_more.setVisibility(GONE);
                        } else {
                            mIv_small.setVisibility(VISIBLE);
                            mIv_more.setVisibility(VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 300);
        } catch (Exception e) {

        }
    }

    /**
     * Constructor that also keeps a VodControlCallback. It runs the same setup as the other
     * constructors.
     */
    public GeckoWebTitleView(@NonNull Context context, GeckoWebVodControlView.VodControlCallback vcb) {
        super(context);
        try {
            LayoutInflater.from(getContext()).inflate(R.layout.dkplayer_layout_title_gecko_view, this, true);
            mTitleContainer = findViewById(R.id.title_container);
            TextView mSpeedTextView = findViewById(R.id.tv_speed);
            mSpeedTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    LinearLayout mSpeedMenuWrapper =
                            findViewById(R.id.ll_speed_menu_wrapper);
                    // Opens the speed menu when its wrapper is GONE and closes it otherwise.
                    showSpeedCtrol(mSpeedMenuWrapper.getVisibility() == GONE);

                }
            });

            mV_left_hide = findViewById(R.id.v_left_hide);
            mV_right_hide = findViewById(R.id.v_right_hide);

            mIv_small = findViewById(R.id.iv_small);
            mIv_small.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Enters the tiny window from full screen, or leaves the tiny window when it
                    // is already active; mControlWrapper must be set by attach.
                    if (PlayerUtils.scanForActivity(getContext()) != null
                            && !mControlWrapper.isTinyScreen()) {
                        mIv_small.setVisibility(GONE);
                        mControlWrapper.stopFullScreen();
                        mControlWrapper.startTinyScreen();
                    } else {
                        if (mControlWrapper.isTinyScreen()) {
                            mControlWrapper.stopTinyScreen();
                        }
                    }
                }

            });
            ImageView iv_dlna = findViewById(R.id.iv_dlna);
            iv_dlna.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Activity activity = PlayerUtils.scanForActivity(getContext());
                    if (activity == null) {
                        return;
                    }
                    mControlWrapper.pause();
                    ShareActionHandler shareActionHandler =
                            new ShareActionHandler();
                    // Pauses playback, then shares the URL from setUrl and the current title; the
                    // host must be an AppCompatActivity.
                    shareActionHandler.fetchAndDispatch((AppCompatActivity) activity,
                            mUrl,
                            mTitle.getText().toString(), "");
                }
            });
            ImageView ivRoom = findViewById(R.id.tv_room);
            // The room button is hidden when there is no current user, but it keeps its listener.
            if (UserSession.getCurrentUser() == null) {
                ivRoom.setVisibility(GONE);
            }
            ivRoom.setOnClickListener(new RoomClickListener(this));
            mIv_more = findViewById(R.id.iv_more);
            mIv_more.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PlayerUtils.scanForActivity(getContext()) == null)
                        return;
                    mCallback.onMoreClick(true);
                }
            });
            ImageView iv_music = findViewById(R.id.iv_music);
            iv_music.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    Activity activity = PlayerUtils.scanForActivity(getContext());
                    // Writes the "goMusic" flag and ends in the tiny window, requesting portrait
                    // first when leaving full screen.
                    BookmarkPrefs.setBoolean("goMusic", true);
                    if (activity != null) {
                        if (!mControlWrapper.isTinyScreen()) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            mControlWrapper.stopFullScreen();
                            mControlWrapper.startTinyScreen();
                        } else {
                            mControlWrapper.startTinyScreen();
                        }
                    } else {
                        mControlWrapper.startTinyScreen();
                    }
                    mControlWrapper.hide();
                }
            });
            // Long press repeats the music switch and also pauses; returning true stops the click
            // handler from firing too.
            iv_music.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Activity activity = PlayerUtils.scanForActivity(getContext());
                    BookmarkPrefs.setBoolean("goMusic", true);
                    if (activity != null) {
                        if (!mControlWrapper.isTinyScreen()) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            mControlWrapper.stopFullScreen();
                            mControlWrapper.startTinyScreen();
                        } else {
                            mControlWrapper.startTinyScreen();
                        }
                    } else {
                        mControlWrapper.startTinyScreen();
                    }
                    mControlWrapper.hide();
                    mControlWrapper.pause();
                    return true;
                }
            });
            mTitle = findViewById(R.id.tv_title);

            // Delayed tiny-mode check that shows or hides the small and more icons 300 ms after
            // construction.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mControlWrapper != null &&
                                mControlWrapper.isTinyScreen()) {
                            mIv_small.setVisibility(GONE);
                            mIv_more.setVisibility(GONE);
                        } else {
                            mIv_small.setVisibility(VISIBLE);
                            mIv_more.setVisibility(VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 300);
        } catch (Exception e) {

        }
        // Assigned outside the try block, so the callback is kept even when the layout setup above
        // failed.
        mVcb = vcb;
    }

    /**
     * Must be called before the "more" button is pressed, because that handler calls mCallback
     * without a null check.
     */
    public void setCallback(MoreClickCallback callback) {
        mCallback = callback;
    }

    /**
     * The stored URL is read only when the share button is clicked, so it can be changed at any
     * time before then.
     */
    public void setUrl(String url) {
        mUrl = url;
    }

    String mUrl;


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Sets the registration flag on the first attach to a window; a repeated attach leaves it
        // unchanged.
        if (!mIsRegister) {
            mIsRegister = true;
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Clears the flag that onAttachedToWindow set, so the next attach sets it again.
            if (mIsRegister) {
                mIsRegister = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs mTitle, so it depends on the constructor's inflation having succeeded.
     */
    public void setTitle(String v) {
        mTitle.setText(v);
    }

    @Override
    public View getView() {
        return this;
    }


    /**
     * Follows the controller's show and hide requests but only changes visibility when the state
     * actually differs; the animation argument is not used. Each change goes through the
     * setVisibility override, which also refreshes the speed label.
     */
    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        try {
            if (isVisible) {
                if (this.getVisibility() == GONE) {
                    this.setVisibility(VISIBLE);
                    try {
                        // Each time the bar reappears, tiny mode is checked again: both icons are
                        // hidden in the tiny window and shown otherwise, and a null wrapper counts
                        // as not tiny.
                        if (mIv_small != null) {
                            if (mControlWrapper != null &&
                                    mControlWrapper.isTinyScreen()) {
                                mIv_small.setVisibility(GONE);
                                mIv_more.setVisibility(GONE);
                            } else {
                                mIv_small.setVisibility(VISIBLE);
                                mIv_more.setVisibility(VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                if (this.getVisibility() == VISIBLE) {
                    this.setVisibility(GONE);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hides the whole bar while the controller is locked and shows it on unlock, which also
     * refreshes the speed label through setVisibility.
     */
    @Override
    public void onLockStateChanged(boolean isLocked) {
        if (isLocked) {
            this.setVisibility(GONE);
        } else {
            this.setVisibility(VISIBLE);
        }
    }

    /**
     * Entering full screen shows the bar only if the controls are showing and not locked. The
     * title is marked selected in full screen and unselected in every other state.
     */
    @Override
    public void onPlayerStateChanged(int playState) {
        try {
            if (playState == VideoView.PLAYER_FULL_SCREEN) {
                if (mControlWrapper.isShowing() && !mControlWrapper.isLocked()) {
                    this.setVisibility(VISIBLE);
                }
                mTitle.setSelected(true);
            } else {
                mTitle.setSelected(false);
            }
            Activity activity = PlayerUtils.scanForActivity(getContext());
            // Padding for a display cutout is recomputed on each state change from the requested
            // orientation. For example, with a cutout height of 80 px, landscape pads the left by
            // 80, reverse landscape pads the right by 80, portrait clears the padding, and any
            // other orientation leaves it as it was.
            if (activity != null && mControlWrapper.hasCutout()) {
                int orientation = activity.getRequestedOrientation();
                int cutoutHeight = mControlWrapper.getCutoutHeight();
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    mTitleContainer.setPadding(0, 0, 0, 0);
                } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    mTitleContainer.setPadding(cutoutHeight, 0, 0, 0);
                } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    mTitleContainer.setPadding(0, 0, cutoutHeight, 0);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Play states need no handling here; only player states such as full screen affect this bar.
     */
    @Override
    public void onPlayStateChanged(int playState) {
    }

    /**
     * Progress updates are ignored because the bar shows no position.
     */
    @Override
    public void setProgress(int duration, int position) {

    }

    /**
     * Every visibility change rewrites the speed label from the player's current speed, so a speed
     * of 1.5 reads "x1.5". The null checks cover calls made before the layout is inflated or
     * before attach has run.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        TextView mSpeedTextView = findViewById(R.id.tv_speed);
        if (mSpeedTextView != null && mControlWrapper != null) {
            mSpeedTextView.setText("x" + mControlWrapper.getSpeed());
        }
    }
}
