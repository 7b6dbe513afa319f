/*
 * Draws a full-screen gesture and toolbox overlay on top of a video player and forwards every
 * player action to the host through PlayerCallback. Touches are watched in onInterceptTouchEvent
 * and passed to onMyTouchEventChrome. That method sorts each gesture, from its ACTION_DOWN onward,
 * into a tap, a long press for a speed boost, a horizontal seek slide, or a vertical brightness or
 * volume slide. The slide helpers compute new values from state captured at ACTION_DOWN and report
 * them to the on*Change indicator methods; on release, stopSlide fades the indicator and sends the
 * seek. A side panel offers a speed grid, aspect ratio, rotate and exit. The host's
 * CanControlCallBack answer and setUrl decide whether speed and seek gestures are allowed.
 */
package browser.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.flexbox.FlexboxLayout;
import com.norvanex.modulebase.beans.MyMotionEvent;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulemain.R;

import java.math.BigDecimal;

import app.prefs.BookmarkPrefs;

import app.util.DeviceUtils;
import app.util.UrlUtils;
import app.util.ScreenUtils;
import app.util.ActivityLauncher;

import xyz.doikki.videoplayer.util.PlayerUtils;

/**
 * All gesture state lives in instance fields and is reset on each ACTION_DOWN, so one gesture is
 * tracked at a time; both Handlers are created on the constructing thread, which must therefore
 * have a Looper.
 */
public class CustomFullPlayerView extends FrameLayout {


    /**
     * Operations the overlay asks the host to perform; the overlay never controls the player
     * itself. mCb stays null until setCallBack, and most call sites check for that.
     */
    public interface PlayerCallback {
        void onExit();

        void registerCanControlCallBack(CanControlCallBack can);

        /**
         * Receives the whole-second offset held in onTouchChangePos, for example 60 after a
         * half-width swipe to the right, rather than a position computed here.
         */
        void seekTo(int position);

        void rotateScreen();

        /**
         * The values come from initRatioListener, and onDetachedFromWindow also sends 0 so the
         * host returns to the default ratio.
         */
        void setAspectRatio(int index); // 0: 重置, 1: 填充, 2: 自适应

        void mute(boolean isMute);

        void setSpeed(float speed);
    }

    /**
     * Lets the host report whether the current video accepts speed and seek control; the overlay
     * passes its single instance out through registerCanControlCallBack.
     */
    public interface CanControlCallBack {

        void onCanControlChanged(boolean can);
    }

    /**
     * The one listener handed to the host: a true report opens the speed grid and clears
     * isNotAble, and a false report hides the grid and sets isNotAble, which blocks long-press
     * speed-up and seek slides; each report also swaps the intro text.
     */
    CanControlCallBack mCanCtrolVideoCallBack = new CanControlCallBack() {

        @Override
        public void onCanControlChanged(boolean can) {
            // Once setUrl has set isYouku, its hidden grid and intro text win, and later host
            // reports change nothing.
            if(isYouku){
                return;
            }
            if(can) {
                isNotAble = false;
                showSpeedVoew();
                TextView textView = findViewById(R.id.tv_player_intro);
                textView.setText(R.string.media_helper_tip);
            }else{
                hideSpeedVoew();
                isNotAble = true;
                TextView textView = findViewById(R.id.tv_player_intro);
                textView.setText(R.string.web_safe_request);
            }
        }
    };
    private PlayerCallback mCb;
    /**
     * True while the host reports the video as not controllable; it starts false, so gestures are
     * allowed until a report arrives.
     */
    private boolean isNotAble = false;
    /**
     * Carries only the 550 ms long-press runnable, which is removed on ACTION_UP or ACTION_CANCEL
     * and on detach.
     */
    Handler mHandler =  new Handler();
    /**
     * Carries the constructor's delayed registrations and the 3 s auto-hide; a touch on the panel,
     * a click on the small handle, or detaching clears all of them at once.
     */
    Handler mScrollViewHandler = new Handler();
    private ScrollView mSv_right;
    private View mSv_right_small;
    /**
     * Label inside the floating long-press speed badge (mLl_speed_3x), rewritten whenever the
     * boost speed changes.
     */
    public TextView mTv_speed_3x;
    private View mLl_speed_3x;

    private LinearLayout mCenterContainer;
    private ImageView mIcon;
    private ProgressBar mProgressPercent;
    private TextView mTextPercent;
    /**
     * Seek offset in whole seconds from the current slide, or -1 when no seek slide has happened
     * since ACTION_DOWN; stopSlide sends it only when it differs from -1.
     */
    int onTouchChangePos = -1;

    /**
     * Speed used during a long press; it is reloaded from SettingsCache when a press starts and on
     * release, and vertical drags while the badge shows move it in between.
     */
    float default_speed = 2.0f;

    /**
     * Last speed picked in the grid; it starts at 1.0 to match the highlighted "x1.0" cell and is
     * what a long press returns to.
     */
    private float currentSpeed = 1.0f; // 当前倍速状态
    /**
     * Only stored; whether the URL is one of the special ones is kept separately in isYouku.
     */
    private String mUrl;

