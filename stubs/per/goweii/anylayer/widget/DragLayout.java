// Stand-in for AnyLayer's DragLayout (per.goweii.anylayer.widget), which no registry serves: a
// FrameLayout whose one child can be dragged anywhere inside its padding; the listener hears
// drag start (onStart) and drag end (onRelease). Touches elsewhere pass through.
package per.goweii.anylayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class DragLayout extends FrameLayout {

    public interface OnDragListener {
        /** A drag starts. */
        void onStart(View dragView);

        /** The drag ends (the finger is lifted). */
        void onRelease(View dragView);

        /** Further drag notices some callers take; nothing here sends them. */
        default void onDragging(View dragView) {
        }

        default void onStop(View dragView) {
        }
    }

    private OnDragListener onDragListener;
    private final int touchSlop;
    private float downX;
    private float downY;
    private float startLeft;
    private float startTop;
    private boolean dragging;
    private View touched;

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCustomOnDragListener(OnDragListener listener) {
        this.onDragListener = listener;
    }

    public int getViewLeftMinInside(View view) {
        return getPaddingLeft();
    }

    public int getViewLeftMaxInside(View view) {
        return getWidth() - getPaddingRight() - view.getWidth();
    }

    public int getViewTopMinInside(View view) {
        return getPaddingTop();
    }

    public int getViewTopMaxInside(View view) {
        return getHeight() - getPaddingBottom() - view.getHeight();
    }

    /** Puts the view's top-left corner at (left, top), kept inside the padding. */
    public void moveViewTo(View view, float left, float top) {
        float l = Math.max(getViewLeftMinInside(view), Math.min(getViewLeftMaxInside(view), left));
        float t = Math.max(getViewTopMinInside(view), Math.min(getViewTopMaxInside(view), top));
        view.setTranslationX(l - view.getLeft());
        view.setTranslationY(t - view.getTop());
    }

    private View childAt(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View c = getChildAt(i);
            float l = c.getX();
            float t = c.getY();
            if (c.getVisibility() == VISIBLE && x >= l && x <= l + c.getWidth() && y >= t && y <= t + c.getHeight()) {
                return c;
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && childAt(ev.getX(), ev.getY()) == null) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touched = childAt(ev.getX(), ev.getY());
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                if (touched != null) {
                    startLeft = touched.getX();
                    startTop = touched.getY();
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (touched != null && !dragging
                        && Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
                    startDrag();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private void startDrag() {
        dragging = true;
        touched.animate().cancel();
        if (onDragListener != null) {
            onDragListener.onStart(touched);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touched == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
                    startDrag();
                }
                if (dragging) {
                    moveViewTo(touched, startLeft + ev.getX() - downX, startTop + ev.getY() - downY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (onDragListener != null) {
                        onDragListener.onRelease(touched);
                    }
                }
                touched = null;
                return true;
            default:
                return true;
        }
    }
}
