/*
 * Implements a bottom bar that morphs between a full layout, with search bar, AI button and action
 * icons, and a compact layout in which the search bar shrinks and moves into a centered container.
 * setViewProgress, taking 0 to 100, is the central step: it sets currentMode, notifies the
 * listener, and interpolates heights, margins, alpha, scale, layout weight and top corner radii
 * from one progress fraction. smoothExpandViewProgress and animateViewProgressTo drive it through
 * a debounced ValueAnimator, with isApplyingViewProgressAnimation keeping animator-driven calls
 * from cancelling their own animator. A touch on the AI button either drags open an AI panel,
 * through updateDragProgress and then expandAiAgent or dismissAiAgent, or on a tap runs a stored
 * click action that a dialog asks for once. Theme and blur methods swap root, search bar and icon
 * looks, and the corner radii are recomputed each time a root background is set.
 */
package com.norvanex.modulecolorful.MainCtrolView.BottomView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.pelmetra.blurview.widget.BlurViewv2;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.views.progress.AnimatedProgressBar;
import com.norvanex.modulecolorful.R;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.SettingsCache;

import app.floatball.BadgeRenderer;

import app.browser.AiHostActivity;

import com.norvanex.modulebase.views.progress.EaseInterpolator;

import app.prefs.BookmarkPrefs;
import app.prefs.MmkvPrefs;

import app.util.BrowserConfig;
import app.util.ScreenUtils;
import app.util.StatusBarUtils;
import app.util.UrlUtils;

import com.bumptech.glide.Glide;

public class V8NewBottom extends CenterTextBottom {
    
    /**
     * Top corner radius in dp, turned into pixels by getDefaultTopCornerRadius; in the
     * transitional mode it is scaled by lastProgress, so at progress 0.5 a 32dp radius becomes
     * 16dp.
     */
    private static final float TOP_CORNER_RADIUS_DP = 32f;
    /**
     * Upper end of the 0..100 scale used by setViewProgress, which clamps into 0..100 and divides
     * by 100 to get the progress fraction.
     */
    private static final int VIEW_PROGRESS_FULL = 100;
    /**
     * Delay before the debounced expand runnable first runs, so a burst of
     * setFirstButtonVisibility calls leads to a single expansion.
     */
    private static final long VIEW_PROGRESS_EXPAND_DEBOUNCE_MS = 80L;
    /**
     * Duration grows linearly with the distance still to cover: going from 0 to 100 takes 180 +
     * 140 * 100 / 100 = 320 ms, and from 50 it takes 180 + 140 * 50 / 100 = 250 ms.
     */
    private static final long VIEW_PROGRESS_EXPAND_MIN_DURATION_MS = 180L;
    private static final long VIEW_PROGRESS_EXPAND_MAX_DURATION_MS = 320L;
    /**
     * Minimum gap between the starts of two expand animations; if the last one began 100 ms ago,
     * the runnable re-posts itself for the remaining 260 ms.
     */
    private static final long VIEW_PROGRESS_EXPAND_MIN_INTERVAL_MS = 360L;
    
    /**
     * 底部栏模式定义
     */
    public static final int MODE_AI = 0;         // AI模式 (progress=100)
    public static final int MODE_SIMPLIFIED = 1; // 极简模式 (progress=0)
    /**
     * MODE_TRANSITIONING covers every progress strictly between 0 and 100; MODE_SIMPLIFIED is
     * exactly 0 and MODE_AI exactly 100.
     */
    public static final int MODE_TRANSITIONING = 2; // 过渡模式
    /**
     * Persisted choice for a tap on the AI button: SEARCH posts the search event and PANEL opens
     * the AI panel; UNSET is only the default read back when nothing is stored, and it triggers
     * the choice dialog.
     */
    public static final int AI_CLICK_ACTION_SEARCH = 0;
    public static final int AI_CLICK_ACTION_PANEL = 1;
    private static final int AI_CLICK_ACTION_UNSET = -1;
    /**
     * Animated demo loaded with Glide into the preview image of the click-action dialog.
     */
    private static final String AI_CLICK_DEMO_GIF_URL = "https://files.example/img/aiview.gif";
    

    /**
     * Starts as MODE_AI to match lastProgress of 1f; it changes only inside setViewProgress.
     */
    private int currentMode = MODE_AI;
    /**
     * -1 means the collapsed root height has not been measured yet; it is captured once, on the
     * first touch-down or expand, and later downs keep it, so rotation or resizing after that does
     * not update it.
     */
    private int originalHeight = -1;
    /**
     * Expanded root height, 85% of screenHeight, recomputed on every touch-down; the local of the
     * same name inside setViewProgress is a separate value used for the search bar height.
     */
    private int targetHeight;
    /**
     * Raw screen Y at touch-down; every later drag distance is measured from it.
     */
    private float startY;
    /**
     * Set only in setupAiAgentDrag and only when the context is an Activity; otherwise it stays 0,
     * and so does targetHeight.
     */
    private int screenHeight;
    private ViewGroup mLl_blurroot;
    // 添加界面状态标志
    private boolean isAiExpanded = false; // false=正常界面, true=AI界面
    /**
     * Called only when setViewProgress moves currentMode to a different value.
     */
    private OnModeChangeListener mOnModeChangeListener;
    /**
     * Non-null while an expand animation exists; its listener clears it on cancel or end, but only
     * if it still refers to that same animator.
     */
    private ValueAnimator viewProgressAnimator;
    /**
     * Pending debounced expand runnable, or null when none is queued.
     */
    private Runnable viewProgressExpandRunnable;
    /**
     * Uptime at which the last expand animation started, read by the debounce runnable to enforce
     * the minimum interval.
     */
    private long lastViewProgressExpandStartTime;
    /**
     * True only while the animator itself is calling setViewProgress, so those calls skip the
     * cancel step; any other caller cancels both the pending expand and a running animator, so a
     * direct progress change always wins.
     */
    private boolean isApplyingViewProgressAnimation;
    /**
     * Found in setupAiAgentDrag, so it stays null unless the host is an AiHostActivity and the AI
     * button exists.
     */
    private View aiAgentContainer;
    private View bottomNavContent;
    private View btnAiChat;
    /**
     * Endless breathing and rotation loop, started only after the entrance animation ends; it is
     * cancelled on every toggle and on detach.
     */
    private AnimatorSet diffuseAnimSet;
    /**
     * Delayed toggle posted with a 150 ms delay; a new call removes the previous one first, so
     * only the latest queued request runs.
     */
    private Runnable diffuseEffectRunnable;
    /**
     * Dim overlay behind the expanded panel; its alpha follows the drag and a tap on it collapses
     * the panel.
     */
    private View mV_dim_bg;
    
    /**
     * 模式切换监听接口
     */
    public interface OnModeChangeListener {
        /**
         * newMode is always one of MODE_AI, MODE_SIMPLIFIED or MODE_TRANSITIONING.
         */
        void onModeChanged(int newMode);
    }

