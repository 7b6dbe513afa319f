/*
 * Draws a run of text at 92% size in monospace on a rounded, colored background with padding
 * around it. getSize measures the text and stores width and height in fields, and draw reads them
 * back, so getSize must run before draw.
 */
package app.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.style.ReplacementSpan;

public class PaddedBackgroundSpan extends ReplacementSpan {

    private int width;
    private int height;

    private Drawable background;

    private int textColor;

    public PaddedBackgroundSpan(int color, int textColor) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(10);
        this.background = background;
        this.textColor = textColor;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        float originalTextSize = paint.getTextSize();
        paint.setTextSize(originalTextSize * 0.92f);
        paint.setTypeface(Typeface.MONOSPACE);
        // The background spans from x + 8 to x + width - 8 and overhangs the line by 2 px above
        // and below.
        background.setBounds((int) (x + 8), (int) (top - 2.0f),
                (int) (x + width - 8), (int) (top + height + 2.0f));
        background.draw(canvas);
        int originalColor = paint.getColor();
        paint.setColor(this.textColor);
        canvas.drawText(text, start, end,
                x + 8.0f + 16.0f, y - height * 0.07999998f * 0.5f, paint);
        paint.setColor(originalColor);
        paint.setTextSize(originalTextSize);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Height comes from the unscaled paint, before the text is shrunk to 92%.
        height = paint.getFontMetricsInt().descent -
                paint.getFontMetricsInt().ascent;
        float originalTextSize = paint.getTextSize();
        paint.setTextSize(originalTextSize * 0.92f);
        paint.setTypeface(Typeface.MONOSPACE);
        // The extra 48 px gives 24 px before and 24 px after the text. Of each 24, 8 px lies
        // outside the background and 16 px is padding inside it.
        width = (int) (paint.measureText(text, start, end)
                + 16.0f * 2 + 16);
        // fm is null when only the width is wanted; otherwise the line grows by 2 px up and down
        // to match the background overhang.
        if (fm != null) {
            fm.top = (int) (fm.top - 2.0f);
            fm.bottom = (int) (fm.bottom + 2.0f);
        }
        paint.setTextSize(originalTextSize);
        return width;
    }
}
