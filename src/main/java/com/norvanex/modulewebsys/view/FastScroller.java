/*
 * Draws a draggable scroll thumb in the web view's overlay and turns touches on it into vertical
 * scroll positions. The owning view forwards layout changes to onLayoutChange and touches to
 * onDownEvent and onTouchEvent. Those calls drive a three-value state (none, visible, dragging)
 * through setState, which swaps the platform scrollbar for the thumb and runs fade animations. A
 * down on the visible thumb arms a deadline, and a later move past touch slop starts a drag that
 * maps the finger's y to a scroll offset. A posted runnable returns the state to none one second
 * after the last scheduling, so an idle thumb hides.
 */
package com.norvanex.modulewebsys.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroupOverlay;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;

import com.norvanex.modulewebsys.R;

public class FastScroller {
   
    /**
     * Pixels the finger must travel from touchDownY, while a deadline is armed, before a drag
     * begins.
     */
    private int touchSlop;
    /**
     * Added to the current uptime when a drag deadline is armed.
     */
    private static final long tapTimeout = ViewConfiguration.getTapTimeout();

    private final ImageView thumb;
    /**
     * View bounds inset by padding, refreshed by updateContentRect before each thumb layout; its
     * width caps the thumb width and its right edge anchors the thumb.
     */
    private final Rect contentRect;
    private final Rect thumbRect;
    private final ViewGroupOverlay overlay;
    
    /**
     * Running fade, kept so a new fade or the start of a drag can cancel it.
     */
    private AnimatorSet animatorSet;

    private boolean enabled = true;
    /**
     * True in the visible and dragging states; gates thumb repositioning, thumb hit tests and move
     * handling.
     */
    private boolean active = false;

    private final FastScrollWebView webView;
    /**
     * One of the three STATE_ constants; starts at 0, which equals STATE_NONE.
     */
    private int state;

    /**
     * Re-entry guard for updateThumbPosition while it lays out and moves the thumb.
     */
    private boolean updating;

    private VelocityTracker velocityTracker;
    /**
     * Uptime at which the armed window ends, or -1 when none is armed; the code only tests for a
     * value of 0 or more, never against the clock.
     */
    private long dragDeadline = -1;
    /**
     * Y of the down event that armed the deadline, the origin for the slop test on moves.
     */
    private float touchDownY;
    /**
     * Returns the scroller to STATE_NONE; posted and re-posted by scheduleHide.
     */
    private final Runnable hideRunnable;

     /**
      * Minimum touch-target sizes; a thumb smaller than these gets its hit area widened by the
      * isWithinThumb checks.
      */
     private final int thumbMinWidth;
     private final int thumbMinHeight;

