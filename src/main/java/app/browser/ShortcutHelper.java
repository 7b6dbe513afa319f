/*
 * Adds a home-screen shortcut that reopens a given activity class with either a URL or a
 * serialized mini-program event in its intent extras. Both creation methods build the same
 * launcher intent and then split by Android version. Before Android 8 they ask the launcher's
 * favorites table whether a shortcut with that label already exists, then broadcast the legacy
 * INSTALL_SHORTCUT intent. From Android 8 on they ask ShortcutManager to pin a shortcut built from
 * the label and icon. getFavoritesUri and isShortcutExists back the duplicate check on older
 * versions.
 */
package app.browser;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import app.shortcut.ShortcutBuilders;

import com.example.moduledatabase.sql.model.MiniProgramEvent;
import com.google.gson.Gson;
import com.norvanex.modulecommon.R;

import app.util.ToastUtils;

public class ShortcutHelper {
    public static void createShortcut(Activity activity, String label, Bitmap logo, String url, String className) {
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.setClassName(activity, className);
        launcherIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        launcherIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The URL travels in the query extra, alongside the SELFTAG marker.
        launcherIntent.putExtra("SELFTAG", "true");
        launcherIntent.putExtra("query", url);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // A label already present in the launcher's favorites ends the call without a
            // broadcast; the duplicate extra below also asks the launcher not to add a second
            // copy.
            if (isShortcutExists(activity, label)) return;
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            shortcut.putExtra("android.intent.extra.shortcut.NAME", label);
            shortcut.putExtra("duplicate", false);
            shortcut.putExtra("android.intent.extra.shortcut.ICON", logo);
            shortcut.putExtra("android.intent.extra.shortcut.INTENT", launcherIntent);
            activity.sendBroadcast(shortcut);
            return;
        }
        ShortcutManager shortcutManager = (ShortcutManager) activity.getSystemService(Context.SHORTCUT_SERVICE);
        if (shortcutManager != null) {
            // The same intent, switched to ACTION_VIEW, becomes both the shortcut's target and the
            // PendingIntent that the system sends as the callback once the user pins it.
            launcherIntent.setAction(Intent.ACTION_VIEW);
            ShortcutInfo shortcutInfo = ShortcutBuilders.newBuilder(activity, label)
                    .setShortLabel(label)
                    .setIcon(Icon.createWithBitmap(logo))
                    .setIntent(launcherIntent)
                    .setLongLabel(label)
                    .build();
            PendingIntent shortcutCallbackIntent =
                    PendingIntent.getActivity(activity, 0, launcherIntent,
                            PendingIntent.FLAG_IMMUTABLE);
            shortcutManager.requestPinShortcut(shortcutInfo, shortcutCallbackIntent.getIntentSender());
            // The toast appears right after the request, before the user has accepted or declined
            // the pin dialog.
            ToastUtils.showGlobalToast(activity.getString(R.string.screen_cut_tip));
        }
    }

    public static void createMiniProgramShortcut(Activity activity, String label, Bitmap logo, String url, MiniProgramEvent event, String className) {
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        // The event travels as Gson-produced JSON in the programstring extra, and this variant
        // shows no toast after the pin request.
        String eventString = new Gson().toJson(event);
        launcherIntent.setClassName(activity, className);
        launcherIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        launcherIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launcherIntent.putExtra("programstring", eventString);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (isShortcutExists(activity, label)) return;
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            shortcut.putExtra("android.intent.extra.shortcut.NAME", label);
            shortcut.putExtra("duplicate", false);
            shortcut.putExtra("android.intent.extra.shortcut.ICON", logo);
            shortcut.putExtra("android.intent.extra.shortcut.INTENT", launcherIntent);
            activity.sendBroadcast(shortcut);
            return;
        }
        ShortcutManager shortcutManager = (ShortcutManager) activity.getSystemService(Context.SHORTCUT_SERVICE);
        if (shortcutManager != null) {
            launcherIntent.setAction(Intent.ACTION_VIEW);
            ShortcutInfo shortcutInfo = ShortcutBuilders.newBuilder(activity, label)
                    .setShortLabel(label)
                    .setIcon(Icon.createWithBitmap(logo))
                    .setIntent(launcherIntent)
                    .setLongLabel(label)
                    .build();
            PendingIntent shortcutCallbackIntent =
                    PendingIntent.getActivity(activity, 0, launcherIntent,
                            PendingIntent.FLAG_IMMUTABLE);
            shortcutManager.requestPinShortcut(shortcutInfo, shortcutCallbackIntent.getIntentSender());
        }
    }

    public static String getFavoritesUri() {
        // Builds a content URI for the favorites table of the launcher3 settings provider, with
        // notify=true in its query string.
        return "content://" + "com.android.launcher3.settings" + "/favorites?notify=true";
    }


    /**
     * Returns true only when the favorites query finds at least one row whose title equals the
     * trimmed label. A null context, an empty label, a null cursor or any exception, such as a
     * missing provider or refused access, yields false, so the caller goes on to create the
     * shortcut.
     */
    public static boolean isShortcutExists(Context context, String label) {
        if (context == null || TextUtils.isEmpty(label)) return false;
        String uri = getFavoritesUri();
        ContentResolver contentResolver = context.getContentResolver();
        if (TextUtils.isEmpty(uri)) return false;
        try {
            Cursor c = contentResolver.query(Uri.parse(uri), // url
                    new String[]{"title"}, "title=?", // selection
                    new String[]{label.trim()}, // selectionArgs
                    null // sort
            );
            boolean hasShortcut = c != null && c.getCount() > 0;
            if (c != null && !c.isClosed()) {
                c.close();
            }
            return hasShortcut;
        } catch (Exception ignored) {

        }
        return false;
    }
}
