/*
 * A text view used as an icon button that, only inside a BrowserActivity, hands every touch to a
 * GestureDetector. A single tap calls the listener set through onSingleTapUp when there is one.
 * Otherwise isIconClick decides whether the tap hit the left compound drawable: an icon tap posts
 * a HomeActivityEvent of type DIFINEDFUC with "34", and any other tap goes through doClickEffect,
 * which animates and posts the same type with "20". A long press runs the action bound by seAction
 * through SettleMenu.fireCustomBottom and, when that reports true, adds haptic feedback and an
 * animation. IconButton's image calls map onto text: setColorFilter sets the text color and
 * setImageResource does nothing.
 */
package com.norvanex.modulecolorful.MainCtrolView.ball;

import app.floatball.FloatBallController;

import android.app.Service;
import android.content.Context;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.views.MimicryLayout;
import com.norvanex.modulecolorful.R;

import app.menu.SettleMenu;
import app.prefs.BookmarkPrefs;
import app.prefs.FeatureKeys;
import app.util.ActionType;
import app.util.ScreenUtils;

import browser.api.BrowserActivity;

import org.greenrobot.eventbus.EventBus;

import tabs.IconButton;

public class MutiFunTextview extends TextView implements IconButton {
    private float mMaxMoveDistance;
    /**
     * System touch slop in pixels, read once from ViewConfiguration in the constructor.
     */
    private int mScaleTouchSlop;
    private Context mContext;
    private View.OnClickListener mOnSingleTapUp;
    private GestureDetector mGestureDetector;
    private MutiFunTextview.TextCallBack callBackValue;
    private float mUpThreshold = 0.99f;
    private float mDownThreshold = 0.00f;
    private long[] mPattern = {0, 100};
    private Vibrator mVibrator;
    /**
     * Starts as ActionType.NONE until seAction stores a real id.
     */
    private int mAction = ActionType.NONE;

    private static final long LONG_CLICK_LIMIT = 300;

    public MutiFunTextview(Context context) {
        // Both shorter constructors chain down to the three-argument one, so all setup happens
        // there exactly once.
        this(context, null);
    }

    public MutiFunTextview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MutiFunTextview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mVibrator = (Vibrator) getContext().getSystemService(Service.VIBRATOR_SERVICE);
        mScaleTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                // A listener set through onSingleTapUp replaces the built-in icon/text handling
                // entirely.
                if (mOnSingleTapUp != null) {
                    mOnSingleTapUp.onClick(MutiFunTextview.this);
                } else {
                    if (!isIconClick(motionEvent)) {
                        doClickEffect();
                    } else {
                        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC,"34"));
                    }
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {
                doLongPressEffect();
            }

            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                return false;
            }
        });
    }

    /**
     * Starts the animation first, then posts the event on the default EventBus, where every
     * subscriber registered for HomeActivityEvent receives it; it does not check the host
     * activity.
     */
    public void doClickEffect() {
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.scale_out_bottom);
        startAnimation(anim);
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC,"20"));
    }

    private void doLongPressEffect() {
        // As with a tap, the bound action decides everything: a false result from fireCustomBottom
        // means no feedback at all.
        if (SettleMenu.fireCustomBottom(mAction, ActionType.LONG_CLICK)) {
            // Defaults to true when the preference has never been stored.
            if (BookmarkPrefs.getBoolean(FeatureKeys.longClickVerKey, true)) {
                // A failing haptic call is only logged so the animation and doFunction still run.
                try {
                    performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.scale_out_bottom);
            startAnimation(anim);
            doFunction(TextTouchAction.LONGCLICK);
        }
    }

    private boolean isClick(MotionEvent event) {
        return mMaxMoveDistance < mScaleTouchSlop;
    }

    /**
     * Same axis rule as the image button: on an 80x200 view maxRadius is 40, and dx=-25, dy=5
     * gives |dx|>|dy| with dx<0, so LEFT.
     */
    private TextTouchAction judgeWhichDirection(float dx, float dy) {
        TextTouchAction touchAction = TextTouchAction.NONE;
        double distance = Math.sqrt(dx * dx + dy * dy);
        float maxRadius = Math.min(getMeasuredWidth(), getMeasuredHeight()) / 2;
        if (distance < maxRadius * mUpThreshold || distance > maxRadius * mDownThreshold) {
            if (Math.abs(dx) > Math.abs(dy)) {
                if (dx > 0) {
                    touchAction = TextTouchAction.RIGHT;
                } else {
                    touchAction = TextTouchAction.LEFT;
                }
            } else {
                if (dy > 0) {
                    touchAction = TextTouchAction.DOWN;
                } else {
                    touchAction = TextTouchAction.UP;
                }
            }
        }
        return touchAction;
    }


    /**
     * Tests only the x position against the left compound drawable, with y fixed at 2. When the
     * parent is not a MimicryLayout, x is first shifted left by 17dp. An adjusted x below 0 counts
     * as an icon tap. For example, with bounds (0,0,48,48), an adjusted x of 26 tests (26,2) and
     * hits, while 50 misses. With no left drawable, getBounds throws, the exception is logged and
     * the result is false.
     */
    public boolean isIconClick(MotionEvent motionEvent) {
        try {
            Rect b = this.getCompoundDrawables()[0].getBounds();
            int i = (int) motionEvent.getX();
            if (!(getParent() instanceof MimicryLayout)) {
                i = (int) (motionEvent.getX() - ScreenUtils.dpToPx(17f));
            }
            if (i < 0) {
                return true;
            }
            if (b.contains(i, 2)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onSingleTapUp(View.OnClickListener listener) {
        mOnSingleTapUp = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gesture handling applies only when the context is a BrowserActivity; every event is then
        // consumed, so TextView's own click handling does not run there.
        if (mContext instanceof BrowserActivity) {
            mGestureDetector.onTouchEvent(event);
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Empty: there is no image to set on a text view.
     */
    @Override
    public void setImageResource(int resId) {

    }

    /**
     * Colors only the text; setTextColor leaves compound drawables such as the icon unchanged.
     */
    @Override
    public void setColorFilter(int color) {
        setTextColor(color);
    }

    /**
     * Empty, so rotation requests through IconButton have no effect on this view.
     */
    @Override
    public void setRotation(int degree) {

    }

    public void setCallBack(MutiFunTextview.TextCallBack callBack) {
        this.callBackValue = callBack;
    }

    public interface TextCallBack {
    }


    /**
     * LEFT, RIGHT and UP are forwarded with the bound action id; other values make no call.
     */
    public void doFunction(MutiFunTextview.TextTouchAction effect) {
        switch (effect) {
            case LEFT:
                SettleMenu.fireCustomBottom(mAction, ActionType.LEFT);
                break;
            case RIGHT:
                SettleMenu.fireCustomBottom(mAction, ActionType.RIGHT);
                break;
            case UP:
                SettleMenu.fireCustomBottom(mAction, ActionType.UP);
                break;
        }
    }

    /**
     * Stores the id and registers this view with FloatBallController together with its context and
     * that id.
     */
    @Override
    public void seAction(int action) {
        this.mAction = action;
        FloatBallController.getInstance().bindTouchListener(this, mContext, this.mAction);
    }

    public enum TextTouchAction {ICONLONGCLICK, ICONCLICK, CLICK, LEFT, UP, RIGHT, DOWN, NONE, LONGCLICK}
}
