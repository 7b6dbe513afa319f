/*
 * Bridges extension notification calls to Android notifications and reports user clicks and
 * dismissals back to the extension as events. handle picks an action from apiParts[1]: "create"
 * posts through showNotification, "clear" cancels through clearNotification, and "getAll" lists
 * the string ids still tracked. Each string id from the extension is mapped to a sequential
 * integer id for NotificationManager, and nameToId and idToName are kept in step by
 * showNotification, clearNotification and the receiver. The constructor creates the channel before
 * anything can be posted on O and above, and registers the receiver that turns click and delete
 * broadcasts into notifications.onClicked and notifications.onClosed events on eventSink.
 */
package app.extension.bridge;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.garralia.extension.ExtensionApiRouter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import compat.ChannelFactory;
import compat.NotificationBuilderCompat;

public class NotificationApi implements ExtensionApi {
    private Context context;
    private NotificationManager notificationManager;
    private ExtensionApiRouter eventSink;
    private File extensionDir;

    /**
     * nameToId and idToName are inverse maps; each put or remove on one is mirrored on the other,
     * so getAll and clear only see notifications that are still showing.
     */
    private Map<String, Integer> nameToId = new HashMap<>();
    private Map<Integer, String> idToName = new HashMap<>();
    /**
     * Starts at 1 and only grows, so each posted notification gets a new integer id, even when an
     * extension re-creates an existing string id.
     */
    private int nextId = 1;

    /** Per-instance value carried by the click and dismiss intents and checked on receipt. */
    private final String receiverToken = java.util.UUID.randomUUID().toString();

    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without a notification id, or whose receiver_token differs from this
            // instance's token, are dropped before any event is sent.
            String notificationId = intent.getStringExtra("notification_id");
            if (notificationId == null) return;
            if (!receiverToken.equals(intent.getStringExtra("receiver_token"))) return;

