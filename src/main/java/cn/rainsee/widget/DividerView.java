package cn.rainsee.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Divider line of the settings rows: a line the full height of the view in the divider colour,
 * inset on both sides by the horizontal margin.
 */
public class DividerView extends View {

    private final Paint mPaint = new Paint();
    private int mHorizontalMargin;

    public DividerView(Context context) {
        super(context);
    }

    public DividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDividerColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void setHorizontalMargin(int margin) {
        mHorizontalMargin = margin;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(mHorizontalMargin, 0, getWidth() - mHorizontalMargin, getHeight(), mPaint);
    }
}
