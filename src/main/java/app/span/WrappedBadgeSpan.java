/*
 * Draws one or more texts inside a fixed-width rounded badge, wrapping each text into lines no
 * wider than width minus 32 px at 92% monospace size. getSize splits the texts once and caches the
 * line ranges. chooseHeight then stretches the line's metrics to hold every wrapped line, and draw
 * paints the background and each line, so the calls must come in that order. The fields lines,
 * lineHeight and ascentOffset carry state between these calls.
 */
package app.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.style.LineHeightSpan;
import android.text.style.ReplacementSpan;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class WrappedBadgeSpan extends ReplacementSpan implements LineHeightSpan {

    private int width;

    private Drawable background;

    private int textColor;

    private CharSequence[] texts;

    private int lineHeight;
    private int ascentOffset;
    /**
     * Start and end indices into the source texts, with every text's lines stored in order in one
     * list; draw recovers which text owns a line from its end index.
     */
    private List<Pair<Integer, Integer>> lines;

    public WrappedBadgeSpan(int width, int color, int textColor, CharSequence... texts) {
        this.width = width;
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(10);
        this.background = background;
        this.texts = texts;
        this.textColor = textColor;
    }

    private int fitLineEnd(CharSequence text, int start, int length, Paint paint) {
        // Grows end one character at a time while the text still fits. Stepping back one then
        // drops the character that broke the limit, or the overshoot past length. With width 132
        // and 10 px characters, 9 characters fit.
        int end = start;
        while (paint.measureText(text, start, end) < width - 32
                && ++end <= length);
        end = end - 1;
        return end;
    }

    private int fitLineEndBounded(CharSequence text, int start, int length, int lowerBound, int upperBound, Paint paint) {
        // Runs the same search, but starts at lowerBound and stops past upperBound, so the result
        // lies between lowerBound - 1 and upperBound. A lowerBound past the end yields length.
        int end = lowerBound;
        if (end > length) return length;
        while (paint.measureText(text, start, end) < width - 32
                && ++end <= length
                && end <= upperBound);
        end = end - 1;
        return end;
    }

    // Splits the text into lines; each following line is searched near the previous line's length.
    private List<Pair<Integer, Integer>> splitLines(CharSequence text, int start, int length, Paint paint) {
        List<Pair<Integer, Integer>> result = new ArrayList<>();
        int delta = fitLineEnd(text, start, length, paint) - start;
        result.add(new Pair<>(start, start + delta));
        while (start + delta < length) {
            start = start + delta;
            // The window assumes the next line is about as long as the last: after a 9-character
            // line ending at 9, the search starts at 14 and stops by 22.
            int upperBound = start + delta;
            int lowerBound = upperBound - 4;
            delta = fitLineEndBounded(text, start, length, lowerBound, upperBound + 4, paint) - start;
            result.add(new Pair<>(start, start + delta));
        }
        return result;
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end,
                             int top, int v, Paint.FontMetricsInt fm) {
        int textLines = lines.size();
        int descent = fm.bottom;
        int ascent = fm.top;

        // Line extent uses top and bottom. With top -30 and bottom 10, lineHeight is 40 and
        // ascentOffset is 30, and three wrapped lines push bottom to 130.
        lineHeight = descent - ascent;
        ascentOffset = -ascent;
        fm.ascent = ascent;
        fm.bottom = descent + textLines * lineHeight;
        fm.descent = fm.bottom;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        float originalTextSize = paint.getTextSize();
        paint.setTextSize(originalTextSize * 0.92f);
        paint.setTypeface(Typeface.MONOSPACE);
        int lineCounter = 0;
        // ll ends at one more lineHeight than the line count times lineHeight, for example 160 for
        // three 40 px lines.
        int ll = lineHeight;
        for (Pair<Integer, Integer> line : lines) {
            CharSequence localtext = texts[lineCounter];
            // Moving to the next text once a line ends at that text's length maps the flat line
            // list back to its texts.
            if (line.second >= localtext.length())
                lineCounter++;
            ll += lineHeight;
        }
        background.setBounds((int) x, top, (int) x + width, top + ll);
        background.draw(canvas);
        lineCounter = 0;
        int originalColor = paint.getColor();
        paint.setColor(this.textColor);
        float realX = x + 16;
        // The first baseline sits half a line below top plus the ascent offset: 0 + 20 + 30 = 50,
        // then 90 and 130.
        int realY = top + lineHeight / 2 + ascentOffset;
        for (Pair<Integer, Integer> line : lines) {
            CharSequence localtext = texts[lineCounter];
            canvas.drawText(localtext, line.first, line.second,
                    realX + 16.0f, realY, paint);
            if (line.second >= localtext.length())
                lineCounter++;
            realY = realY + lineHeight;
        }
        paint.setTextSize(originalTextSize);
        paint.setColor(originalColor);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        float originalTextSize = paint.getTextSize();
        paint.setTextSize(originalTextSize * 0.92f);
        paint.setTypeface(Typeface.MONOSPACE);
        if (fm != null) {
            // Lines are split only on the first call that passes metrics, and are reused after
            // that.
            if (lines == null) {
                lines = new ArrayList<>();
                for (CharSequence subtext : texts) {
                    lines.addAll(splitLines(subtext, 0, subtext.length(), paint));
                }
            }
        }
        paint.setTextSize(originalTextSize);
        // The width is fixed by the constructor, whatever the text.
        return width;
    }
}
