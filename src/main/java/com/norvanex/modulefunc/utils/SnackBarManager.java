/*
 * Shows a single custom snack bar inside the current activity's window and manages its lifetime.
 * Callers go through show, showWithActions or showNow, which drop the request while suppressed and
 * otherwise post a ShowRetryRunnable to the UI thread. That runnable hides any visible tip, then
 * calls display, which inflates or reuses the view, wires up to three buttons and
 * swipe-to-dismiss, and shows it. The snackBar and tipView fields are shared by every method and
 * are only set after a first display. hide, hideDelayed, countTipClick and updateProgress all act
 * on that same view, and the show paths cast their Context to Activity.
 */
package com.norvanex.modulefunc.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.norvanex.modulebase.R;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulefunc.activitys.BaseApplication;

import org.greenrobot.eventbus.EventBus;

import app.permissions.PermissionManager;
import app.util.FileOpener;
import app.util.ScreenUtils;
import app.util.StatusBarUtils;
import app.util.UrlUtils;

public class SnackBarManager {
    /**
     * Created lazily by getInstance; release clears it, so the next getInstance builds a fresh
     * manager with empty state.
     */
    private static SnackBarManager instance;
    /**
     * snackBar is the inflated root attached to the decor view, and tipView is its sc_tip child.
     * Whether tipView is visible is how the methods tell that a message is on screen. Both are
     * package-visible because ShowRetryRunnable reads and writes them.
     */
    View snackBar, tipView;
    /**
     * Static, created on the first hideDelayed using the calling thread's looper, and kept until
     * release nulls it.
     */
    private static Handler handler;
    /**
     * Extra bottom offset in pixels set by updateBottomMargin; in minimal mode it is the whole
     * bottom margin of a freshly inflated bar.
     */
    int bottomMargin = 0;
    /**
     * Counted by countTipClick and reset to zero at the start of every display.
     */
    private int clickCount;
    /**
     * While true, showNow returns before posting anything, so every show overload is silenced;
     * hide and progress updates still work.
     */
    private boolean suppressed = false;
    /**
     * Called with a null view from hide after the bar has been removed.
     */
    View.OnClickListener missListener;

    public synchronized static SnackBarManager getInstance() {
        if (instance == null)
            instance = new SnackBarManager();
        return instance;
    }

