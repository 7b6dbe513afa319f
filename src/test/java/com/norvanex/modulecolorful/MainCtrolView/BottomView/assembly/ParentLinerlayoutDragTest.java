package com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly;

import static org.junit.Assert.assertSame;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The custom bottom bar editor saves the preview row in child order, so dragging a button past
 * its neighbour must change the child order.
 */
@RunWith(RobolectricTestRunner.class)
public class ParentLinerlayoutDragTest {

    private static MotionEvent ev(int action, float x) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, x, 25, 0);
    }

    @Test
    public void longPressAndDragPastNeighbourReordersButtons() {
        ParentLinerlayout bar = new ParentLinerlayout(RuntimeEnvironment.getApplication());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        View a = new View(bar.getContext());
        View b = new View(bar.getContext());
        View c = new View(bar.getContext());
        for (View v : new View[]{a, b, c}) {
            v.setLayoutParams(new LinearLayout.LayoutParams(100, 50));
            bar.addDragView(v, v);
        }
        bar.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 300, 50);

        a.performLongClick();
        bar.onTouchEvent(ev(MotionEvent.ACTION_MOVE, 10));
        bar.onTouchEvent(ev(MotionEvent.ACTION_MOVE, 170));
        bar.onTouchEvent(ev(MotionEvent.ACTION_UP, 170));

        assertSame(b, bar.getChildAt(0));
        assertSame(a, bar.getChildAt(1));
        assertSame(c, bar.getChildAt(2));
        // Without a long press, touches do not drag.
        bar.onTouchEvent(ev(MotionEvent.ACTION_MOVE, 290));
        assertSame(a, bar.getChildAt(1));
    }
}
