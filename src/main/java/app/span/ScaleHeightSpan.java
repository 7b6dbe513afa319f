/*
 * Scales a line's height by multiplying its font metrics by a fixed factor.
 */
package app.span;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

public class ScaleHeightSpan implements LineHeightSpan {
    private float scale;

    public ScaleHeightSpan(float scale) {
        this.scale = scale;
    }

    @Override
    public void chooseHeight(CharSequence charSequence, int start, int end, int spanStartV, int lineHeight, Paint.FontMetricsInt fontMetricsInt) {
        // The cast truncates toward zero: with scale 1.5, an ascent of -21 becomes -31.
        fontMetricsInt.ascent = (int) (fontMetricsInt.ascent * scale);
        fontMetricsInt.top = (int) (fontMetricsInt.top * scale);
        fontMetricsInt.descent = (int) (fontMetricsInt.descent * scale);
        fontMetricsInt.bottom = (int) (fontMetricsInt.bottom * scale);
    }
}
