package compat;

import android.app.NotificationChannel;

/**
 * Makes a notification channel (Android 8 and later).
 */
public class ChannelFactory {
    public static NotificationChannel create(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
