/*
 * Drives an on-screen controller for video found in a web page. A long press saves the current
 * playback speed and switches to a configured boost speed. While the boost label is visible,
 * vertical drags raise or lower that speed, and lifting the finger restores the saved speed.
 * addDefaultControlComponent assembles the title, the live or on-demand controls, the completion,
 * error, prepare and gesture layers, and records a play-history entry on a background pool. A lock
 * button, shown only in full screen, freezes the controls, while back, the loading view and the
 * use-web button can each post RemovePlayViewEvent to dismiss the player.
 */
package com.norvanex.moduleplayer.videocontroller;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.moduledatabase.sql.PlayerHistoryProviderWrapper;
import com.geek.thread.GeekThreadPools;
import com.norvanex.modulebase.events.RemovePlayViewEvent;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.AppAllUseUtil;
import com.norvanex.moduleplayer.R;
import com.norvanex.moduleplayer.videocontroller.component.CompleteView;
import com.norvanex.moduleplayer.videocontroller.component.GestureView;
import com.norvanex.moduleplayer.videocontroller.component.LiveControlView;
import com.norvanex.moduleplayer.videocontroller.component.PrepareView;
import com.norvanex.moduleplayer.videocontroller.component.TCVodMoreView;
import com.norvanex.moduleplayer.videocontroller.component.TtitleBaseView;
import com.norvanex.moduleplayer.videocontroller.component.WebErrorView;
import com.norvanex.moduleplayer.videocontroller.component.WebTitleView;
import com.norvanex.moduleplayer.videocontroller.component.WebVodControlView;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.greenrobot.eventbus.EventBus;

import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.util.PlayerUtils;

public class WebVideoController extends VideoControllerBase implements View.OnClickListener {

    private WebTitleView mTitleView;
    private TextView mTv_speed_3x;
    private TCVodMoreView mVodMoreView;
    private View tv_useweb;

    /**
     * This is the boost speed used during a long press. It is reloaded from AppAllUseUtil on each
     * long press and each release, and drags move it in between.
     */
    float default_speed = 2.0F;
    /**
     * Holds the Y of the previous touch sample, where 0 means there is none. The first move after
     * a release therefore only records a position, and a real sample at exactly Y=0 is also
     * treated as none.
     */
    private float lastpos = 0.0F;
    /**
     * Holds the speed in effect before the long press; ACTION_UP restores it.
     */
    float origin_speed = 0f;

    CompleteView mCompleteView;

    public WebVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WebVideoController(Context context) {
        this(context, null);
    }