    public FastScroller(FastScrollWebView view) {
        final Context context = view.getContext();

        contentRect = new Rect();
        thumbRect = new Rect();
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                setState(STATE_NONE);
            }
        };

        webView = view;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        thumb = new ImageView(context);
        thumb.setImageResource(R.drawable.scrollbar_drag);
        thumb.setEnabled(true);
        // Returning true makes the thumb view consume every touch delivered to it.
        thumb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The thumb lives in the view's overlay, so layoutThumb sets its bounds by hand and
        // translations place it.
        overlay = view.getOverlay();
        overlay.add(thumb);
         thumbMinWidth = context.getResources().getDimensionPixelOffset(R.dimen.fast_scroller_minimum_width_touch_target);
        thumbMinHeight = context.getResources().getDimensionPixelOffset(R.dimen.fast_scroller_minimum_height_touch_target);

        // The state is already none here, so the posted run only cancels itself when setState sees
        // no change.
        scheduleHide();
    }

    private void layoutView(View v, Rect rect) {
        v.layout(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * Divides scrollY by the scrollable distance, range minus height, and clamps above at 1.
     * Example: scrollY 500, range 3000, height 1000 gives 0.25. When range equals height the
     * divisor is 0, giving NaN for scrollY 0 and infinity, clamped to 1, otherwise.
     */
    private float getScrollFraction() {
        float scrollFraction = ((webView.getScrollY()*1f) / (float) (webView.getVerticalScrollRange() - webView.getHeight()));
        if (scrollFraction > 1f) {
            scrollFraction = 1f;
        }
        return scrollFraction;
    }

    /**
     * Clamps touch y to 0..viewLength, where viewLength is height minus vertical padding, and
     * scales that fraction by range minus viewLength. Example: height 1000, no padding, range
     * 5000, y 250 gives 0.25 and a scroll of 1000; the caller clamps negative results to 0.
     */
    private float computeScrollFromTouch(MotionEvent event) {
        final FastScrollWebView view = webView;
        float viewLength = (float) (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom());

        float y = event.getY();
        float p;
        if (y < 0) {
            p = 0;
        } else if (y > viewLength) {
            p = 1f;
        } else {
            p = y / viewLength;
        }

        int totalRange = view.getVerticalScrollRange();
        int viewportSize = (int) viewLength;
        return (totalRange - viewportSize) * p;
    }

    private void cancelDragDeadline() {
        dragDeadline = -1;
    }

    private boolean isEnabled() {
        return enabled;
    }

    /**
     * Hit test for ACTION_DOWN, taking the event's coordinates in the web view.
     */
    private boolean isPointOnThumb(float x, float y) {
        return isWithinThumbX(x) && isWithinThumbY(y);
    }

    /**
     * Widens the left edge by the full shortfall below thumbMinWidth and only checks that x is at
     * or right of that edge. Example: a 20px thumb with a 48px minimum accepts x from left minus
     * 28.
     */
    private boolean isWithinThumbX(float x) {
        final float thumbPadding;
        final float translationX = thumb.getTranslationX();

        float l = thumb.getLeft() + translationX;
        float r = thumb.getRight() + translationX;
        final float w = r - l;

        final int minWidth = thumbMinWidth;
        if (minWidth > w) {
            thumbPadding = (minWidth - w) ;
        } else {
            thumbPadding = 0;
        }

        l = thumb.getLeft();

        return x >= l - thumbPadding ;
    }

    /**
     * Subtracts scrollY because updateThumbPosition folds scrollY into translationY while touch y
     * is in visible coordinates, then pads top and bottom by half the shortfall below
     * thumbMinHeight. Example: a 30px thumb with a 48px minimum gains 9px on each side.
     */
    private boolean isWithinThumbY(float y) {
        final float thumbPadding;
        final float translationY = thumb.getTranslationY() - webView.getScrollY();

        float t = translationY;
        float b = t + thumb.getHeight();
        final float h = b - t;

        final int minHeight = thumbMinHeight;
        if (minHeight > h) {
            thumbPadding = (minHeight - h) / 2;
        } else {
            thumbPadding = 0;
        }

        t -= thumbPadding;
        b += thumbPadding;

        return y >= t && y <= b;
    }

    /**
     * Measures with no track or padding, so the thumb is right-aligned to contentRect and starts
     * at y 0; its vertical place comes only from translationY.
     */
    private void layoutThumb() {
        final Rect bounds = thumbRect;
        measureThumb(thumb, null, null, bounds);
        layoutView(thumb, bounds);
    }

    /**
     * Width is measured AT_MOST the space left of the track, or contentRect width, and height
     * unconstrained; bounds are right-aligned to the track's left or contentRect.right. Example:
     * contentRect right 1080 and measured width 40 give left 1040, right 1080.
     */
    private void measureThumb(View thumb, View track, Rect padding, Rect outBounds) {
        final int paddingTop;
        final int paddingLeft;
        final int paddingRight;
        if (padding == null) {
            paddingTop = paddingLeft = paddingRight = 0;
        } else {
            paddingLeft = padding.left;
            paddingTop = padding.top;
            paddingRight = padding.right;
        }

        final int trackRight = track != null ? track.getLeft() : contentRect.width();
        final int maxThumbWidth = trackRight - paddingLeft - paddingRight;

        final int widthSpec = View.MeasureSpec.makeMeasureSpec(maxThumbWidth, View.MeasureSpec.AT_MOST);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        thumb.measure(widthSpec, heightSpec);

        final int thumbWidth = Math.min(maxThumbWidth, thumb.getMeasuredWidth());
        final int right = (track == null ? contentRect.right : track.getLeft()) - paddingRight;
        outBounds.set(right - thumbWidth, paddingTop, right, paddingTop + thumb.getMeasuredHeight());
    }
    
    /**
     * Drops any pending hide and posts a fresh one for one second later, so each call pushes the
     * hide back.
     */
    private void scheduleHide() {

            webView.removeCallbacks(hideRunnable);
            webView.postDelayed(hideRunnable,1000);

    }


    private void scrollContentTo(float scrollY) {
        webView.scrollTo(webView.getScrollX(), (int) scrollY);

    }

    /**
     * Cancels the pending hide before the equality check, so even a repeat of the current state
     * stops the timer. Entering none restores the platform scrollbar and fades out; visible hides
     * it and fades in; dragging only stops a running fade.
     */
    private void setState(int state) {

        webView.removeCallbacks(hideRunnable);

        if (state == this.state) {
            return;
        }

        switch (state) {
            case STATE_NONE:
                active = false;
                webView.setVerticalScrollBarEnabled(true);
                fadeOut();
                break;
            case STATE_VISIBLE:
                active = true;
                webView.setVerticalScrollBarEnabled(false);
                fadeIn();
                break;
            case STATE_DRAGGING:
                active = true;
                cancelAnimation();
                break;
        }

        this.state = state;
    }

    /**
     * Only moves from none to visible; a visible or dragging thumb is left alone.
     */
    private void showThumb() {
        if (!active) {
            setState(STATE_VISIBLE);
        }
    }

    /**
     * Clearing the deadline first makes later moves skip the slop test.
     */
    private void beginDrag() {
        cancelDragDeadline();
        setState(STATE_DRAGGING);
    }

    private void armDragDeadline() {
        final long currentTime = SystemClock.uptimeMillis();
        dragDeadline = currentTime + tapTimeout;
    }

    private void cancelAnimation() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    /**
     * Over 224 ms, fades alpha to 0 and slides the thumb right by its own width, after cancelling
     * any fade in progress.
     */
    private void fadeOut() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(thumb, View.ALPHA, 0);
        final float diffX = thumb.getWidth();
        final ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(thumb, View.TRANSLATION_X,
                thumb.getTranslationX(), thumb.getTranslationX() + diffX);
        animatorSet = new AnimatorSet();
        animatorSet.setDuration(224);
        animatorSet.setInterpolator(new PathInterpolator(0.44f, 0f, 0.34f, 1f));
        animatorSet.playTogether(alphaAnimator, translateAnimator);
        animatorSet.start();


    }

    /**
     * Reverse of fadeOut: starts one thumb width to the right of the current translation and
     * slides back while alpha rises to 1.
     */
    private void fadeIn() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(thumb, View.ALPHA, 1);
        final float diffX = thumb.getWidth();
        final ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(thumb, View.TRANSLATION_X,
                thumb.getTranslationX() + diffX, thumb.getTranslationX());
        animatorSet = new AnimatorSet();
        animatorSet.setDuration(1 * 6 * 1);
        animatorSet.playTogether(alphaAnimator, translateAnimator);
        animatorSet.start();
    }
    
    /**
     * Padded bounds in the view's own coordinates, starting from 0,0 rather than the view's
     * position in its parent.
     */
    private void updateContentRect() {
        final View view = webView;
        final Rect rect = contentRect;
        rect.left = 0;
        rect.top = 0;
        rect.right = view.getWidth();
        rect.bottom = view.getHeight();


        rect.left += view.getPaddingLeft();
        rect.top += view.getPaddingTop();
        rect.right -= view.getPaddingRight();
        rect.bottom -= view.getPaddingBottom();
    }




    /**
     * Skipped unless active and enabled, so a hidden thumb keeps its last place.
     */
    private void updateThumbPosition() {
        if (!active || updating || !isEnabled()) {
            return;
        }
        updating = true;

        updateContentRect();
        layoutThumb();
        Rect visibleRect = new Rect();
        webView.getDrawingRect(visibleRect);
        // Top is scrollY plus fraction times padded height minus fraction times thumb height, so
        // fraction 0 puts the thumb at the top and 1 puts its bottom at the padded bottom.
        // Example: scrollY 500, fraction 0.25, padded height 1000, thumb 80 gives 500 + 250 - 20 =
        // 730.
        float scrollFraction = getScrollFraction();

        // The overlay scrolls with the content, so the thumb is offset by scrollY
        float thumbTop2 = webView.getScrollY() + scrollFraction *  ((float) (webView.getHeight()
                                                - webView.getPaddingTop() - webView.getPaddingBottom()
                                                ))
                - (scrollFraction *  ((float)thumb.getHeight()));

        if (thumbTop2 < 0) {
            thumbTop2=0;
        }


        thumb.setTranslationY(thumbTop2);
        thumb.setTranslationX(webView.getHorizontalScrollOffset());


        updating = false;

        // While only visible, each reposition restarts the hide timer; during a drag the timer
        // stays cancelled.
        if (state == STATE_VISIBLE) {
            scheduleHide();
        }

    }

    /**
     * Claims a down only when the thumb is shown and hit, recording touchDownY and arming the
     * deadline that onTouchEvent uses to start a drag; every other action returns false.
     */
    public boolean onDownEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }

        switch(ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!active) {
                    return false;
                }

                final float x = ev.getX();
                final float y = ev.getY();
                if (!isPointOnThumb(x, y)) {
                    return false;
                }

                touchDownY = ev.getY();
                armDragDeadline();

                return true;
        }
        return false;
    }




    public void onLayoutChange(int left, int top, int right, int bottom) {
        updateThumbPosition();
    }

    /**
     * Every event feeds a lazily obtained velocity tracker, which is recycled on up or cancel.
     */
    public boolean onTouchEvent(MotionEvent me) {

        if (!isEnabled()) {
            return false;
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(me);

        final int actionMasked = me.getActionMasked();
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                // Setting the same state only cancels the hide timer, keeping the thumb shown
                // while the finger is down.
                if (state == STATE_VISIBLE) {
                    setState(STATE_VISIBLE);
                }
                // A down already claimed by onDownEvent is consumed here too.
                if (this.dragDeadline >= 0l) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (velocityTracker != null) {
                    // Units of 1000 give velocity in pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);
                    // a fast fling on a long page shows the thumb
                    if (Math.abs(velocityTracker.getYVelocity()) >= 6000 ) {
                        // Requires the hidden state and a range over three view heights, for
                        // example range 3500 with height 1000.
                        if (state == STATE_NONE && webView.getVerticalScrollRange() > (webView.getHeight()*3))
                        {
                            showThumb();
                        }
                    }
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                cancelDragDeadline();

                // Ending a drag returns to visible and consumes the up; in both cases the hide
                // timer restarts.
                switch (state) {
                    case STATE_DRAGGING:
                        setState(STATE_VISIBLE);
                        scheduleHide();
                        return true;
                    case STATE_VISIBLE:
                        scheduleHide();
                        break;
                }

                break;

            case MotionEvent.ACTION_MOVE:
                if (!active) {
                    return false;
                }
                // Only an armed deadline can become a drag, once vertical travel from touchDownY
                // exceeds touchSlop.
                if (dragDeadline >= 0) {
                   boolean startDrag;
                   final float y = me.getY();
                   startDrag = Math.abs(y - touchDownY) > touchSlop;
                   if (startDrag) {
                       beginDrag();
                   }
                }
                // While dragging, each move scrolls to the mapped offset, clamped at 0, and is
                // consumed.
                if (state == STATE_DRAGGING) {
                    float scrollTo = computeScrollFromTouch(me);
                    scrollTo = scrollTo < 0 ? 0 : scrollTo;
                    scrollContentTo(scrollTo);
                    return true;
                }
                break;

            // Same as up without the fling check: drops the tracker and deadline, falls back to
            // visible and schedules the hide.
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                cancelDragDeadline();
                if (state == STATE_DRAGGING) {
                    setState(STATE_VISIBLE);
                }
                if (state == STATE_VISIBLE) {
                    scheduleHide();
                }
                break;
        }

        return false;
    }

    /**
     * Realigns the thumb horizontally without a full reposition.
     */
    public void updateHorizontalOffset() {
        thumb.setTranslationX(webView.getHorizontalScrollOffset());
    }
    /**
     *  The view is not currently active and is invisible.
     */
    protected static final int STATE_NONE = 0;

    /**
     *  The thumb is visible.
     */
    protected static final int STATE_VISIBLE = 1;

    /**
     *  The view is visible and receiving drag events.
     */
    protected static final int STATE_DRAGGING = 2;
}
