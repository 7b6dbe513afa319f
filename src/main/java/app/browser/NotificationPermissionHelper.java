/*
 * Checks and requests the app's notification permission across Android versions, falling back to
 * the system settings page whenever an in-app prompt is not possible. On Android 13 and later both
 * the POST_NOTIFICATIONS runtime permission, which must also be declared in the manifest, and the
 * app-level notification switch count; earlier versions only have the switch. A private preference
 * flag records that the runtime dialog has been requested once, and requestPermission uses it to
 * tell a first request from a later one.
 */
package app.browser;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

// 通知权限帮助类
public class NotificationPermissionHelper {

    private static boolean isNotificationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Before Android 7 there is no API to read the switch, so the method reports enabled.
            return nm != null && nm.areNotificationsEnabled();
        }
        return true;
    }

    public static boolean isPermissionGranted(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (!isPermissionDeclared(context)) return false;
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
                    return false;
            }
            return isNotificationEnabled(context);
        } catch (Exception e) {
            // Any failure during the check is reported as granted.
            return true;
        }
    }

    private static boolean wasRequestedBefore(Context context) {
        return context.getSharedPreferences("notification_permission_pref", Context.MODE_PRIVATE)
                .getBoolean("requested_before", false);
    }

    //检测有没声明
    private static boolean isPermissionDeclared(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true;
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // Scans the permissions listed in the app's own manifest; a null array means none are
            // declared.
            String[] permissions = info.requestedPermissions;
            if (permissions == null) return false;
            for (String perm : permissions) {
                if (Manifest.permission.POST_NOTIFICATIONS.equals(perm)) return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static void openAppSettings(Context context) {
        Intent intent = new Intent();
        // Android 8 and later open the app's notification settings page directly; older versions
        // open the general app details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        context.startActivity(intent);
    }

    //请求权限
    public static void requestPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!isPermissionDeclared(activity)) {
                openAppSettings(activity);
            } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED) {
                // Granted with the switch on needs nothing; granted with the switch off can only
                // be fixed in settings.
                if (!isNotificationEnabled(activity)) {
                    openAppSettings(activity);
                }
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS)) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 51245);
            } else if (!wasRequestedBefore(activity)) {
                // The flag is written before the request so it holds even if the dialog is
                // dismissed; after that, a false rationale usually means the system will no longer
                // show the dialog, and the final branch sends the user to settings.
                saveRequestedBefore(activity, true);
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 51245);
            } else {
                openAppSettings(activity);
            }
        } else {
            openAppSettings(activity);
        }
    }

    private static void saveRequestedBefore(Context context, boolean value) {
        context.getSharedPreferences("notification_permission_pref", Context.MODE_PRIVATE)
                .edit().putBoolean("requested_before", value).apply();
    }

}
