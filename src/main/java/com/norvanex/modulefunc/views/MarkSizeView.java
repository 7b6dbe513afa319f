package com.norvanex.modulefunc.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Full-screen overlay on which the user drags out the area to capture: a rectangle, or a free
 * path when rectangle mode is off. Outside the marked area the screen is dimmed with the unmarked
 * colour. A tap without a drag cancels the mark.
 */
public class MarkSizeView extends View {

    public interface MarkSizeListener {
        void onMarkStart();

        void onRectMarked(Rect rect);

        void onPathMarked(GraphicPath path);

        void onCancel();
    }

    /** A free-hand outline, kept as its points so the capture can be clipped to it. */
    public static class GraphicPath {
        public final Path path = new Path();
        public final RectF bounds = new RectF();

        void moveTo(float x, float y) {
            path.moveTo(x, y);
        }

        void lineTo(float x, float y) {
            path.lineTo(x, y);
        }

        void close() {
            path.close();
            path.computeBounds(bounds, true);
        }

        public Rect getBounds() {
            return new Rect((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
        }
    }

    private static final int MIN_SIZE = 20;

    private final Paint maskPaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect markRect = new Rect();
    private GraphicPath markPath;
    private boolean isMarkRect = true;
    private boolean marking;
    private boolean finished;
    private float startX, startY;
    private MarkSizeListener listener;

    public MarkSizeView(Context context) {
        this(context, null);
    }

    public MarkSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(0x80000000);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setmOnClickListener(MarkSizeListener listener) {
        this.listener = listener;
    }

    public void setIsMarkRect(boolean isMarkRect) {
        this.isMarkRect = isMarkRect;
    }

    public void setUnmarkedColor(int color) {
        maskPaint.setColor(color);
        invalidate();
    }

    /** Hides the outline so it is not part of the capture. */
    public void finishMarking() {
        finished = true;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                marking = true;
                finished = false;
                startX = x;
                startY = y;
                markRect.set((int) x, (int) y, (int) x, (int) y);
                markPath = new GraphicPath();
                markPath.moveTo(x, y);
                if (listener != null) listener.onMarkStart();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isMarkRect) {
                    markRect.set((int) Math.min(startX, x), (int) Math.min(startY, y),
                            (int) Math.max(startX, x), (int) Math.max(startY, y));
                } else {
                    markPath.lineTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                marking = false;
                if (isMarkRect) {
                    if (markRect.width() < MIN_SIZE || markRect.height() < MIN_SIZE) {
                        markRect.setEmpty();
                        if (listener != null) listener.onCancel();
                    } else if (listener != null) {
                        listener.onRectMarked(markRect);
                    }
                } else {
                    markPath.close();
                    if (markPath.bounds.width() < MIN_SIZE || markPath.bounds.height() < MIN_SIZE) {
                        markPath = null;
                        if (listener != null) listener.onCancel();
                    } else if (listener != null) {
                        listener.onPathMarked(markPath);
                    }
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        if (isMarkRect && !markRect.isEmpty()) {
            canvas.clipRect(markRect, Region.Op.DIFFERENCE);
        } else if (!isMarkRect && markPath != null) {
            canvas.clipPath(markPath.path, Region.Op.DIFFERENCE);
        }
        canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
        canvas.restore();
        if (!finished && (marking || isMarkRect)) {
            if (isMarkRect && !markRect.isEmpty()) {
                canvas.drawRect(markRect, linePaint);
            } else if (!isMarkRect && markPath != null) {
                canvas.drawPath(markPath.path, linePaint);
            }
        }
    }
}
