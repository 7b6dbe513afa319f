/*
 * A swipe-to-refresh layout that decides on each touch-down whether a pull may start a refresh.
 * canChildScrollUp reports the flag computed in dispatchTouchEvent, and SwipeRefreshLayout only
 * begins a refresh when that method returns false.
 */
package com.norvanex.modulecommon.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.BrowserConfig;

public class ScrollSwipeRefreshLightLayout extends SwipeRefreshLayout {
    private Context context;
    private ViewGroup viewGroup;
    /**
     * Starts false, so before any touch-down the layout permits a refresh.
     */
    private boolean scrollAllowed = false;


    public ScrollSwipeRefreshLightLayout(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public boolean canChildScrollUp() {
        return scrollAllowed;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The flag is recomputed only on ACTION_DOWN, so the decision holds for the whole gesture.
        if (event.getAction() ==  MotionEvent.ACTION_DOWN) {
            // Refresh is only possible when the touch starts near the top and the setting allows it
            boolean nearTop = event.getY() < 250;
            // For example, a touch at y=100 with isCacheEnabled() true gives false and allows a
            // refresh; at y=300, or with that flag false, it gives true and blocks one. The y
            // value is in this view's pixels.
            scrollAllowed = !nearTop || !BrowserConfig.getInstance().isCacheEnabled();
        }

        return super.dispatchTouchEvent(event);
    }


    public ViewGroup getViewGroup() {
        return viewGroup;
    }

    public void setViewGroup(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    public ScrollSwipeRefreshLightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

}
