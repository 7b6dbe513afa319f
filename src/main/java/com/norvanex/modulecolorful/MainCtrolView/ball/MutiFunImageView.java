/*
 * An image button that, only when its context is an AiHostActivity, takes over every touch and
 * feeds it to a GestureDetector to tell a single tap from a long press; in any other host it
 * behaves as a plain ImageButton. Three flags are shared by onTouchEvent and the detector listener
 * and cleared on each ACTION_DOWN. They keep one gesture from firing both a tap and a long press,
 * and stop a long press from firing after the finger is up. A tap calls the listener given to
 * onSingleTapUp; a long press asks SettleMenu.fireCustomBottom to run the bound action and, when
 * it reports true, adds feedback. seAction sets that action id and registers the view with
 * FloatBallController.
 */
package com.norvanex.modulecolorful.MainCtrolView.ball;

import android.app.Service;
import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.norvanex.modulecolorful.R;

import app.floatball.FloatBallController;
import app.menu.SettleMenu;
import app.prefs.BookmarkPrefs;
import app.prefs.FeatureKeys;
import app.util.ActionType;

import app.browser.AiHostActivity;

import tabs.IconButton;

public class MutiFunImageView extends ImageButton implements IconButton {
    protected Context mContext;

    private View.OnClickListener mOnSingleTapUp;
    private GestureDetector mGestureDetector;
    private boolean mLongPressHandled;
    private boolean mSingleTapHandled;
    private boolean mTouchReleased;
    private Vibrator mVibrator;
    private CallBack callBackValue;
    /**
     * Action id handed to SettleMenu.fireCustomBottom; it stays 0 until seAction is called.
     */
    private int mAction;
    /**
     * Fraction of half the smaller measured side that judgeWhichDirection compares the drag
     * distance against; mDownThreshold below is the lower bound.
     */
    private float mUpThreshold = 0.99f;
    private float mDownThreshold = 0.00f;
    private long[] mPattern = {0, 100};

    public MutiFunImageView(Context context) {
        super(context);
        initInerView(context);
    }

    public MutiFunImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInerView(context);
    }

    public MutiFunImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initInerView(context);
    }

    private void doLongPressEffect() {
        // The boolean from fireCustomBottom gates all feedback: when it reports false there is no
        // haptic, no animation and no doFunction call.
        if (SettleMenu.fireCustomBottom(mAction, ActionType.LONG_CLICK)) {
            // The preference defaults to true, so haptics stay on unless longClickVerKey has been
            // stored as false.
            if (BookmarkPrefs.getBoolean(FeatureKeys.longClickVerKey, true)) {
                // Any exception from the haptic call is only logged, so the animation and the
                // action still run.
                try {
                    performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.scale_out_bottom);
            startAnimation(anim);
            doFunction(TouchAction.LONGCLICK);
        }
    }


    private void initInerView(Context context) {
        mContext = context;
        mVibrator = (Vibrator) getContext().getSystemService(Service.VIBRATOR_SERVICE);
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent motionEvent) {
                // Clears the flags again at gesture start; onTouchEvent has already done so for
                // ACTION_DOWN before handing the event over.
                resetGestureState();
                return true;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                // A release that follows a handled long press is not also treated as a click.
                if (mLongPressHandled) {
                    return true;
                }
                mSingleTapHandled = true;
                if (mOnSingleTapUp != null) {
                    mOnSingleTapUp.onClick(MutiFunImageView.this);
                }
                return true;
            }

            // Drags and flings are not acted on here; both callbacks return false.
            @Override
            public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {

                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {
                // mTouchReleased is set by onTouchEvent before the detector sees ACTION_UP or
                // ACTION_CANCEL, so a long-press callback arriving after the finger lifted is
                // dropped.
                if (mSingleTapHandled || mLongPressHandled || mTouchReleased) {
                    return;
                }
                mLongPressHandled = true;
                doLongPressEffect();
            }

            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                return false;
            }
        });
    }

    /**
     * Picks the dominant axis, and horizontal wins only when |dx| is strictly larger, so a drag
     * with equal |dx| and |dy| counts as vertical. maxRadius uses integer division, e.g. 101x80
     * gives 40. With thresholds 0.99 and 0.00 the test passes for any distance below 39.6 or above
     * 0. Example: dx=10, dy=-30 gives about 31.6, |dy| dominates and dy<0, so UP.
     */
    private MutiFunImageView.TouchAction judgeWhichDirection(float dx, float dy) {
        TouchAction touchAction = TouchAction.NONE;
        double distance = Math.sqrt(dx * dx + dy * dy);
        float maxRadius = Math.min(getMeasuredWidth(), getMeasuredHeight()) / 2;
        if (distance < maxRadius * mUpThreshold || distance > maxRadius * mDownThreshold) {
            if (Math.abs(dx) > Math.abs(dy)) {
                if (dx > 0) {
                    touchAction = TouchAction.RIGHT;
                } else {
                    touchAction = TouchAction.LEFT;
                }
            } else {
                if (dy > 0) {
                    touchAction = TouchAction.DOWN;
                } else {
                    touchAction = TouchAction.UP;
                }
            }
        }
        return touchAction;
    }

    private void resetGestureState() {
        mSingleTapHandled = false;
        mLongPressHandled = false;
        mTouchReleased = false;
    }


    /**
     * Stores the listener called from the detector's onSingleTapUp; while it is null a tap does
     * nothing.
     */
    @Override
    public void onSingleTapUp(View.OnClickListener listener) {
        mOnSingleTapUp = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only an AiHostActivity host gets gesture handling; the flags are updated before the
        // detector runs so a pending long press already sees the release.
        if (mContext instanceof AiHostActivity) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                resetGestureState();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mTouchReleased = true;
            }
            mGestureDetector.onTouchEvent(event);
            // Consuming every event keeps the stream coming to this view and means ImageButton's
            // own click and long-click handling never runs in that host.
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Empty, so the int rotation requested by IconButton callers has no effect;
     * View.setRotation(float) is a separate overload and is left untouched.
     */
    @Override
    public void setRotation(int degree) {

    }

    public void setCallBack(CallBack callBack) {

    }

    public interface CallBack {
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
    }

    /**
     * LEFT, UP and RIGHT are forwarded as the matching ActionType with the bound action id, and
     * the result of fireCustomBottom is ignored; every other value makes no call.
     */
    public void doFunction(MutiFunImageView.TouchAction effect) {
        switch (effect) {
            case LEFT:
                SettleMenu.fireCustomBottom(mAction, ActionType.LEFT);
                break;
            case UP:
                SettleMenu.fireCustomBottom(mAction, ActionType.UP);
                break;
            case RIGHT:
                SettleMenu.fireCustomBottom(mAction, ActionType.RIGHT);
                break;
        }
    }

    /**
     * Besides storing the id, it registers this view with FloatBallController together with the
     * context, so each call passes the latest id there.
     */
    @Override
    public void seAction(int action) {
        this.mAction = action;
        FloatBallController.getInstance().bindTouchListener(this, mContext, this.mAction);
    }

    public enum TouchAction {
        ICONLONGCLICK, ICONCLICK, LEFT, UP, RIGHT, DOWN, NONE, LONGCLICK
    }
}
