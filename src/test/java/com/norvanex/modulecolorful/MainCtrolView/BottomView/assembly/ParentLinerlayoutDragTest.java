package com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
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

    /** In a row that scrolls sideways, the long-pressed button is dragged and the row does not scroll. */
    @Test
    public void aDragInsideAScrollingRowReordersTheButtons() {
        HorizontalScrollView row = new HorizontalScrollView(RuntimeEnvironment.getApplication());
        ParentLinerlayout bar = new ParentLinerlayout(row.getContext());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        View[] buttons = new View[4];
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = new View(bar.getContext());
            buttons[i].setLayoutParams(new LinearLayout.LayoutParams(100, 50));
            bar.addDragView(buttons[i], buttons[i]);
        }
        row.addView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 50));
        row.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 200, 50);

        row.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 10));
        buttons[0].performLongClick();
        for (float x : new float[]{30, 60, 170}) {
            row.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, x));
        }
        row.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 170));

        assertSame(buttons[1], bar.getChildAt(0));
        assertSame(buttons[0], bar.getChildAt(1));
        assertEquals(0, row.getScrollX());
    }
}
