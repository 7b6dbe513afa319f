/*
 * Player controller for web-sourced video, built on VideoControllerBase.
 * addDefaultControlComponent assembles the prepare, title, playback-control, completion, error and
 * gesture components, then records the play in history on a background pool unless incognito mode
 * is on. A long press raises playback speed to a configured value, vertical dragging adjusts it
 * while the speed label is shown, and release restores the earlier speed. The back key, the
 * lock-free exit paths and the use-web label post RemovePlayViewEvent. Floating-window mode swaps
 * the normal title component for a floating one and turns gestures off; exiting swaps them back.
 */
package com.norvanex.moduleplayer.videocontroller;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.geek.thread.GeekThreadPools;
import com.norvanex.modulebase.events.RemovePlayViewEvent;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleplayer.R;
import com.norvanex.moduleplayer.sysplayer.TCControllerFloat;
import com.norvanex.moduleplayer.videocontroller.component.CompleteView;
import com.norvanex.moduleplayer.videocontroller.component.ErrorView;
import com.norvanex.moduleplayer.videocontroller.component.GeckoWebFloatTitleView;
import com.norvanex.moduleplayer.videocontroller.component.GeckoWebTitleView;
import com.norvanex.moduleplayer.videocontroller.component.GeckoWebVodControlView;
import com.norvanex.moduleplayer.videocontroller.component.GestureView;
import com.norvanex.moduleplayer.videocontroller.component.LiveControlView;
import com.norvanex.moduleplayer.videocontroller.component.PrepareView;
import com.norvanex.moduleplayer.videocontroller.component.TCVodMoreView;

import com.example.moduledatabase.sql.PlayerHistoryProviderWrapper;

import java.math.BigDecimal;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;

import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.util.PlayerUtils;

public class GeckoWebVideoController extends VideoControllerBase implements View.OnClickListener {

    CompleteView mCompleteView;
    private GeckoWebTitleView mTitleView;
    private GeckoWebFloatTitleView mFloatTitleView;

    /**
     * Passed to the title and VOD control views when addDefaultControlComponent builds them, so
     * setCallBack must run before that call or those views receive null.
     */
    GeckoWebVodControlView.VodControlCallback mVcb;

    /**
     * Looked up in initView; shown or hidden by the title bar's more button and closed on every
     * controller visibility change.
     */
    private TCVodMoreView mVodMoreView;


    private View tv_useweb;

    /**
     * Null until setFloatCallBack is called; when set, it is told about each visibility change.
     */
    private TCControllerFloat.ControllerCallback mFloatCallBack;

    public GeckoWebVideoController(@NonNull Context context) {
        this(context, null);
    }

