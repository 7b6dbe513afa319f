/*
 * Wraps ViewPager so paging can be switched off at runtime: while scrollEnabled is false,
 * onInterceptTouchEvent returns false, so the pager never takes over a drag and touch events stay
 * with the child views.
 */
package com.norvanex.moduleuser.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class BookViewpager extends ViewPager {
    private boolean scrollEnabled = true; // 默认启用滚动

    public BookViewpager(Context context) {
        super(context);
    }

    public BookViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // 拦截触摸事件
        if (scrollEnabled) {
            try {
                return super.onInterceptTouchEvent(event);
            } catch (Exception e) {
                e.printStackTrace();
                // An exception from the base interception is printed and treated as not
                // intercepting, so the gesture stays with the children instead of crashing.
                return false;
            }
        }
        return false; // 禁止滚动
    }

    /**
     * 设置是否允许滚动
     *
     * @param enable true: 允许滚动, false: 禁止滚动
     */
    public void setScroll(boolean enable) {
        this.scrollEnabled = enable;
    }
}
