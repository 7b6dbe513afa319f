package com.norvanex.modulefunc.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.norvanex.modulebase.beans.SubscribeBean;
import com.norvanex.modulefunc.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.image.ImageLoader;
import app.prefs.BookmarkPrefs;
import app.util.UrlUtils;
import app.util.WebUtils;

public class SubscribeNotifier {

    // 每次最多弹出的通知数量
    private static final int MAX_NOTIFICATIONS_PER_PASS = 5;

    // 本地持久化 key，存储已展示过的通知ID（逗号分隔字符串）
    private static final String KEY_NOTIFIED_IDS = "notified_ids_setv6";

    private static Class<?> activityClass;

    public static void setActivityClass(Class<?> clz) {
        activityClass = clz;
    }

    public static void showNotifications(Context context, List<SubscribeBean.NitifyDataDTO> notificationList) {
        if (context == null || notificationList == null || notificationList.isEmpty()) {
            return;
        }

        Set<String> notified = loadNotifiedIds();
        int shown = 0;

        createChannel(context);

        for (SubscribeBean.NitifyDataDTO dto : notificationList) {
            if (dto == null || dto.getId() == null) continue;
            String idStr = String.valueOf(dto.getId());
            if (notified.contains(idStr)) {
                continue; // 已展示，跳过
            }

            if (shown >= MAX_NOTIFICATIONS_PER_PASS) {
                break; // 未展示的等待下次
            }

            postNotification(context, dto);
            saveNotifiedId(idStr);
            shown++;
        }
    }

    private static void postNotification(Context context, SubscribeBean.NitifyDataDTO dto) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;
        String channelId = "subscribe_notification_channel";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.bar_subscribe_white)
                .setContentTitle(dto.getTitle() != null ? dto.getTitle() : "订阅通知")
                .setContentText(dto.getContent() != null ? dto.getContent() : "")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true);

        // 同步加载图标用于大图模式，加载失败则退化为简单大文本
        applyBigPicture(context, builder, dto);

        // 点击行为
        Intent clickIntent = buildClickIntent(context, dto);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                dto.getId(),
                clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0)
        );
        builder.setContentIntent(pendingIntent);

        nm.notify(dto.getId(), builder.build());
    }

    private static void applyBigPicture(Context context, NotificationCompat.Builder builder, SubscribeBean.NitifyDataDTO dto) {
        try {
            String iconUrl = UrlUtils.getIconUrl(dto.getWeburl());
            Bitmap bitmap = ImageLoader.with(context)
                    .asBitmap()
                    .load(iconUrl)
                    .submit()
                    .get();
            if (bitmap != null) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 512, 256, true);
                // BigPictureStyle
                NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle()
                        .bigPicture(scaled)
                        .bigLargeIcon(null)
                        .setSummaryText(dto.getContent() != null ? dto.getContent() : "");
                builder.setStyle(bigPicStyle);
                // 同时设置 largeIcon
                builder.setLargeIcon(bitmap);
            }
        } catch (Exception e) {
            // 如果加载失败，使用大文本样式作为兜底
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                    .bigText(dto.getContent() != null ? dto.getContent() : "");
            builder.setStyle(bigTextStyle);
        }
    }

    private static Intent buildClickIntent(Context context, SubscribeBean.NitifyDataDTO dto) {
        Intent intent = new Intent(context, activityClass != null ? activityClass : context.getClass());
        intent.setAction("com.norvanex.modulefunc.NOTIFICATION_CLICK");
        intent.setData(Uri.parse(WebUtils.previewUrlPrefix + dto.getUrl()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    private static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm == null) return;
            String channelId = "subscribe_notification_channel";
            NotificationChannel channel = new NotificationChannel(channelId, "订阅通知", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("订阅相关的系统通知");
            nm.createNotificationChannel(channel);
        }
    }

    private static Set<String> loadNotifiedIds() {
        try {
            String raw = BookmarkPrefs.getString(KEY_NOTIFIED_IDS, "");
            Set<String> set = new HashSet<>();
            if (raw == null || raw.isEmpty()) return set;
            String[] arr = raw.split(",");
            for (String s : arr) {
                if (s != null && !s.trim().isEmpty()) {
                    set.add(s.trim());
                }
            }
            return set;
        } catch (Exception e) {
            e.printStackTrace();
            return new HashSet<>();
        }
    }

    private static void saveNotifiedId(String idStr) {
        try {
            Set<String> set = loadNotifiedIds();
            set.add(idStr);
            StringBuilder sb = new StringBuilder();
            for (String s : set) {
                if (sb.length() > 0) sb.append(",");
                sb.append(s);
            }
            BookmarkPrefs.setString(KEY_NOTIFIED_IDS, sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
