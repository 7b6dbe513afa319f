package com.norvanex.modulefunc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import com.norvanex.modulefunc.views.MarkSizeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** S12 screenshot: the area marked on MarkSizeView is what ScreenCaptureWorker keeps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenCaptureWorkerTest {

    private final Rect[] rect = new Rect[1];
    private final MarkSizeView.GraphicPath[] path = new MarkSizeView.GraphicPath[1];
    private final boolean[] cancelled = new boolean[1];

    private MarkSizeView markView(boolean markRect) {
        MarkSizeView view = new MarkSizeView(RuntimeEnvironment.getApplication());
        view.setIsMarkRect(markRect);
        view.setmOnClickListener(new MarkSizeView.MarkSizeListener() {
            public void onMarkStart() { }
            public void onRectMarked(Rect r) { rect[0] = new Rect(r); }
            public void onPathMarked(MarkSizeView.GraphicPath p) { path[0] = p; }
            public void onCancel() { cancelled[0] = true; }
        });
        return view;
    }

    private static void touch(MarkSizeView view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        view.onTouchEvent(e);
        e.recycle();
    }

    private static Bitmap redScreen() {
        Bitmap screen = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.RED);
        return screen;
    }

    @Test
    public void rectangleMarkCropsToTheDraggedRectangle() {
        MarkSizeView view = markView(true);
        touch(view, MotionEvent.ACTION_DOWN, 150, 120);
        touch(view, MotionEvent.ACTION_MOVE, 30, 40);
        touch(view, MotionEvent.ACTION_UP, 30, 40);
        assertEquals(new Rect(30, 40, 150, 120), rect[0]);

        Bitmap out = new ScreenCaptureWorker(null, null, 0, rect[0], null).crop(redScreen());
        assertEquals(120, out.getWidth());
        assertEquals(80, out.getHeight());
    }

    @Test
    public void freePathKeepsOnlyThePixelsInsideThePath() {
        MarkSizeView view = markView(false);
        touch(view, MotionEvent.ACTION_DOWN, 0, 0);
        touch(view, MotionEvent.ACTION_MOVE, 100, 0);
        touch(view, MotionEvent.ACTION_MOVE, 0, 100);
        touch(view, MotionEvent.ACTION_UP, 0, 100);
        assertNotNull(path[0]);

        Bitmap out = new ScreenCaptureWorker(null, null, 0, null, path[0]).crop(redScreen());
        assertEquals(100, out.getWidth());
        assertEquals(100, out.getHeight());
        assertEquals(Color.RED, out.getPixel(10, 10));
        assertEquals(0, Color.alpha(out.getPixel(90, 90)));
    }

    @Test
    public void aTapCancelsInsteadOfMarking() {
        MarkSizeView view = markView(true);
        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        touch(view, MotionEvent.ACTION_UP, 55, 52);
        assertTrue(cancelled[0]);
        assertNull(rect[0]);
    }
}
