package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Point;
import android.view.Display;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status and navigation bar helpers. The static fields hold the bar state the main activity
 * measured, for the views laid out around the bars.
 */
public class StatusBarUtils {

    /** The last status bar height the main activity applied, in pixels. */
    public static int statusBarHeight;
    /** Set while the bottom bar sits above a small (gesture) navigation area. */
    public static boolean bottomIsSmall;
    public static int bottomOffset;
    /** Whether the bottom views must leave room for a navigation bar. */
    public static boolean hasNavigationBar;
    /** Set when the navigation bar was made translucent. */
    public static boolean navBarTranslucent;
    /** Set when the window draws behind transparent system bars. */
    public static boolean immersive;

    private static Activity asActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static boolean hasNavigationBar(Activity activity) {
        // Any difference between the real and the usable display size counts as a bar.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point usable = new Point();
        Point real = new Point();
        display.getSize(usable);
        display.getRealSize(real);
        return real.x != usable.x || real.y != usable.y;
    }

    /**
     * Either way a navigation bar is there; gesture navigation leaves only a thin one
     * (bottomIsSmall), which the bottom views still keep clear of.
     */
    public static void setGestureNavigation(boolean gesture) {
        hasNavigationBar = true;
        bottomIsSmall = gesture;
    }

    /**
     * False while the activity runs full screen.
     */
    public static boolean isStatusBarVisible(Context context) {
        Activity activity = asActivity(context);
        if (activity == null) {
            return true;
        }
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    }

    /** Dark status bar icons need Android 6. */
    public static boolean isSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** A navigation bar colour can be set from Android 5. */
    public static boolean isNavigationBarColorSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** Dark navigation bar icons need Android 8. */
    public static boolean canChangeNavigationBar(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    private static void setSystemUiFlag(Activity activity, int flag, boolean on) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(on ? flags | flag : flags & ~flag);
    }

    /**
     * light true gives dark icons on a light status bar.
     */
    public static void setStatusBarLightMode(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setSystemUiFlag(activity, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
        }
    }

    public static void setStatusBarLightMode(boolean light, Activity activity) {
        setStatusBarLightMode(activity, light);
    }

    public static void setLightMode(Activity activity, boolean light) {
        setStatusBarLightMode(activity, light);
    }

    public static void setDarkIcons(boolean dark, Activity activity) {
        setStatusBarLightMode(activity, dark);
    }

    public static void setStatusBarDarkMode(Activity activity, boolean darkIcons) {
        setStatusBarLightMode(activity, darkIcons);
    }

    public static void setStatusBarDarkModeBasic(Activity activity, boolean darkIcons) {
        setStatusBarLightMode(activity, darkIcons);
    }

    /**
     * light true gives dark icons on a light navigation bar.
     */
    public static void setNavigationBarLightMode(boolean light, Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setSystemUiFlag(activity, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light);
        }
    }

    public static void setLightNavigationBar(boolean light, Activity activity) {
        setNavigationBarLightMode(light, activity);
    }

    public static void setLowProfile(boolean light, Activity activity) {
        setNavigationBarLightMode(light, activity);
    }

    public static void setStatusBarColor(Context context, int color) {
        Activity activity = asActivity(context);
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(color);
    }

    public static void setColor(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }

    public static void applyStatusBarStatus(Context context, int color) {
        setStatusBarColor(context, color);
    }

    public static void setNavigationBarColor(Context context, int color) {
        Activity activity = asActivity(context);
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(color);
    }

    public static void setNavigationBarColor2(Context context, int color) {
        setNavigationBarColor(context, color);
    }

    public static void updateNavigationBar(Context context, int color) {
        setNavigationBarColor(context, color);
    }

    /**
     * Both bars take the colour.
     */
    public static void setBarColor(Context context, int color) {
        setStatusBarColor(context, color);
        setNavigationBarColor(context, color);
    }

    public static void setNavigationBarTranslucent(Activity activity, boolean translucent) {
        navBarTranslucent = translucent;
        Window window = activity.getWindow();
        if (translucent) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * Lets the content draw under a transparent status bar.
     */
    public static void makeStatusBarTransparent(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        setSystemUiFlag(activity, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE, true);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static void prepareStatusBar(Activity activity) {
        makeStatusBarTransparent(activity);
    }

    /**
     * Makes both bars transparent with the content drawn behind them, and records the status bar
     * height.
     */
    public static void initStatusBar(Activity activity) {
        makeStatusBarTransparent(activity);
        setSystemUiFlag(activity, View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION, true);
        activity.getWindow().setNavigationBarColor(Color.TRANSPARENT);
        immersive = true;
        statusBarHeight = getStatusBarHeight(activity);
    }
}
