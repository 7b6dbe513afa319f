package com.norvanex.modulefunc.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView placed inside a ViewPager page (the tab panel). A gesture that starts on a tab card
 * is kept from the pager, so a sideways swipe on the card closes the tab instead of turning the
 * page; a gesture that starts on empty space can still turn the page. The pager may intercept again
 * once the finger is lifted.
 */
public class ViewpageInnerRecyclerView extends RecyclerView {

    public ViewpageInnerRecyclerView(Context context) {
        super(context);
    }

    public ViewpageInnerRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewpageInnerRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getParent() != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (findChildViewUnder(ev.getX(), ev.getY()) != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
