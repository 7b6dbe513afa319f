package com.norvanex.moduleuser.ui.view.flowingdrawer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Side drawer holding the browser's content and, as its last child, the menu that slides in from
 * the left. States and touch modes keep the numbers the side-menu code tests for.
 */
public class ElasticDrawer extends FrameLayout {

    public static final int STATE_CLOSED = 0;
    public static final int STATE_CLOSING = 1;
    public static final int STATE_DRAGGING_OPEN = 2;
    public static final int STATE_DRAGGING_CLOSE = 4;
    public static final int STATE_OPENING = 6;
    public static final int STATE_OPEN = 8;

    /** No touch opens or closes the menu. */
    public static final int TOUCH_MODE_NONE = 0;
    /** A drag from the left edge opens the menu; a touch outside the open menu closes it. */
    public static final int TOUCH_MODE_BEZEL = 1;
    /** A drag anywhere opens the menu; a touch outside the open menu closes it. */
    public static final int TOUCH_MODE_FULLSCREEN = 2;

    private static final int ANIMATION_DURATION = 250;

    public interface OnDrawerStateChangeListener {
        void onDrawerStateChange(int oldState, int newState);

        void onDrawerSlide(float openRatio, int offsetPixels);
    }

    private int mDrawerState = STATE_CLOSED;
    private int mTouchMode = TOUCH_MODE_BEZEL;
    private OnDrawerStateChangeListener mListener;
    private ValueAnimator mAnimator;
    private float mDownX;
    private boolean mDragging;
    private boolean mCanDrag;
    private final int mBezelSize;
    private final int mTouchSlop;

    public ElasticDrawer(Context context) {
        this(context, null);
    }

    public ElasticDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBezelSize = (int) (24 * context.getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The menu is the last child; the others are the content it covers. */
    protected View getMenuView() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View menu = getMenuView();
        if (menu != null && mAnimator == null && !mDragging) {
            menu.setTranslationX(isMenuVisible() ? 0 : -menu.getWidth());
        }
    }

    public void setTouchMode(int mode) {
        mTouchMode = mode;
    }

    public void setOnDrawerStateChangeListener(OnDrawerStateChangeListener listener) {
        mListener = listener;
    }

    public int getDrawerState() {
        return mDrawerState;
    }

    /** True while the menu is open or on its way open. */
    public boolean isMenuVisible() {
        return mDrawerState == STATE_OPEN || mDrawerState == STATE_OPENING || mDrawerState == STATE_DRAGGING_OPEN;
    }

    public void openMenu(boolean animate) {
        moveMenu(true, animate);
    }

    public void closeMenu(boolean animate) {
        moveMenu(false, animate);
    }

    private void setDrawerState(int state) {
        if (state != mDrawerState) {
            int old = mDrawerState;
            mDrawerState = state;
            if (mListener != null) {
                mListener.onDrawerStateChange(old, state);
            }
        }
    }

    private void setOffset(float offset) {
        View menu = getMenuView();
        if (menu == null) {
            return;
        }
        int width = menu.getWidth();
        float clamped = Math.max(0, Math.min(width, offset));
        menu.setTranslationX(clamped - width);
        if (mListener != null) {
            mListener.onDrawerSlide(width == 0 ? 0 : clamped / width, (int) clamped);
        }
    }

    private float getOffset() {
        View menu = getMenuView();
        return menu == null ? 0 : menu.getTranslationX() + menu.getWidth();
    }

    private void moveMenu(final boolean open, boolean animate) {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        View menu = getMenuView();
        int target = open && menu != null ? menu.getWidth() : 0;
        if (!animate || menu == null) {
            setOffset(target);
            setDrawerState(open ? STATE_OPEN : STATE_CLOSED);
            return;
        }
        setDrawerState(open ? STATE_OPENING : STATE_CLOSING);
        mAnimator = ValueAnimator.ofFloat(getOffset(), target);
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator = null;
                if (!cancelled) {
                    setDrawerState(open ? STATE_OPEN : STATE_CLOSED);
                }
            }
        });
        mAnimator.start();
    }

    private boolean touchOutsideMenu(MotionEvent ev) {
        View menu = getMenuView();
        return menu != null && ev.getX() > getOffset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mTouchMode == TOUCH_MODE_NONE || getMenuView() == null) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDragging = false;
                mCanDrag = mDrawerState == STATE_OPEN
                        || (mDrawerState == STATE_CLOSED && (mTouchMode == TOUCH_MODE_FULLSCREEN || ev.getX() <= mBezelSize));
                // A touch outside the open menu is taken so it closes the menu.
                return mDrawerState == STATE_OPEN && touchOutsideMenu(ev);
            case MotionEvent.ACTION_MOVE:
                return mCanDrag && Math.abs(ev.getX() - mDownX) > mTouchSlop;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mTouchMode == TOUCH_MODE_NONE || getMenuView() == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                return mCanDrag;
            case MotionEvent.ACTION_MOVE:
                if (!mCanDrag) {
                    return false;
                }
                // A finger that has not yet moved past the slop is still a tap.
                if (!mDragging && Math.abs(ev.getX() - mDownX) <= mTouchSlop) {
                    return true;
                }
                if (mDrawerState == STATE_CLOSED || mDrawerState == STATE_DRAGGING_OPEN) {
                    mDragging = true;
                    setDrawerState(STATE_DRAGGING_OPEN);
                    setOffset(ev.getX() - mDownX);
                } else if (mDrawerState == STATE_OPEN || mDrawerState == STATE_DRAGGING_CLOSE) {
                    mDragging = true;
                    setDrawerState(STATE_DRAGGING_CLOSE);
                    setOffset(getMenuView().getWidth() + Math.min(0, ev.getX() - mDownX));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    moveMenu(getOffset() > getMenuView().getWidth() / 2f, true);
                } else if (mDrawerState == STATE_OPEN) {
                    closeMenu(true);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