    /**
     * 切换 AI 漂浮特效
     */
    public void toggleAiChatDiffuseEffect(boolean show) {
        // Nothing happens without the diffuse view, which is found only under AiHostActivity. The
        // flag compared against is the last state actually applied, because it flips only when the
        // delayed runnable runs, not when a request is made.
        if (aiChatDiffuseView == null) return;

        // 状态未变化，直接返回
        if (isDiffuseEffectShowing == show) return;

        // 清除之前的延时动画
        if (diffuseEffectRunnable != null) removeCallbacks(diffuseEffectRunnable);

        // 创建新的延时动画
        diffuseEffectRunnable = new Runnable() {
            // The state is checked again at run time because another queued runnable may already
            // have applied the same state.
            @Override
            public void run() {
                if (isDiffuseEffectShowing == show) return;
                isDiffuseEffectShowing = show;

                // The old loop is cancelled before a new one is built so two endless sets never
                // drive the same view at once.
                if (diffuseAnimSet != null) {
                    diffuseAnimSet.cancel();
                    diffuseAnimSet = null;
                }

                if (show) {
                    // The view is made visible and moved to a hardware layer for the duration; the
                    // hide path's end listener sets it GONE and drops the layer again.
                    aiChatDiffuseView.setVisibility(VISIBLE);
                    aiChatDiffuseView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                    // 入场动画：从当前值到1
                    ObjectAnimator alphaIn = ObjectAnimator.ofFloat(aiChatDiffuseView, View.ALPHA,
                            aiChatDiffuseView.getAlpha(), 1f);
                    // Each animator starts from the view's current value, so a show that
                    // interrupts a half-finished hide continues from where the view is instead of
                    // jumping.
                    ObjectAnimator scaleXIn = ObjectAnimator.ofFloat(aiChatDiffuseView, View.SCALE_X,
                            aiChatDiffuseView.getScaleX(), 1f);
                    ObjectAnimator scaleYIn = ObjectAnimator.ofFloat(aiChatDiffuseView, View.SCALE_Y,
                            aiChatDiffuseView.getScaleY(), 1f);

                    AnimatorSet showSet = new AnimatorSet();
                    showSet.playTogether(alphaIn, scaleXIn, scaleYIn);
                    showSet.setDuration(400);
                    showSet.setInterpolator(new DecelerateInterpolator());

                    // 循环呼吸动画
                    ValueAnimator breathX = ObjectAnimator.ofFloat(aiChatDiffuseView, View.SCALE_X, 1f, 1.3f, 1f);
                    // The two scale animators run forward and back (1 to 1.3 to 1) and repeat
                    // forever, together with a full turn of rotation.
                    breathX.setRepeatCount(ValueAnimator.INFINITE);
                    ValueAnimator breathY = ObjectAnimator.ofFloat(aiChatDiffuseView, View.SCALE_Y, 1f, 1.3f, 1f);
                    breathY.setRepeatCount(ValueAnimator.INFINITE);
                    ObjectAnimator rotate = ObjectAnimator.ofFloat(aiChatDiffuseView, View.ROTATION, 0f, 360f);
                    rotate.setRepeatCount(ValueAnimator.INFINITE);
                    rotate.setDuration(4000);
                    rotate.setInterpolator(new LinearInterpolator());

                    // AnimatorSet.setDuration applies to every child, so all three animators, the
                    // rotation included, run with 3000 ms per cycle once the set is started.
                    diffuseAnimSet = new AnimatorSet();
                    diffuseAnimSet.playTogether(breathX, breathY, rotate);
                    diffuseAnimSet.setDuration(3000);

                    showSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // A null check is needed because a later toggle or a detach may have
                            // cleared the loop before the entrance finishes.
                            if (diffuseAnimSet != null) diffuseAnimSet.start();
                        }
                    });

                    showSet.start();
                } else {
                    // 退场动画：隐藏并清理资源
                    ObjectAnimator alphaOut = ObjectAnimator.ofFloat(aiChatDiffuseView, View.ALPHA,
                            aiChatDiffuseView.getAlpha(), 0f);
                    ObjectAnimator scaleXOut = ObjectAnimator.ofFloat(aiChatDiffuseView, View.SCALE_X,
                            aiChatDiffuseView.getScaleX(), 0.5f);
                    ObjectAnimator scaleYOut = ObjectAnimator.ofFloat(aiChatDiffuseView, View.SCALE_Y,
                            aiChatDiffuseView.getScaleY(), 0.5f);

                    // The hide shrinks to half size while fading out, then the end listener
                    // removes the view from layout.
                    AnimatorSet hideSet = new AnimatorSet();
                    hideSet.playTogether(alphaOut, scaleXOut, scaleYOut);
                    hideSet.setDuration(300);
                    hideSet.setInterpolator(new AccelerateInterpolator());
                    hideSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            aiChatDiffuseView.setVisibility(GONE);
                            aiChatDiffuseView.setLayerType(View.LAYER_TYPE_NONE, null);
                        }
                    });
                    hideSet.start();
                }
            }
        };

        // Posted on this view, so removeCallbacks here or in onDetachedFromWindow can still drop
        // it before it runs.
        postDelayed(diffuseEffectRunnable, 150);
    }

    /**
     * Last applied diffuse state, written only inside the delayed runnable.
     */
    private boolean isDiffuseEffectShowing = false;

    private View aiChatDiffuseView;
    private View flFeed;
    /**
     * Counter label inside flFeed, looked up lazily by showV8Num.
     */
    private TextView tvFeedCount;
    /**
     * 设置模式切换监听器
     */
    public void setOnModeChangeListener(OnModeChangeListener listener) {
        this.mOnModeChangeListener = listener;
    }
    
    /**
     * 获取当前模式
     */
    public int getCurrentMode() {
        return currentMode;
    }
    
    /**
     * 获取进度条
     * 根据当前模式返回对应的进度条视图
     */
    public AnimatedProgressBar getProgress() {
        // 根据当前模式返回对应的进度条
        if (currentMode == MODE_SIMPLIFIED) {
            // Transitioning and AI modes both return apb_top, which matches setViewProgress
            // showing apb_top for every progress above 0.
            return findViewById(R.id.apb_top2);
        } else {
            return findViewById(R.id.apb_top);
        }
    }

    public V8NewBottom(Context context) {
        super(context);
    }

    public V8NewBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public V8NewBottom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public V8NewBottom(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    /**
     * Blur backdrop: shown only while home is visible and the blur preference is on; its top
     * corners are set by applyBlurTopCorners.
     */
    private BlurViewv2 mMV_blur_bg;
    private ImageView mIvToolbox;
    private ImageView mIvRefresh;

    // 不使用xml的background属性，统一在代码中设置
    private View mRl_root;
    /**
     * Inflates the layout into this view, sets up the root background and the dim overlay, then
     * calls super.initView and, only under an AiHostActivity, wires the AI button, the extra
     * buttons and the feed entry.
     */
    @Override
    public void initView(Context context) {
        mContext = context;
        
        // Inflating into this view first lets every later findViewById, including the ones done by
        // the superclass, resolve against this layout.
        LayoutInflater.from(context).inflate(R.layout.bottom_view_v8_new, this);
        // type 1 marks the dark icon set as current, so a first iconChangetoBlack call skips
        // recoloring while iconChangetoLight applies it.
        type=1;
        
        // 初始化根视图引用
        mRl_root = findViewById(R.id.rl_root);
        // 不使用xml的background属性，统一在代码中设置
        if (mRl_root != null) {
            // 根据夜间模式设置全屏背景
            if (BaseApplication.getAppContext().isNightMode()) {
                // Only night mode gets a root background here; in day mode it is set later by the
                // theme and visibility methods.
                setRootBackgroundResourceCompat(R.drawable.v8_bottom_bg_night);
            }
        }

        // The blur view must be found before refreshBottomHideModeAppearance, which applies
        // corners to it and skips it while it is null.
        mMV_blur_bg = findViewById(R.id.blurView);
        refreshBottomHideModeAppearance();
        // 设置底部遮罩层点击事件
        mV_dim_bg= findViewById(R.id.v_dim_bg);
        if (mV_dim_bg != null) {
            mV_dim_bg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the overlay only collapses the panel when it is expanded, so taps
                    // while it is fading out do nothing.
                    if (isAiExpanded) {
                        dismissAiAgent();
                    }
                }
            });
        }
        
        super.initView(context);
        // Under any other host, btnAiChat, aiAgentContainer, flFeed and the toolbox and refresh
        // references stay null, and every method using them checks for null or is reached only
        // through listeners set up here.
        if (mContext instanceof AiHostActivity) {
            // 获取AI功能按钮容器并设置拖拽功能
            btnAiChat = findViewById(R.id.btn_ai_chat_container);
            aiChatDiffuseView = findViewById(R.id.ai_chat_diffuse_view);
            if (btnAiChat != null) {
                // setupAiAgentDrag dereferences btnAiChat directly, so it runs only when the
                // button exists.
                setupAiAgentDrag();
            }
            
            mIvToolbox = findViewById(R.id.iv_toolbox);
            mIvRefresh = findViewById(R.id.iv_refresh);
        
            // 设置视频按钮点击事件
            View ivVideo = findViewById(R.id.iv_video);
            View ivReader = findViewById(R.id.iv_reader);
            if (ivVideo != null) {
                ivVideo.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mControllerCallback != null) {
                            mControllerCallback.openVideos();
                        }
                    }
                });
            }
            if (ivReader != null) {
                ivReader.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mControllerCallback != null) {
                            mControllerCallback.openBooks();
                        }
                    }
                });
            }

            // 设置工具箱按钮点击事件
            findViewById(R.id.iv_toolbox).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "31"));
                }
            });
        
            // 设置刷新按钮点击事件：点击时执行旋转动画
            View refreshBtn = findViewById(R.id.iv_refresh);
            // rotationBy is relative, so a tap during a spin adds another full turn on top of the
            // current angle; the event code is posted on every tap.
            refreshBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 执行旋转动画（顺时针旋转360度，时长800ms）
                    refreshBtn.animate().rotationBy(360f).setDuration(800).start();
                    // 发送刷新事件
                    org.greenrobot.eventbus.EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "11"));
                }
            });
        
            // The feed entry posts the OPENSCRIBEBYVBOOTOM event; its visibility is controlled by
            // showV8Num.
            flFeed = findViewById(R.id.fl_feed);
            if (flFeed != null) {
                flFeed.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        org.greenrobot.eventbus.EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.OPENSCRIBEBYVBOOTOM));
                    }
                });
            }
        }

    }
    /**
     * True while the home blur is shown; the theme methods then leave the root background alone,
     * the search bar uses the glass drawables, and setmBackgroundColor ignores colors.
     */
    boolean isBlur=false;

    // 深色背景使用浅色图标
    @Override
    public void changetoBlack() {
        // Names are inverted by design here: a dark background asks for the light icon set and a
        // light background for the dark one.
        iconChangetoLight();
    }

    // 浅色背景使用深色图标
    @Override
    public void changetoLight() {
        iconChangetoBlack();
    }

    /**
     * Backgrounds are refreshed on every call, but icons and the status bar are recolored only
     * when type changes, via the early return below.
     */
    @Override
    public void iconChangetoBlack() {
        // Under blur the root keeps the shadow drawable set by onHomeVisiableChange, so it is
        // replaced only without blur.
        if (!isBlur && mRl_root != null) {
            // 根据夜间模式设置全屏背景
            setRootBackgroundResourceCompat(R.drawable.v8_bottom_bg);
        }
        
        // 更新搜索栏的背景
        View searchBarLayout = findViewById(R.id.bottom_search_bar);
        if (searchBarLayout != null) {
            searchBarLayout.setBackgroundResource(isBlur 
                ? R.drawable.v8_search_bar_bg_glass
                : R.drawable.v8_search_bar_bg);
        }
        
        // 更新AI代理界面背景
        if (aiAgentContainer != null) {
            // The panel background follows the night-mode flag, not this method's color set, so
            // both icon methods pick the same drawable for a given mode.
            ViewGroup aiAgentRoot = aiAgentContainer.findViewById(R.id.ai_agent_root);
            aiAgentRoot.setBackgroundResource(BaseApplication.getAppContext().isNightMode() 
                ? R.drawable.v8_ai_agent_bg_night 
                : R.drawable.v8_ai_agent_bg);
        }
        
        // Returning here after the background updates keeps repeated calls from recoloring icons
        // and toggling the status bar again.
        if (type == 1) {
            return;
        }
        type = 1;
        
        // 终端图标统一为黑色
        int color_icon = Color.parseColor("#1f2937");
        if (mIbMenu != null) mIbMenu.setColorFilter(color_icon);
        if (mIb_back != null) mIb_back.setColorFilter(color_icon);
        if (mIb_home != null) mIb_home.setColorFilter(color_icon);
        if (mIb_left != null) mIb_left.setColorFilter(color_icon);
        if (mIb_right != null) mIb_right.setColorFilter(color_icon);
        
        int color_text = Color.parseColor("#6B7280");
        // AI界面标题栏图标为灰色
        if (mReturnHomeTabBtn != null) mReturnHomeTabBtn.setTextColor(color_text);
        if (mIvToolbox != null) mIvToolbox.setColorFilter(color_text);
        if (mIvRefresh != null) mIvRefresh.setColorFilter(color_text);
        // -1 keeps the stored tab count, and theme value 0 falls through to the dark badge color.
        setNewTabButtonNumber(-1, 0);
        // The cast assumes the context is an Activity whenever status bar styling is supported.
        if (StatusBarUtils.isSupported(mContext)){
            StatusBarUtils.setDarkIcons(true, (Activity) mContext);
        }
    }

    @Override
    public void iconChangetoLight() {
        // Mirror of iconChangetoBlack using the night drawables, with type 0 marking the light
        // icon set as current.
        if (mRl_root != null && !isBlur) {
            // 根据夜间模式设置全屏背景
            setRootBackgroundResourceCompat(R.drawable.v8_bottom_bg_night);
        }
        
        // 更新搜索栏的背景
        View searchBarLayout = findViewById(R.id.bottom_search_bar);
        if (searchBarLayout != null) {
            searchBarLayout.setBackgroundResource(isBlur 
                ? R.drawable.v8_search_bar_bg_glass_night
                : R.drawable.v8_search_bar_bg_night);
        }
        
        // 更新AI代理界面背景
        if (aiAgentContainer != null) {
            ViewGroup aiAgentRoot = (ViewGroup) aiAgentContainer.findViewById(R.id.ai_agent_root);
            aiAgentRoot.setBackgroundResource(BaseApplication.getAppContext().isNightMode()
                ? R.drawable.v8_ai_agent_bg_night
                : R.drawable.v8_ai_agent_bg);
        }
        if (type == 0) {
            return;
        }
        type = 0;
        
        // 终端图标统一为白色
        if (mIbMenu != null) mIbMenu.setColorFilter(Color.WHITE);
        if (mIb_back != null) mIb_back.setColorFilter(Color.WHITE);
        if (mIb_home != null) mIb_home.setColorFilter(Color.WHITE);
        if (mIb_left != null) mIb_left.setColorFilter(Color.WHITE);
        if (mIb_right != null) mIb_right.setColorFilter(Color.WHITE);
        
        int color_text = Color.parseColor("#c9ced7");
        // AI界面标题栏图标为灰浅色系
        if (mReturnHomeTabBtn != null) mReturnHomeTabBtn.setTextColor(color_text);
        if (mIvToolbox != null) mIvToolbox.setColorFilter(color_text);
        if (mIvRefresh != null) mIvRefresh.setColorFilter(color_text);
        // Theme value 1 makes the tab badge white.
        setNewTabButtonNumber(-1, 1);
        if (StatusBarUtils.isSupported(mContext)){
            StatusBarUtils.setDarkIcons(false, (Activity) mContext);
        }
    }
    /**
     * 设置底部导航栏背景颜色/状态栏前景色
     *
     * @param color 颜色值
     */
    @Override
    public void setmBackgroundColor(int color) {
        // Under blur no root color is applied; the system bars are still made transparent when
        // immersive, and the method returns early.
        if (isBlur) {
            // 即使是模糊模式，也要设置为透明
            if (StatusBarUtils.immersive) {
                StatusBarUtils.setBarColor(mContext, Color.TRANSPARENT);
                // Android 10+ 需要设置导航栏不强制对比度，确保透明生效
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ((Activity) mContext).getWindow().setNavigationBarContrastEnforced(false);
                }
            }
            return;
        }
        // A color of 0 leaves the current root background in place but still applies the bar
        // transparency below; a new drawable also gets its top corners reapplied through
        // setRootBackgroundCompat.
        if (color != 0) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(color);
            setRootBackgroundCompat(gradientDrawable);
        }
        if (StatusBarUtils.immersive) {
            // 设置为透明
            StatusBarUtils.setBarColor(mContext, Color.TRANSPARENT);
            // Android 10+ 需要设置导航栏不强制对比度，确保透明生效
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ((Activity) mContext).getWindow().setNavigationBarContrastEnforced(false);
            }
        }
    }

    @Override
    public int getShowHeight() {
        // 模式判断
        if (SettingsCache.getInstance().getBottomHideMode() == 1)
            return ScreenUtils.dpToPx(HEIGHT);
        // Mode 1 is MODE_SIMPLIFIED and gives 60dp; the transitioning mode takes the AI branch,
        // HEIGHT minus 30dp, unless hide mode 1 already returned the full HEIGHT.
        if (getCurrentMode() == 1) {
            return ScreenUtils.dpToPx(60); // 极简模式
        } else {
            // AI模式 (或其他非极简模式)
            return ScreenUtils.dpToPx(HEIGHT) - ScreenUtils.dpToPx(30);
        }

    }

    // 跟踪最后一次 main 的可见值，供隐藏模式变化时刷新模糊/背景
    private int lastHomeVisibility = View.GONE;

    /**
     * Remembers the value for refreshHomeBlurState, then applies either the blur look (VISIBLE
     * with the preference on) or the solid look for any other value. Any exception is printed and
     * swallowed, so whatever was applied before it stays in place.
     */
    public void onHomeVisiableChange(int visiable) {
        try {
            lastHomeVisibility = visiable;
            View search_bar_background = findViewById(R.id.bottom_search_bar);
            if (visiable == VISIBLE && isHomeBlurEnabled()) {
                // 显示模糊效果
                mMV_blur_bg.setVisibility(View.VISIBLE);
                // isBlur must be set before the root background, because the corner radius
                // computed inside setRootBackgroundResourceCompat takes the blur branch and keeps
                // full top corners.
                this.isBlur = true;
                // 舍弃根背景的静态颜色，保持透明整洁
                setRootBackgroundResourceCompat(R.drawable.v8_bottom_bg_shadow);
                
                // 确保搜索栏保持毛玻璃质感
                if (search_bar_background != null) {
                    search_bar_background.setBackgroundResource(BaseApplication.getAppContext().isNightMode()
                        ? R.drawable.v8_search_bar_bg_glass_night
                        : R.drawable.v8_search_bar_bg_glass);
                }
                
                if (BaseApplication.getAppContext().isNightMode()) {
                    mMV_blur_bg.setNightOverlay();
                    // Under blur the icon methods skip the root background, so the shadow drawable
                    // set above stays; they still rewrite the search bar with the same glass
                    // drawable.
                    iconChangetoLight();
                } else {
                    mMV_blur_bg.setDayOverlay();
                    iconChangetoBlack();
                }
                refreshBottomHideModeAppearance();
            } else {
                // 隐藏模糊效果
                mMV_blur_bg.setVisibility(View.GONE);
                // Cleared before the background is set so the corners follow the mode: full in AI
                // mode, scaled in transition, none in simplified mode.
                this.isBlur = false;
                // 恢复为普通的哑光实底
                setRootBackgroundResourceCompat(BaseApplication.getAppContext().isNightMode()
                        ? R.drawable.v8_bottom_bg_night
                        : R.drawable.v8_bottom_bg);

                // 极简模式下移除背景的顶部圆角
                if (currentMode == MODE_SIMPLIFIED && mRl_root != null && mRl_root.getBackground() != null) {
                    // mutate gives this view its own drawable state, so changing the radii does
                    // not alter other users of the same resource; all eight values are set to
                    // zero, bottom corners included.
                    Drawable d = mRl_root.getBackground().mutate();
                    if (d instanceof GradientDrawable) {
                        float[] radii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
                        ((GradientDrawable) d).setCornerRadii(radii);
                    }
                }
                
                if (search_bar_background != null) {
                    // 恢复搜索框背景
                    search_bar_background.setBackgroundResource(BaseApplication.getAppContext().isNightMode()
                        ? R.drawable.v8_search_bar_bg_night
                        : R.drawable.v8_search_bar_bg);
                }

                // Corners are recomputed after the background swap because the new drawable brings
                // its own radii.
                refreshBottomHideModeAppearance();
                
                if (BaseApplication.getAppContext().isNightMode()){
                    iconChangetoLight();
                }
                else{
                    iconChangetoBlack();
                }
                
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replays the last home visibility, so blur, backgrounds and corners follow a changed
     * preference or hide mode without a new visibility event.
     */
    public void refreshHomeBlurState() {
        onHomeVisiableChange(lastHomeVisibility);
    }

    /**
     * Recomputes the radii for both the root background and the blur view from hide mode, blur
     * flag and current mode.
     */
    public void refreshBottomHideModeAppearance() {
        applyRootTopCorners(getRootTopCornerRadiusForCurrentState());
        applyBlurTopCorners(getBlurTopCornerRadiusForCurrentState());
    }

    /**
     * In AI or transitioning mode this adds back the 30dp that getShowHeight subtracts, giving
     * about the full HEIGHT; in simplified mode it is 60dp, and with hide mode 1 it is HEIGHT.
     */
    public int getFloatingAnchorHeight() {
        int showHeight = getShowHeight();
        if (SettingsCache.getInstance().getBottomHideMode() == 1 || getCurrentMode() == MODE_SIMPLIFIED) {
            return showHeight;
        }
        return showHeight + ScreenUtils.dpToPx(30f);
    }

    /**
     * Progress value the reapply runnable will use; only the latest scheduled value is kept.
     */
    private int pendingViewProgressRefresh = VIEW_PROGRESS_FULL;
    /**
     * Reapplies the stored progress and forces layout and redraw of this view, the search bar
     * container and the search bar, after a size or orientation change.
     */
    private final Runnable reapplyViewProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // 重设进度，强制触发布局更新
            setViewProgress(pendingViewProgressRefresh);
            // 强制请求布局更新
            V8NewBottom.this.requestLayout();
            V8NewBottom.this.invalidate();
            
            // 强制刷新搜索栏相关组件以确保居中
            View searchBarContainer = findViewById(R.id.search_bar_container);
            View searchBar = findViewById(R.id.bottom_search_bar);
            if (searchBarContainer != null) {
                searchBarContainer.requestLayout();
                searchBarContainer.invalidate();
            }
            if (searchBar != null) {
                searchBar.requestLayout();
                searchBar.invalidate();
            }
        }
    };

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 仅在宽度变化且不为0时处理
        if (w > 0 && oldw > 0 && w != oldw) {
            scheduleViewProgressRefresh(Math.round(lastProgress * 100));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops every posted runnable and stops the endless loop and the progress animator, so
        // none of them runs against a detached view.
        super.onDetachedFromWindow();
        removeCallbacks(reapplyViewProgressRunnable);
        if (diffuseEffectRunnable != null) {
            removeCallbacks(diffuseEffectRunnable);
            diffuseEffectRunnable = null;
        }
        if (diffuseAnimSet != null) {
            diffuseAnimSet.cancel();
            diffuseAnimSet = null;
        }
        cancelViewProgressAnimator();
        if (viewProgressExpandRunnable != null) {
            removeCallbacks(viewProgressExpandRunnable);
            viewProgressExpandRunnable = null;
        }
    }

    /**
     * 延时刷新进度
     */
    private void scheduleViewProgressRefresh(int progress) {
        // Removing the previous post first means rapid calls collapse into one reapply with the
        // last value.
        pendingViewProgressRefresh = progress;
        removeCallbacks(reapplyViewProgressRunnable);

        // 直接 post
        post(reapplyViewProgressRunnable);
    }

    @Override
    public void setFirstButtonVisibility(BaseBottom.FirstButtonType firstButtonType) {
        // Shows exactly one of video and reader; in simplified mode showing either one triggers
        // the debounced expansion back to full progress.
        View ivVideo = findViewById(R.id.iv_video);
        View ivReader = findViewById(R.id.iv_reader);

        // Both buttons must exist or nothing changes, including the FORWARDS and NONE cases.
        if (ivVideo == null || ivReader == null) return;

        if (firstButtonType == BaseBottom.FirstButtonType.VIDEOS) {
            ivVideo.setVisibility(View.VISIBLE);
            ivReader.setVisibility(View.GONE);
            if (currentMode == MODE_SIMPLIFIED) {
                smoothExpandViewProgress();
            }
        } else if (firstButtonType == BaseBottom.FirstButtonType.BOOKS) {
            ivReader.setVisibility(View.VISIBLE);
            ivVideo.setVisibility(View.GONE);
            if (currentMode == MODE_SIMPLIFIED) {
                smoothExpandViewProgress();
            }
        } else if (firstButtonType == BaseBottom.FirstButtonType.FORWARDS) {
            // FORWARDS only shows the right button and leaves video and reader visibility as they
            // are.
            if (mIb_right != null) {
                showRight(true);
            }
        } else if (firstButtonType == BaseBottom.FirstButtonType.NONE) {
            ivVideo.setVisibility(View.GONE);
            ivReader.setVisibility(View.GONE);
            showRight(false);
        }
    }

    /**
     * Left empty: root colors go only through setmBackgroundColor and the compat helpers, which
     * also keep the top corners.
     */
    @Override
    public void setJustBackgroundColor(int color) {
        // V8BottomView不需要简单背景色设置
    }

    @Override
    public void setBackgroundColor(int color) {
        // V8BottomView不需要简单背景色设置，使用setRootBackgroundCompat
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
    }

    /**
     * Left empty; icon events have no effect on this bar.
     */
    @Override
    public void setIcon(HomeActivityEvent event) {
    }

    /**
     * Every setPadding call on this view is discarded; inner layouts keep their own padding.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // 忽略对本视图设置的内边距
    }

    /**
     * Returns the title shown on the return-home button, or an empty string when the button is
     * missing or reading it fails.
     */
    @Override
    public String getText() {
        try {
            if (mReturnHomeTabBtn != null) {
                String title = mReturnHomeTabBtn.getText().toString();
                return title;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The button text changes at once on the calling thread; lastNormalTitle is updated afterwards
     * on a pool thread, and only for non-empty text that UrlUtils does not accept as a supported
     * URL.
     */
    @Override
    public void setText(String text) {
        // 首先更新UI显示
        if (mReturnHomeTabBtn != null) {
            mReturnHomeTabBtn.setText(text);
        }
        
        // 在线程池中判断并更新lastNormalTitle
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                // 首先判断是否为特殊URL
                if (!TextUtils.isEmpty(text) && !UrlUtils.isSupportedUrl(text)) {
                    // 非特殊URL，更新lastNormalTitle
                    lastNormalTitle = text;
                }
            }
        });
    }

    @Override
    public void setNewTabButtonNumber(int mNumber, int changetoBlackOrWhite) {
        // -1 keeps the stored count, so theme methods can redraw the badge without knowing the
        // number.
        if (mNumber != -1)
            this.mNumber = mNumber;
        
        int color;
        // 根据图标颜色模式设置徽章颜色
        if (changetoBlackOrWhite == 1) {
            color = Color.WHITE;
        } else if (changetoBlackOrWhite == 2 && type == 0) {
            color = Color.WHITE;
        } else {
            color = Color.parseColor("#1f2937");
        }
        
        // The color filter is cleared so the badge bitmap keeps its own colors instead of an
        // earlier tint.
        mNewTabButton.clearColorFilter(); // 清除 ColorFilter
        mNewTabButton.setImageBitmap(BadgeRenderer.drawBadge(
                this.mNumber, ScreenUtils.dpToPx(24), ScreenUtils.dpToPx(24), color, ScreenUtils.dpToPx(2)));
    }

    /**
     * Views are looked up lazily because initView finds flFeed only under an AiHostActivity; a
     * count of 0 or below hides the entry, and a positive count shows it with the number, e.g. 3
     * shows "3".
     */
    public void showV8Num(int count) {
        if (flFeed == null) {
            flFeed = findViewById(R.id.fl_feed);
        }
        if (tvFeedCount == null) {
            tvFeedCount = findViewById(R.id.tv_feed_count);
        }
        if (flFeed != null) {
            if (count > 0) {
                flFeed.setVisibility(View.VISIBLE);
                if (tvFeedCount != null) {
                    tvFeedCount.setText(String.valueOf(count));
                }
            } else {
                flFeed.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setHengPing(boolean showAll) {
        // Entering landscape saves the current progress only on the first entry and forces 0;
        // leaving restores it. With lastProgress 0.4 the value 40 is saved, landscape applies 0,
        // and portrait brings back 40.
        super.setHengPing(showAll);

        // 首次进入横屏：保存竖屏进度
        if (showAll && !isInLandscapeMode) {
            progressBeforeLandscape = Math.round(lastProgress * 100);
        }

        // 横竖屏标志更新
        isInLandscapeMode = showAll;

        int targetProgress = showAll ? 0 : progressBeforeLandscape;
        setViewProgress(targetProgress);
        // The same value is also reapplied after the next layout pass, since rotation changes the
        // widths the search bar size depends on.
        scheduleViewProgressRefresh(targetProgress);
    }
    /**
     * Last applied progress as a fraction 0..1; it starts at 1 to match MODE_AI.
     */
    private float lastProgress = 1f;
    // 记录进入横屏前的底部栏视觉进度（0~100），用于退出横屏时恢复
    private int progressBeforeLandscape = VIEW_PROGRESS_FULL;
    // 标记是否处于横屏
    private boolean isInLandscapeMode = false;
    // 设置底部栏视觉进度（0~100）
    public void setViewProgress(int p) {
        // External calls cancel a pending expand and a running animator so a direct value is not
        // overridden; calls made by the animator set the flag and skip this.
        if (!isApplyingViewProgressAnimation) {
            cancelPendingViewProgressExpand();
            if (viewProgressAnimator != null && viewProgressAnimator.isRunning()) {
                cancelViewProgressAnimator();
            }
        }
        // Clamped to the range, so -5 becomes 0 and 130 becomes 100.
        if (p < 0) {
            p = 0;
        } else if (p > VIEW_PROGRESS_FULL) {
            p = VIEW_PROGRESS_FULL;
        }
        
        // Since p is an integer, progress equals 0 only for p 0 and equals 1 only for p 100; every
        // other value lands in the transitioning branch.
        float progress = p / 100f;
        lastProgress = progress;
        // 记录旧模式，用于检测模式变化
        int oldMode = currentMode;
        // 根据progress值设置模式
        // progress = 0 -> 极简模式
        // progress = 100 -> AI模式
        if (progress == 0) {
            // 极简模式
            currentMode = MODE_SIMPLIFIED;
            // BrowserConfig's dark flag is true only in AI mode; simplified and transitioning both
            // set it to false.
            BrowserConfig.getInstance().setDarkEnabled(false);
        } else if (progress == 1) {
            // AI模式 - 回复初始化
            currentMode = MODE_AI;
            BrowserConfig.getInstance().setDarkEnabled(true);
        } else {
            // 过渡状态
            currentMode = MODE_TRANSITIONING;
            BrowserConfig.getInstance().setDarkEnabled(false);
        }
        
        // 如果模式发生变化，通知监听器
        if (oldMode != currentMode && mOnModeChangeListener != null) {
            // The listener fires after currentMode is updated but before any view changes below.
            mOnModeChangeListener.onModeChanged(currentMode);
        }

        // 获取界面元素的引用
        View searchBarContainer = findViewById(R.id.search_bar_container);
        View searchBarLayout = findViewById(R.id.bottom_search_bar);
        AnimatedProgressBar progressBar1 = findViewById(R.id.apb_top);  // AI模式有偏移的进度条
        AnimatedProgressBar progressBar2 = findViewById(R.id.apb_top2); // 极简模式的进度条
        View btnAiChat = findViewById(R.id.btn_ai_chat_container);
        View ivToolbox = findViewById(R.id.iv_toolbox);
        View llRightActions = findViewById(R.id.ll_right_actions);
        View returnHomeTabBtn = findViewById(R.id.returnHomeTabBtn); // 控制标题文字
       
        // When any of these views is missing, mode and listener updates have already happened but
        // the layout stays untouched.
        if (searchBarContainer == null
                || searchBarLayout == null
                || btnAiChat == null
                || returnHomeTabBtn == null) return;
        
        
        // === 动态切换进度条显示 ===
        // 根据进度值(progress)决定显示哪个进度条
        if (progressBar1 != null && progressBar2 != null) {
            // The visible bar's value is carried over to the bar that becomes visible, so swapping
            // bars at progress 0 does not reset the shown progress.
            try {
                // 记录当前进度值，避免切换时进度跳变
                int currentProgress = 0;
                if (progressBar1.getVisibility() == View.VISIBLE) {
                    currentProgress = progressBar1.getProgress();
                } else {
                    currentProgress = progressBar2.getProgress();
                }

                // 根据主进度 progress 控制显示
                // 逻辑：
                // progress = 100 (AI模式) -> apb_top 显示 (偏下)
                // progress > 0 (过渡/非极简) -> apb_top 显示
                // progress = 0 (极简模式/横屏) -> apb_top2 显示
                boolean showTop1 = progress > 0;

                progressBar1.setVisibility(showTop1 ? View.VISIBLE : View.GONE);
                progressBar2.setVisibility(showTop1 ? View.GONE : View.VISIBLE);

                // 恢复进度值
                if (progress == 0) {
                    progressBar2.setProgress(currentProgress);
                } else if (progress > 0) {
                    progressBar1.setProgress(currentProgress);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 检查搜索栏的ViewGroup.MarginLayoutParams
        ViewGroup.MarginLayoutParams searchParams = (ViewGroup.MarginLayoutParams) searchBarContainer.getLayoutParams();
        
        // 高度设置 (44dp -> 0)
        int targetHeight = (int) (ScreenUtils.dpToPx(44) * progress);
        
        // 底部间距设置 (12dp -> 0)
        int targetBottomMargin = (int) (ScreenUtils.dpToPx(12) * progress);

        // 只有当高度和底边距都没有变化时才不更新
        if (searchParams.height != targetHeight ||
                searchParams.bottomMargin != targetBottomMargin) {
            // Layout params are written only when a value changes, to avoid needless relayouts; at
            // progress 0.5 the container gets 22dp height and 6dp bottom margin, in pixels.
            searchParams.height = targetHeight;
            searchParams.bottomMargin = targetBottomMargin;
            searchBarContainer.setLayoutParams(searchParams);
        }
        
        // 设置底部内容区域的位置和尺寸
        View bottomNavContent = findViewById(R.id.bottom_nav_content);
        // Top padding runs from 12dp at progress 1 to 0 at progress 0, with left, right and bottom
        // padding kept.
        if (bottomNavContent != null) {
            // 根据进度值设置内边距，实现平滑动画过渡
            // AI模式(progress=1): paddingTop=12dp, 极简模式(progress=0): paddingTop=0
            int targetPaddingTopPx = (int) (ScreenUtils.dpToPx(12) * progress);
            
            bottomNavContent.setPadding(
                bottomNavContent.getPaddingLeft(),
                targetPaddingTopPx,
                bottomNavContent.getPaddingRight(),
                bottomNavContent.getPaddingBottom()
            );
        }
        
        // === 按钮显隐规则 ===
        View[] viewsToScale = {llRightActions, ivToolbox};
        // These views fade and shrink with progress and become GONE only at exactly 0, so they
        // keep their layout space throughout the transition.
        for (View v : viewsToScale) {
            if (v != null) {
                // 同步缩放和透明度 (像吸入花瓣一样)
                v.setAlpha(progress);
                v.setScaleX(progress);
                v.setScaleY(progress);

                // 结束动画后再设置可见性，避免残留高度或空白
                if (progress == 0) {
                    v.setVisibility(View.GONE);
                } else {
                    v.setVisibility(View.VISIBLE);
                }
            }
        }
        
        // AI图标同步变化
        if (btnAiChat != null) {
            // Below 0.05 the AI button becomes INVISIBLE rather than GONE, so it keeps its slot; a
            // progress of 4 gives 0.04 and hides it.
            btnAiChat.setAlpha(progress);
            btnAiChat.setScaleX(progress);
            btnAiChat.setScaleY(progress);
            
            // 极简模式下隐藏AI按钮，避免残影和占位
            if (progress < 0.05f) { // 预留一点阈值，progress=0时完全消失
                btnAiChat.setVisibility(View.INVISIBLE);
            } else {
                btnAiChat.setVisibility(View.VISIBLE);
            }
        }
        
        // 动态调整搜索栏容器的布局权重，从而调整标题的位置
        View container = findViewById(R.id.simplified_center_container);
        if (container != null) {
            ViewGroup.LayoutParams containerParams = container.getLayoutParams();
            if (containerParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) containerParams;
               
                // Weight runs from 1.6 at progress 0 to 1.0 at progress 1; at 0.5 it is 1.3, which
                // widens the center container as the bar compacts.
                linearParams.weight = 1.6f - 0.6f * progress;
                // 确保容器生效
                container.setLayoutParams(linearParams);
            }
        }
        
        // Visual scale runs from 0.65 at 0 to 1 at 1.
        float targetScale = 0.65f + 0.35f * progress;
        searchBarLayout.setScaleX(targetScale);
        searchBarLayout.setScaleY(targetScale);
        
        // 宽度动画：分离状态和视觉变换
        // 动态计算两种状态下的尺寸
        
        // 1. 获取布局尺寸
        int normalWidth = getSearchBarNormalWidth(searchBarContainer);
        
        // 2. 计算极简尺寸：屏幕宽度的 2/7，再除以最小缩放比 0.65
        int simpleWidth = (int) ((int) (getResources().getDisplayMetrics().widthPixels * 0.2857143f) / 0.65f);

        // simpleWidth is 2/7 of the display width divided by the minimum scale 0.65, so after
        // scaling it looks like 2/7 of the screen: 1080 px gives 308, then 473 px of layout width.
        ViewGroup.LayoutParams params = searchBarLayout.getLayoutParams();
        
        // 3. 计算目标宽度
        int targetWidth = (int) (simpleWidth + (normalWidth - simpleWidth) * progress);
        
        // 4. 更新布局尺寸
        if (params.width != targetWidth) {
            // targetWidth is a linear blend; with normal 1000 px, simple 473 px and progress 0.5
            // it is 473 + 527 * 0.5, or 736 px. Full centering applies only at 0; any other
            // progress uses horizontal centering.
            params.width = targetWidth;
            
            // 只有在极简状态下强制居中，出场后恢复布局参数
            if (params instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams flParams = (FrameLayout.LayoutParams) params;
                if (progress == 0) {
                    flParams.gravity = Gravity.CENTER;
                } else {
                    flParams.gravity = Gravity.CENTER_HORIZONTAL;
                }
            }
            searchBarLayout.setLayoutParams(params);
        }
        
        // 5. 缩放视觉效果 (抵消布局尺寸变化，让文字等内容保持不变)
        searchBarLayout.setPivotX(targetWidth / 2.0f);
        // The pivot sits at the horizontal center of the new width so scaling shrinks toward the
        // middle; the vertical pivot uses the measured height, which is 0 before the first layout.
        searchBarLayout.setPivotY(searchBarLayout.getHeight() / 2.0f); // 垂直方向使用真实高度
        
        // 动态切换父容器以实现居中
        // 极简模式：移动到底部居中容器 (simplified_center_container)，实现真正居中
        // AI模式：移动回顶部搜索栏容器 (search_bar_container)
        
        // 极简(progress=0): 处于居中容器，只需要重置位移即可
        // 过渡/AI模式(progress>0): 需要在顶部栏中上下浮动
        
        ViewGroup centerContainer = findViewById(R.id.simplified_center_container);
        // At 0 the search bar moves into the centered container with no offset; otherwise it goes
        // back to index 0 of the top container. It is removed from its current parent first, since
        // a view can have only one parent.
        if (progress == 0 && centerContainer != null) {
            // 确认居中模式：无位移
            if (searchBarLayout.getParent() != centerContainer) {
                if (searchBarLayout.getParent() instanceof ViewGroup) {
                    ((ViewGroup) searchBarLayout.getParent()).removeView(searchBarLayout);
                }
                centerContainer.addView(searchBarLayout);
            }
            searchBarLayout.setTranslationY(0f);
        } else {
            // 顶部浮动模式：需要在 search_bar_container 中
            if (searchBarLayout.getParent() != searchBarContainer) {
                if (searchBarLayout.getParent() instanceof ViewGroup) {
                    ((ViewGroup) searchBarLayout.getParent()).removeView(searchBarLayout);
                }
                ((ViewGroup) searchBarContainer).addView(searchBarLayout, 0); // 添加到索引0
            }
            
            // 恢复位移: 从 2dp 到 0
            // progress=1 -> 0
            // progress=0 -> 2
            float targetYFloat = ScreenUtils.dpToPx(2) * (1f - progress);
            // Offset runs from 2dp at 0 to 0 at 1; at 0.5 it is 1dp.
            searchBarLayout.setTranslationY(targetYFloat);
        }
        
        // 设置根容器背景图案和圆角
        View rootView = mRl_root;
        if (rootView != null && rootView.getBackground() != null) {
            Drawable rootBg = rootView.getBackground().mutate();
            // Hide mode 1 always gives square corners; otherwise the radius scales with progress,
            // and only when the root background is a GradientDrawable.
            if (isBottomHideDisableMode()) {
                applyRootTopCorners(0f);
            } else if (rootBg instanceof GradientDrawable) {
                applyRootTopCorners(getDefaultTopCornerRadius() * progress);
            }
        }
    }

    /**
     * The flag is always stored; only under an AiHostActivity does the host also receive the help
     * view, or null when collapsing.
     */
    public void setAiExpanded(boolean expanded) {
        isAiExpanded = expanded;
        if (!(getContext() instanceof AiHostActivity)) {
            return;
        }
        AiHostActivity host = (AiHostActivity) getContext();
        if (expanded) {
            host.setAiHelpView(getAiHelpView());
        } else {
            host.setAiHelpView(null);
        }
    }

    private View getAiHelpView() {
        // Fetches the host's help view each time and, when the panel root exists, moves it into
        // that root at full size unless it is already there; the cast relies on callers reaching
        // this only under an AiHostActivity.
        aiHelpView=((AiHostActivity)getContext()).getAiHelpView();
        if(aiHelpView==null) return null;
        if (aiAgentContainer == null) return aiHelpView;
        ViewGroup aiAgentRoot = (ViewGroup) aiAgentContainer.findViewById(R.id.ai_agent_root);
        if (aiAgentRoot == null) return aiHelpView;
        if (aiHelpView.getParent() != aiAgentRoot) {
            if (aiHelpView.getParent() != null) {
                ((ViewGroup) aiHelpView.getParent()).removeView(aiHelpView);
            }
            aiAgentRoot.addView(aiHelpView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        return aiHelpView;
    }
    /**
     * Last help view fetched from the host, refreshed by every getAiHelpView call.
     */
    View aiHelpView;

    private void setupAiAgentDrag() {
        // 初始化引用
        if (mContext instanceof Activity) {
            // Full screen height sets the expanded height; the container and content references
            // are shared with expandAiAgent, dismissAiAgent and updateDragProgress.
            screenHeight = ScreenUtils.getFullScreenHeight((Activity)mContext);
        }
        bottomNavContent = findViewById(R.id.bottom_nav_content);
        aiAgentContainer = findViewById(R.id.ai_agent_container);
        
        // originalHeight 和 targetHeight 将在 ACTION_DOWN 时进行测量，确保精确
        
        btnAiChat.setOnTouchListener(new OnTouchListener() {
            // Per-gesture flag: false until the finger moves far enough upward, and reset on every
            // down and up.
            private boolean isDragging = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Measured once on the first down; later gestures keep that value.
                        if (originalHeight == -1) {
                            originalHeight = mRl_root.getHeight();
                        }
                        targetHeight = (int) (screenHeight * 0.85f); // 默认展开高度 85%
                        startY = event.getRawY();
                        isDragging = false;
                        // Consuming the down event is what makes this listener receive the
                        // following move and up events.
                        return true;
                        
                    case MotionEvent.ACTION_MOVE:
                        float deltaY = event.getRawY() - startY;
                        
                        // 降低拖拽阈值，增加灵敏度 (5dp)
                        if (!isDragging && deltaY < -ScreenUtils.dpToPx(5)) {
                            // A drag starts only after the finger moves more than 5dp upward;
                            // downward movement never starts one, and the panel is made visible at
                            // that moment.
                            isDragging = true;
                            // 开始拖拽，确保容器可见
                            aiAgentContainer.setVisibility(View.VISIBLE); 
                            // 并在开始时设置背景圆角
                            setRootBackgroundResourceCompat(BaseApplication.getAppContext().isNightMode() ? R.drawable.v8_bottom_bg_night : R.drawable.v8_bottom_bg);
                        }
                        
                        if (isDragging) {
                            // 使用总拖拽距离计算，使动画更跟手
                            float totalDragDistance = targetHeight - originalHeight;
                            // Upward movement is negative in raw Y, hence the sign flip: with
                            // original 200 px, target 1700 px and the finger 300 px up, progress
                            // is 300 / 1500 = 0.2, clamped to 0..1.
                            float progress = -deltaY / totalDragDistance; // 向上拖拽为正
                            if (progress < 0) progress = 0;
                            if (progress > 1) progress = 1;
                            
                            updateDragProgress(progress);
                        }
                        return false;
                        
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (isDragging) {
                             float endDeltaY = event.getRawY() - startY;
                             // 使用总拖拽距离计算最终进度
                             float endTotalDistance = targetHeight - originalHeight;
                             // The end value is not clamped; moving 600 px up on a 1500 px range
                             // gives 0.4, above the 0.3 threshold, so the panel expands, while 0.3
                             // or less collapses it.
                             float endProgress = -endDeltaY / endTotalDistance;

                             // 降低触发阈值：30%
                             if (endProgress > 0.3f) {
                                 expandAiAgent();
                             } else {
                                 dismissAiAgent();
                             }
                        } else {
                            // 非拖拽视为点击
                            if (!isAiExpanded) {
                                // A tap that never became a drag runs the click action only while
                                // collapsed; a tap on an expanded panel does nothing.
                                expandAiAgentFromClick();
                            }
                        }
                        isDragging = false;
                        return false;
                }
                return false;
            }
        });
    }

    /**
     * 按拖拽进度更新高度、遮罩和内容透明度
     */
    private void updateDragProgress(float progress) {
        // At zero progress the collapsed look returns, with the shadow drawable under blur; any
        // progress above zero uses the solid background, which the expanding sheet needs.
        if (progress <= 0) {
            // At zero progress the root shows the collapsed bar's own background, so no expanded
            // sheet is shown.
            setRootBackgroundResourceCompat(isBlur
                    ? R.drawable.v8_bottom_bg_shadow
                    : BaseApplication.getAppContext().isNightMode()
                    ? R.drawable.v8_bottom_bg_night
                    : R.drawable.v8_bottom_bg);
        } else {
            setRootBackgroundResourceCompat(BaseApplication.getAppContext().isNightMode()
                    ? R.drawable.v8_bottom_bg_night
                    : R.drawable.v8_bottom_bg);
        }

        // Height blends from collapsed to expanded: 200 + 1500 * 0.2 gives 500 px.
        int currentHeight = (int) (originalHeight + (targetHeight - originalHeight) * progress);
        ViewGroup.LayoutParams params = mRl_root.getLayoutParams();
        params.height = currentHeight;
        mRl_root.setLayoutParams(params);

        // This view itself is switched to MATCH_PARENT so the growing root is not cut off by this
        // view's own height.
        ViewGroup.LayoutParams selfParams = getLayoutParams();
        if (selfParams != null && selfParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
            selfParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(selfParams);
        }

        if (mV_dim_bg != null) {
            // Any running fade on the overlay is cancelled so it does not overwrite the
            // drag-driven alpha, which is half the progress.
            mV_dim_bg.animate().cancel();
            if (progress > 0) {
                mV_dim_bg.setVisibility(VISIBLE);
                mV_dim_bg.setAlpha(0.5f * progress);
            } else {
                mV_dim_bg.setVisibility(GONE);
            }
        }

        // 普通内容快速淡出
        float contentAlpha = 1f - 3.33f * progress;
        // Normal content fades out three times faster than the drag; at about 0.3 progress its
        // alpha reaches 0 and it becomes GONE.
        if (contentAlpha < 0) contentAlpha = 0;
        bottomNavContent.setAlpha(contentAlpha);
        if (contentAlpha == 0) {
            bottomNavContent.setVisibility(GONE);
        } else {
            bottomNavContent.setVisibility(VISIBLE);
        }

        // AI内容在进度超过 20% 后淡入
        float aiAlpha = (progress - 0.2f) * 1.25f;
        // AI content stays transparent up to 0.2 and is opaque at 1.0; at 0.6 its alpha is 0.5.
        if (aiAlpha < 0) aiAlpha = 0;
        if (aiAlpha > 1) aiAlpha = 1;
        aiAgentContainer.setAlpha(aiAlpha);

        ViewGroup aiAgentRoot = (ViewGroup) aiAgentContainer.findViewById(R.id.ai_agent_root);
        if (aiAgentRoot != null) {
            // The panel slides from 60dp below into place as progress reaches 1, and the help view
            // is attached during the drag so it appears with the panel.
            aiAgentRoot.setTranslationY((1f - progress) * ScreenUtils.dpToPx(60));
            getAiHelpView();
        }
    }

    private void expandAiAgentFromClick() {
        // With no stored choice the dialog asks first; otherwise the stored action runs at once.
        int action = getAiClickAction();
        if (action == AI_CLICK_ACTION_UNSET) {
            showAiClickActionDialog();
            return;
        }
        performAiClickAction(action);
    }

    /**
     * The choice lives in BookmarkPrefs under a fixed key, with UNSET as the default.
     */
    private int getAiClickAction() {
        return BookmarkPrefs.getInt("V8_BOTTOM_AI_CLICK_ACTIONv2", AI_CLICK_ACTION_UNSET);
    }

    private void saveAiClickAction(int action) {
        BookmarkPrefs.setInt("V8_BOTTOM_AI_CLICK_ACTIONv2", action);
    }

    private void showAiClickActionDialog() {
        // Without an AppCompat host no dialog can be built, so SEARCH is saved as the permanent
        // choice and run.
        if (!(getContext() instanceof AppCompatActivity)) {
            saveAiClickAction(AI_CLICK_ACTION_SEARCH);
            performAiClickAction(AI_CLICK_ACTION_SEARCH);
            return;
        }

        // Single-element array so the option listeners can change the selection the OK handler
        // reads; it defaults to SEARCH.
        final int[] selectedAction = new int[]{AI_CLICK_ACTION_SEARCH};
        MessageDialog dialog = MessageDialog.build((AppCompatActivity) getContext());
        dialog.setTitle(R.string.v8_ai_click_dialog_title);
        dialog.setMessage(R.string.v8_ai_click_dialog_message);
        dialog.setCustomView(R.layout.dialog_v8_ai_click_action, new MessageDialog.OnBindView() {
            @Override
            public void onBind(MessageDialog dialog, View v) {
                bindAiClickActionDialog(v, selectedAction);
            }
        });
        dialog.setOkButton(android.R.string.ok, new OnDialogButtonClickListener() {
            @Override
            public boolean onClick(BaseDialog dialog, View v) {
                // The selection is saved and then run on a post, so the action starts after the
                // dialog's click callback returns; cancelling saves nothing, so the next tap asks
                // again.
                final int action = selectedAction[0];
                saveAiClickAction(action);
                post(new Runnable() {
                    @Override
                    public void run() {
                        performAiClickAction(action);
                    }
                });
                return false;
            }
        });
        dialog.setCancelButton(android.R.string.cancel);
        dialog.show();
    }

    private void bindAiClickActionDialog(View root, final int[] selectedAction) {
        // Colors follow the night-mode flag at bind time; all views are optional and skipped when
        // absent.
        boolean nightMode = BaseApplication.getAppContext().isNightMode();
        View layoutSearch = root.findViewById(R.id.layout_action_search);
        View layoutPanel = root.findViewById(R.id.layout_action_panel);
        View searchRing = root.findViewById(R.id.view_search_indicator_ring);
        View searchDot = root.findViewById(R.id.view_search_indicator_dot);
        View panelRing = root.findViewById(R.id.view_panel_indicator_ring);
        View panelDot = root.findViewById(R.id.view_panel_indicator_dot);
        View searchIconBg = root.findViewById(R.id.view_search_icon_bg);
        View panelIconBg = root.findViewById(R.id.view_panel_icon_bg);
        View previewCard = root.findViewById(R.id.layout_gesture_preview_card);
        ImageView gesturePreview = (ImageView) root.findViewById(R.id.iv_gesture_preview);
        TextView dragHint = (TextView) root.findViewById(R.id.tv_drag_hint);
        TextView searchTitle = (TextView) root.findViewById(R.id.tv_action_search_title);
        TextView searchDesc = (TextView) root.findViewById(R.id.tv_action_search_desc);
        TextView panelTitle = (TextView) root.findViewById(R.id.tv_action_panel_title);
        TextView panelDesc = (TextView) root.findViewById(R.id.tv_action_panel_desc);
        TextView searchBadge = (TextView) root.findViewById(R.id.tv_action_search_badge);

        int panelTextColor = Color.parseColor(nightMode ? "#F8FAFC" : "#0F172A");
        int panelSubTextColor = Color.parseColor(nightMode ? "#94A3B8" : "#64748B");

        if (dragHint != null) {
            dragHint.setTextColor(panelSubTextColor);
            dragHint.setBackground(createHintBackground(nightMode));
        }
        if (searchTitle != null) {
            searchTitle.setTextColor(panelTextColor);
        }
        if (panelTitle != null) {
            panelTitle.setTextColor(panelTextColor);
        }
        if (searchDesc != null) {
            searchDesc.setTextColor(panelSubTextColor);
        }
        if (panelDesc != null) {
            panelDesc.setTextColor(panelSubTextColor);
        }
        if (searchBadge != null) {
            searchBadge.setTextColor(Color.parseColor("#2563EB"));
            searchBadge.setBackground(createRecommendedBadgeBackground());
        }
        if (searchIconBg != null) {
            searchIconBg.setBackground(createIconChipBackground(true, nightMode));
        }
        if (panelIconBg != null) {
            panelIconBg.setBackground(createIconChipBackground(false, nightMode));
        }
        if (previewCard != null) {
            previewCard.setBackground(createPreviewCardBackground(nightMode));
        }
        if (gesturePreview != null) {
            // The demo GIF loads asynchronously with Glide into the preview image.
            Glide.with(gesturePreview.getContext())
                    .asGif()
                    .load(AI_CLICK_DEMO_GIF_URL)
                    .into(gesturePreview);
        }

        View.OnClickListener searchOptionClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAction[0] = AI_CLICK_ACTION_SEARCH;
                updateAiClickActionDialogSelection(nightMode, AI_CLICK_ACTION_SEARCH, layoutSearch, layoutPanel,
                        searchRing, searchDot, panelRing, panelDot);
            }
        };
        View.OnClickListener panelOptionClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAction[0] = AI_CLICK_ACTION_PANEL;
                updateAiClickActionDialogSelection(nightMode, AI_CLICK_ACTION_PANEL, layoutSearch, layoutPanel,
                        searchRing, searchDot, panelRing, panelDot);
            }
        };
        if (layoutSearch != null) {
            layoutSearch.setOnClickListener(searchOptionClick);
        }
        if (layoutPanel != null) {
            layoutPanel.setOnClickListener(panelOptionClick);
        }
        // Paints the default selection once so the dialog opens with SEARCH highlighted.
        updateAiClickActionDialogSelection(nightMode, selectedAction[0], layoutSearch, layoutPanel, searchRing, searchDot, panelRing, panelDot);
    }

    private void updateAiClickActionDialogSelection(boolean nightMode, int selectedAction,
                                                    View layoutSearch, View layoutPanel,
                                                    View searchRing, View searchDot,
                                                    View panelRing, View panelDot) {
        // Any value other than SEARCH counts as the panel being selected, so exactly one option is
        // highlighted.
        boolean searchSelected = selectedAction == AI_CLICK_ACTION_SEARCH;
        if (layoutSearch != null) {
            layoutSearch.setBackground(createActionOptionBackground(nightMode, searchSelected));
        }
        if (layoutPanel != null) {
            layoutPanel.setBackground(createActionOptionBackground(nightMode, !searchSelected));
        }
        updateSelectionIndicator(searchRing, searchDot, nightMode, searchSelected);
        updateSelectionIndicator(panelRing, panelDot, nightMode, !searchSelected);
    }

    private void updateSelectionIndicator(View ring, View dot, boolean nightMode, boolean selected) {
        if (ring != null) {
            ring.setBackground(createIndicatorRingBackground(nightMode, selected));
        }
        if (dot != null) {
            // INVISIBLE keeps the dot's space, so the indicator does not shift when the selection
            // changes.
            dot.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            dot.setBackground(createIndicatorDotBackground());
        }
    }

    /**
     * Rounded card background: selected options get a tinted fill and an accent stroke, others a
     * neutral fill and stroke, each varying with night mode.
     */
    private Drawable createActionOptionBackground(boolean nightMode, boolean selected) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(ScreenUtils.dpToPx(20));
        drawable.setColor(Color.parseColor(selected
                ? nightMode ? "#172554" : "#EFF6FF"
                : nightMode ? "#111827" : "#F8FAFC"));
        drawable.setStroke(ScreenUtils.dpToPx(1),
                Color.parseColor(selected ? "#3B82F6" : nightMode ? "#334155" : "#E2E8F0"));
        return drawable;
    }

    private Drawable createHintBackground(boolean nightMode) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(ScreenUtils.dpToPx(14));
        drawable.setColor(Color.parseColor(nightMode ? "#0F172A" : "#F8FAFC"));
        return drawable;
    }

    private Drawable createIconChipBackground(boolean searchChip, boolean nightMode) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(ScreenUtils.dpToPx(14));
        if (searchChip) {
            drawable.setColor(Color.parseColor(nightMode ? "#1E3A8A" : "#DBEAFE"));
        } else {
            drawable.setColor(Color.parseColor(nightMode ? "#312E81" : "#EDE9FE"));
        }
        return drawable;
    }

    private Drawable createPreviewCardBackground(boolean nightMode) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(ScreenUtils.dpToPx(22));
        drawable.setColor(Color.parseColor(nightMode ? "#0F172A" : "#F8FAFC"));
        drawable.setStroke(ScreenUtils.dpToPx(1), Color.parseColor(nightMode ? "#334155" : "#E2E8F0"));
        return drawable;
    }

    private Drawable createRecommendedBadgeBackground() {
        GradientDrawable drawable = new GradientDrawable();
        // The radius is far larger than the badge, so the ends are drawn as full half-circles.
        drawable.setCornerRadius(ScreenUtils.dpToPx(999));
        drawable.setColor(Color.parseColor("#DBEAFE"));
        return drawable;
    }

    private Drawable createIndicatorRingBackground(boolean nightMode, boolean selected) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(Color.TRANSPARENT);
        drawable.setStroke(ScreenUtils.dpToPx(1),
                Color.parseColor(selected ? "#2563EB" : nightMode ? "#64748B" : "#CBD5E1"));
        return drawable;
    }

    private Drawable createIndicatorDotBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(Color.parseColor("#2563EB"));
        return drawable;
    }

    /**
     * PANEL opens the AI panel; every other value, SEARCH included, posts the search event.
     */
    private void performAiClickAction(int action) {
        if (action == AI_CLICK_ACTION_PANEL) {
            expandAiAgent();
        } else {
            openSearchFromAiButton();
        }
    }

    /**
     * Posts a HomeActivityEvent of type DIFINEDFUC with code "20".
     */
    private void openSearchFromAiButton() {
        // 喚醒Search模式
        org.greenrobot.eventbus.EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "20"));
    }
    
    private void expandAiAgent() {
        // Heights are measured here as well for callers such as showAiAgent that arrive before any
        // touch.
        if (originalHeight == -1) {
            originalHeight = mRl_root.getHeight();
            targetHeight = (int) (screenHeight * 0.85f);
        }
        
        // Height change, content fade-out and AI fade-in run together: bounds over 350 ms, the
        // fade-out over 200 ms, and the fade-in over 250 ms after a 100 ms delay.
        TransitionSet transition = new TransitionSet();
        transition.setOrdering(TransitionSet.ORDERING_TOGETHER);
        
        // 高度变化
        ChangeBounds changeBounds = new ChangeBounds();
        changeBounds.setDuration(350);
        changeBounds.setInterpolator(new EaseInterpolator());
        transition.addTransition(changeBounds);

        
        // 淡出普通内容
        Fade fadeOutContent = new Fade(Fade.OUT);
        fadeOutContent.setDuration(200);
        fadeOutContent.addTarget(bottomNavContent);
        transition.addTransition(fadeOutContent);
        
        // 淡入AI内容
        Fade fadeInAi = new Fade(Fade.IN);
        fadeInAi.setDuration(250);
        fadeInAi.setStartDelay(100);
        fadeInAi.addTarget(aiAgentContainer);
        transition.addTransition(fadeInAi);
        
        // 确保 MainCtrolView 高度为 match_parent，否则视觉上无法填满父及占位
        ViewGroup.LayoutParams selfParams = getLayoutParams();
        if (selfParams != null && selfParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
            selfParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(selfParams);
        }

        // The transition must begin before the layout params and visibility change, so it captures
        // both the start and end states; it is run on the parent so the parent's layout change is
        // animated too.
        TransitionManager.beginDelayedTransition((ViewGroup) getParent(), transition);
        
        // 执行高度变化
        ViewGroup.LayoutParams params = mRl_root.getLayoutParams();
        params.height = targetHeight;
        mRl_root.setLayoutParams(params);
        
        // 延迟显示遮罩层动画，与高度动画同步
        mRl_root.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mV_dim_bg != null) {
                    mV_dim_bg.setVisibility(VISIBLE);
                    mV_dim_bg.animate()
                        .alpha(0.5f)
                        .setDuration(250)
                        .start();
                }
            }
        }, 200); // 延迟200ms
        
        // 设置内容可见性 - 两个容器会自动处理显示/隐藏
        bottomNavContent.setVisibility(GONE);
        // These visibility changes come after beginDelayedTransition, so the fade transitions
        // animate them; alpha and translation are reset in case a drag left them partial.
        aiAgentContainer.setVisibility(VISIBLE);
        aiAgentContainer.setAlpha(1f);
        // 重置位移
        View root = aiAgentContainer.findViewById(R.id.ai_agent_root);
        if(root!=null) root.setTranslationY(0);

        // 更新界面状态
        setAiExpanded(true);
    }
    
    public void showAiAgent() {
        // When the panel is already expanded only the help view is reattached to the host, without
        // a new transition.
        if (!isAiExpanded) {
            expandAiAgent();
        } else {
            setAiExpanded(true);
        }
    }
    
    public void dismissAiAgent() {
        // Mirror of expandAiAgent: the bounds change, the AI content fades out and the normal
        // content fades back in.
        TransitionSet transition = new TransitionSet();
        transition.setOrdering(TransitionSet.ORDERING_TOGETHER);
        
        // 高度变化
        ChangeBounds changeBounds = new ChangeBounds();
        changeBounds.setDuration(350);
        changeBounds.setInterpolator(new EaseInterpolator());
        transition.addTransition(changeBounds);
        // 淡出AI内容
        Fade fadeOutAi = new Fade(Fade.OUT);
        fadeOutAi.setDuration(200);
        fadeOutAi.addTarget(aiAgentContainer); // 针对 ai_agent_container
        transition.addTransition(fadeOutAi);
        
        // 淡入普通内容
        Fade fadeInNormal = new Fade(Fade.IN);
        fadeInNormal.setDuration(250);
        fadeInNormal.setStartDelay(100);
        fadeInNormal.addTarget(bottomNavContent); // 针对 bottom_nav_content
        transition.addTransition(fadeInNormal);
        
        // The flag is cleared before the transition starts, so the end or cancel callback restores
        // the height unless the panel was expanded again in the meantime.
        isAiExpanded = false;
        
        // 添加动画结束监听器，确保在动画结束后恢复高度
        transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                // 动画结束后恢复高度
                if (!isAiExpanded) {
                    // This restores this view's own height, not the root's, from MATCH_PARENT back
                    // to the collapsed root height measured earlier.
                    ViewGroup.LayoutParams params = getLayoutParams();
                    if (params != null) {
                        params.height = originalHeight; // 恢复原始高度
                        setLayoutParams(params);
                    }
                }
                // 确保界面状态正确
                setAiExpanded(false);
            }

            @Override
            public void onTransitionCancel(Transition transition) {
                // 动画取消时也确保高度被恢复
                if (!isAiExpanded) {
                    ViewGroup.LayoutParams params = getLayoutParams();
                    if (params != null) {
                        params.height = originalHeight; // 恢复原始高度
                        setLayoutParams(params);
                    }
                }
                setAiExpanded(false);
            }

            @Override
            public void onTransitionPause(Transition transition) {
            }

            @Override
            public void onTransitionResume(Transition transition) {
            }
        });
        
        TransitionManager.beginDelayedTransition((ViewGroup) getParent(), transition);
        
        // 执行高度变化
        ViewGroup.LayoutParams params = mRl_root.getLayoutParams();
        // The root returns to WRAP_CONTENT so it sizes to the collapsed content again.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mRl_root.setLayoutParams(params);
        
        // 隐藏遮罩层动画
        if (mV_dim_bg != null) {
            // The overlay fades out over 200 ms and only becomes GONE once the fade ends.
            mV_dim_bg.animate()
                .alpha(0f)
                .setDuration(200)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mV_dim_bg.setVisibility(GONE);
                    }
                })
                .start();
        }
        
        // 设置内容可见性，重置状态
        aiAgentContainer.setVisibility(GONE);
        // Alpha is reset because a drag may have left the normal content partly transparent.
        bottomNavContent.setVisibility(VISIBLE);
        bottomNavContent.setAlpha(1f);
    }

    /**
     * The new drawable brings its own radii, so the top corners are reapplied for the current
     * state right after it is set.
     */
    private void setRootBackgroundCompat(Drawable drawable) {
        if (mRl_root == null) {
            return;
        }
        mRl_root.setBackground(drawable);
        applyRootTopCorners(getRootTopCornerRadiusForCurrentState());
    }

    private void setRootBackgroundResourceCompat(int resId) {
        if (mRl_root == null) {
            return;
        }
        mRl_root.setBackgroundResource(resId);
        applyRootTopCorners(getRootTopCornerRadiusForCurrentState());
    }

    /**
     * Rounds only the top corners: the radii array holds pairs for top-left, top-right,
     * bottom-right and bottom-left, so the last four zeros keep the bottom square. Layer lists are
     * handled recursively per layer; other drawable types are left unchanged.
     */
    private void applyTopCornersToDrawable(Drawable drawable, float radius) {
        if (drawable == null) {
            return;
        }

        Drawable targetDrawable = drawable.mutate();
        if (targetDrawable instanceof GradientDrawable) {
            ((GradientDrawable) targetDrawable).setCornerRadii(
                    new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        } else if (targetDrawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) targetDrawable;
            for (int index = 0; index < layerDrawable.getNumberOfLayers(); index++) {
                applyTopCornersToDrawable(layerDrawable.getDrawable(index), radius);
            }
        }
    }

    /**
     * Width is the display width minus the container's left and right margins; 24dp is used only
     * when the params carry no margins, and the container's own width is the fallback when the
     * result is 0 or below.
     */
    private int getSearchBarNormalWidth(View searchBarContainer) {
        int marginPx = ScreenUtils.dpToPx(24);
        ViewGroup.LayoutParams containerParams = searchBarContainer.getLayoutParams();
        if (containerParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) containerParams;
            marginPx = marginParams.leftMargin + marginParams.rightMargin;
        }

        int normalWidth = getResources().getDisplayMetrics().widthPixels - marginPx;
        if (normalWidth <= 0) {
            normalWidth = searchBarContainer.getWidth();
        }
        return Math.max(normalWidth, 0);
    }

    private boolean isHomeBlurEnabled() {
        // Home blur defaults to on when the preference was never written.
        return MmkvPrefs.getBoolean("V8_BOTTOM_HOME_BLUR_SHOW", true);
    }

    private boolean isBottomHideDisableMode() {
        // Hide mode 1 switches off every top corner rounding and uses the full HEIGHT in
        // getShowHeight.
        return SettingsCache.getInstance().getBottomHideMode() == 1;
    }

    /**
     * The blur view keeps the full radius in every state except hide mode 1.
     */
    private float getBlurTopCornerRadiusForCurrentState() {
        if (isBottomHideDisableMode()) {
            return 0f;
        }
        return getDefaultTopCornerRadius();
    }

    /**
     * Precedence: hide mode gives 0, then blur gives the full radius, AI mode the full radius, the
     * transitioning mode the full radius times lastProgress, and simplified mode 0.
     */
    private float getRootTopCornerRadiusForCurrentState() {
        if (isBottomHideDisableMode()) {
            return 0f;
        }
        if (isBlur) {
            return getDefaultTopCornerRadius();
        }
        if (currentMode == MODE_AI) {
            return getDefaultTopCornerRadius();
        }
        if (currentMode == MODE_TRANSITIONING) {
            return getDefaultTopCornerRadius() * lastProgress;
        }
        return 0f;
    }

    /**
     * Passes the radius as the first two arguments and 0 as the last two.
     */
    private void applyBlurTopCorners(float radius) {
        if (mMV_blur_bg == null) {
            return;
        }
        mMV_blur_bg.setCornerRadii(radius, radius, 0, 0);
    }

    private void applyRootTopCorners(float radius) {
        if (mRl_root == null || mRl_root.getBackground() == null) {
            return;
        }
        applyTopCornersToDrawable(mRl_root.getBackground(), radius);
    }

    private float getDefaultTopCornerRadius() {
        return ScreenUtils.dpToPx(TOP_CORNER_RADIUS_DP);
    }

    private void cancelPendingViewProgressExpand() {
        if (viewProgressExpandRunnable != null) {
            removeCallbacks(viewProgressExpandRunnable);
            viewProgressExpandRunnable = null;
        }
    }

    private void cancelViewProgressAnimator() {
        // The flag is reset too, so a cancel during an update does not leave later setViewProgress
        // calls thinking the animator is running them.
        if (viewProgressAnimator != null) {
            viewProgressAnimator.cancel();
            viewProgressAnimator = null;
        }
        isApplyingViewProgressAnimation = false;
    }

    private boolean isViewProgressAnimating() {
        return viewProgressAnimator != null && viewProgressAnimator.isRunning();
    }

    /**
     * 延迟展开，避免瞬时抖动引起连续动画
     */
    private void smoothExpandViewProgress() {
        // Nothing is scheduled when the bar is already full or an animation is running.
        if (lastProgress >= 1f || isViewProgressAnimating()) {
            return;
        }

        cancelPendingViewProgressExpand();
        viewProgressExpandRunnable = new Runnable() {
            @Override
            public void run() {
                // Cleared first so the runnable does not count as pending while it runs; it puts
                // itself back only when it re-posts.
                viewProgressExpandRunnable = null;

                if (lastProgress >= 1f || isViewProgressAnimating()) {
                    return;
                }

                // A negative remainder means enough time has passed and the animation starts now.
                long remainMs = VIEW_PROGRESS_EXPAND_MIN_INTERVAL_MS
                        - (SystemClock.uptimeMillis() - lastViewProgressExpandStartTime);
                if (remainMs > 0) {
                    // 间隔过短时延后一次，避免高频动画
                    postDelayed(this, remainMs);
                    viewProgressExpandRunnable = this;
                    return;
                }

                animateViewProgressTo(VIEW_PROGRESS_FULL);
            }
        };
        postDelayed(viewProgressExpandRunnable, VIEW_PROGRESS_EXPAND_DEBOUNCE_MS);
    }

    /**
     * 进度条展开动画，按剩余距离动态计算时长
     */
    private void animateViewProgressTo(int targetProgress) {
        // Starts from the current progress rounded to 0..100; when that already equals the target,
        // the value is simply reapplied.
        int startProgress = Math.round(lastProgress * 100);
        if (startProgress == targetProgress) {
            setViewProgress(targetProgress);
            return;
        }

        // Integer arithmetic: from 30 to 100 the duration is 180 + 140 * 70 / 100, or 278 ms.
        long duration = VIEW_PROGRESS_EXPAND_MIN_DURATION_MS
                + (VIEW_PROGRESS_EXPAND_MAX_DURATION_MS - VIEW_PROGRESS_EXPAND_MIN_DURATION_MS)
                * Math.abs(targetProgress - startProgress) / VIEW_PROGRESS_FULL;
        lastViewProgressExpandStartTime = SystemClock.uptimeMillis();

        viewProgressAnimator = ValueAnimator.ofInt(startProgress, targetProgress);
        viewProgressAnimator.setDuration(duration);
        viewProgressAnimator.setInterpolator(new EaseInterpolator());
        viewProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The flag around the call keeps setViewProgress from cancelling this very
                // animator.
                isApplyingViewProgressAnimation = true;
                setViewProgress((Integer) animation.getAnimatedValue());
                isApplyingViewProgressAnimation = false;
            }
        });
        // onAnimationEnd also fires after a cancel, so this flag keeps a cancelled run from
        // jumping to the target.
        final boolean[] cancelled = new boolean[]{false};
        viewProgressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled[0] = true;
                // The field is cleared only if it still holds this animator, since a newer one may
                // already have replaced it.
                if (viewProgressAnimator == animation) {
                    viewProgressAnimator = null;
                }
                isApplyingViewProgressAnimation = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled[0]) {
                    // The exact target is applied once more at the end so the final state does not
                    // depend on the last animated frame.
                    isApplyingViewProgressAnimation = true;
                    setViewProgress(targetProgress);
                }
                if (viewProgressAnimator == animation) {
                    viewProgressAnimator = null;
                }
                isApplyingViewProgressAnimation = false;
            }
        });
        viewProgressAnimator.start();
    }

}
