/*
 * Keeps the app in the foreground while a download runs, showing one ongoing progress
 * notification. onCreate builds the notification, creating a channel first on Android O and later.
 * It then starts the foreground state under id 1 and keeps the builder. Starting the service
 * registers it on EventBus. Each ProgressEvent then reuses that builder to repost notification 1
 * on the main thread. onDestroy cancels the app's notifications and unregisters.
 */
package browser.Customizedwebview.detect.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import browser.events.ProgressEvent;
import browser.ui.activities.Downloadedv2Activity;

import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulemain.R;

import compat.ChannelFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadForegroundService extends Service {

    /**
     * Filled lazily by getNotificationManager. onCreate uses its own local instead.
     */
    private NotificationManager mNotificationManager;
    /**
     * Set in onCreate and reused by onUpdate. Updates change the text and progress and keep every
     * other setting.
     */
    private NotificationCompat.Builder builder;

    @TargetApi(Build.VERSION_CODES.O)
    private String createChannel() {

        // The timestamp suffix gives each onCreate a new channel id. The channel name comes from
        // the downloading string.
        String id = "yjnotification" + System.currentTimeMillis();
        String name = getResources().getString(R.string.download_title_downloading);

        // IMPORTANCE_LOW shows the notification without sound. VISIBILITY_PRIVATE hides its
        // content on a secure lock screen.
        NotificationChannel channel = ChannelFactory.create(id, name, NotificationManager.IMPORTANCE_LOW);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                channel);

        return id;
    }

    private NotificationManager getNotificationManager() {
        if (mNotificationManager == null) {
            mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only on Android O and later. Older versions keep this initial id, and the
        // builder then skips channels.
        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createChannel();
        }

        Intent notificationIntent = new Intent(this, Downloadedv2Activity.class);
        // FLAG_IMMUTABLE lets the system deliver this intent but not modify it. Tapping the
        // notification opens the downloaded-files screen.
        PendingIntent intent =
                PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(BaseApplication.getAppContext(),
                        channelId);

        // The white accent color is applied only on Android versions before O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mBuilder.setColor(Color.WHITE);
        }

        builder = mBuilder;
        // The progress bar is determinate, with a maximum of 100 and a start at 0. setOngoing
        // keeps the user from swiping it away while the download runs.
        Notification notification = mBuilder.setContentTitle(getResources().getString(R.string.app_name))
                .setProgress(100, 0, false)
                .setContentIntent(intent).setAutoCancel(true)
                .setContentText(getResources().getString(R.string.download_title_downloading))
                .setVibrate(new long[]{0}).setSound(null).setOngoing(true)
                // 设置通知的小图标
                .setSmallIcon(R.mipmap.download_default)
                // 设置通知的大图标
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.download_default))
                .build();

        // Id 1 is the same id onUpdate passes to notify, so progress updates replace this
        // foreground notification rather than adding another.
        startForeground(1, notification);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Service's default onStartCommand calls onStart once per start request. The check
        // prevents a second registration, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdate(ProgressEvent progressEvent) {
        // Progress of exactly 100 shows the success text. Any other value shows the downloading
        // text with the percent: for 42, it reads downloading text + ":42%". Values are not
        // clamped.
        if (builder != null) {
            if (progressEvent.getProgress() == 100) {
                builder.setContentText(getString(R.string.download_success));
            } else {
                builder.setContentText(
                        getResources().getString(R.string.download_title_downloading) + ":" + progressEvent.getProgress() + "%");
            }
            builder.setProgress(100, progressEvent.getProgress(), false);
            getNotificationManager().notify(1, builder.build());
        }

    }


    @Override
    public void onDestroy() {
        // cancelAll removes every notification this app posted, not only notification 1.
        getNotificationManager().cancelAll();
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }
}