    public WebVideoController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dkplayer_layout_web_controller;
    }

    public void setSpeed(float speed) {
        if (speed > 0) {
            mControlWrapper.setSpeed(speed);
        } else {
            mControlWrapper.setSpeed(speed);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        try {
            Log.e("onTouchEvent", "" + motionEvent.getAction());
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (mTv_speed_3x.getVisibility() == VISIBLE) {
                    mTv_speed_3x.setVisibility(GONE);
                    // On release, the label is hidden and the boost value and label text are reset
                    // from the stored setting, so the next long press starts fresh. Then the
                    // pre-press speed is restored.
                    default_speed = AppAllUseUtil.getInstance().getOnLongSpeed();
                    mTv_speed_3x.setText(getContext().getString(R.string.speed_f) + default_speed + "");
                    setSpeed(origin_speed);
                }
                // Reset on every release so that the next gesture's first move does not compute a
                // delta from the previous gesture.
                lastpos = 0f;

            } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                if (mTv_speed_3x.getVisibility() == VISIBLE) {
                    if (lastpos != 0f) {
                        // Upward movement (Y falling) speeds playback up by 0.0125 per pixel, so
                        // 80 pixels equal 1.0x. For example, from 2.0 with lastpos 500 and Y 460,
                        // the speed becomes 2.0 + 40 × 0.0125 = 2.5.
                        default_speed = default_speed + (lastpos - motionEvent.getY()) * 0.0125f;
                        // Outside the 0.5–4 range nothing is applied, yet default_speed keeps
                        // accumulating. The finger must travel back into range before updates
                        // resume.
                        if (default_speed <= 4f && default_speed >= 0.5f) {
                            // Rounding is HALF_UP, so 2.35 shows as "2.4". The player still
                            // gets the unrounded value.
                            float f = new BigDecimal(default_speed).setScale(1, RoundingMode.HALF_UP).floatValue();
                            mTv_speed_3x.setText(getContext().getString(R.string.speed_f) + f + "");
                            setSpeed(default_speed);
                        }
                    }
                }
                // The position is recorded on every move, even while the boost label is hidden.
                lastpos = motionEvent.getY();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Delegation happens for every event, so base-class handling still runs after any
        // exception above has been printed and swallowed.
        return super.onTouchEvent(motionEvent);
    }


    @Override
    public void onLongPress(MotionEvent e) {
        // The speed is captured before any change. Read after setSpeed, it would hold the boost
        // speed, and release would not restore the original.
        origin_speed = mControlWrapper.getSpeed();
        default_speed = AppAllUseUtil.getInstance().getOnLongSpeed();
        mTv_speed_3x.setText(getContext().getString(R.string.speed_f) + default_speed + "");
        mTv_speed_3x.setVisibility(VISIBLE);
        setSpeed(AppAllUseUtil.getInstance().getOnLongSpeed());
        super.onLongPress(e);
    }


    @Override
    protected void initView() {
        super.initView();
        mTv_speed_3x = findViewById(R.id.tv_speed_3x);
        // mLockButton, mLoadingProgress and mTv_speed are not declared here; they are inherited
        // fields that are filled from this layout.
        mLockButton = findViewById(R.id.lock);
        mLockButton.setOnClickListener(this);
        mLoadingProgress = findViewById(R.id.loading);
        mLoadingProgress.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the loading indicator dismisses the player with the same event that the
                // use-web button and the back key post.
                EventBus.getDefault().post(new RemovePlayViewEvent(true));
            }
        });
        mTv_speed = findViewById(R.id.tv_speed);

        tv_useweb = findViewById(R.id.tv_useweb);
        tv_useweb.setOnClickListener(this);

        setEnableInNormal(true);
        mVodMoreView = this.findViewById(R.id.vodMoreView);
        mVodMoreView.setPuMan();
        // The more-options panel only forwards speed, mirror and scale choices to the player
        // wrapper.
        mVodMoreView.setCallback(new TCVodMoreView.Callback() {

            @Override
            public void onSpeedChange(float speedLevel) {
                setSpeed(speedLevel);
            }

            @Override
            public void onMirrorChange(boolean isMiro) {
                mControlWrapper.setMirrorRotation(isMiro);
            }

            @Override
            public void onFull(int ratio) {
                mControlWrapper.setScreenScaleType(ratio);
            }
        });
    }

    /**
     * jumpUrl goes to mUrl, the title view and the on-demand controls, while webUrl goes to the
     * error view and the history record. Components are added in order: play controls first, then
     * the title, complete, error and prepare views, with gestures last.
     */
    public void addDefaultControlComponent(String title, boolean live, String jumpUrl, String webUrl) {
        mCompleteView = new CompleteView(getContext());
        WebErrorView errorView = new WebErrorView(getContext());
        errorView.setUrl(webUrl);
        this.mUrl = jumpUrl;
        PrepareView prepareView = new PrepareView(getContext());
        prepareView.setClickStart();
        mTitleView = new WebTitleView(getContext());
        mTitleView.setCallback(new TtitleBaseView.Callback() {
            @Override
            public void onMoreView(boolean show) {
                mVodMoreView.setVisibility(show ? View.VISIBLE : GONE);
            }
        });

        mTitleView.setUrl(jumpUrl);

        mTitleView.setTitle(title);
        if (live)
            addControlComponent(new LiveControlView(getContext()));
        else {
            addControlComponent(new WebVodControlView(getContext(), jumpUrl, title));
        }
        addControlComponent(mTitleView, mCompleteView, errorView, prepareView);
        addControlComponent(new GestureView(getContext()));
        // Live streams get LiveControlView with seeking disabled, and on-demand playback gets
        // WebVodControlView with seeking enabled.
        setCanChangePosition(!live);
        // The history write runs on a background pool and is skipped when isOpenIncognitog() is
        // non-zero. Any exception is discarded, so a failed write does not interrupt playback.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    if (BaseApplication.getAppContext().isOpenIncognitog() == 0) {
                        PlayerHistoryProviderWrapper.addHistory(title, jumpUrl, webUrl);
                    }
                } catch (Exception e) {
                }

            }
        });


    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.lock) {
            mControlWrapper.toggleLockState();
        } else if (i == R.id.tv_useweb) {
            EventBus.getDefault().post(new RemovePlayViewEvent(true));
        }
    }

    @Override
    protected void onLockStateChanged(boolean isLocked) {
        if (isLocked) {
            mLockButton.setSelected(true);
            Toast.makeText(getContext(), R.string.dkplayer_locked, Toast.LENGTH_SHORT).show();
        } else {
            mLockButton.setSelected(false);
            Toast.makeText(getContext(), R.string.dkplayer_unlocked, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onVisibilityChanged(boolean isVisible, Animation anim) {
        // Any show or hide of the controls closes the more-options panel.
        if (mVodMoreView.getVisibility() == View.VISIBLE) {
            mVodMoreView.setVisibility(GONE);
        }
        // In full screen only the lock button follows control visibility. On show it is made
        // visible and animated only if it was hidden; on hide it is always hidden and animated.
        // Outside full screen the title view follows instead and the lock button is left alone.
        if (mControlWrapper.isFullScreen()) {
            if (isVisible) {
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
        } else {
            mTitleView.setVisibility(isVisible ? VISIBLE : GONE);
        }
    }

    @Override
    protected void onPlayerStateChanged(int playerState) {
        try {
            super.onPlayerStateChanged(playerState);
            switch (playerState) {
                case VideoView.PLAYER_NORMAL:
                    // Back at normal size, the controller fills its parent and the lock button is
                    // hidden.
                    setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    mLockButton.setVisibility(GONE);
                    break;
                case VideoView.PLAYER_FULL_SCREEN:
                    // Entering full screen shows the lock only if the controls are showing at that
                    // moment.
                    if (isShowing()) {
                        mLockButton.setVisibility(VISIBLE);
                    } else {
                        mLockButton.setVisibility(GONE);
                    }
                    break;
                default:
                    break;
            }
            // On screens with a cutout, the lock button keeps a 24dp side margin, and landscape
            // adds the cutout height on both sides. For example, at 3x density with an 80px
            // cutout, the margin is 72 + 80 = 152px. Portrait and reverse landscape use plain
            // 24dp, and other orientations keep their current margins.
            if (mActivity != null && hasCutout()) {
                int orientation = mActivity.getRequestedOrientation();
                int dp = PlayerUtils.dp2px(getContext(), 24);
                int cutoutHeight = getCutoutHeight();
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    FrameLayout.LayoutParams lblp = (FrameLayout.LayoutParams) mLockButton.getLayoutParams();
                    lblp.setMargins(dp, 0, dp, 0);
                } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    FrameLayout.LayoutParams lblp = (FrameLayout.LayoutParams) mLockButton.getLayoutParams();
                    lblp.setMargins(dp + cutoutHeight, 0, dp + cutoutHeight, 0);
                } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    FrameLayout.LayoutParams lblp = (FrameLayout.LayoutParams) mLockButton.getLayoutParams();
                    lblp.setMargins(dp, 0, dp, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onBackPressed() {
        // Back is handled in order. A locked player only reveals the controls with a hint and
        // consumes the key. In full screen, back exits full screen and returns what stopFullScreen
        // reports. Otherwise the player is dismissed by an event and the key is consumed.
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

    /**
     * mCompleteView exists only after addDefaultControlComponent has run, hence the null check.
     */
    public void destory() {
        if (mCompleteView != null)
            mCompleteView.destory();
    }
}
