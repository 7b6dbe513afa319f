package com.norvanex.modulebase.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Frame around the page that turns edge swipes into gestures: a swipe to the right that starts at
 * the left edge is gesture 1 (back), a swipe to the left that starts at the right edge is gesture 2
 * (forward). The listener decides which gestures are taken; a swipe must cover a quarter of the
 * width to count.
 */
public class GestureLayout extends FrameLayout {
    public static final int GESTURE_BACK = 1;
    public static final int GESTURE_FORWARD = 2;

    private GestureListener gestureListener;
    private final int edgeSize;
    private final int touchSlop;
    private float downX;
    private float downY;
    private int pendingGesture = 0;
    private boolean dragging = false;

    public interface GestureListener {
        boolean isGestureSupported(int gesture, float currentY);

        void onGesture(int gesture);
    }

    public GestureLayout(Context context) {
        this(context, null);
    }

    public GestureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        edgeSize = (int) (24 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setGestureListener(GestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    /**
     * Whether an edge swipe is being dragged right now.
     */
    public boolean isFresh2() {
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                pendingGesture = 0;
                if (downX <= edgeSize) {
                    pendingGesture = GESTURE_BACK;
                } else if (downX >= getWidth() - edgeSize) {
                    pendingGesture = GESTURE_FORWARD;
                }
                if (pendingGesture != 0 && (gestureListener == null
                        || !gestureListener.isGestureSupported(pendingGesture, downY))) {
                    pendingGesture = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pendingGesture != 0) {
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    boolean towards = pendingGesture == GESTURE_BACK ? dx > touchSlop : dx < -touchSlop;
                    if (towards && Math.abs(dx) > Math.abs(dy)) {
                        dragging = true;
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                float dx = Math.abs(event.getX() - downX);
                int gesture = pendingGesture;
                dragging = false;
                pendingGesture = 0;
                if (dx >= getWidth() / 4f && gestureListener != null) {
                    gestureListener.onGesture(gesture);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                pendingGesture = 0;
                break;
            default:
                break;
        }
        return true;
    }
}
