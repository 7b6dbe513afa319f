package com.norvanex.modulewebsys.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * System WebView with a FastScroller thumb: touches go to the scroller first, and layout and
 * scroll changes move the thumb.
 */
public class FastScrollWebView extends WebView {
    private FastScroller fastScroller;

    public FastScrollWebView(Context context) {
        this(context, null);
    }

    public FastScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fastScroller = new FastScroller(this);
    }

    public int getVerticalScrollRange() {
        return computeVerticalScrollRange();
    }

    public int getHorizontalScrollOffset() {
        return computeHorizontalScrollOffset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (fastScroller != null && fastScroller.onDownEvent(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (fastScroller != null && fastScroller.onTouchEvent(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (fastScroller != null) {
            fastScroller.onLayoutChange(l, t, r, b);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (fastScroller != null) {
            fastScroller.onLayoutChange(getLeft(), getTop(), getRight(), getBottom());
            fastScroller.updateHorizontalOffset();
        }
    }
}