    public CustomFullPlayerView(@NonNull Context context) {
        super(context);
        // Setup runs inside one try block, so a failure at any step leaves every later step,
        // including listener binding and the speed grid, undone.
        try {

            LayoutInflater.from(getContext()).inflate(R.layout.custom_full_view, this, true);
            // 初始化控件

            mSv_right = findViewById(R.id.sv_right);
            mSv_right_small = findViewById(R.id.sv_right_small);
            // Tapping the collapsed handle reopens the full panel with a slide-in and registers
            // the control callback again, so the host can refresh the grid state.
            mSv_right_small.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pending tasks are cleared first so the 3 s auto-hide cannot close a panel
                    // the user has just reopened.
                    mScrollViewHandler.removeCallbacksAndMessages(null);
                    mSv_right.setVisibility(VISIBLE);
                    // 加载动画
                    Animation slideIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right);
                    mSv_right.startAnimation(slideIn);
                    if (mCb != null) {
                        mCb.registerCanControlCallBack(mCanCtrolVideoCallBack);
                    }
                }
            });

            // Long-pressing the handle exits playback; returning true stops a click from also
            // firing.
            mSv_right_small.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mCb != null) {
                        mCb.onExit();
                    }
                    return true;
                }
            });


            // A stored preference, defaulting to true, decides whether the panel starts open; the
            // small handle is shown exactly when the panel is not.
            boolean yesOrNot = BookmarkPrefs.getBoolean("MEDIAHELPSHOW", true);
            // 按设置决定是否显示面板
            mSv_right.setVisibility(yesOrNot ? VISIBLE : GONE);
            // ACTION_DOWN on the panel marks the gesture as a panel touch, so no slide, tap or
            // long press is handled for it, and cancels the auto-hide; returning false lets the
            // ScrollView keep scrolling.
            mSv_right.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        isTouchingRightView = true;
                        if (mScrollViewHandler != null) {
                            mScrollViewHandler.removeCallbacksAndMessages(null);
                        }
                    }
                    return false;
                }
            });
            // After clearing, the pending tasks are three registrations and the auto-hide. Each
            // delayed registration does something only if a callback has been set by the time it
            // runs.
            mScrollViewHandler.removeCallbacksAndMessages(null);
            mScrollViewHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mCb != null){
                        mCb.registerCanControlCallBack(mCanCtrolVideoCallBack);
                    }
                }
            },500);

            mScrollViewHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mCb != null){
                        mCb.registerCanControlCallBack(mCanCtrolVideoCallBack);
                    }
                }
            },1500);
            mScrollViewHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mCb != null){
                        mCb.registerCanControlCallBack(mCanCtrolVideoCallBack);
                    }
                }
            },2000);


            // Collapses the panel 3 s after construction unless a panel touch or handle click has
            // removed this task first.
            mScrollViewHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideRightView();
                }
            },3000);
            if(yesOrNot){
                mSv_right_small.setVisibility(GONE);
            }else {
                mSv_right_small.setVisibility(VISIBLE);
            }


            mTv_speed_3x = findViewById(R.id.tv_speed_3x);
            mLl_speed_3x = findViewById(R.id.ll_speed_3x);

            mCenterContainer = findViewById(R.id.center_container);
            mIcon = findViewById(R.id.iv_icon);
            mProgressPercent = findViewById(R.id.pro_percent);
            mTextPercent = findViewById(R.id.tv_percent);

            CustomFullPlayerView self = this;


            findViewById(R.id.iv_close_panel).setOnClickListener(v -> {
                hideRightView();
            });

            findViewById(R.id.ll_exit_play).setOnClickListener(v -> {
                if (mCb != null) {
                    mCb.onExit();
                }
            });

            findViewById(R.id.ll_rotate_screen).setOnClickListener(v -> {
                if (mCb != null) {
                    mCb.rotateScreen();
                }
            });

            findViewById(R.id.ll_close_toolbox).setOnClickListener(v -> {
                // 隐藏面板
                hideRightView();
            });
            // Exits playback and then opens the settings screen; it does nothing while mCb is
            // null, and the view's context must be an AppCompatActivity for the cast to succeed.
            findViewById(R.id.ll_more_settings).setOnClickListener(v -> {

                if (mCb != null) {
                    mCb.onExit();
                    ActivityLauncher.startVideoHelpSettleActivity((AppCompatActivity) self.getContext());
                }

            });

            TextView tv_ratio_reset = (TextView) findViewById(R.id.tv_ratio_reset);
            TextView tv_ratio_fill = (TextView) findViewById(R.id.tv_ratio_fill);
            TextView tv_ratio_fit = (TextView) findViewById(R.id.tv_ratio_fit);

            // One listener serves all three ratio buttons; initRatioListener uses the clicked
            // view's id to tell them apart.
            OnClickListener ratioListener = v -> {
               initRatioListener(tv_ratio_reset, tv_ratio_fill, tv_ratio_fit, v);
            };
            tv_ratio_reset.setOnClickListener(ratioListener);
            tv_ratio_fill.setOnClickListener(ratioListener);
            tv_ratio_fit.setOnClickListener(ratioListener);
            TextView currentSpeedView = findViewById(R.id.tv_current_speed);

            // Used at ACTION_DOWN to snapshot the music stream volume and by slideToChangeVolume
            // to set it.
            mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

            FlexboxLayout flexLayout = findViewById(R.id.fbl_speed);
            // The fourteen labels become grid cells in this order. The text after "x" is parsed on
            // click, so "x0.75" becomes 0.75f and "x3" becomes 3.0f.
            String[] speedLabels = {"x0.5", "x0.75", "x1.0", "x1.25", "x1.5", "x1.75", "x2.0", "x2.5", "x3", "x4", "x5", "x6", "x7", "x8"};

            for (int i = 0; i < speedLabels.length; i++) {
                String speedText = speedLabels[i];


                TextView speedView = new TextView(getContext());
                speedView.setText(speedText);
                speedView.setGravity(Gravity.CENTER);
                speedView.setPadding(0, ScreenUtils.dpToPx(8), 0, ScreenUtils.dpToPx(8));
                speedView.setTextColor(0x99FFFFFF); // 默认文字颜色
                speedView.setTextSize(12);
                speedView.setTypeface(null, Typeface.BOLD);

                // 设置布局参数
                FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                        0,
                        LayoutParams.WRAP_CONTENT);
                // A zero base width with a grow factor makes each cell take a share of its row's
                // free width instead of its text width.
                params.setFlexGrow(0.31f);
                params.setMargins(ScreenUtils.dpToPx(3), ScreenUtils.dpToPx(3), ScreenUtils.dpToPx(3), ScreenUtils.dpToPx(3));

                // 设置默认背景（1.0x为激活状态）
                if (speedText.equals("x1.0")) {
                    speedView.setBackgroundResource(R.drawable.bg_media_grid_item_active);
                    speedView.setTextColor(0xFF8DB3FF); // 激活状态文字颜色
                } else {
                    speedView.setBackgroundResource(R.drawable.bg_media_grid_item);
                }

                // 添加点击事件
                speedView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 更新选中状态
                        float speed = Float.parseFloat(speedText.replace("x",""));
                        isTouchingRightView = true;
                        currentSpeed = speed;
                        // The speed header shows the label in upper case, for example "X1.5".
                        currentSpeedView.setText(speedText.toUpperCase());
                        // 更新所有选项的状态
                        int childCount = flexLayout.getChildCount();
                        // Clears the highlight on every child; every child of fbl_speed must be a
                        // TextView for the cast.
                        for (int i = 0; i < childCount; i++) {
                            TextView child = (TextView) flexLayout.getChildAt(i);
                            child.setBackgroundResource(R.drawable.bg_media_grid_item);
                            child.setTextColor(0x99FFFFFF); // 默认文字颜色
                        }

                        // The host applies the speed before the clicked cell is highlighted.
                        mCb.setSpeed(speed);


                        speedView.setBackgroundResource(R.drawable.bg_media_grid_item_active);
                        speedView.setTextColor(0xFF8DB3FF); // 激活状态文字颜色
                    }
                });

                // 添加到 FlexLayout 中
                flexLayout.addView(speedView, params);
            }
            // The grid stays hidden until the host reports the video as controllable through
            // mCanCtrolVideoCallBack.
            hideSpeedVoew();
        }catch(Exception e){}
    }

    public CustomFullPlayerView(@NonNull Context context, AttributeSet attrs) {
        // Same setup as the single-argument constructor; this form is used when the view is
        // inflated from XML with attributes.
        super(context, attrs);
        try {

            LayoutInflater.from(getContext()).inflate(R.layout.custom_full_view, this, true);
            // 初始化控件

            mSv_right = findViewById(R.id.sv_right);
            mSv_right_small = findViewById(R.id.sv_right_small);
            mSv_right_small.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mScrollViewHandler.removeCallbacksAndMessages(null);
                    mSv_right.setVisibility(VISIBLE);
                    // 加载动画
                    Animation slideIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right);
                    mSv_right.startAnimation(slideIn);
                    if (mCb != null) {
                        mCb.registerCanControlCallBack(mCanCtrolVideoCallBack);
                    }
                }
            });

            mSv_right_small.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mCb != null) {
                        mCb.onExit();
                    }
                    return true;
                }
            });


            boolean yesOrNot = BookmarkPrefs.getBoolean("MEDIAHELPSHOW", true);
            // 按设置决定是否显示面板
            mSv_right.setVisibility(yesOrNot ? VISIBLE : GONE);
            mSv_right.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        isTouchingRightView = true;
                        if (mScrollViewHandler != null) {
                            mScrollViewHandler.removeCallbacksAndMessages(null);
                        }
                    }
                    return false;
                }
            });
            mScrollViewHandler.removeCallbacksAndMessages(null);
            mScrollViewHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mCb != null){
                        mCb.registerCanControlCallBack(mCanCtrolVideoCallBack);
                    }
                }
            },500);

            mScrollViewHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mCb != null){
                        mCb.registerCanControlCallBack(mCanCtrolVideoCallBack);
                    }
                }
            },1500);
            mScrollViewHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mCb != null){
                        mCb.registerCanControlCallBack(mCanCtrolVideoCallBack);
                    }
                }
            },2000);


            mScrollViewHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideRightView();
                }
            },3000);
            if(yesOrNot){
                mSv_right_small.setVisibility(GONE);
            }else {
                mSv_right_small.setVisibility(VISIBLE);
            }


            mTv_speed_3x = findViewById(R.id.tv_speed_3x);
            mLl_speed_3x = findViewById(R.id.ll_speed_3x);

            mCenterContainer = findViewById(R.id.center_container);
            mIcon = findViewById(R.id.iv_icon);
            mProgressPercent = findViewById(R.id.pro_percent);
            mTextPercent = findViewById(R.id.tv_percent);

            CustomFullPlayerView self = this;


            findViewById(R.id.iv_close_panel).setOnClickListener(v -> {
                hideRightView();
            });

            findViewById(R.id.ll_exit_play).setOnClickListener(v -> {
                if (mCb != null) {
                    mCb.onExit();
                }
            });

            findViewById(R.id.ll_rotate_screen).setOnClickListener(v -> {
                if (mCb != null) {
                    mCb.rotateScreen();
                }
            });

            findViewById(R.id.ll_close_toolbox).setOnClickListener(v -> {
                // 隐藏面板
                hideRightView();
            });
            findViewById(R.id.ll_more_settings).setOnClickListener(v -> {

                if (mCb != null) {
                    mCb.onExit();
                    ActivityLauncher.startVideoHelpSettleActivity((AppCompatActivity) self.getContext());
                }

            });

            TextView tv_ratio_reset = (TextView) findViewById(R.id.tv_ratio_reset);
            TextView tv_ratio_fill = (TextView) findViewById(R.id.tv_ratio_fill);
            TextView tv_ratio_fit = (TextView) findViewById(R.id.tv_ratio_fit);

            OnClickListener ratioListener = v -> {
               initRatioListener(tv_ratio_reset, tv_ratio_fill, tv_ratio_fit, v);
            };
            tv_ratio_reset.setOnClickListener(ratioListener);
            tv_ratio_fill.setOnClickListener(ratioListener);
            tv_ratio_fit.setOnClickListener(ratioListener);
            TextView currentSpeedView = findViewById(R.id.tv_current_speed);

            mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

            FlexboxLayout flexLayout = findViewById(R.id.fbl_speed);
            String[] speedLabels = {"x0.5", "x0.75", "x1.0", "x1.25", "x1.5", "x1.75", "x2.0", "x2.5", "x3", "x4", "x5", "x6", "x7", "x8"};

            for (int i = 0; i < speedLabels.length; i++) {
                String speedText = speedLabels[i];


                TextView speedView = new TextView(getContext());
                speedView.setText(speedText);
                speedView.setGravity(Gravity.CENTER);
                speedView.setPadding(0, ScreenUtils.dpToPx(8), 0, ScreenUtils.dpToPx(8));
                speedView.setTextColor(0x99FFFFFF); // 默认文字颜色
                speedView.setTextSize(12);
                speedView.setTypeface(null, Typeface.BOLD);

                // 设置布局参数
                FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                        0,
                        LayoutParams.WRAP_CONTENT);
                params.setFlexGrow(0.31f);
                params.setMargins(ScreenUtils.dpToPx(3), ScreenUtils.dpToPx(3), ScreenUtils.dpToPx(3), ScreenUtils.dpToPx(3));

                // 设置默认背景（1.0x为激活状态）
                if (speedText.equals("x1.0")) {
                    speedView.setBackgroundResource(R.drawable.bg_media_grid_item_active);
                    speedView.setTextColor(0xFF8DB3FF); // 激活状态文字颜色
                } else {
                    speedView.setBackgroundResource(R.drawable.bg_media_grid_item);
                }

                // 添加点击事件
                speedView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 更新选中状态
                        float speed = Float.parseFloat(speedText.replace("x",""));
                        isTouchingRightView = true;
                        currentSpeed = speed;
                        currentSpeedView.setText(speedText.toUpperCase());
                        // 更新所有选项的状态
                        int childCount = flexLayout.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            TextView child = (TextView) flexLayout.getChildAt(i);
                            child.setBackgroundResource(R.drawable.bg_media_grid_item);
                            child.setTextColor(0x99FFFFFF); // 默认文字颜色
                        }

                        mCb.setSpeed(speed);


                        speedView.setBackgroundResource(R.drawable.bg_media_grid_item_active);
                        speedView.setTextColor(0xFF8DB3FF); // 激活状态文字颜色
                    }
                });

                // 添加到 FlexLayout 中
                flexLayout.addView(speedView, params);
            }
            hideSpeedVoew();
        }catch(Exception e){}
    }

    public CustomFullPlayerView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        // Same setup again for inflation with a default style attribute.
        super(context, attrs, defStyleAttr);
        try {

            LayoutInflater.from(getContext()).inflate(R.layout.custom_full_view, this, true);
            // 初始化控件

            mSv_right = findViewById(R.id.sv_right);
            mSv_right_small = findViewById(R.id.sv_right_small);
            mSv_right_small.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mScrollViewHandler.removeCallbacksAndMessages(null);
                    mSv_right.setVisibility(VISIBLE);
                    // 加载动画
                    Animation slideIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right);
                    mSv_right.startAnimation(slideIn);
                    if (mCb != null) {
                        mCb.registerCanControlCallBack(mCanCtrolVideoCallBack);
                    }
                }
            });

            mSv_right_small.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mCb != null) {
                        mCb.onExit();
                    }
                    return true;
                }
            });


            boolean yesOrNot = BookmarkPrefs.getBoolean("MEDIAHELPSHOW", true);
            // 按设置决定是否显示面板
            mSv_right.setVisibility(yesOrNot ? VISIBLE : GONE);
            mSv_right.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        isTouchingRightView = true;
                        if (mScrollViewHandler != null) {
                            mScrollViewHandler.removeCallbacksAndMessages(null);
                        }
                    }
                    return false;
                }
            });
            mScrollViewHandler.removeCallbacksAndMessages(null);
            mScrollViewHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mCb != null){
                        mCb.registerCanControlCallBack(mCanCtrolVideoCallBack);
                    }
                }
            },500);

            mScrollViewHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mCb != null){
                        mCb.registerCanControlCallBack(mCanCtrolVideoCallBack);
                    }
                }
            },1500);
            mScrollViewHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mCb != null){
                        mCb.registerCanControlCallBack(mCanCtrolVideoCallBack);
                    }
                }
            },2000);


            mScrollViewHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideRightView();
                }
            },3000);
            if(yesOrNot){
                mSv_right_small.setVisibility(GONE);
            }else {
                mSv_right_small.setVisibility(VISIBLE);
            }


            mTv_speed_3x = findViewById(R.id.tv_speed_3x);
            mLl_speed_3x = findViewById(R.id.ll_speed_3x);

            mCenterContainer = findViewById(R.id.center_container);
            mIcon = findViewById(R.id.iv_icon);
            mProgressPercent = findViewById(R.id.pro_percent);
            mTextPercent = findViewById(R.id.tv_percent);

            CustomFullPlayerView self = this;


            findViewById(R.id.iv_close_panel).setOnClickListener(v -> {
                hideRightView();
            });

            findViewById(R.id.ll_exit_play).setOnClickListener(v -> {
                if (mCb != null) {
                    mCb.onExit();
                }
            });

            findViewById(R.id.ll_rotate_screen).setOnClickListener(v -> {
                if (mCb != null) {
                    mCb.rotateScreen();
                }
            });

            findViewById(R.id.ll_close_toolbox).setOnClickListener(v -> {
                // 隐藏面板
                hideRightView();
            });
            findViewById(R.id.ll_more_settings).setOnClickListener(v -> {

                if (mCb != null) {
                    mCb.onExit();
                    ActivityLauncher.startVideoHelpSettleActivity((AppCompatActivity) self.getContext());
                }

            });

            TextView tv_ratio_reset = (TextView) findViewById(R.id.tv_ratio_reset);
            TextView tv_ratio_fill = (TextView) findViewById(R.id.tv_ratio_fill);
            TextView tv_ratio_fit = (TextView) findViewById(R.id.tv_ratio_fit);

            OnClickListener ratioListener = v -> {
               initRatioListener(tv_ratio_reset, tv_ratio_fill, tv_ratio_fit, v);
            };
            tv_ratio_reset.setOnClickListener(ratioListener);
            tv_ratio_fill.setOnClickListener(ratioListener);
            tv_ratio_fit.setOnClickListener(ratioListener);
            TextView currentSpeedView = findViewById(R.id.tv_current_speed);

            mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

            FlexboxLayout flexLayout = findViewById(R.id.fbl_speed);
            String[] speedLabels = {"x0.5", "x0.75", "x1.0", "x1.25", "x1.5", "x1.75", "x2.0", "x2.5", "x3", "x4", "x5", "x6", "x7", "x8"};

            for (int i = 0; i < speedLabels.length; i++) {
                String speedText = speedLabels[i];


                TextView speedView = new TextView(getContext());
                speedView.setText(speedText);
                speedView.setGravity(Gravity.CENTER);
                speedView.setPadding(0, ScreenUtils.dpToPx(8), 0, ScreenUtils.dpToPx(8));
                speedView.setTextColor(0x99FFFFFF); // 默认文字颜色
                speedView.setTextSize(12);
                speedView.setTypeface(null, Typeface.BOLD);

                // 设置布局参数
                FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                        0,
                        LayoutParams.WRAP_CONTENT);
                params.setFlexGrow(0.31f);
                params.setMargins(ScreenUtils.dpToPx(3), ScreenUtils.dpToPx(3), ScreenUtils.dpToPx(3), ScreenUtils.dpToPx(3));

                // 设置默认背景（1.0x为激活状态）
                if (speedText.equals("x1.0")) {
                    speedView.setBackgroundResource(R.drawable.bg_media_grid_item_active);
                    speedView.setTextColor(0xFF8DB3FF); // 激活状态文字颜色
                } else {
                    speedView.setBackgroundResource(R.drawable.bg_media_grid_item);
                }

                // 添加点击事件
                speedView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 更新选中状态
                        float speed = Float.parseFloat(speedText.replace("x",""));
                        isTouchingRightView = true;
                        currentSpeed = speed;
                        currentSpeedView.setText(speedText.toUpperCase());
                        // 更新所有选项的状态
                        int childCount = flexLayout.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            TextView child = (TextView) flexLayout.getChildAt(i);
                            child.setBackgroundResource(R.drawable.bg_media_grid_item);
                            child.setTextColor(0x99FFFFFF); // 默认文字颜色
                        }

                        mCb.setSpeed(speed);


                        speedView.setBackgroundResource(R.drawable.bg_media_grid_item_active);
                        speedView.setTextColor(0xFF8DB3FF); // 激活状态文字颜色
                    }
                });

                // 添加到 FlexLayout 中
                flexLayout.addView(speedView, params);
            }
            hideSpeedVoew();
        }catch(Exception e){}
    }

    /**
     * Does nothing when the panel is already hidden; otherwise it starts the slide-out animation,
     * hides the panel at once and shows the small handle in its place.
     */
    private void hideRightView() {
        if (mSv_right.getVisibility() == VISIBLE) {
            Animation slideOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right);
            mSv_right.startAnimation(slideOut);
            mSv_right.setVisibility(GONE);
            mSv_right_small.setVisibility(VISIBLE);
        }
    }

    /**
     * Removes the highlight from all three ratio buttons, highlights the clicked one and, if a
     * callback exists, sends its index. The highlight changes even when mCb is null.
     */
    private void initRatioListener(TextView resetView, TextView fillView, TextView fitView, View clickedView) {
        // 重置所有选项的状态
        resetView.setBackgroundResource(R.drawable.bg_media_grid_item);
        resetView.setTextColor(0x99FFFFFF); // 默认文字颜色

        fillView.setBackgroundResource(R.drawable.bg_media_grid_item);
        fillView.setTextColor(0x99FFFFFF); // 默认文字颜色

        fitView.setBackgroundResource(R.drawable.bg_media_grid_item);
        fitView.setTextColor(0x99FFFFFF); // 默认文字颜色
        ((TextView) clickedView).setBackgroundResource(R.drawable.bg_media_grid_item_active);
        ((TextView) clickedView).setTextColor(0xFF8DB3FF); // 激活状态文字颜色

        // 通知外部调整比例
        if (mCb != null) {
            // An id matching none of the three buttons keeps index 0.
            int ratioIndex = 0;
            if (clickedView.getId() == R.id.tv_ratio_reset) {
                ratioIndex = 0;
            } else if (clickedView.getId() == R.id.tv_ratio_fill) {
                ratioIndex = 1;
            } else if (clickedView.getId() == R.id.tv_ratio_fit) {
                ratioIndex = 2;
            }
            mCb.setAspectRatio(ratioIndex);
        }
    }
    /**
     * Hides the speed grid and its title; it is used at construction, on a not-controllable report
     * and for URLs that setUrl marks.
     */
    private void hideSpeedVoew() {
        View tv_speed_title = findViewById(R.id.tv_speed_title);
        View flexLayout =  findViewById(R.id.fbl_speed);
        flexLayout.setVisibility(GONE);
        tv_speed_title.setVisibility(GONE);
    }

    private void showSpeedVoew() {
        View tv_speed_title = findViewById(R.id.tv_speed_title);
        View flexLayout =  findViewById(R.id.fbl_speed);
        flexLayout.setVisibility(VISIBLE);
        tv_speed_title.setVisibility(VISIBLE);
    }


    /**
     * Runs on every release: if a slide made the indicator visible, it fades it to alpha 0 over
     * 300 ms and then hides it, and sends any pending seek offset.
     */
    private void stopSlide() {
        if (mCenterContainer != null) {
            if (mCenterContainer.getVisibility() == View.VISIBLE) {
                // 使用淡出动画（透明度渐变）
                mCenterContainer.animate()
                        .alpha(0f)
                        .setDuration(300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                mCenterContainer.setVisibility(View.GONE);
                            }
                        })
                        .start();
                // A seek is sent only when a seek slide ran during this gesture, and only from
                // here, so dragging back and forth sends the single final offset.
                if(onTouchChangePos != -1){
                    if(mCb != null){
                        mCb.seekTo(onTouchChangePos);
                    }
                }
            }
        }
    }

    /**
     * Shows the progress bar with the brightness icon and the percent, 0 to 100, computed by
     * slideToChangeBrightness.
     */
    public void onBrightnessChange(int percent) {
        try {
            mProgressPercent.setVisibility(View.VISIBLE);
            mIcon.setImageResource(com.norvanex.moduleplayer.R.drawable.dkplayer_ic_action_brightness);
            mTextPercent.setText(percent + "%");
            mProgressPercent.setProgress(percent);
        } catch (Exception e) {
        }
    }

    /**
     * Leaving the window returns the player to speed 1.0 and the default ratio, and drops all
     * pending runnables so none runs against a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // 离开时恢复正常倍速和比例
            if (mCb != null) {
                mCb.setSpeed(1.0f);
                mCb.setAspectRatio(0);
            }
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            if (mScrollViewHandler != null) {
                mScrollViewHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Local Y of the previous ACTION_MOVE; 0 means no move has been recorded since the last
     * release.
     */
    private float lastpos;

    /**
     * Only observes events, and only when DeviceUtils.isEnabled() is false; the super result is
     * returned unchanged, so child views such as the panel still receive the touches.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(!DeviceUtils.isEnabled()){
            onMyTouchEvent(event);
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Copies raw and local coordinates plus the action into a MyMotionEvent; other callers can
     * feed onMyTouchEventChrome directly.
     */
    public void onMyTouchEvent(MotionEvent event) {
        try {
            onMyTouchEventChrome(new MyMotionEvent(event.getRawX(), event.getRawY(), event.getX(), event.getY(), event.getAction()));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Handles one event of a gesture. ACTION_DOWN captures the baselines, ACTION_MOVE picks and
     * then applies a mode, and ACTION_UP or ACTION_CANCEL ends the long press, detects a tap and
     * finishes any slide.
     */
    public void onMyTouchEventChrome(MyMotionEvent event) {
        try {


            event.getAction();
            event.getX();
            event.getY();

            // Every ACTION_DOWN resets the direction flags, the chosen mode and the seek offset,
            // and records the start point and time that later moves and the tap check compare
            // against.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isHorizen = true;
                isInClick = true;
                isVertiacal = true;
                mLastRawY = event.getRawY();
                mLastRawX = event.getRawX();
                mLastTime = System.currentTimeMillis();
                mChangePosition = false;
                mChangeBrightness = false;
                mChangeVolume = false;
                onTouchChangePos = -1;

                int regionWidth = ScreenUtils.getScreenWidth(getContext());
                // The context must be an Activity here because of the cast.
                int regionHeight = ScreenUtils.getFullScreenHeight((Activity) getContext());
                // 判断触摸点是否在屏幕左半边
                left  = mLastRawX < regionWidth / 2;

                // Seeking is allowed only when the touch starts more than 70 dp from every screen
                // edge; with a 200 px buffer on a 1080 px wide screen, x must be between 200 and
                // 880.
                int buffer = ScreenUtils.dpToPx(70);
                // 热区是否有效
                InChangePosHeight = mLastRawY > buffer && mLastRawY < regionHeight - buffer && mLastRawX > buffer && mLastRawX < regionWidth - buffer;

                // 判断设置面板是否显示
                if (mSv_right != null && mSv_right.getVisibility() == VISIBLE) {
                    int[] location = new int[2];
                    mSv_right.getLocationOnScreen(location);
                    Rect rect = new Rect(location[0], location[1], location[0] + mSv_right.getWidth(), location[1] + mSv_right.getHeight());
                    isTouchingRightView = rect.contains((int) mLastRawX, (int) mLastRawY);
                }

                if (mAudioManager != null) {
                    // Volume and brightness are captured once per gesture so slides are measured
                    // from these values, not added up move by move.
                    mStreamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }

                Activity activity = PlayerUtils.scanForActivity(getContext());
                if (activity == null) {
                    mBrightness = 0;
                } else {
                    // A brightness of -1 means the window does not override the system brightness;
                    // slideToChangeBrightness treats it as 0.5.
                    mBrightness = activity.getWindow().getAttributes().screenBrightness;
                }
                // The long press fires 550 ms after ACTION_DOWN unless a move beyond 20 px or a
                // release clears isInClick first; a release also removes this runnable.
                if (!isTouchingRightView) {
                    // 只在长按不是动作滑动时，才触发倍速切换
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isInClick && !isYouku && !isNotAble) {
                                // The grid speed is saved so release can restore it, and the badge
                                // and player switch to the configured long-press speed.
                                origin_speed = currentSpeed;
                                default_speed = SettingsCache.getInstance().getLongPressSpeed();
                                mTv_speed_3x.setText(getContext().getString(com.norvanex.moduleplayer.R.string.speed_f) + default_speed);
                                if (mLl_speed_3x != null) {
                                    mLl_speed_3x.setVisibility(VISIBLE); // 显示三倍速悬浮窗
                                }
                                if (mCb != null) {
                                    mCb.setSpeed(SettingsCache.getInstance().getLongPressSpeed());  // 设置播放器为长按倍速
                                }
                            }
                        }
                    }, 550);
                }
            } else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
                isInClick = false;
                if (mLl_speed_3x != null && mLl_speed_3x.getVisibility() == VISIBLE) {
                    mLl_speed_3x.setVisibility(GONE);
                    default_speed = SettingsCache.getInstance().getLongPressSpeed();
                    mTv_speed_3x.setText(getContext().getString(com.norvanex.moduleplayer.R.string.speed_f) + default_speed);
                    if (mCb != null) {
                        mCb.setSpeed(origin_speed);  // 恢复为原来的倍速
                    }

                }
                // Clearing lastpos makes the first move of the next gesture only record a
                // position, with no speed change.
                lastpos = 0;
                float e_up_x = event.getRawX();
                float e_up_y = event.getRawY();
                long time = System.currentTimeMillis() - mLastTime;
                // 可点击事件
                if (time < 500 && !isTouchingRightView && Math.abs(e_up_x - mLastRawX) < 20 && Math.abs(e_up_y - mLastRawY) < 20) {
                    if (mSv_right.getVisibility() == VISIBLE) {
                        // 隐藏面板
                        hideRightView();
                    } else {
                        if(mSv_right_small.getVisibility()==VISIBLE){
                            mSv_right_small.setVisibility(GONE);
                        }else {
                            mSv_right_small.setVisibility(VISIBLE);
                        }
                    }
                }

                // The panel flag is cleared only after the tap check, which needs it; the
                // long-press runnable is then dropped if it has not run yet.
                stopSlide();
                isTouchingRightView = false;
                // 取消可能存在的延时任务
                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // While the badge is showing, vertical movement tunes the boost speed, and no
                // brightness, volume or seek gesture is handled.
                if (mLl_speed_3x != null && mLl_speed_3x.getVisibility() == VISIBLE ) {
                    // 判断是否在三倍速状态下
                    if(lastpos != 0) {
                        float deltaY = lastpos - event.getY();
                        // Each pixel upward adds 0.0125, so 40 px upward moves 2.0 to 2.5 and 80
                        // px upward adds a full 1.0.
                        default_speed += deltaY* 0.0125f;
                        // The value accumulates on every move, but the badge and player are
                        // updated only while it lies between 0.5 and 4.0.
                        if (default_speed <= 4.0f && default_speed >= 0.5f) {
                            // Only the badge text is rounded to one decimal, for example 2.4375
                            // shows as 2.4; the player gets the unrounded value.
                            BigDecimal bigDecimal = new BigDecimal(default_speed);
                            float shownSpeed = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP)
                                    .floatValue();
                            mTv_speed_3x.setText((getContext().getString(com.norvanex.moduleplayer.R.string.speed_f) + shownSpeed));
                            if (mCb != null) {
                                mCb.setSpeed(default_speed);  // 更新播放器倍速
                            }
                        }

                    }
                }else if (!isTouchingRightView) {

                    // 未触摸右面板时才触发亮度和声音
                    float mMoveX = event.getRawX();
                    float mMoveY = event.getRawY();

                    // Distances are measured from the ACTION_DOWN point. Moving mostly vertically,
                    // under 50 px across but over 20 px down or up, rules out a horizontal seek,
                    // and the next check rules out a vertical slide for mostly horizontal moves.
                    if (Math.abs(mMoveX - mLastRawX) < 50 && Math.abs(mMoveY - mLastRawY) > 20) {
                        isHorizen = false;
                    }

                    if (Math.abs(mMoveY-mLastRawY) < 50 && Math.abs(mMoveX - mLastRawX) > 20) {
                        isVertiacal = false;
                    }


                    // A mode is picked once per gesture, after more than 50 px of travel, and then
                    // kept until the next ACTION_DOWN.
                    if (!mChangePosition && !mChangeBrightness && !mChangeVolume) {
                        if (isHorizen && Math.abs(mMoveX - mLastRawX) > 50) {
                            // 不可控制或优酷时不能拖动
                            if (!isNotAble & !isYouku && InChangePosHeight) {
                                mChangePosition = true;
                            }

                        } else if (isVertiacal && Math.abs(mMoveY - mLastRawY) > 50) {
                            if (left) {
                                mChangeBrightness = true;
                            } else {
                                mChangeVolume = true;
                            }

                        }
                    }
                    // Each move passes the total distance from the start point, so the helpers
                    // recompute the value from the ACTION_DOWN snapshot instead of adding up small
                    // steps.
                    if (mChangePosition) {
                        float deltaX = mLastRawX - mMoveX;
                        onStartSlide();
                        slideToChangePosition(deltaX);
                    } else if (mChangeBrightness) {

                        float deltaY = mLastRawY - mMoveY;
                        slideToChangeBrightness(deltaY);
                        onStartSlide();

                    } else if (mChangeVolume) {
                        float deltaY = mLastRawY - mMoveY;
                        slideToChangeVolume(deltaY);
                        onStartSlide();
                    }
                    // 如果移动距离超出点击距离阈值，则不作为点击事件处理
                    if (Math.abs(mMoveX - mLastRawX) > 20 || Math.abs(mMoveY - mLastRawY) > 20) {
                        isInClick = false;
                    }
                }
                // Recorded on every move, so lastpos is already set when the badge appears and
                // speed tuning starts from the finger's current height.
                lastpos = event.getY();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Takes a millisecond offset; integer division truncates toward zero, so 60000 shows "+60s"
     * and -2500 shows "-2s", and the truncated seconds are stored for stopSlide.
     */
    public void onPositionChange(int newPosition) {
        try {
            mProgressPercent.setVisibility(View.GONE);

            if (newPosition > 0) {
                mIcon.setImageResource(com.norvanex.moduleplayer.R.drawable.dkplayer_ic_action_fast_forward);
                mTextPercent.setText("+" + (newPosition / 1000) + "s");
            } else {
                mTextPercent.setText((newPosition / 1000) + "s");
            }
            // Stores the same truncated seconds that the label shows.
            onTouchChangePos = newPosition/1000;
        } catch (Exception e) {
        }
    }

    /**
     * Alpha is reset to 1 because stopSlide's fade leaves the container at alpha 0.
     */
    public void onStartSlide() {
        mCenterContainer.setVisibility(VISIBLE);
        mCenterContainer.setAlpha(1f);
    }


    /**
     * A percent of 0 or less shows the muted icon; the progress bar shows the same value.
     */
    public void onVolumeChange(int percent) {
        try {
            mProgressPercent.setVisibility(View.VISIBLE);

            if (percent <= 0) {
                mIcon.setImageResource(com.norvanex.moduleplayer.R.drawable.dkplayer_ic_action_volume_off);
            } else {
                mIcon.setImageResource(com.norvanex.moduleplayer.R.drawable.dkplayer_ic_action_volume_up);
            }

            mTextPercent.setText(percent + "%");
            mProgressPercent.setProgress(percent);

        } catch (Exception e) {
        }
    }

    /**
     * Sets the host callback and registers the control listener at once, so the grid can open as
     * soon as the host answers; passing null only clears the callback.
     */
    public void setCallBack(PlayerCallback mCallBack) {
        this.mCb = mCallBack;
        if(mCallBack != null){
            mCb.registerCanControlCallBack(mCanCtrolVideoCallBack);
        }
    }

    /**
     * Whether the URL is special is decided by UrlUtils.isWhiteVideo; for such URLs the speed grid
     * is hidden, the intro text is replaced, and host reports, long-press speed-up and seeking are
     * ignored from then on.
     */
    public void setUrl(String url) {
        this.mUrl = url;
        isYouku = UrlUtils.isWhiteVideo(url);
        if(isYouku){
            hideSpeedVoew();
            TextView textView = findViewById(R.id.tv_player_intro);
            textView.setText(R.string.falv_tip);

        }
    }


    /**
     * Stream volume captured at ACTION_DOWN, the baseline for slideToChangeVolume.
     */
    private int mStreamVolume;
    //由滑动触发的进度、亮度或音量
    private boolean mChangePosition;
    private boolean mChangeBrightness;
    private boolean mChangeVolume;
    /**
     * Window brightness captured at ACTION_DOWN, from 0 to 1 or -1; replaced by 0.5 on the first
     * brightness slide if it was -1.
     */
    private float mBrightness;
    /**
     * The ACTION_DOWN point; it is not updated during moves, so every distance is measured from
     * where the finger first touched.
     */
    private float mLastRawY;
    private AudioManager mAudioManager;
    private float mLastRawX;
    /**
     * ACTION_DOWN time, used for the 500 ms tap limit.
     */
    private long mLastTime;
    /**
     * Grid speed saved when a long press starts and sent back on release.
     */
    float origin_speed;

    /**
     * Both start true at ACTION_DOWN and are cleared once movement shows the gesture cannot be a
     * horizontal or a vertical slide.
     */
    boolean isHorizen = true;
    boolean isVertiacal = true;
    boolean isInClick;
    boolean left;
    /**
     * Set at ACTION_DOWN from the 70 dp edge buffer and read only when a seek mode is chosen.
     */
    boolean InChangePosHeight = true;
    /**
     * True for a gesture that started on the open panel; set by the bounds test and by the panel's
     * own touch listener, and cleared on release.
     */
    private boolean isTouchingRightView;
    /**
     * Set only by setUrl from UrlUtils.isWhiteVideo.
     */
    private boolean isYouku;

    /**
     * 滑动改变亮度
     *
     * @param deltaY y轴滑动距离
     */

    protected void slideToChangeBrightness(float deltaY) {
        // Brightness needs a host Activity's window, so nothing happens without one.
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        int totalHeight = getMeasuredHeight();
        // -1, no window override, is replaced with the midpoint so the slide has a baseline to
        // move from.
        if (mBrightness == -1.0f) {
            mBrightness = 0.5f;
        }
        // Sliding half the view height covers the whole range: with a 2000 px view, 400 px up adds
        // 0.4, so 0.3 becomes 0.7 and the indicator shows 70; the result is clamped to between 0
        // and 1.
        float percent = (deltaY * 2 / totalHeight) * 1.0f;
        float brightness = mBrightness + percent;
        if (brightness < 0) {
            brightness = 0f;
        }
        if (brightness > 1.0f) {
            brightness = 1.0f;
        }
        int res = (int) (brightness * 100);
        attributes.screenBrightness = brightness;
        window.setAttributes(attributes);
        onBrightnessChange(res);
    }

    /**
     * 滑动改变播放位置
     *
     * @param deltaX x轴滑动距离
     */

    protected void slideToChangePosition(float deltaX) {
        // Maps a full view-width swipe to two minutes regardless of the video's length: on a 1080
        // px view, a 540 px swipe right gives deltaX of -540 and an offset of +60000 ms.
        int totalWidth = getMeasuredWidth();
        int duration = 2 * 60 * 1000;
        float newPosition = -deltaX / totalWidth * duration;
        onPositionChange((int) newPosition);
    }

    /**
     * 滑动改变声音大小
     *
     * @param deltaY y轴滑动距离
     */

    protected void slideToChangeVolume(float deltaY) {
        // The player is unmuted first, so dragging the volume is heard.
        if(mCb != null){
            mCb.mute(false);
        }
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int height = getMeasuredHeight();
        // Half the view height spans the whole volume range: with a maximum of 15, a 2000 px view
        // and 500 px up, this adds 7.5, so a baseline of 5 becomes 12.5, clamped to between 0 and
        // the maximum.
        float deltaVolume = maxVolume * (deltaY * 2 / height) * 1.0f;
        float newVolume = mStreamVolume + deltaVolume;
        if (newVolume > maxVolume) {
            newVolume = maxVolume;
        }
        if (newVolume < 0) {
            newVolume = 0;
        }
        // The percent uses the unrounded value: 12.5 of 15 shows 83, while the stream is set to
        // the truncated step 12.
        int newUserVolume = (int) (newVolume / (maxVolume * 1.0f) * 100);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) newVolume, 0);
        onVolumeChange(newUserVolume);
    }


}