    public GeckoWebVideoController(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GeckoWebVideoController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Uses the title as the history site name and the play url as the source url.
     */
    public void addDefaultControlComponent(String title, boolean isLive, String url, String fallback) {
        addDefaultControlComponent(title, isLive, url, fallback, title, url);
    }

    public void addDefaultControlComponent(final String title, boolean isLive, final String url, final String fallback, final String siteName, final String sourceurl) {
        mCompleteView = new CompleteView(getContext());
        ErrorView errorView = new ErrorView(getContext());
        errorView.setUrl(fallback);
        // Kept so enterFloatControlMode can hand the same url to the floating title view later.
        mUrl = url;
        PrepareView prepareView = new PrepareView(getContext());
        prepareView.setClickStart();
        mTitleView = new GeckoWebTitleView(getContext(), mVcb);
        mTitleView.setCallback(new GeckoWebTitleView.MoreClickCallback() {
            @Override
            public void onMoreClick(boolean isShow) {
                // Relies on initView having already found mVodMoreView.
                mVodMoreView.setVisibility(isShow ? VISIBLE : GONE);

            }
        });
        mTitleView.setUrl(url);
        mTitleView.setTitle(title);
        // Live streams get the live control bar and, through setCanChangePosition below, seeking
        // is disabled; on-demand video gets the VOD bar with the callback and source url.
        if (isLive) {
            addControlComponent(new LiveControlView(getContext()));
        } else {
            addControlComponent(new GeckoWebVodControlView(getContext(), url, title, mVcb, sourceurl));
        }
        addControlComponent(prepareView, mTitleView, mCompleteView, errorView);
        addControlComponent(new GestureView(getContext()));
        setCanChangePosition(!isLive);
        // The history write runs off the caller's thread and any exception is swallowed, so a
        // database failure never interrupts playback; it is skipped whenever isOpenIncognitog
        // returns anything but 0.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    if (BaseApplication.getAppContext().isOpenIncognitog() == 0)
                        PlayerHistoryProviderWrapper.addHistory(siteName, url, fallback);
                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * Returns the inherited map itself, not a copy, so callers that modify it change the
     * controller's component set.
     */
    public LinkedHashMap<IControlComponent, Boolean> getmControlComponents() {
        return mControlComponents;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dkplayer_layout_gecko_web_controller;
    }

    public TextView mTv_speed_3x;

    @Override
    protected void initView() {
        super.initView();
        // Controls auto-hide after this timeout instead of the base default.
        setDismissTimeout(6000);
        mTv_speed_3x = findViewById(R.id.tv_speed_3x);
        mLockButton = findViewById(R.id.lock);
        mLockButton.setOnClickListener(this);
        mLoadingProgress = findViewById(R.id.loading);
        // Tapping the loading spinner leaves the player the same way the use-web label and the
        // back key do.
        mLoadingProgress.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new RemovePlayViewEvent(true));
            }
        });
        mTv_speed = findViewById(R.id.tv_speed);
        tv_useweb = findViewById(R.id.tv_useweb);
        tv_useweb.setOnClickListener(this);
        setEnableInNormal(true);

        mVodMoreView = findViewById(R.id.vodMoreView);
        mVodMoreView.setPuMan();

        mVodMoreView.hideSpeed();

        mVodMoreView.setCallback(new TCVodMoreView.Callback() {
            @Override
            public void onFull(int scale) {
                mControlWrapper.setScreenScaleType(scale);
            }

            @Override
            public void onMirrorChange(boolean mirror) {
                mControlWrapper.setMirrorRotation(mirror);
            }

            @Override
            public void onSpeedChange(float speed) {
                setSpeed(speed);
            }
        });
        // Shows the controls immediately so they are visible when the view first appears.
        show();
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.lock) {
            mControlWrapper.toggleLockState();
        } else if (i == R.id.tv_useweb) {
            EventBus.getDefault().post(new RemovePlayViewEvent(true));
        }

    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Saves the current speed so the release branch of onTouchEvent can restore it;
        // default_speed is reset from settings and becomes the baseline for drag adjustment.
        origin_speed = mControlWrapper.getSpeed();
        default_speed = com.norvanex.modulefunc.utils.SettingsCache.getInstance().getLongPressSpeed();
        mTv_speed_3x.setText(getContext().getString(R.string.speed_f) + default_speed);
        mTv_speed_3x.setVisibility(View.VISIBLE);
        setSpeed(com.norvanex.modulefunc.utils.SettingsCache.getInstance().getLongPressSpeed());
        super.onLongPress(e);
    }

    /**
     * Drag-adjusted speed; starts at 2.0 but is overwritten from settings on each long press and
     * release.
     */
    float default_speed = 2.0f;

    /**
     * Y of the previous move event; 0 means no previous sample, so the first move after a release
     * only records a position.
     */
    private float lastpos = 0;
    float origin_speed = 0f;


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // On release or cancel the temporary speed ends, the label is hidden and reset, and
            // the saved speed is reapplied.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                if (mTv_speed_3x.getVisibility() == VISIBLE) {
                    mTv_speed_3x.setVisibility(GONE);
                    default_speed = com.norvanex.modulefunc.utils.SettingsCache.getInstance().getLongPressSpeed();
                    mTv_speed_3x.setText(getContext().getString(R.string.speed_f) + default_speed);
                    setSpeed(origin_speed);
                }

                lastpos = 0;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // While the long-press speed label is shown, vertical dragging adjusts the speed
                if (mTv_speed_3x.getVisibility() == VISIBLE && lastpos != 0) {
                    // Dragging up raises the speed: moving 40 px up gives (lastpos - y) = 40,
                    // times 0.0125 adds 0.5, so 2.0 becomes 2.5. Outside 0.5 to 4 the label and
                    // player are not updated, but default_speed keeps accumulating, so the finger
                    // must travel back past the bound before changes take effect again.
                    default_speed += (lastpos - event.getY()) * 0.0125f;
                    if (default_speed <= 4 && default_speed >= 0.5) {
                        // Rounding is for the label only: 2.4375 shows as 2.4 while the player
                        // receives the unrounded 2.4375.
                        BigDecimal b = new BigDecimal(default_speed);
                        float speed = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        mTv_speed_3x.setText(getContext().getString(R.string.speed_f) + speed);
                        setSpeed(default_speed);
                    }
                }
                // Updated on every move, even when the speed label is hidden.
                lastpos = event.getY();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The event still goes to the base class, so long press and other gesture detection keep
        // working.
        return super.onTouchEvent(event);
    }

    public void setSpeed(float speed) {
        mControlWrapper.setSpeed(speed);
    }


    @Override
    protected void onPlayerStateChanged(int playerState) {
        try {
            super.onPlayerStateChanged(playerState);
            switch (playerState) {
                // In fullscreen the lock button follows controller visibility; returning to normal
                // resets the controller to fill its parent and hides the lock button.
                case VideoView.PLAYER_FULL_SCREEN:

                    mLockButton.setVisibility(isShowing() ? View.VISIBLE : View.GONE);
                    break;
                case VideoView.PLAYER_NORMAL:
                    setLayoutParams(new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    mLockButton.setVisibility(GONE);
                    break;
            }
            // On cutout screens the lock button gets 24dp side margins, plus the cutout height in
            // landscape so it clears the notch; portrait and reverse landscape use 24dp alone.
            if (mActivity != null && hasCutout()) {
                int orientation = mActivity.getRequestedOrientation();
                int dp24 = PlayerUtils.dp2px(getContext(), 24);
                int cutoutHeight = getCutoutHeight();
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    LayoutParams lockLp = (LayoutParams) mLockButton.getLayoutParams();
                    lockLp.setMargins(dp24, 0, dp24, 0);
                } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {

                    LayoutParams lockLp = (LayoutParams) mLockButton.getLayoutParams();
                    lockLp.setMargins(dp24 + cutoutHeight, 0, dp24 + cutoutHeight, 0);
                } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    LayoutParams lockLp = (LayoutParams) mLockButton.getLayoutParams();
                    lockLp.setMargins(dp24, 0, dp24, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onLockStateChanged(boolean isLocked) {
        // The button's selected state mirrors the lock so its drawable can switch, and a toast
        // confirms the change.
        if (isLocked) {
            mLockButton.setSelected(true);
            Toast.makeText(getContext(), R.string.dkplayer_locked, Toast.LENGTH_SHORT).show();
        } else {
            mLockButton.setSelected(false);
            Toast.makeText(getContext(), R.string.dkplayer_unlocked, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Order matters: a locked controller consumes the back key and only shows the controls;
        // otherwise fullscreen is exited first, and only in normal mode does back close the
        // player.
        if (isLocked()) {
            show();
            Toast.makeText(getContext(), R.string.dkplayer_lock_tip, Toast.LENGTH_SHORT).show();
            return true;
        }
        if (mControlWrapper.isFullScreen()) {
            return stopFullScreen();
        }
        EventBus.getDefault().post(new RemovePlayViewEvent(true));
        return true;
    }


    @Override
    protected void onVisibilityChanged(boolean isVisible, Animation anim) {
        // Floating window is told FULL while controls are visible and COMPACT while hidden.
        if (mFloatCallBack != null) {
            mFloatCallBack.onDisplayModeChanged(isVisible ? TCControllerFloat.FloatDisplayMode.FULL : TCControllerFloat.FloatDisplayMode.COMPACT);
        }
        // Any show or hide closes the more panel so it never stays open over hidden controls.
        if (mVodMoreView.getVisibility() == View.VISIBLE) {
            mVodMoreView.setVisibility(View.GONE);
        }

        if (mControlWrapper != null && mControlWrapper.isFullScreen()) {
            if (isVisible) {
                // The animation only plays when the button was actually gone, so repeated shows do
                // not replay it.
                if (mLockButton.getVisibility() == GONE) {
                    mLockButton.setVisibility(VISIBLE);
                    if (anim != null) {
                        mLockButton.startAnimation(anim);
                    }
                }

            } else {
                mLockButton.setVisibility(GONE);
                if (anim != null) {
                    mLockButton.startAnimation(anim);
                }
            }
        }
        super.onVisibilityChanged(isVisible, anim);
    }

    public void setFloatCallBack(TCControllerFloat.ControllerCallback callback) {
        mFloatCallBack = callback;
    }

    /**
     * In the floating window the window itself is dragged, so slide gestures are off and the
     * controls start hidden.
     */
    public void enterFloatControlMode() {
        setGestureEnabled(false);
        // The floating window shows its own title bar (close, cast, music, together-play).
        if (mFloatTitleView == null) {
            mFloatTitleView = new GeckoWebFloatTitleView(getContext());
            mFloatTitleView.setCallback(closeAll -> clickFloatClose(closeAll));
        }
        mFloatTitleView.setUrl(mUrl);
        if (mTitleView != null) removeControlComponent(mTitleView);
        addControlComponent(mFloatTitleView);
        // Starts hidden so the small window shows video alone until tapped.
        hide();
    }

    public void exitFloatControlMode() {
        setGestureEnabled(true);
        // The normal title is restored only if floating mode was entered at least once; controls
        // are not shown again here.
        if (mFloatTitleView != null) {
            removeControlComponent(mFloatTitleView);
            if (mTitleView != null) addControlComponent(mTitleView);
        }
    }

    public void destory() {
        // Null check covers a call made before addDefaultControlComponent created the completion
        // view.
        if (mCompleteView != null) {
            mCompleteView.destory();
        }
    }

    /**
     * Must be called before addDefaultControlComponent, which reads mVcb when building its
     * components.
     */
    public void setCallBack(GeckoWebVodControlView.VodControlCallback callBack) {
        this.mVcb = callBack;
    }
}