    // 非 back_ai 提示时计数+1，满3次后隐藏
    public void countTipClick() {
        // Counting skips the back_ai message, so that tip is never hidden by this counter.
        // snackBar must already be inflated, otherwise this lookup throws.
        if (!TextUtils.equals(((TextView) snackBar.findViewById(R.id.jepack_snack_bar_msg))
                .getText(), BaseApplication.getAppContext().getString(R.string.back_ai))) {
            if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
                clickCount++;
                // Example: three calls while a non-back_ai tip is visible raise the count to 1, 2
                // and 3, and the third call hides it; display resets the count for the next
                // message.
                if (clickCount >= 3) {
                    hide();
                }
            }
        }
    }

    public void hideDelayed(int delay) {
        if (handler == null) {
            handler = new Handler();
        }
        // Clearing every pending callback first means only the latest delay applies:
        // hideDelayed(5000) followed by hideDelayed(1000) hides once, after one second.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, delay);
    }

    /**
     * 释放资源，防止内存泄漏
     */
    public void release() {
        // Only the static references are dropped; the attached view and listeners stay with this
        // object.
        instance = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void hide() {
        // The work is posted to the application handler rather than run inline, so hide takes
        // effect after anything already queued there. display relies on this FIFO order when it
        // re-posts itself right after triggering a hide.
        BaseApplication.getAppContext().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A no-op unless the tip is visible, so repeated hides remove the bar and
                    // notify missListener only once.
                    if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
                        // Unchecked so the remember state does not carry into the next message
                        // shown in the reused view.
                        AppCompatCheckBox appCompatCheckBox = snackBar.findViewById(R.id.cb_remember);
                        if (appCompatCheckBox != null) {
                            appCompatCheckBox.setChecked(false);
                        }
                        tipView.setVisibility(View.GONE);
                        tipView.clearAnimation();
                        ((ViewGroup) snackBar.getParent()).removeView(snackBar);
                        // missListener fires only after a successful removal; if the bar has no
                        // parent, the removal above throws, the exception is swallowed and the
                        // listener is skipped.
                        if (missListener != null) {
                            missListener.onClick(null);
                        }
                    }
                } catch (Exception e) {

                }
            }
        });

    }

    public void showDownloadSuccess(Context context, String fileName, String path_o) {
        // The downloaded file's path doubles as the url argument, and the open button hands both
        // the name and the path to FileOpener.
        show(context, path_o, context.getResources().getString(R.string.download_success2),
                context.getResources().getString(R.string.open), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FileOpener fileOpener = new FileOpener(context);
                        fileOpener.openFileDirect(fileName, path_o);
                    }
                });

    }

    public void showDownloadTip(String url, Context context) {
        try {
            show(context, url, context.getResources().getString(R.string.HomeActivity_addtodownload),
                    context.getResources().getString(R.string.opendown), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The manager is released before posting the event that opens the
                            // downloads screen, so the next getInstance returns a new manager.
                            release();
                            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.NEWINTENT, "DONWLOADACTIVITY"));
                        }
                    });
        } catch (Exception ee) {

        }
    }

    public void updateBottomMargin(int margin, Context context) {
        // Stored even when no bar exists yet, so the next minimal-mode display uses it.
        bottomMargin = margin;
        try {
            if (tipView != null) {
                ViewGroup.LayoutParams params = snackBar.getLayoutParams();
                if (params instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams frameParam = (FrameLayout.LayoutParams) params;
                    frameParam.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    // Bottom margin = 66dp + status bar height when visible + 50dp when margin is
                    // 0 + margin. Example with the status bar hidden: margin 0 gives 116dp, while
                    // margin 40 gives 66dp plus 40 pixels. Nothing changes until display has set
                    // tipView, or when the params are not FrameLayout params.
                    frameParam.bottomMargin = ScreenUtils.dpToPx(66.0F)
                            + (StatusBarUtils.isStatusBarVisible(context) ?
                            StatusBarUtils.getStatusBarHeight(context) : 0)
                            + (margin == 0 ? ScreenUtils.dpToPx(50.0F) : 0) + bottomMargin;
                    snackBar.setLayoutParams(params);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateProgress(Context context, String progress) {
        // Progress is ignored unless a message is on screen.
        if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
            if (snackBar != null) {
                TextView textView = snackBar.findViewById(R.id.jepack_snack_bar_msg);
                // Exactly 100 shows the finish text and hides after five seconds. A parsed value
                // above 100 shows the generic downloading text. Anything else, including
                // non-numeric text, is shown as a percentage.
                if (!TextUtils.equals(progress, "100")) {
                    boolean flag = false;
                    try {
                        int progessInt = Integer.parseInt(progress);
                        if (progessInt > 100) {
                            flag = true;
                            textView.setText(R.string.download_ing);
                        }
                    } catch (Exception e) {
                    }
                    if (!flag) {
                        // Example: progress 45 fills the current_percent format with 45%.
                        String textProgress = String.format(context.getString(R.string.current_percent), progress + "%");
                        textView.setText(textProgress);
                    }
                } else {
                    textView.setText(R.string.finish);
                    hideDelayed(5000);
                }
            }
        }
    }

    /**
     * 外部控制是否静默（不弹出 snack）
     */
    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    /** A plain notice with no action button. */
    public void show(String text, Context context) {
        // Empty url, and null label and listener: the first button gets null text, and the
        // checkbox and the more button are hidden because no extra listeners are given.
        show(context, "", text, null, null);
    }

    public void show(Context context, String url,
                     String text, String okLabel,
                     View.OnClickListener onClick) {
        // Empty modelname and no second or more listener, so the remember checkbox and the more
        // button stay hidden.
        showWithActions(context, url, "", text, okLabel, onClick, null, null);

    }

    public void showWithActions(Context context, String url, String modelname,
                                String text, String okLabel,
                                View.OnClickListener onClick,
                                View.OnClickListener onFinishClick1,
                                View.OnClickListener onFinishClick2) {
        // Always animated.
        showNow(context, url, modelname, text, okLabel, onClick, onFinishClick1, onFinishClick2, true);
    }

    public void showNow(Context context, String url, String modelname,
                        String text, String okLabel,
                        View.OnClickListener onClick,
                        View.OnClickListener onFinishClick1,
                        View.OnClickListener onFinishClick2,
                        boolean animal) {
        // Suppressed requests are dropped, not queued.
        if (suppressed) return;
        Activity activity = (Activity) context;
        // The ShowRetryRunnable hides any message already showing before it calls display.
        activity.runOnUiThread(new ShowRetryRunnable(this, context, url, modelname, text, okLabel, onClick, onFinishClick1, onFinishClick2, animal));
    }

    public void display(final Context context, final String url, final String modelname,
                        final String text, final String okLabel,
                        final View.OnClickListener onClick, final View.OnClickListener onFinishClick1
            , final View.OnClickListener onFinishClick_more, boolean animal) {
        // Reset on the caller's thread, before the UI work is posted.
        clickCount = 0;
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A bar inflated for another activity is detached and discarded, so a new one
                    // is inflated into this activity's window.
                    if (snackBar != null && snackBar.getContext() != context) {
                        //如果context变了，不是所在界面，解除再视图层传递
                        try {
                            if (snackBar != null) {
                                if (snackBar.getParent() != null)
                                    ((ViewGroup) snackBar.getParent()).removeView(snackBar);
                                snackBar = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (snackBar == null) {
                        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                        LayoutInflater inflater = LayoutInflater.from(context);
                        // Inflated against the decor view but not attached, so the layout params
                        // come from the decor view and can be adjusted before addView.
                        snackBar = inflater.inflate(R.layout.snackbar_custom, decorView, false);
                        ViewGroup.LayoutParams params = snackBar.getLayoutParams();
                        if (params instanceof FrameLayout.LayoutParams) {
                            FrameLayout.LayoutParams frameParam = (FrameLayout.LayoutParams) params;
                            frameParam.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                            // Minimal mode uses only bottomMargin; otherwise the bar sits 66dp +
                            // 50dp above the bottom, plus the status bar height when it is
                            // visible.
                            if (SettingsCache.getInstance().isMinimal()) {
                                frameParam.bottomMargin = bottomMargin;
                            } else {
                                if (StatusBarUtils.isStatusBarVisible(context)) {
                                    frameParam.bottomMargin = ScreenUtils.dpToPx(66.0F)
                                            + ScreenUtils.dpToPx(50.0F) + StatusBarUtils.getStatusBarHeight(context);
                                } else {
                                    frameParam.bottomMargin = ScreenUtils.dpToPx(66.0F) + ScreenUtils.dpToPx(50.0F);
                                }
                            }
                            frameParam.leftMargin = ScreenUtils.dpToPx(30.0F);
                            frameParam.rightMargin = ScreenUtils.dpToPx(30.0F);
                            snackBar.setLayoutParams(params);
                        }
                        // Added last, so it is drawn above the activity content; a redraw is
                        // forced 500 ms later.
                        decorView.addView(snackBar);
                        // 延时 500ms 后重绘
                        decorView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                decorView.invalidate();
                            }
                        }, 500);
                    } else {
                        try {
                            // A reused bar may have been removed by hide, so it is re-added before
                            // its margin is updated.
                            if (snackBar.getParent() == null) {
                                ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                                decorView.addView(snackBar);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Outside minimal mode this passes 0, which also resets bottomMargin to 0
                        // and gives 116dp plus any status bar height, the same as a fresh inflate.
                        // In minimal mode the stored margin gives 66dp plus status bar plus that
                        // margin, unlike a fresh inflate.
                        updateBottomMargin(SettingsCache.getInstance().isMinimal() ? bottomMargin : 0, context);
                    }
                    tipView = snackBar.findViewById(R.id.sc_tip);
                    tipView.clearAnimation();
                    // A visible tip here means an earlier message is still showing. Clicking
                    // action2 runs that message's second-action listener and posts a hide.
                    // Re-posting this runnable to the same handler queues it behind that hide, so
                    // on the rerun the tip is gone and the new message shows.
                    if (tipView.getVisibility() == View.VISIBLE) {

                        snackBar.findViewById(R.id.jepack_snack_bar_action2).callOnClick();
                        BaseApplication.getAppContext().getHandler().post(this);
                        return;
                    } else {
                        // Clears any offset left by a previous swipe.
                        tipView.setTranslationX(0);
                    }
                    AppCompatCheckBox appCompatCheckBox = snackBar.findViewById(R.id.cb_remember);
                    // The remember checkbox appears only when a second action is supplied.
                    if (onFinishClick1 != null) {
                        appCompatCheckBox.setVisibility(View.VISIBLE);
                    } else {
                        appCompatCheckBox.setVisibility(View.GONE);
                    }
                    tipView.setOnTouchListener(new View.OnTouchListener() {
                        private float downX;

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // 判断动作类型
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    // 记录按下的X坐标
                                    downX = event.getRawX();
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    // The tip follows the finger horizontally by the distance
                                    // moved since ACTION_DOWN.
                                    int rawX = (int) event.getRawX();
                                    // 更新tipView的坐标
                                    tipView.setTranslationX(rawX - downX);
                                    break;
                                // On release, a swipe of more than 20 pixels either way dismisses
                                // the bar; a shorter one leaves the tip at its dragged offset
                                // until the next display.
                                case MotionEvent.ACTION_UP:
                                    // 滑动距离超过阈值则隐藏
                                    if (Math.abs(event.getRawX() - downX) > 20) {
                                        hide();
                                    }
                                    break;
                            }
                            // 返回true 表示消费该事件，不向下传递了
                            return true;
                        }
                    });

                    // Fades in only when animal is true; the tip is made visible either way.
                    if (animal) {
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.animal_alpha_show);
                        animation.setInterpolator(new AccelerateInterpolator());
                        tipView.startAnimation(animation);
                    }
                    tipView.setVisibility(View.VISIBLE);

                    TextView msg = snackBar.findViewById(R.id.jepack_snack_bar_msg);
                    msg.setText(text);
                    TextView action1 = snackBar.findViewById(R.id.jepack_snack_bar_action1);
                    action1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // hide is posted, so the listener below runs before the bar is
                            // actually removed.
                            hide();
                            if (onClick != null) {
                                // A remembered choice is stored only when the checkbox is visible
                                // and checked, which requires a second action.
                                if (appCompatCheckBox.getVisibility() == View.VISIBLE) {
                                    if (appCompatCheckBox.isChecked()) {
                                        try {
                                            String urlHost = UrlUtils.getHost2(url);
                                            // The record key is the host returned by getHost2, or
                                            // the whole url when that is empty.
                                            if (TextUtils.isEmpty(urlHost)) {
                                                urlHost = url;
                                            }
                                            //APP的url含原始链接，需要解析
                                            if (url.startsWith("http://app-redirect.example/?")
                                                    || url.startsWith("https://app-redirect.example/?")) {
                                                if (url.contains("i=")) {
                                                    // For the redirect prefix, the key becomes the value
                                                    // of the i parameter, cut at the next ampersand.
                                                    // Example: a url ending in ?i=com.x.app&s=1 gives
                                                    // com.x.app.
                                                    urlHost = url.substring(url.indexOf("i=") + 2);
                                                }
                                                if (urlHost.contains("&")) {
                                                    urlHost = urlHost.substring(0, urlHost.indexOf("&"));
                                                }
                                            }
                                            // The first button records modelname with value 0.
                                            PermissionManager.upsertRecord(urlHost, modelname, "APP", 0);
                                        } catch (Exception ee) {
                                            ee.printStackTrace();
                                        }
                                    }
                                }
                                onClick.onClick(v);
                            }
                        }
                    });
                    // A null okLabel clears the button text.
                    action1.setText(okLabel);

                    View action2 = snackBar.findViewById(R.id.jepack_snack_bar_action2);
                    action2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Also invoked by display, not the user, when a new message replaces a
                            // visible one.
                            hide();
                            if (onFinishClick1 != null) {
                                if (appCompatCheckBox.getVisibility() == View.VISIBLE) {
                                    if (appCompatCheckBox.isChecked()) {
                                        try {
                                            String urlHost = UrlUtils.getHost2(url);
                                            if (TextUtils.isEmpty(urlHost)) {
                                                urlHost = url;
                                            }
                                            if (url.startsWith("http://app-redirect.example/?")
                                                    || url.startsWith("https://app-redirect.example/?")) {
                                                if (url.contains("i=")) {
                                                    urlHost = url.substring(url.indexOf("i=") + 2);
                                                }
                                                if (urlHost.contains("&")) {
                                                    urlHost = urlHost.substring(0, urlHost.indexOf("&"));
                                                }
                                            }

                                            // This button stores the message text, not modelname,
                                            // with value 1.
                                            PermissionManager.upsertRecord(urlHost, text, "APP", 1);
                                        } catch (Exception ee) {
                                            ee.printStackTrace();
                                        }

                                    }
                                }
                                onFinishClick1.onClick(v);
                            }
                        }
                    });
                    TextView more = snackBar.findViewById(R.id.jepack_snack_bar_more);
                    // The more button's label is picked by comparing text or okLabel with string
                    // resources; when none match, it keeps its existing label.
                    if (onFinishClick_more == null) {
                        more.setVisibility(View.GONE);
                    } else {
                        more.setVisibility(View.VISIBLE);
                        more.setOnClickListener(onFinishClick_more);
                        if (TextUtils.equals(text, context.getString(R.string.go_app))) {
                            more.setText(context.getString(R.string.settle));
                        } else if (TextUtils.equals(okLabel, context.getString(R.string.open))) {
                            // Models whose name ends in _formapplink get the settle label instead
                            // of the details label.
                            if (!TextUtils.isEmpty(modelname) && modelname.endsWith("_formapplink")) {
                                more.setText(context.getString(R.string.settle));
                            } else {
                                more.setText(context.getString(R.string.detai));
                            }
                        } else if (TextUtils.equals(okLabel, context.getString(R.string.update))) {
                            more.setText(context.getString(R.string.update_2));
                            // Only this case changes the text size, to 12sp.
                            more.setTextSize(12);
                        } else if (TextUtils.equals(okLabel, context.getString(R.string.revovery))) {
                            more.setText(context.getString(R.string.settle));
                        }
                    }

                } catch (Exception e) {
                    // Exceptions are printed and swallowed, so the caller never sees a failed
                    // display.
                    e.printStackTrace();
                }
            }
        });
    }

    public void setClickCount(int i) {
        // Overrides the count that countTipClick compares against 3.
        this.clickCount = i;
    }

    public void setOnMissListener(View.OnClickListener onClickListener) {
        // Stays set across messages; hide calls it with a null view.
        this.missListener = onClickListener;
    }

}
