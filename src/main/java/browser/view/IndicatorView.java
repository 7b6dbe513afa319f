package browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page dots under the menu grid: the current page's dot in the indicator colour, the others in
 * the same colour faded.
 */
public class IndicatorView extends View {
    /** The menu grid scrolls over two pages. */
    private static final int PAGE_COUNT = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int indicatorColor = Color.parseColor("#333333");
    private int currentIndicator;

    public IndicatorView(Context context) {
        super(context);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setCurrentIndicator(int index) {
        currentIndicator = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getHeight() / 2f;
        float gap = radius * 2;
        float total = PAGE_COUNT * radius * 2 + (PAGE_COUNT - 1) * gap;
        float x = (getWidth() - total) / 2f + radius;
        for (int i = 0; i < PAGE_COUNT; i++) {
            paint.setColor(indicatorColor);
            paint.setAlpha(i == currentIndicator ? 255 : 80);
            canvas.drawCircle(x, radius, radius, paint);
            x += radius * 2 + gap;
        }
    }
}