            if ("com.garralia.extension.NOTIFICATION_CLICKED".equals(intent.getAction())) {
                try {
                    JSONObject event = new JSONObject();
                    event.put("api", "notifications.onClicked");
                    JSONArray args = new JSONArray();
                    args.put(notificationId);
                    event.put("args", args);
                    // For id "abc" this sends {"api":"notifications.onClicked","args":["abc"]}.
                    eventSink.dispatchEvent(event.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("com.garralia.extension.NOTIFICATION_CLOSED".equals(intent.getAction())) {
                try {
                    // Clean up mapping on close
                    if (nameToId.containsKey(notificationId)) {
                        Integer id = nameToId.get(notificationId);
                        nameToId.remove(notificationId);
                        idToName.remove(id);
                    }

                    JSONObject event = new JSONObject();
                    event.put("api", "notifications.onClosed");
                    JSONArray args = new JSONArray();
                    args.put(notificationId);
                    // The second argument is always true, because this broadcast only comes from
                    // the delete intent.
                    args.put(true); // byUser
                    event.put("args", args);
                    eventSink.dispatchEvent(event.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public NotificationApi(Context context, ExtensionApiRouter eventSink, File extensionDir) {
        this.context = context;
        this.eventSink = eventSink;
        this.extensionDir = extensionDir;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist before showNotification builds on "extension_notifications" on O
        // and above.
        createChannel();

        // Register receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.garralia.extension.NOTIFICATION_CLICKED");
        filter.addAction("com.garralia.extension.NOTIFICATION_CLOSED");
        // On O and above, the receiver is registered as not exported. The flag is only enforced
        // from Tiramisu, so the intents also carry receiverToken, which onReceive checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
             context.registerReceiver(notificationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
             context.registerReceiver(notificationReceiver, filter);
        }
    }
    
    @Override
    public void handle(String[] apiParts, JSONArray args, String scriptOrigin, ApiCallback callback) {
        // With no method part the name is "", which falls through to the null reply.
        String method = apiParts.length > 1 ? apiParts[1] : "";
        try {
            if ("create".equals(method)) {
                // The notification id is optional; a missing id gets a generated one
                String id = null;
                JSONObject options;
                // A string first argument is taken as the id; null gets a random UUID; any other
                // value, such as the number 5, becomes "5" through getString. Options are always
                // read from index 1.
                if (args.get(0) instanceof String) {
                    id = args.getString(0);
                    options = args.getJSONObject(1);
                } else {
                    if (args.isNull(0)) {
                         id = java.util.UUID.randomUUID().toString();
                    } else {
                         id = args.getString(0);
                    }
                    options = args.getJSONObject(1);
                }
                
                // An empty string id is also replaced with a UUID, so the callback always gets a
                // non-empty id.
                if (id == null || id.isEmpty()) id = java.util.UUID.randomUUID().toString();

                showNotification(id, options);
                callback.onResult(id);
            } else if ("clear".equals(method)) {
                String id = args.getString(0);
                // Replies false when the id is not currently mapped.
                boolean cleared = clearNotification(id);
                callback.onResult(cleared);
            } else if ("getAll".equals(method)) {
                JSONObject result = new JSONObject();
                // Result has the form {"a":true,"b":true}, one key per tracked id.
                for (String id : nameToId.keySet()) {
                    result.put(id, true); 
                }
                callback.onResult(result);
            } else if ("getPermissionLevel".equals(method)) {
                 // Always reports "granted" without asking the system.
                 callback.onResult("granted");
            } else {
                callback.onResult(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(null);
        }
    }

    private void showNotification(String id, JSONObject options) {
        // Missing title, message and iconUrl fall back to a fixed title and empty strings.
        String title = options.optString("title", "Extension Notification");
        String message = options.optString("message", "");
        String iconUrl = options.optString("iconUrl", "");

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ChannelCompat.init();
            // The channel id must match the one created in createChannel.
            builder = NotificationBuilderCompat.create(context, "extension_notifications");
        } else {
            builder = new Notification.Builder(context);
        }

        builder.setContentTitle(title)
               .setContentText(message)
               .setSmallIcon(context.getApplicationInfo().icon) // Use app icon as default
               .setAutoCancel(true);

        // Handle Icon
        if (!iconUrl.isEmpty()) {
            // A load failure just leaves the notification without a large icon.
            Bitmap largeIcon = loadIcon(iconUrl);
            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon);
            }
        }

        // Handle Click
        Intent clickIntent = new Intent("com.garralia.extension.NOTIFICATION_CLICKED");
        clickIntent.putExtra("notification_id", id);
        clickIntent.putExtra("receiver_token", receiverToken);
        // setPackage keeps the broadcast inside this app, where the registered receiver picks it
        // up.
        clickIntent.setPackage(context.getPackageName());
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From S a PendingIntent must declare mutability; FLAG_UPDATE_CURRENT replaces the
            // extras of an earlier matching intent.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Click and close intents share the request code id.hashCode() but have different actions,
        // so they stay separate PendingIntents.
        PendingIntent clickPending = PendingIntent.getBroadcast(context, id.hashCode(), clickIntent, flags);
        builder.setContentIntent(clickPending);

        // Handle Close
        Intent closeIntent = new Intent("com.garralia.extension.NOTIFICATION_CLOSED");
        closeIntent.putExtra("notification_id", id);
        closeIntent.putExtra("receiver_token", receiverToken);
        closeIntent.setPackage(context.getPackageName());
        int closeFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            closeFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent closePending = PendingIntent.getBroadcast(context, id.hashCode(), closeIntent, closeFlags);
        builder.setDeleteIntent(closePending);

        // The mapping is recorded before notify so a click or close arriving afterwards can find
        // it.
        int nid = nextId++;
        nameToId.put(id, nid);
        idToName.put(nid, id);
        notificationManager.notify(nid, builder.build());
    }

    /**
     * Returns true only for a mapped id, after cancelling its integer id and removing both map
     * entries.
     */
    private boolean clearNotification(String id) {
        if (nameToId.containsKey(id)) {
            Integer nid = nameToId.get(id);
            notificationManager.cancel(nid);
            nameToId.remove(id);
            idToName.remove(nid);
            return true;
        }
        return false;
    }

    private void createChannel() {
        // Channels only exist from O; below that nothing is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = ChannelFactory.create("extension_notifications", "Extension Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Notifications from Chrome Extensions");
            notificationManager.createNotificationChannel(channel);
        }
    }

    private Bitmap loadIcon(String url) {
        try {
            if (url.startsWith("chrome-extension://") || url.startsWith("moz-extension://")) {
                String path = url.substring(url.startsWith("chrome-extension://") ? "chrome-extension://".length() : "moz-extension://".length());
                int slashIndex = path.indexOf('/');
                if (slashIndex > 0) {
                    String extId = path.substring(0, slashIndex);
                    String fileName = path.substring(slashIndex + 1);
                    File extRoot = new File(extensionDir, extId);
                    File iconFile = new File(extRoot, fileName);
                    // Both checks reject names such as "abc/../../x" whose canonical path leaves
                    // the extension folder.
                    if (isWithin(extensionDir, extRoot) && isWithin(extRoot, iconFile) && iconFile.exists()) {
                        return BitmapFactory.decodeFile(iconFile.getAbsolutePath());
                    }
                }
            } else if (url.startsWith("http")) {
                // Remote icons are not loaded
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The appended separator keeps "/d/ext2/x"
     * from matching base "/d/ext", and base itself does not count as within.
     */
    private static boolean isWithin(File base, File file) throws java.io.IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(basePath + File.separator);
    }
}
