// Stand-in for AnyLayer's SwipeLayout (per.goweii.anylayer.widget), which no registry serves: a
// FrameLayout whose child can be dragged away in the enabled directions. Released past a third of
// its size (or flung) the child leaves and the listener's onEnd is called; otherwise it springs
// back. onStart is called when a swipe starts and onSwiping while it moves, with the fraction 0..1.
package per.goweii.anylayer.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    public static final class Direction {
        public static final int LEFT = 1;
        public static final int TOP = 1 << 1;
        public static final int RIGHT = 1 << 2;
        public static final int BOTTOM = 1 << 3;

        private Direction() {
        }
    }

    public interface OnSwipeListener {
        /** Swiped away. */
        void onEnd(int direction, float fraction);

        /** A swipe starts. */
        void onStart(int direction, float fraction);

        /** The content moves. */
        void onSwiping(int direction, float fraction);
    }

    private int swipeDirection;
    private OnSwipeListener onSwipeListener;
    private final int touchSlop;
    private final int minFling;
    private float downX;
    private float downY;
    private int current;
    private VelocityTracker velocity;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity() * 8;
    }

    public void setSwipeDirection(int direction) {
        this.swipeDirection = direction;
    }

    public int getSwipeDirection() {
        return swipeDirection;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.onSwipeListener = listener;
    }

    private View target() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean inTarget(MotionEvent ev) {
        View t = target();
        return t != null && ev.getX() >= t.getLeft() && ev.getX() <= t.getRight()
                && ev.getY() >= t.getTop() && ev.getY() <= t.getBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (swipeDirection == 0 || target() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                current = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!inTarget(ev) && current == 0) {
                    return false;
                }
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                int dir = 0;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dir = dx > 0 ? Direction.RIGHT : Direction.LEFT;
                } else if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    dir = dy > 0 ? Direction.BOTTOM : Direction.TOP;
                }
                if (dir != 0 && (swipeDirection & dir) != 0 && !childCanScroll(dir)) {
                    current = dir;
                    downX = ev.getX();
                    downY = ev.getY();
                    if (onSwipeListener != null) {
                        onSwipeListener.onStart(current, 0f);
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /** Whether the content can still scroll the way the finger moves (then it gets the move). */
    private boolean childCanScroll(int dir) {
        View t = target();
        return canScroll(t, dir);
    }

    private static boolean canScroll(View v, int dir) {
        boolean can;
        switch (dir) {
            case Direction.BOTTOM:
                can = v.canScrollVertically(-1);
                break;
            case Direction.TOP:
                can = v.canScrollVertically(1);
                break;
            case Direction.RIGHT:
                can = v.canScrollHorizontally(-1);
                break;
            default:
                can = v.canScrollHorizontally(1);
                break;
        }
        if (can) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = g.getChildAt(i);
                if (c.getVisibility() == VISIBLE && canScroll(c, dir)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View t = target();
        if (current == 0 || t == null) {
            return ev.getActionMasked() == MotionEvent.ACTION_DOWN && swipeDirection != 0 && inTarget(ev);
        }
        if (velocity == null) {
            velocity = VelocityTracker.obtain();
        }
        velocity.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (current == Direction.LEFT) {
                    t.setTranslationX(Math.min(0, dx));
                } else if (current == Direction.RIGHT) {
                    t.setTranslationX(Math.max(0, dx));
                } else if (current == Direction.TOP) {
                    t.setTranslationY(Math.min(0, dy));
                } else {
                    t.setTranslationY(Math.max(0, dy));
                }
                if (onSwipeListener != null) {
                    onSwipeListener.onSwiping(current, fraction(t));
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                velocity.computeCurrentVelocity(1000);
                float v = (current == Direction.LEFT || current == Direction.RIGHT)
                        ? velocity.getXVelocity() : velocity.getYVelocity();
                velocity.recycle();
                velocity = null;
                boolean fling = (current == Direction.RIGHT || current == Direction.BOTTOM) ? v > minFling : v < -minFling;
                boolean away = ev.getActionMasked() == MotionEvent.ACTION_UP && (fraction(t) > 0.33f || fling);
                settle(t, away);
                return true;
            }
            default:
                return true;
        }
    }

    private float fraction(View t) {
        if (current == Direction.LEFT || current == Direction.RIGHT) {
            return t.getWidth() == 0 ? 0 : Math.min(1f, Math.abs(t.getTranslationX()) / t.getWidth());
        }
        return t.getHeight() == 0 ? 0 : Math.min(1f, Math.abs(t.getTranslationY()) / t.getHeight());
    }

    private void settle(final View t, final boolean away) {
        final int dir = current;
        current = 0;
        float tx = 0;
        float ty = 0;
        if (away) {
            if (dir == Direction.LEFT) tx = -t.getWidth() - t.getLeft();
            if (dir == Direction.RIGHT) tx = getWidth() - t.getLeft();
            if (dir == Direction.TOP) ty = -t.getHeight() - t.getTop();
            if (dir == Direction.BOTTOM) ty = getHeight() - t.getTop();
        }
        t.animate().translationX(tx).translationY(ty).setDuration(200)
                .setUpdateListener(a -> {
                    if (onSwipeListener != null) {
                        int d = dir;
                        float f = (d == Direction.LEFT || d == Direction.RIGHT)
                                ? (t.getWidth() == 0 ? 0 : Math.min(1f, Math.abs(t.getTranslationX()) / t.getWidth()))
                                : (t.getHeight() == 0 ? 0 : Math.min(1f, Math.abs(t.getTranslationY()) / t.getHeight()));
                        onSwipeListener.onSwiping(d, f);
                    }
                })
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        t.animate().setListener(null).setUpdateListener(null);
                        if (away && onSwipeListener != null) {
                            onSwipeListener.onEnd(dir, 1f);
                        }
                    }
                }).start();
    }

    /** Puts the child back in place (after it was swiped away). */
    public void reset() {
        View t = target();
        if (t != null) {
            t.setTranslationX(0);
            t.setTranslationY(0);
        }
    }
}
