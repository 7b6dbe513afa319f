/*
 * Draws count badges into bitmaps, either an outlined rounded rectangle or a filled one with its
 * inside erased, with the number centered in it. Each badge is drawn at three times the requested
 * size on a 3x-scaled canvas and then shrunk back with filtering. Every visible pixel is then
 * repainted in the single opaque badge color with its alpha raised, so antialiased edges keep
 * their shape but not their mixed tints. blendColor is a separate helper that interpolates between
 * two colors channel by channel.
 */
package app.floatball;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import app.util.ScreenUtils;

/**
 * Utility for rendering count badges (outlined and cut-out) and
 * color blending helpers.
 */
public final class BadgeRenderer {

    /**
     * Triple-size ARGB bitmap; callers draw on it through a 3x canvas scale, so they can keep
     * using target-size coordinates.
     */
    private static Bitmap createCanvasBitmap(int w, int h) {
        return Bitmap.createBitmap(w * 3, h * 3, Bitmap.Config.ARGB_8888);
    }

    /**
     * createScaledBitmap may hand back the same bitmap when no resize is needed, so the source is
     * recycled only when a new bitmap was made; the result is then recolored in place.
     */
    private static Bitmap scaleAndRecolor(Bitmap bm, int w, int h, int color) {
        Bitmap scaled = Bitmap.createScaledBitmap(bm, w, h, true);
        if (scaled != bm) {
            bm.recycle();
        }
        return recolorPixels(scaled, color);
    }

    public static Bitmap drawBadge(int count, int w, int h, int color, int strokeWidth) {
        // Counts above 99 become an infinity sign to keep the label short: 100 shows the sign,
        // while 99 shows "99".
        String label = count > 99 ? "∞" : String.valueOf(count);
        Bitmap canvas = createCanvasBitmap(w, h);
        Canvas c = new Canvas(canvas);
        c.scale(3.0f, 3.0f);

        Paint paint = new Paint();
        int opaque = toOpaqueColor(color);
        paint.setColor(opaque);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        int margin = ScreenUtils.dpToPx(4.0f);
        int radius = ScreenUtils.dpToPx(3.0f);
        // Stroked outline inset 4dp on every side with 3dp corners, given in target units because
        // of the 3x canvas scale.
        c.drawRoundRect(new RectF(margin, margin, w - margin, h - margin), radius, radius, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        paint.setTextSize(ScreenUtils.dpToPx(11.0f));
        paint.setTextAlign(Paint.Align.CENTER);
        int cx = w / 2;
        Rect bounds = new Rect();
        paint.getTextBounds(label, 0, label.length(), bounds);
        // Text bounds are measured relative to the baseline, so subtracting their center puts the
        // glyphs' middle on the badge's middle: bounds from -30 to 0 on a badge 60 high give a
        // baseline of 30 + 15 = 45.
        c.drawText(label, cx, h / 2.0f - bounds.centerY(), paint);
        return scaleAndRecolor(canvas, w, h, opaque);
    }

    public static Bitmap drawCutoutBadge(int count, int w, int h, int color, int strokeWidth) {
        String label = count > 99 ? "∞" : String.valueOf(count);
        Bitmap canvas = createCanvasBitmap(w, h);
        Canvas c = new Canvas(canvas);
        c.scale(3.0f, 3.0f);

        Paint paint = new Paint();
        int opaque = toOpaqueColor(color);
        paint.setColor(opaque);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        paint.setTextSize(ScreenUtils.dpToPx(13.0f));
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        int radius = ScreenUtils.dpToPx(3.0f);
        // The whole rectangle is filled first so that the following CLEAR-mode draw can erase its
        // inside, leaving only a frame strokeWidth thick.
        c.drawRoundRect(new RectF(0.0f, 0.0f, w, h), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The inner corner radius is 1dp smaller than the outer one, so the frame stays about even
        // around the corners.
        int holeRadius = radius - ScreenUtils.dpToPx(1.0f);
        c.drawRoundRect(new RectF(strokeWidth, strokeWidth, w - strokeWidth, h - strokeWidth), holeRadius, holeRadius, paint);
        // Normal blending is restored before the text is drawn; left in CLEAR mode, the text would
        // punch holes instead of painting.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        int cx = w / 2;
        Rect bounds = new Rect();
        paint.getTextBounds(label, 0, label.length(), bounds);
        c.drawText(label, cx, (h / 2) - bounds.centerY(), paint);
        return scaleAndRecolor(canvas, w, h, opaque);
    }

    private static int toOpaqueColor(int color) {
        // Forces alpha to 255 and keeps RGB, so 0x80FF0000 becomes 0xFFFF0000.
        return color | 0xff000000;
    }

    /**
     * Linear interpolation on each ARGB channel, truncated toward zero: ratio 0 gives fromColor,
     * ratio 1 gives toColor, and ratio 0.5 between red channels 0 and 255 gives 127.
     */
    public static int blendColor(float ratio, int fromColor, int toColor) {
        int fa = (fromColor >> 24) & 255;
        int fr = (fromColor >> 16) & 255;
        int fg = (fromColor >> 8) & 255;
        int fb = fromColor & 255;
        int ta = (toColor >> 24) & 255;
        int tr = (toColor >> 16) & 255;
        int tg = (toColor >> 8) & 255;
        int tb = toColor & 255;
        return (fa + ((int) ((ta - fa) * ratio)) << 24) |
                (fr + ((int) ((tr - fr) * ratio)) << 16) |
                (fg + ((int) ((tg - fg) * ratio)) << 8) |
                (fb + ((int) (ratio * (tb - fb))));
    }

    private static Bitmap recolorPixels(Bitmap bm, int color) {
        int w = bm.getWidth();
        int h = bm.getHeight();
        int len = w * h;
        int[] pixels = new int[len];
        bm.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < len; i++) {
            int alpha = pixels[i] >>> 24;
            // Fully transparent pixels are left untouched; every other pixel gets the badge RGB
            // with a strengthened alpha.
            if (alpha != 0) {
                pixels[i] = (softenAlpha(alpha) << 24) | (color & 0xFFFFFF);
            }
        }
        bm.setPixels(pixels, 0, w, 0, 0, w, h);
        return bm;
    }

    /**
     * A square-root curve lifts partial alpha: 64 becomes round(sqrt(64/255) * 255) = 128, while 0
     * and 255 stay as they are.
     */
    private static int softenAlpha(int alpha) {
        if (alpha == 255) return alpha;
        float normalized = (float) Math.sqrt(alpha / 255.0f);
        return Math.min(255, Math.round(normalized * 255.0f));
    }
}
