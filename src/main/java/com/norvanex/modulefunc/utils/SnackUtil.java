/*
 * Shows a single custom notification bar at the bottom of the current activity's window, with a
 * message, a main action, a second action, an optional "more" link and an optional remember
 * checkbox. One lazily created instance keeps the inflated root view, its tip view, a tick counter
 * and a keyboard margin across calls, so a new show either reuses that view or rebuilds it for the
 * calling activity. Showing goes through setSnackBar, which closes any visible bar and waits 50 ms
 * before setSnackBarView fills in and animates the new one. The bar goes away through
 * dismissSnack, which buttons, a horizontal swipe, the countDown timer and the chargeSnack counter
 * all call. The download helpers wrap these calls to announce a queued download, report progress
 * and offer to open the finished file.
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
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.norvanex.modulebase.R;
import com.norvanex.modulebase.events.HomeActivityEvent;
import app.util.FileOpener;
import app.display.DisplayUtils;
import com.norvanex.modulebase.utils.UrlUtils;
import app.util.ScreenUtils;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.sqls.PowerProviderWrapper;

import org.greenrobot.eventbus.EventBus;

public class SnackUtil {

    /**
     * Created on first getInstance; destory sets it back to null, so the next getInstance builds a
     * fresh object with no view attached.
     */
    private static SnackUtil mInstance = null;
    /**
     * Tick counter for chargeSnack; setSnackBarView resets it to 0 on every show, and the third
     * tick dismisses the bar.
     */
    private int snackTaghost;
    /**
     * Static, so one pending auto-dismiss exists at a time across instances; countDown creates it
     * on the looper of the thread that first calls it.
     */
    private static Handler sAnimHandler;
    /**
     * Inflated layout attached to an activity's decor view; it belongs to the context that
     * inflated it and is rebuilt when a different activity shows a bar.
     */
    private View mRootView;
    /**
     * Inner tip view whose visibility every method checks to decide whether a bar is currently
     * showing.
     */
    private View mSc_tip;
    /**
     * Called with a null view after dismissSnack has hidden and detached the bar.
     */
    View.OnClickListener dissmissCallBack;

    public void setSnackTaghost(int snackTaghost) {
        this.snackTaghost = snackTaghost;
    }

    public static synchronized SnackUtil getInstance() {
        if (mInstance == null) {
            mInstance = new SnackUtil();
        }
        return mInstance;
    }

    /**
     * Same as the full overload with the fade-in animation turned on.
     */
    public void setSnackBar(final Context mct, String url, String webtitle, String title, String oks, final View.OnClickListener onClickListener, View.OnClickListener onClickListener2, View.OnClickListener onClickListener3) {
        setSnackBar(mct, url, webtitle, title, oks, onClickListener, onClickListener2, onClickListener3, true);
    }


    /**
     * The context must be an Activity, or the cast fails before anything is posted. If no root
     * view exists yet, findViewById throws, the catch logs it and the bar is built directly below.
     */
    public void setSnackBar(final Context mct, String url, String webtitle, String title, String oks, final View.OnClickListener onClickListener, View.OnClickListener onClickListener2, View.OnClickListener onClickListener3, boolean animal) {
        ((Activity) mct).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SnackUtil.this.mSc_tip = SnackUtil.this.mRootView.findViewById(R.id.sc_tip);
                    if (SnackUtil.this.mSc_tip.getVisibility() == View.VISIBLE) {
                        // dismissSnack queues its work on the app handler, and the rebuild is
                        // queued on that same handler 50 ms later, so the old bar is gone before
                        // the new one is filled in.
                        SnackUtil.this.dismissSnack();
                        BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setSnackBarView(mct, url, webtitle, title, oks, onClickListener, onClickListener2, onClickListener3, animal);
                            }
                        }, 50);
                        // Without this return the bar would be built twice: once now and once from
                        // the delayed runnable.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setSnackBarView(mct, url, webtitle, title, oks, onClickListener, onClickListener2, onClickListener3, animal);
            }

        });
    }

    public void setSnackBarView(final Context mct, String url, String webtitle, String title, String oks, final View.OnClickListener onClickListener, final View.OnClickListener onClickListener2, View.OnClickListener onClickListener3, boolean animal) {
        // Reset on the caller's thread before posting, so chargeSnack counts ticks for the new bar
        // from zero.
        snackTaghost = 0;
        ((Activity) mct).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A root view inflated for another activity is detached and dropped so it can
                    // be inflated again against this activity's window.
                    if (mRootView != null && mRootView.getContext() != mct) {
                        try {
                            if (mRootView != null) {
                                if (mRootView.getParent() != null)
                                    ((ViewGroup) mRootView.getParent()).removeView(mRootView);
                                mRootView = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (mRootView == null) {
                        Window window = ((Activity) mct).getWindow();
                        final ViewGroup decorView = (ViewGroup) window.getDecorView();
                        LayoutInflater inflater = LayoutInflater.from(mct);
                        // Passing the decor view as parent without attaching makes the inflater
                        // create layout params of the decor view's type (a FrameLayout), which the
                        // instanceof check below relies on.
                        mRootView = inflater.inflate(R.layout.snackbar_custom, decorView, false);
                        final ViewGroup.LayoutParams layoutParams = mRootView.getLayoutParams();
                        if (layoutParams instanceof FrameLayout.LayoutParams) {
                            ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                            // Example: with the keyboard hidden and no navigation bar, the margin
                            // is dp2px(66)+dp2px(50), 116 dp; a navigation bar adds its height in
                            // pixels on top.
                            if (AppAllUseUtil.getInstance().isKeyBord())
                                ((FrameLayout.LayoutParams) layoutParams).bottomMargin = (bottomMargin);
                            else {
                                if (DisplayUtils.hasNavigationBar(mct))
                                    ((FrameLayout.LayoutParams) layoutParams).bottomMargin = ScreenUtils.dp2px(66) + ScreenUtils.dp2px(50)
                                            + (DisplayUtils.getNavigationBarHeight(mct));
                                else
                                    ((FrameLayout.LayoutParams) layoutParams).bottomMargin = ScreenUtils.dp2px(66) + ScreenUtils.dp2px(50);
                            }
                            mRootView.setLayoutParams(layoutParams);

                        }
                        decorView.addView(mRootView);
                        // Redraws the decor view half a second after adding the bar.
                        decorView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                decorView.invalidate();
                            }
                        }, 500);

                    } else {
                        try {
                            if (mRootView.getParent() == null) {
                                Window window = ((Activity) mct).getWindow();
                                final ViewGroup decorView = (ViewGroup) window.getDecorView();
                                decorView.addView(mRootView);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Recomputes the margin for the reused view; passing 0 without the
                        // keyboard gives the same 116 dp plus navigation bar as a fresh inflation.
                        setBottomMargin(AppAllUseUtil.getInstance().isKeyBord() ? bottomMargin : 0, mct);
                    }

                    SnackUtil.this.mSc_tip = mRootView.findViewById(R.id.sc_tip);

                    SnackUtil.this.mSc_tip.clearAnimation();

                    if (SnackUtil.this.mSc_tip.getVisibility() == View.VISIBLE) {
                        // Clicking the second action runs the listener set by the previous show,
                        // including its callback and dismissal; new listeners replace it below.
                        mRootView.findViewById(R.id.jepack_snack_bar_action2).callOnClick();
                    } else {
                        // Clears any offset left by an earlier swipe so the bar reappears in
                        // place.
                        SnackUtil.this.mSc_tip.setTranslationX(0);

                    }


                    // The remember box is shown only when a second listener exists, and both
                    // button handlers save a choice only while it is visible and checked.
                    final AppCompatCheckBox cb_remember = (AppCompatCheckBox) mRootView.findViewById(R.id.cb_remember);
                    if (onClickListener2 != null)
                        cb_remember.setVisibility(View.VISIBLE);
                    else
                        cb_remember.setVisibility(View.GONE);
                    // Drags the bar horizontally with the finger; returning true consumes every
                    // event, so the tip view itself gets no clicks.
                    SnackUtil.this.mSc_tip.setOnTouchListener(new View.OnTouchListener() {

                        private float mDownx;

                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            switch (motionEvent.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    mDownx = motionEvent.getRawX();
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    // 注意，不能用 event.getX()，因为它获取的是相对坐标
                                    int mMovex = (int) motionEvent.getRawX();
                                    SnackUtil.this.mSc_tip.setTranslationX(mMovex - mDownx);
                                    break;
                                case MotionEvent.ACTION_UP:
                                    // A release more than 20 px from the touch-down point
                                    // dismisses; a shorter move leaves the bar shown with its
                                    // current offset.
                                    if (Math.abs(motionEvent.getRawX() - mDownx) > 20) {
                                        dismissSnack();
                                    }
                                    break;
                            }
                            return true;
                        }
                    });
                    // When animal is false the bar appears at once without the fade.
                    if (animal) {
                        Animation mAlphashow = AnimationUtils.loadAnimation(mct, R.anim.animal_alpha_show);

                        AccelerateInterpolator accl = new AccelerateInterpolator();
                        mAlphashow.setInterpolator(accl);
                        SnackUtil.this.mSc_tip.startAnimation(mAlphashow);
                    }
                    SnackUtil.this.mSc_tip.setVisibility(View.VISIBLE);

                    TextView jepack_snack_bar_msg = (TextView) mRootView.findViewById(R.id.jepack_snack_bar_msg);
                    jepack_snack_bar_msg.setText(title);


                    TextView jepack_snack_bar_action = (TextView) mRootView.findViewById(R.id.jepack_snack_bar_action1);
                    // The handler dismisses first, so the bar closes even when no listener was
                    // given.
                    jepack_snack_bar_action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismissSnack();
                            if (onClickListener != null) {
                                if (cb_remember.getVisibility() == View.VISIBLE && cb_remember.isChecked()) {
                                    try {
                                        String host = UrlUtils.getHost(url);
                                        if (TextUtils.isEmpty(host))
                                            host = url;

                                        if (url.startsWith("http://app-redirect.example/?") || url.startsWith("https://app-redirect.example/?")) {
                                            if (url.contains("i="))
                                                host = url.substring(url.indexOf("i=") + 2);
                                            if (host.contains("&"))
                                                host = host.substring(0, host.indexOf("&"));
                                        }
                                        // The main action saves the host with webtitle and flag 0;
                                        // the second action saves it with title and flag 1.
                                        PowerProviderWrapper.add(host, webtitle, "APP", 0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The listener runs whether or not the choice was saved; a failed
                                // save is only logged.
                                onClickListener.onClick(view);
                            }
                        }
                    });
                    jepack_snack_bar_action.setText(oks);

                    View jepack_snack_bar_action2 = mRootView.findViewById(R.id.jepack_snack_bar_action2);
                    // Same host derivation and save as the main action, for the second button.
                    jepack_snack_bar_action2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismissSnack();
                            if (onClickListener2 != null) {
                                if (cb_remember.getVisibility() == View.VISIBLE && cb_remember.isChecked()) {
                                    try {
                                        String host = UrlUtils.getHost(url);
                                        if (TextUtils.isEmpty(host))
                                            host = url;

                                        if (url.startsWith("http://app-redirect.example/?") || url.startsWith("https://app-redirect.example/?")) {
                                            if (url.contains("i="))
                                                host = url.substring(url.indexOf("i=") + 2);
                                            if (host.contains("&"))
                                                host = host.substring(0, host.indexOf("&"));
                                        }
                                        PowerProviderWrapper.add(host, title, "APP", 1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                onClickListener2.onClick(view);
                            }
                        }
                    });
                    // The "more" link appears only when a third listener is given, and its text
                    // changes only when the title equals the go_app string.
                    final TextView jepack_snack_bar_more = (TextView) mRootView.findViewById(R.id.jepack_snack_bar_more);
                    if (onClickListener3 == null) {
                        jepack_snack_bar_more.setVisibility(View.GONE);
                    } else {
                        jepack_snack_bar_more.setVisibility(View.VISIBLE);
                        jepack_snack_bar_more.setOnClickListener(onClickListener3);
                        if (TextUtils.equals(title, mct.getString(R.string.go_app))) {
                            jepack_snack_bar_more.setText(mct.getString(R.string.settle));
                        }
                    }
                } catch (Exception e) {
                    // Any failure while building is logged and leaves whatever part of the bar was
                    // already set up.
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Extra margin in pixels used while the keyboard is shown; a fresh inflation uses it as the
     * whole margin, while setBottomMargin adds it to the base offset.
     */
    int bottomMargin = 0;

    /**
     * Empty webtitle and no second or third listener, so the remember box and the "more" link stay
     * hidden.
     */
    public void setSnackBar(Context mct, String url, String title, String oks, View.OnClickListener onClickListener) {
        setSnackBar(mct, url, "", title, oks, onClickListener, null, null);
    }


    //更新倒数时间
    public void chargeSnack() {
        // Needs a bar to have been built at least once, since mRootView is read directly. Example:
        // after a show resets the counter, ticks 1 and 2 leave the bar up and tick 3 dismisses it,
        // unless the message is the back_ai text, which ignores ticks.
        TextView titleView = (TextView) mRootView.findViewById(R.id.jepack_snack_bar_msg);
        if (TextUtils.equals(titleView.getText(), BaseApplication.getAppContext().getString(R.string.back_ai)))
            return;
        snackTaghost++;
        if (snackTaghost >= 3) {
            dismissSnack();
        }
    }

    public void dismissSnack() {
        // Posted to the app handler, so callers on any thread can use it; it acts only while the
        // tip is visible, and an empty catch swallows failures such as an already detached root.
        BaseApplication.getAppContext().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mSc_tip != null && mSc_tip.getVisibility() == View.VISIBLE) {
                        mSc_tip.setVisibility(View.GONE);
                        mSc_tip.clearAnimation();
                        ((ViewGroup) mRootView.getParent()).removeView(mRootView);
                        if (dissmissCallBack != null)
                            dissmissCallBack.onClick(null);
                    }

                } catch (Exception e) {
                }
            }
        });
    }

    public void setDownloadProgress(Context mct, String txt) {
        // Updates only a visible bar and touches views directly, so it must run on the UI thread.
        if (mSc_tip != null && mSc_tip.getVisibility() == View.VISIBLE && null != mRootView) {
            TextView titleView = (TextView) mRootView.findViewById(R.id.jepack_snack_bar_msg);
            // Example: "45" shows the current_percent text formatted with "45%", "100" shows
            // finish, "150" shows download_ing, and text that isn't a number fails to parse and is
            // shown as "<text>%".
            if (!TextUtils.equals(txt, "100")) {
                try {
                    int i = Integer.parseInt(txt);
                    if (i > 100) {
                        titleView.setText(R.string.download_ing);
                        return;
                    }
                } catch (Exception e) {
                }
                String current = mct.getString(R.string.current_percent);
                String tx = String.format(current, txt + "%");
                titleView.setText(tx);
            } else {
                titleView.setText(R.string.finish);
            }
        }
    }

    public void downloadSnackBar(String url, Context mCt) {
        try {
            // The open button drops the shared instance and posts a sticky event asking the home
            // screen to open downloads.
            setSnackBar(mCt, url, mCt.getResources().getString(R.string.HomeActivity_addtodownload), mCt.getResources().getString(R.string.opendown), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    destory();
                    EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.NEWINTENT, "DONWLOADACTIVITY"));
                }
            });
        } catch (Exception e) {
        }

    }

    public void downloadFinish(Context mct, String name, String path) {
        // The file path goes in as the url; with no second listener the remember box stays hidden,
        // so it is never saved.
        setSnackBar(mct, path, mct.getResources().getString(R.string.download_success2), mct.getResources().getString(R.string.open), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new FileOpener(mct).openFileDirect(name, path);
            }
        });


    }

    public void destory() {
        // Cancels any pending auto-dismiss. The next getInstance returns a new object whose root
        // view is null.
        mInstance = null;
        if (sAnimHandler != null) {
            sAnimHandler.removeCallbacksAndMessages(null);
            sAnimHandler = null;
        }
    }

    /**
     * Applies only once a tip view exists. Example: i = 0 gives 66 dp + 50 dp plus the navigation
     * bar height; i = 300 gives 66 dp + navigation bar + 300 px.
     */
    public void setBottomMargin(int i, Context mct) {
        bottomMargin = i;
        try {
            if (mSc_tip != null) {
                ViewGroup.LayoutParams layoutParams = mRootView.getLayoutParams();
                if (layoutParams instanceof FrameLayout.LayoutParams) {
                    ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                    ((FrameLayout.LayoutParams) layoutParams).bottomMargin = ScreenUtils.dp2px(66) + (DisplayUtils.hasNavigationBar(mct) ? DisplayUtils.getNavigationBarHeight(mct) : 0) +
                            (i == 0 ? ScreenUtils.dp2px(50) : 0) + bottomMargin;
                    mRootView.setLayoutParams(layoutParams);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnMissListener(View.OnClickListener onClickListener) {
        // Replaces any earlier callback; there is one for the shared instance.
        dissmissCallBack = onClickListener;
    }

    /**
     * time is a delay in milliseconds; each call cancels the previous pending dismissal, so only
     * the latest countdown fires.
     */
    public void countDown(int time) {
        if (sAnimHandler == null)
            sAnimHandler = new Handler();
        sAnimHandler.removeCallbacksAndMessages(null);
        sAnimHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SnackUtil.this.dismissSnack();
            }
        }, time);
    }
}
