/*
 * Replaces a run of text with a drawable of fixed size and shrinks the metrics of the line holding
 * it. The space reserved for the icon is the width of the replaced text.
 */
package app.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.LineHeightSpan;
import android.text.style.ReplacementSpan;

public class IconSpan extends ReplacementSpan implements LineHeightSpan {
    private int height;
    private int width;
    private Drawable icon;

    public IconSpan(Drawable drawable, int width, int height) {
        this.height = height;
        this.width = width;
        this.icon = drawable;
    }

    @Override
    public void chooseHeight(CharSequence charSequence, int start, int end, int spanStartV, int lineHeight, Paint.FontMetricsInt fontMetricsInt) {
        // Integer division shrinks each metric toward zero, so an ascent of -30 becomes -10 and
        // the line is about a third as tall.
        fontMetricsInt.top = fontMetricsInt.top / 3;
        fontMetricsInt.ascent = fontMetricsInt.ascent / 3;
        fontMetricsInt.bottom = fontMetricsInt.bottom / 3;
        fontMetricsInt.descent = fontMetricsInt.descent / 3;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The reserved width is that of the replaced text, not the icon width.
        return (int) (paint.measureText(text, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // The icon sits 12 px below the line top; with x 5, top 0 and a 20 by 20 icon, the bounds
        // are 5, 12, 25, 32.
        icon.setBounds((int) x, top + 12, (int) x + width
                , (top + 12) + height);
        icon.draw(canvas);
    }
}
