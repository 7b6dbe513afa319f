package compat;

import android.app.Notification;
import android.content.Context;

/**
 * Makes a notification builder bound to a channel (Android 8 and later).
 */
public class NotificationBuilderCompat {
    public static Notification.Builder create(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }
}
