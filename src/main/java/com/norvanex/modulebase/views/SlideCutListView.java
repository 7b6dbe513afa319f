package com.norvanex.modulebase.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * A ListView whose rows can be swiped sideways to remove them. A swipe past half the row width (or
 * a fast fling) slides the row out and reports the position to the listener; a short one springs
 * back. A downward pull from the top of the list is reported to the DownCallback.
 */
public class SlideCutListView extends ListView {

    public enum RemoveDirection {
        RIGHT, LEFT
    }

    public interface RemoveCallback {
    }

    public interface RemoveListener {
        void removeItem(RemoveDirection direction, int position);
    }

    public interface OnSlideListener {
        void onItemRemove(RemoveCallback removeCallback, int position);
    }

    public interface DownCallback {
        void onDown();
    }

    private static final int SNAP_VELOCITY = 600;

    private final Scroller scroller;
    private final int touchSlop;
    private int screenWidth;
    private int slidePosition = AdapterView.INVALID_POSITION;
    private int downX;
    private int downY;
    private View itemView;
    private boolean isSlide;
    private VelocityTracker velocityTracker;
    private RemoveDirection removeDirection;
    private RemoveListener removeListener;
    private OnSlideListener slideListener;
    private DownCallback downCb;
    private final RemoveCallback removeCallback = new RemoveCallback() {
    };

    public SlideCutListView(Context context) {
        this(context, null);
    }

    public SlideCutListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideCutListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRemoveListener(RemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    public void setRemoveListener(OnSlideListener slideListener) {
        this.slideListener = slideListener;
    }

    public void setDownCb(DownCallback downCb) {
        this.downCb = downCb;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    return super.dispatchTouchEvent(event);
                }
                addVelocityTracker(event);
                downX = (int) event.getX();
                downY = (int) event.getY();
                slidePosition = pointToPosition(downX, downY);
                if (slidePosition == AdapterView.INVALID_POSITION) {
                    return super.dispatchTouchEvent(event);
                }
                itemView = getChildAt(slidePosition - getFirstVisiblePosition());
                break;
            case MotionEvent.ACTION_MOVE:
                addVelocityTracker(event);
                if (Math.abs(getScrollVelocity()) > SNAP_VELOCITY
                        || (Math.abs(event.getX() - downX) > touchSlop
                        && Math.abs(event.getY() - downY) < touchSlop)) {
                    isSlide = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!isSlide && downCb != null && getFirstVisiblePosition() == 0
                        && event.getY() - downY > touchSlop * 4
                        && Math.abs(event.getX() - downX) < touchSlop * 4) {
                    downCb.onDown();
                }
                // The release is handed on first, so a swipe ending here is measured with its moves.
                boolean handled = super.dispatchTouchEvent(event);
                recycleVelocityTracker();
                return handled;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isSlide && slidePosition != AdapterView.INVALID_POSITION && itemView != null) {
            requestDisallowInterceptTouchEvent(true);
            addVelocityTracker(ev);
            int x = (int) ev.getX();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    MotionEvent cancelEvent = MotionEvent.obtain(ev);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL
                            | (ev.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    super.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                    itemView.scrollBy(downX - x, 0);
                    downX = x;
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    int velocityX = getScrollVelocity();
                    if (velocityX > SNAP_VELOCITY) {
                        scrollRight();
                    } else if (velocityX < -SNAP_VELOCITY) {
                        scrollLeft();
                    } else {
                        scrollByDistanceX();
                    }
                    recycleVelocityTracker();
                    isSlide = false;
                    break;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private void scrollRight() {
        removeDirection = RemoveDirection.RIGHT;
        final int delta = (screenWidth + itemView.getScrollX());
        scroller.startScroll(itemView.getScrollX(), 0, -delta, 0, Math.abs(delta));
        postInvalidate();
    }

    private void scrollLeft() {
        removeDirection = RemoveDirection.LEFT;
        final int delta = (screenWidth - itemView.getScrollX());
        scroller.startScroll(itemView.getScrollX(), 0, delta, 0, Math.abs(delta));
        postInvalidate();
    }

    private void scrollByDistanceX() {
        if (itemView.getScrollX() >= screenWidth / 2) {
            scrollLeft();
        } else if (itemView.getScrollX() <= -screenWidth / 2) {
            scrollRight();
        } else {
            itemView.scrollTo(0, 0);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            itemView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
            if (scroller.isFinished()) {
                itemView.scrollTo(0, 0);
                if (removeListener != null) {
                    removeListener.removeItem(removeDirection, slidePosition);
                }
                if (slideListener != null) {
                    slideListener.onItemRemove(removeCallback, slidePosition);
                }
            }
        }
    }

    private void addVelocityTracker(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private int getScrollVelocity() {
        if (velocityTracker == null) {
            return 0;
        }
        velocityTracker.computeCurrentVelocity(1000);
        return (int) velocityTracker.getXVelocity();
    }
}
