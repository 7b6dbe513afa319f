package navbar;

import android.app.Activity;
import android.os.Build;

/**
 * Keeps the navigation bar inset measured by the activity's window insets listener, for layouts
 * that are drawn edge to edge (apps targeting API 35 on Android 15 and later).
 */
public class NavigationBarHelper {
    /** Bottom inset of the navigation bar in px, stored when the insets are applied. */
    public static int navBarInset;

    public static boolean isEdgeToEdge(Activity activity) {
        return Build.VERSION.SDK_INT >= 35 && activity.getApplicationInfo().targetSdkVersion >= 35;
    }
}
