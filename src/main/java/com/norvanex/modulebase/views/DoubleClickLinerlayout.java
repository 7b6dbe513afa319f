/*
 * A LinearLayout that watches touch-down events and counts two presses as a double press when they
 * fall less than 1000 ms apart. It keeps the press count and the two timestamps in fields,
 * updating them on each ACTION_DOWN. Every event is then handed to the normal LinearLayout touch
 * handling.
 */
package com.norvanex.modulebase.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.RequiresApi;

public class DoubleClickLinerlayout extends LinearLayout {


    private int count = 0;
    private long firstClick = 0;
    private long secondClick = 0;
    /**
     * 两次点击时间间隔，单位毫秒
     */
    private final int totalTime = 1000;
    private DoubleClickListener mCallback;

    public void setOnDoubleClickListener(DoubleClickListener callback) {
    }

    public interface DoubleClickListener {
    }

    public DoubleClickLinerlayout(Context context) {
        super(context);
    }

    public DoubleClickLinerlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DoubleClickLinerlayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DoubleClickLinerlayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // getAction() is compared without masking, so an extra finger's ACTION_POINTER_DOWN never
        // matches and is not counted.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                count++;
                if (1 == count) {
                    firstClick = System.currentTimeMillis();
                } else if (2 == count) {
                    secondClick = System.currentTimeMillis();
                    // With a first press at 5000 ms, a second press at 5400 ms (400 < 1000) resets
                    // the state to zero. A second press at 6500 ms (1500 ms apart) becomes the new
                    // first press with count 1.
                    if (secondClick - firstClick < totalTime) {
                        count = 0;
                        firstClick = 0;
                    }else{
                        firstClick = secondClick;
                        count = 1;
                    }
                    secondClick = 0;
                }

                break;
        }
        // The superclass result is returned unchanged, so this counting never changes whether the
        // touch is consumed.
        return super.onTouchEvent(event);
    }


}
