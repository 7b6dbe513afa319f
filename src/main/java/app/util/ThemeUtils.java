package app.util;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * The shared palette of the dark (night) screens and the shape drawables built from it. Sizes
 * passed to the create methods are in dp unless the name says Px.
 */
public class ThemeUtils {

    // Night surfaces, darkest first.
    public static int colorBlack = 0xFF000000;
    public static int colorDark1A = 0xFF1A1A1A;
    public static int colorNearBlack = 0xFF1E1E1E;
    public static int colorDark24 = 0xFF242424;
    public static int colorDark2A = 0xFF2A2A2A;
    public static int colorDark30 = 0xFF303030;

    // Night text and icons.
    public static int colorLight = 0xFFE5E7EB;
    public static int colorGray = 0xFF9CA3AF;
    public static int colorMidGray = 0xFF6B7280;
    public static int colorIconDefault = 0xFFB0B0B0;

    // Dim layers behind sheets: the night one is darker than the day one.
    public static int colorOverlay = 0x99000000;
    public static int colorShadow = 0x4D000000;

    // Accents.
    public static int colorBlue = 0xFF3B82F6;
    public static int colorGreen = 0xFF22C55E;
    public static int colorRed = 0xFFEF4444;
    public static int colorOrange = 0xFFF97316;
    public static int colorAmber = 0xFFF59E0B;
    public static int colorCyan = 0xFF06B6D4;
    public static int colorPink = 0xFFEC4899;
    public static int colorPurple = 0xFF8B5CF6;

    // Named uses of the palette.
    public static int nightTextColor = colorLight;
    public static int nightHintColor = colorMidGray;
    public static int nightLinkColor = colorBlue;
    public static int nightInputBgColor = colorDark2A;
    public static int nightCardColor = colorDark24;
    public static int nightDimColor = colorOverlay;
    public static int dayDimColor = colorShadow;

    // The same colours under their other names.
    public static int COLOR_BLACK = colorBlack;
    public static int COLOR_DARK_1A = colorDark1A;
    public static int COLOR_NEAR_BLACK = colorNearBlack;
    public static int COLOR_LIGHT = colorLight;
    public static int COLOR_GRAY = colorGray;
    public static int COLOR_OVERLAY = colorOverlay;
    public static int COLOR_SHADOW = colorShadow;
    public static int dark2A = colorDark2A;
    public static int dark30 = colorDark30;
    public static int light = colorLight;
    public static int midGray = colorMidGray;
    public static int blue = colorBlue;
    public static int green = colorGreen;
    public static int red = colorRed;
    public static int orange = colorOrange;

    public static GradientDrawable createRoundRectPx(int color, int radiusPx) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(radiusPx);
        return drawable;
    }

    public static GradientDrawable createRoundRect(int color, int radiusDp) {
        return createRoundRectPx(color, ScreenUtils.dpToPx(radiusDp));
    }

    /**
     * A rounded rectangle with a border; a stroke width of 0 draws no border.
     */
    public static GradientDrawable createStrokedRect(int color, int radiusDp, int strokeDp, int strokeColor) {
        GradientDrawable drawable = createRoundRect(color, radiusDp);
        if (strokeDp > 0) {
            drawable.setStroke(ScreenUtils.dpToPx(strokeDp), strokeColor);
        }
        return drawable;
    }

    public static GradientDrawable createRoundRectDrawable(int color, int radiusDp, int strokeDp, int strokeColor) {
        return createStrokedRect(color, radiusDp, strokeDp, strokeColor);
    }

    public static GradientDrawable createCircle(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    public static void setRoundBackground(View view, int color, int radiusDp) {
        view.setBackground(createRoundRect(color, radiusDp));
    }
}
