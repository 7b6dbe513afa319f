// Stand-in for com.jude:swipebackhelper (SwipeBackPage): a drag from the left edge of the
// window past a third of its width finishes the activity while swipe-back is enabled.
package com.jude.swipbackhelper;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SwipeBackPage {
    private final Activity activity;
    private boolean enable = true;
    private float downX = -1;

    SwipeBackPage(Activity activity) {
        this.activity = activity;
    }

    public SwipeBackPage setSwipeBackEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public boolean isSwipeBackEnable() {
        return enable;
    }

    void attach() {
        View decor = activity.getWindow().getDecorView();
        final int edge = (int) (24 * activity.getResources().getDisplayMetrics().density);
        decor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchEvent(v, event, edge);
            }
        });
    }

    boolean onTouchEvent(View v, MotionEvent event, int edge) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX() <= edge ? event.getX() : -1;
                break;
            case MotionEvent.ACTION_UP:
                if (enable && downX >= 0 && event.getX() - downX > ((ViewGroup) v).getWidth() / 3f) {
                    activity.finish();
                }
                downX = -1;
                break;
            default:
                break;
        }
        return false;
    }
}
