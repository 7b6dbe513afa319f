package notification;

import android.content.Context;

/**
 * Whether notifications can be shown at all on this device, before the permission is looked at.
 */
public class NotificationChecker {

    /** True when the context reaches the system notification service. */
    public static boolean canNotify(Context context) {
        return context != null && context.getSystemService(Context.NOTIFICATION_SERVICE) != null;
    }
}
