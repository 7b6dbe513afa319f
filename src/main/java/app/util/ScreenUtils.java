package app.util;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.norvanex.modulebase.globalvariable.BaseApplication;

/**
 * Screen metrics and dp conversion. The dp conversions use the system display density, so they
 * work without a context.
 */
public class ScreenUtils {

    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static float dpToPxFloat(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The window's size in pixels, x being the width and y the height.
     */
    public static Point getScreenSize(Activity activity) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        return point;
    }

    /**
     * The full physical height of the display, including the status and navigation bars.
     */
    public static int getFullScreenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * 0 when the device shows no navigation bar.
     */
    public static int getNavigationBarHeight(Activity activity) {
        DisplayMetrics real = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        DisplayMetrics usable = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
        if (real.heightPixels - usable.heightPixels <= 0 && real.widthPixels - usable.widthPixels <= 0) {
            return 0;
        }
        Resources resources = activity.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static boolean isLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isTablet() {
        return BaseApplication.getAppContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * A device with a hinge sensor counts as foldable.
     */
    public static boolean isFoldable() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return false;
        }
        return BaseApplication.getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_HINGE_ANGLE);
    }

    /**
     * Fades the window's alpha from one value to the other over 300 ms, used to dim the activity
     * behind a popup and to bring it back.
     */
    public static void animateWindowAlpha(Activity activity, float from, float to) {
        final Window window = activity.getWindow();
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.alpha = (float) animation.getAnimatedValue();
                window.setAttributes(lp);
            }
        });
        animator.start();
    }

    /**
     * Draws the activity's decor view into a new bitmap.
     */
    public static Bitmap captureScreen(Activity activity) {
        View view = activity.getWindow().getDecorView();
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A filled rounded rectangle; radius is in pixels.
     */
    public static ShapeDrawable createRoundedDrawable(int radius, int color) {
        float[] radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(radii, null, null));
        drawable.getPaint().setColor(color);
        return drawable;
    }

    /**
     * A rounded frame: the outer rectangle has the given corner radius and the inside is left
     * empty, inset by strokeWidth on every side. Both sizes are in pixels.
     */
    public static ShapeDrawable createInsetRoundedDrawable(int strokeWidth, int radius, int color) {
        float[] outer = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        int innerRadius = Math.max(0, radius - strokeWidth);
        float[] inner = new float[]{innerRadius, innerRadius, innerRadius, innerRadius, innerRadius, innerRadius, innerRadius, innerRadius};
        RectF inset = new RectF(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(outer, inset, inner));
        drawable.getPaint().setColor(color);
        return drawable;
    }
}
