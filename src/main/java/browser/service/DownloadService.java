/*
 * Runs downloads as an Android foreground service and keeps a per-file notification and a database
 * row in step with each download. onStartCommand decodes a DownloadV2Bean from the JSON "url"
 * extra and dispatches on the "type" extra. Names ending in m3u8 go to VideoDownloadManager, whose
 * callbacks arrive in downloadCallback; other files become okdownload tasks observed by
 * DownloadTaskListener. Start, progress, pause, failure and completion update the row found by URL
 * and name, post PicInputEvent on EventBus, and adjust the notifications kept in
 * taskNotificationIds (name to id) and notificationBuilders (id to builder). Finished files may be
 * copied on a thread pool by moveDownloadedFile before completeTask marks them done, and the
 * service stops itself when no builders remain.
 */
package browser.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import checker.TaskChecker;

import app.database.dao.DownloadDao;

import app.prefs.BookmarkPrefs;

import app.util.BrowserConfig;
import app.util.DeviceUtils;
import app.util.FileUtils;
import app.util.UrlUtils;
import app.util.WebUtils;

import browser.ui.activities.Downloadedv2Activity;
import browser.utils.AriaDownloadUtil;
import browser.utils.DownloadUtil;

import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.geek.thread.GeekThreadPools;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.okdownload.core.listener.DownloadListener3;
import com.norvanex.modulebase.events.PicInputEvent;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulefunc.utils.SnackBarManager;
import com.norvanex.modulemain.BrowserApp;
import com.norvanex.modulemain.R;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import l4.VideoDownloadManager;

import download.DownloadListener;

import p4.VideoTaskItem;

public class DownloadService extends Service {
    private NotificationManager notificationManager;
    /**
     * Builders keyed by notification id. cancelNotification, failTask and completeTask treat an
     * empty map as the signal to leave the foreground and stop the service.
     */
    private Map<Integer, NotificationCompat.Builder> notificationBuilders;
    /**
     * Maps a task's file name to its notification id. getNotificationId fills it, and the
     * progress, stop, fail and complete paths look ids up by name, so they only find a
     * notification when they pass the same name string the row was stored with.
     */
    Map<String, Integer> taskNotificationIds;
    private Notification foregroundNotification;

    private NotificationChannel notificationChannel;
    private DownloadDao taskDao;
    /**
     * Last Notification built for each id by refreshNotification.
     */
    private Map<Integer, Notification> notifications;
    /**
     * Holds "url|name" keys for tasks that are being finished. moveDownloadedFile adds the key to
     * block a second run for the same task, and failTask or completeTask removes it. The set is
     * concurrent because failTask can run on a pool thread while callbacks run elsewhere.
     */
    private final Set<String> activeTasks = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Ids from newNotificationId start at 1000, which keeps them apart from id 1. Id 1 is used by
     * onCreate for the service notification and by getNotificationId for rows without a name.
     */
    private int nextNotificationId = 1000;
    /**
     * Global listener for HLS downloads, installed by configureDownloader. Each callback finds the
     * row by URL and title and maps the VideoTaskItem state onto the row and the notifications.
     */
    private DownloadListener downloadCallback = new DownloadListener() {
        @Override
        public void onDownloadDefault(VideoTaskItem task) {

        }

        @Override
        public void onDownloadError(VideoTaskItem task) {
            // Falls back to the other name getter when getTitle() is empty, so the lookup still has a
            // title.
            String name = TextUtils.isEmpty(task.getTitle()) ? task.getFileName() : task.getTitle();
            failTask(task.getUrl(), name);
        }

        @Override
        public void onDownloadPause(VideoTaskItem task) {
            // A pause records the size downloaded so far and sets status "taskStop".
            // updateProgress checks for this status and returns early, so late progress callbacks
            // cannot flip the row back to "running".
            stopTask(task.getUrl(), task.getTitle(), task.getDownloadSizeString());
        }

        @Override
        public void onDownloadPending(VideoTaskItem task) {

        }

        @Override
        public void onDownloadPrepare(VideoTaskItem task) {

        }

        @Override
        public void onDownloadProgress(VideoTaskItem task) {
            task.getPercent();
            // The percent is truncated, so 42.7 becomes 42. The speed string goes into the uuid
            // parameter, which becomes the event message, and the empty last argument makes
            // updateProgress leave the row's size unchanged.
            updateProgress(task.getUrl(), task.getTitle(), (int) task.getPercent(), task.getSpeedString(), task.getDownloadSizeString(), "");
        }

        @Override
        public void onDownloadStart(VideoTaskItem task) {
            startTask(task.getUrl(), task.getTitle(), task.getDownloadSizeString());
        }

        @Override
        public void onDownloadSuccess(VideoTaskItem task) {
            String title = TextUtils.isEmpty(task.getTitle()) ? task.getFileName() : task.getTitle();
            // findTask falls back from the title to an .mp4 name and then to the URL alone. This
            // lets a row that completeTask has already renamed still be found here.
            DownloadV2Bean findTask = findTask(task.getUrl(), title);
            // A row already marked "taskComplete" means this success was handled before. Returning
            // here stops a repeated success callback from copying the file again.
            if (findTask != null && "taskComplete".equals(findTask.getStatus())) {
                return;
            }
            String taskTarget = task.getFilePath();
            // The save directory is passed as cachePath, which the m3u8 copy branch deletes once
            // the mp4 copy has succeeded.
            moveDownloadedFile(task.getUrl(), title, taskTarget, task.getSaveDir(), task.getDownloadSizeString(), true);
        }

        @Override
        public void onError(Exception e) {
        }

        @Override
        public void onDownloadDelete(VideoTaskItem task) {
        }

        @Override
        public void onDownloadMerge(VideoTaskItem task, float speed) {
            String url = task.getUrl();
            String title = task.getTitle();
            DownloadDao downloadDao = new DownloadDao(null);
            DownloadV2Bean bean = downloadDao.findByNameAndUrl(url, title);
            if (bean != null) {
                // Progress is pinned at 99 while segments merge, so the UI does not show 100
                // before completion. The message carries the merge percent, so a speed of 57.9
                // shows as "<combine_ts>:57".
                bean.setProgress("99");
                String content = DownloadService.this.getString(R.string.combine_ts) + ":" + (int) speed + "%";
                bean.setMessage(content);
                getTaskDao().update(bean);
                // At 100 no merge event is posted, which leaves the final event to the completion
                // path.
                if (speed != 100) {
                    PicInputEvent picInputEvent = new PicInputEvent(bean.getId(), url, 99);
                    picInputEvent.setMessage(content);
                    EventBus.getDefault().postSticky(picInputEvent);
                }
            }
        }
    };

    /**
     * Reports file-copy progress the same way merges are reported: progress stays at "99" and the
     * message carries the truncated percent. A null row makes this a no-op.
     */
    private void onMoveProgress(DownloadV2Bean findTask, float speed) {
        if (findTask != null) {
            findTask.setProgress("99");
            String content = getString(R.string.file_move) + ":" + (int) speed + "%";
            findTask.setMessage(content);
            getTaskDao().update(findTask);
            if (speed != 100) {
                PicInputEvent picInputEvent = new PicInputEvent(findTask.getId(), findTask.getUrl(), 99);
                picInputEvent.setMessage(content);
                EventBus.getDefault().postSticky(picInputEvent);
            }
        }

    }

    /**
     * 下载完成后的收尾：按需把文件复制到下载目录或用户选择的目录，然后标记任务完成
     * <p>
     * 同一任务（url|文件名）正在处理时，重复调用会直接返回。
     *
     * @param url       原始下载地址，用于查找数据库记录
     * @param mName     文件名
     * @param mFileName 下载得到的本地文件路径
     */
    final void moveDownloadedFile(final String url, final String mName, final String mFileName,
                                  final String cachePath, final String fileSize, boolean needMove) {
        // The key combines URL and name. Set.add returns false when the key is already present, so
        // an overlapping or repeated call for the same task returns without doing anything. The
        // key is only released by failTask or completeTask.
        String taskKey = url + "|" + mName;
        if (!activeTasks.add(taskKey)) {
            return;
        }
        try {

            // Shows 99 on the task's notification while the finishing step runs, if the name has
            // one.
            if (taskNotificationIds.containsKey(mName)) {
                updateNotificationProgress(taskNotificationIds.get(mName), 99);
            }

            DownloadDao downloadDao = new DownloadDao(null);
            DownloadV2Bean findTask = downloadDao.findByNameAndUrl(url, mName);

            // Forwards copy progress from FileUtils to onMoveProgress, which writes it into the
            // same row that was looked up here.
            FileUtils.ProgressListener progressListener = new FileUtils.ProgressListener() {
                @Override
                public void onProgress(float progress) {
                    onMoveProgress(findTask, progress);
                }
            };

            if (findTask != null) {
                String path = findTask.getSavePath();
                // Rows saved under the app's own external folder (storage root + "/Android/data/"
                // + package). In this branch an HLS result is copied out as an mp4, and any other
                // file is completed where it already is.
                if (path.startsWith(FileUtils.getExternalStorageRoot() + "/" + "Android/data/" + getPackageName())) {
                    if (mName.endsWith(".m3u8")) {
                        // The target is in the public download directory. For example, "show.m3u8"
                        // becomes "<download dir>/show.mp4". replace changes every "m3u8" in the
                        // name, not only the extension.
                        String mp4Path = FileUtils.getDownloadDirectory() + "/" + mName.replace("m3u8", "mp4");
                        try {
                            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                                @Override
                                public void run() {
                                    boolean success;
                                    try {
                                        FileInputStream inputStream = new FileInputStream(mFileName);
                                        FileOutputStream fos = new FileOutputStream(mp4Path);
                                        // A false result from copyStream is turned into an
                                        // IOException, so it takes the same failTask path as an
                                        // exception thrown by the streams.
                                        success = FileUtils.copyStream(inputStream, fos, progressListener);
                                        if (!success) {
                                            throw new IOException("Copying merged video to the download directory failed");
                                        } else {
                                            // completeTask is posted through the application's
                                            // handler instead of running on this pool thread.
                                            BaseApplication.getAppContext().getHandler().post(() ->
                                                    completeTask(url, mName, fileSize, findTask));
                                        }
                                    } catch (Exception e) {

                                        failTask(url, mName);
                                        // Returning here skips the cleanup below, so the cache
                                        // directory is kept when the copy fails.
                                        return;

                                    }
                                    try {
                                        if (!TextUtils.isEmpty(cachePath)) {
                                            // Runs only after a successful copy and deletes the
                                            // whole cache directory. Errors are ignored because
                                            // the task has already been scheduled as complete.
                                            WebUtils.deleteRecursively(new File(cachePath));
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // Catches a failure to hand the work to the thread pool.
                            failTask(url, mName);
                        }
                    } else {
                        completeTask(url, mName, fileSize, findTask);
                    }
                } else {
                    // Rows saved outside the app folder. When needMove is true, the file is copied
                    // into the directory whose URI is stored under BookmarkPrefs.downloadUrl;
                    // otherwise the task completes with the file left as is.
                    if (needMove) {
                        String savePath = FileUtils.getDownloadDirectory() + "/" + mName;
                        // For non-HLS files the source is "<download dir>/<name>", the directory
                        // startDownload gives okdownload for rows outside the app folder. For HLS
                        // the merged file path that was passed in is used.
                        final String finalMFileName = !mName.endsWith(".m3u8") ? savePath : mFileName;
                        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                            @Override
                            public void run() {
                                File saveFile = null;
                                try {
                                    String savaPathUri = BookmarkPrefs.getString(BookmarkPrefs.downloadUrl, "");
                                    saveFile = new File(finalMFileName);
                                    Uri uri = Uri.parse(savaPathUri);
                                    // The name used in the chosen directory turns "m3u8" into
                                    // "mp4", matching the rename completeTask applies to the row.
                                    String fileName = mName.replace("m3u8", "mp4");
                                    boolean success = FileUtils.copyUriToFile(uri, saveFile, DownloadService.this,
                                            fileName, progressListener);
                                    if (!success) {
                                        throw new IOException("Copying the downloaded file to the selected directory failed");
                                    }

                                    BaseApplication.getAppContext().getHandler().post(() ->
                                            completeTask(url, mName, fileSize, findTask));

                                } catch (Exception e) {

                                    failTask(url, mName);
                                    return;
                                }
                                // Runs only after a successful copy. For HLS the merged file's
                                // parent folder is deleted; otherwise only the source copy in the
                                // download directory is removed.
                                try {
                                    if (mName.endsWith(".m3u8")) {
                                        WebUtils.deleteRecursively(saveFile.getParentFile());
                                    } else {
                                        WebUtils.deleteRecursively(saveFile);
                                    }
                                } catch (Exception e) {

                                }
                            }
                        });
                    } else {
                        completeTask(url, mName, fileSize, findTask);
                    }

                }
            } else {
                // With no row for this URL and name, failTask still releases the key and the
                // notification even though it has no row to update.
                failTask(url, mName);
            }
        } catch (Exception e) {
            // Any unexpected error while deciding the path also ends in failTask, so the key is
            // released.
            failTask(url, mName);
        }
    }

    /**
     * Releases the task key, drops its notification, and marks the row "taskFail". The event is
     * posted with post() and progress -1, unlike the postSticky() used for progress events.
     */
    final void failTask(String url, String mName) {
        // Releasing the key lets a later success callback for the same task run moveDownloadedFile
        // again.
        activeTasks.remove(url + "|" + mName);
        if (taskNotificationIds.containsKey(mName)) {
            cancelNotification(taskNotificationIds.get(mName));
        } else {
            // When the name has no notification, the service only stops if no other notification
            // builders remain.
            if (notificationBuilders.isEmpty()) {
                stopForeground(true);
                stopSelf();
            }
        }

        DownloadDao downloadDao = new DownloadDao(null);
        DownloadV2Bean bean = downloadDao.findByNameAndUrl(url, mName);

        if (bean != null) {
            bean.setStatus("taskFail");
            getTaskDao().update(bean);
            PicInputEvent picInputEvent = new PicInputEvent(bean.getId(), bean.getUrl(), -1);
            EventBus.getDefault().post(picInputEvent);
        }
    }

    /**
     * Unlike failTask, a pause neither releases an activeTasks key nor posts an event. It only
     * cancels the notification and marks the row "taskStop" with the current size.
     */
    private void stopTask(String url, String mName, String size) {
        if (taskNotificationIds.containsKey(mName)) {
            cancelNotification(taskNotificationIds.get(mName));
        }
        DownloadDao downloadDao = new DownloadDao(null);
        DownloadV2Bean bean = downloadDao.findByNameAndUrl(url, mName);
        if (bean != null) {
            bean.setTotalSize(size);
            bean.setMessage("-1");
            bean.setStatus("taskStop");
            getTaskDao().update(bean);
        }
    }

    /**
     * Marks the row "taskStart" and records the size reported at start. Notifications are not
     * touched here.
     */
    private void startTask(String url, String mName, String size) {
        DownloadDao downloadDao = new DownloadDao(null);
        DownloadV2Bean bean = downloadDao.findByNameAndUrl(url, mName);
        if (bean != null) {
            bean.setTotalSize(size);
            bean.setMessage("-1");
            bean.setStatus("taskStart");
            getTaskDao().update(bean);
        }
    }

    /**
     * The bean must be non-null because its id is read below. moveDownloadedFile only calls this
     * with a row it has found.
     */
    private void completeTask(String url, String mName, String fileSize, DownloadV2Bean bean) {
        activeTasks.remove(url + "|" + mName);
        if (taskNotificationIds.containsKey(mName)) {
            Integer notificationId = taskNotificationIds.get(mName);
            // Sets the notification to 100 and then removes it; removing the last builder stops
            // the service through cancelNotification.
            updateNotificationProgress(notificationId, 100);
            cancelNotification(notificationId);
        } else {
            if (notificationBuilders.isEmpty()) {
                stopForeground(true);
                stopSelf();
            }
        }
        // The event is created before any rename. For an HLS name, both the event and the row
        // switch to the mp4 name, for example "clip.m3u8" becomes "clip.mp4", and later lookups
        // rely on findTask's .mp4 fallback.
        PicInputEvent picInputEvent = new PicInputEvent(bean.getId(), url, 100);
        if (mName.endsWith(".m3u8")) {
            mName = mName.replace("m3u8", "mp4");
            picInputEvent.setFileName(mName);
            bean.setFileName(mName);
        }
        bean.setTotalSize(fileSize);
        bean.setStatus("taskComplete");
        bean.setMessage("-1");
        bean.setProgress("100");
        getTaskDao().update(bean);
        // The event is sticky, so a screen that subscribes afterwards still receives the completed
        // state.
        EventBus.getDefault().postSticky(picInputEvent);
    }

    /**
     * 检查是否还有可继续的未完成任务，没有且无进行中的任务时停止服务
     */
    private void resumeUnfinishedTasks() {
        // Configuring first installs downloadCallback, so items resumed by the manager report back
        // to this service.
        configureDownloader();

        VideoDownloadManager.getInstance().fetchDownloadItems(tasks -> {
            if (tasks != null) {
                for (Object item : tasks) {
                    VideoTaskItem task = (VideoTaskItem) item;
                    // A task is restartable if isCompleted() holds and it either has isNonHlsType() or
                    // already has its merged mp4 file on disk.
                    boolean canRestart = task.isCompleted() && (task.isNonHlsType() ||
                            ("merged.mp4".equals(task.getFileName()) && new File(task.getFilePath()).isFile()));
                    DownloadV2Bean findTask = findTask(task.getUrl(), task.getTitle());
                    // A restartable item whose row is missing or not yet complete keeps the
                    // service running. The lambda returns without stopping it and leaves the
                    // finish to the HLS callbacks.
                    if (canRestart && (findTask == null || !"taskComplete".equals(findTask.getStatus()))) {
                        return;
                    }
                }
            }
            // The service stops only when no task is being finished and no notification is shown.
            // The stop is posted through the application's handler.
            if (activeTasks.isEmpty() && notificationBuilders.isEmpty()) {
                BaseApplication.getAppContext().getHandler().post(() -> {
                    stopForeground(true);
                    stopSelf();
                });

            }
        });
    }

    /**
     * Removes both the builder and the posted notification. When the last builder is gone, it
     * leaves the foreground and stops the service. Exceptions are swallowed so callers continue.
     */
    final void cancelNotification(int notificationId) {
        try {
            notificationBuilders.remove(notificationId);
            notificationManager.cancel(notificationId);
            if (notificationBuilders.size() == 0) {
                stopForeground(true);
                stopSelf();
            }
        } catch (Exception e) {

        }

    }


    // 已补充过 Referer 的下载地址
    HashSet<String> refererAddedUrls = new HashSet<>();

    /**
     * Returns true only after adding a Referer to the session headers for realUrl and restarting
     * the download as type 2. It returns false for an empty URL, a null row, a URL already in
     * refererAddedUrls, a row without a referer, or session headers that already contain a Referer
     * in any letter case.
     */
    final boolean addReferer(String realUrl, DownloadV2Bean findTask) {
        if (!TextUtils.isEmpty(realUrl) && findTask != null && !refererAddedUrls.contains(realUrl)) {
            String referer = findTask.getReferer();
            if (TextUtils.isEmpty(referer)) {
                return false;
            }

            // Only a HashMap session is used. Any other object is ignored, and a fresh map is
            // created below.
            Object session = BrowserConfig.getInstance().getSession(realUrl);
            HashMap<String, String> headers = null;
            if (session instanceof HashMap) {
                try {
                    headers = (HashMap<String, String>) session;
                } catch (Exception e) {

                }
            }
            if (headers != null && !headers.isEmpty()) {
                Set<String> strings = headers.keySet();
                for (String key : strings) {
                    // The check lowercases the key, so "REFERER" or "Referer" both count as
                    // already present.
                    if (key != null && TextUtils.equals(key.toLowerCase(Locale.ROOT), "referer")) {
                        return false;
                    }
                }
            }

            // The URL is recorded before the restart, so each URL gets at most one referer retry
            // while it stays in the set.
            refererAddedUrls.add(realUrl);
            headers = headers != null ? headers : new HashMap<>();
            headers.put("Referer", referer);
            BrowserConfig.getInstance().putSession(realUrl, headers);


            DownloadV2Bean finalFindTask = findTask;
            String fileString = BrowserConfig.getInstance().getGson().toJson(finalFindTask);
            // Type 2 goes down startDownload's okdownload branch unless the name ends in m3u8.
            // That branch reads the session again and now finds the added Referer.
            startDownload(fileString, finalFindTask, 2);
            return true;
        }
        return false;
    }

    /**
     * Does nothing when the id has no builder. Otherwise it rebuilds the notification, stores it,
     * and makes it the service's foreground notification.
     */
    private void refreshNotification(int notificationId) {
        NotificationCompat.Builder builder = notificationBuilders.get(notificationId);
        if (builder == null) {
            return;
        }
        // build() produces the Notification. Every refresh makes that notification the foreground one.
        Notification build = builder.build();
        notifications.put(notificationId, build);
        startForegroundSafely(notificationId, build);
    }

    final void startDownload(String fileBeanString, DownloadV2Bean findTask, int type) {
        try {

            findTask.getFileName();
            com.liulishuo.okdownload.DownloadTask downloadTask = null;


            // A notification is assigned and shown before the type is checked, so even a type that
            // is then ignored gets a notification.
            int notificationId = getNotificationId(findTask);
            refreshNotification(notificationId);

            // A name ending in "m3u8" forces type 1, overriding -1 and any other value.
            if (findTask.getFileName().endsWith("m3u8")) {
                type = 1;
            }


            // Type -1 goes to startAsyncDownload. After that, only types 1 and 2 start anything;
            // any other value returns with just the notification shown.
            if (type == -1) {
                startAsyncDownload(fileBeanString, findTask, notificationId);
                return;
            } else if (type != 1 && type != 2) {
                return;
            }

            // The session is looked up by the row's URL and only used for headers in the
            // okdownload branch.
            Object session = BrowserConfig.getInstance().getSession(findTask.getUrl());
            if (findTask.getFileName().endsWith("m3u8")) {
                configureDownloader();

                // HLS headers come from the JSON stored on the row, not from the session.
                HashMap<String, String> headersBean = DownloadDao.fromJsonMap(findTask.getHeaders());
                VideoTaskItem task = new VideoTaskItem(findTask.getUrl(), "", findTask.getFileName(), findTask.getFileName());
                VideoDownloadManager.getInstance().startDownload(
                        task, headersBean);
            } else {

                File file = null;
                String savePath = findTask.getSavePath();
                // Rows in the app folder download into their own save path, and all others go into
                // the public download directory. moveDownloadedFile later expects the file at that
                // location.
                if (savePath.startsWith(FileUtils.getExternalStorageRoot() + "/" + "Android/data/" + BaseApplication.getAppContext().getPackageName())) {
                    file = new File(findTask.getSavePath());
                } else {
                    file = new File(FileUtils.getDownloadDirectory());
                }

                String host = UrlUtils.getHost2(findTask.getUrl());

                // The file name is fixed from the row instead of the server response, and
                // setPassIfAlreadyCompleted(false) stops okdownload from skipping a file it has
                // already finished.
                com.liulishuo.okdownload.DownloadTask.Builder builder = new com.liulishuo.okdownload.DownloadTask.Builder(findTask.getUrl(), file)
                        .setFilename(findTask.getFileName())
                        .setFilenameFromResponse(Boolean.FALSE).setPassIfAlreadyCompleted(false);

                // Hosts listed in singleThreadKeys are downloaded over one connection.
                if (singleThreadKeys.contains(host)) {
                    builder.setConnectionCount(1);
                }
                try {
                    // Files below 3 MiB (3 × 1024 × 1024 = 3,145,728 bytes) also use one
                    // connection; "2000000" qualifies. A missing or non-numeric total size throws
                    // and is ignored, so the default connection count is kept.
                    if (Long.parseLong(findTask.getTotalSize()) < 1024 * 1024 * 3) {
                        builder.setConnectionCount(1);
                    }
                } catch (Exception ig) {
                }
                // Limits progress callbacks to at most one per 1000 ms.
                builder.setPreAllocateLength(false)
                        .setMinIntervalMillisCallbackProcess(1000);

                builder.setWifiRequired(false)
                        .setAutoCallbackToUIThread(false)
                        .setPriority(0)
                        .setReadBufferSize(4096)
                        .setFlushBufferSize(16384)
                        .setSyncBufferSize(65536)
                        .setSyncBufferIntervalMillis(2000);
                try {
                    BrowserApp.getInstance().allowedHosts.add(host);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {
                    // Session headers are copied onto the task only when both key and value are
                    // printable ASCII. "user-agent" in any case is written as "User-Agent", and
                    // If-Match in any case is skipped. The full map is then saved under
                    // "DOWNLOADREFER_" + file name for later starts.
                    if (session != null && session instanceof HashMap) {
                        HashMap<String, String> headers = (HashMap) session;
                        Set<String> strings = headers.keySet();
                        for (String key : strings) {
                            String value = headers.get(key);
                            if (isPrintableAscii(value)
                                    && isPrintableAscii(key)) {
                                if (TextUtils.equals(key.toLowerCase(Locale.ROOT), "user-agent")) {
                                    key = "User-Agent";
                                }
                                if (TextUtils.equals(key.toLowerCase(Locale.ROOT), "if-match")) {
                                    continue;
                                }
                                builder.addHeader(key, value);
                            }
                        }
                        BookmarkPrefs.setString("DOWNLOADREFER_" + findTask.getFileName(), BrowserConfig.getInstance().getGson().toJson(headers));
                    } else {
                        try {
                            String json = BookmarkPrefs.getString("DOWNLOADREFER_" + findTask.getFileName(), "");
                            if (!TextUtils.isEmpty(json)) {
                                HashMap<String, String> headers = BrowserConfig.getInstance().getGson().fromJson(json, new TypeToken<HashMap<String, String>>() {
                                }.getType());
                                Set<String> strings = headers.keySet();
                                for (String key : strings) {
                                    String value = headers.get(key);
                                    if (isPrintableAscii(value)
                                            && isPrintableAscii(key)) {
                                        if (TextUtils.equals(key.toLowerCase(Locale.ROOT), "user-agent")) {
                                            key = "User-Agent";
                                        }
                                        if (TextUtils.equals(key.toLowerCase(Locale.ROOT), "if-match")) {
                                            continue;
                                        }
                                        builder.addHeader(key, value);
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    downloadTask = builder.build();
                    // The task is stored by file name so onStartCommand type 5 can re-enqueue it
                    // instead of building a new task.
                    AriaDownloadUtil.downloadTask.put(findTask.getFileName(), downloadTask);
                    downloadTask.enqueue(createDownloadListener(findTask));
                    int id = downloadTask.getId();
                    // A download record is saved only when okdownload has given the task a real
                    // id.
                    if (id != -1) {
                        DownloadUtil downloadUtils = DownloadUtil.getInstance(this);
                        if (downloadUtils != null) {
                            downloadUtils.saveDownloadRecord(id, findTask, findTask.getUrl());
                        }
                    } else {
                        if (DeviceUtils.isDebugMode()) {
                            BrowserConfig.getInstance().getCurrentTab();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * On API 29 and above the foreground start declares the data-sync type.
     * ForegroundServiceStartNotAllowedException (matched by class name) and IllegalStateException
     * are swallowed, leaving the service in the background; any other exception is rethrown.
     */
    private void startForegroundSafely(int notificationId, Notification notification) {
        try {
            if (Build.VERSION.SDK_INT >= 29) {
                startForeground(notificationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            } else {
                startForeground(notificationId, notification);
            }
        } catch (Exception e) {
            if ("android.app.ForegroundServiceStartNotAllowedException".equals(e.getClass().getName())
                    || e instanceof IllegalStateException) {
                return;
            }
            throw e;
        }
    }

    /**
     * Sets progress on a 0–100 scale and reposts the notification. The RestartDownloadTask failure
     * paths pass -1. With no builder for the id this does nothing, and errors are swallowed.
     */
    private void updateNotificationProgress(int notificationId, int progress) {
        try {
            NotificationCompat.Builder builder = notificationBuilders.get(notificationId);
            if (builder != null) {
                builder.setProgress(100, progress, false);

                notificationManager.notify(notificationId, builder.build());

            }
        } catch (Exception e) {

        }
    }

    /**
     * Null or empty strings count as printable so empty header values pass. Otherwise only tab (9)
     * and codes 32 to 126 are allowed, so "gzip, deflate" passes and any accented letter fails.
     */
    private boolean isPrintableAscii(String s) {
        if (TextUtils.isEmpty(s)) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == 9) continue;
            if (c < 32 || c > 126) return false;
        }
        return true;
    }

    /**
     * Uses the "DownloadChannel" channel, with the file name as both title and text and a tap that
     * opens Downloadedv2Activity. Progress starts at 0 of 100.
     */
    private NotificationCompat.Builder createNotificationBuilder(String text) {
        Intent intent = new Intent(this, Downloadedv2Activity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(this, "DownloadChannel")
                .setContentTitle(text)
                .setContentText(text)
                .setOngoing(true)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setProgress(100, 0, false)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

    }


    /**
     * Notification channels exist only on API 26 and above, so older versions skip this.
     */
    private void createNotificationChannel2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("DownloadChannel", "Download Channel",
                    NotificationManager.IMPORTANCE_LOW);

            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * A null row or empty name returns id 1 without creating a builder, so refreshNotification
     * then does nothing. Otherwise the same file name always maps to the same id, allocated from
     * 1000 upward, with a builder created on first use; two tasks with the same name share one
     * notification.
     */
    private int getNotificationId(DownloadV2Bean findTask) {
        if (findTask == null || TextUtils.isEmpty(findTask.getFileName())) {
            return 1;
        }
        String title = findTask.getFileName();
        int notificationId;
        if (!taskNotificationIds.containsKey(title)) {
            notificationId = newNotificationId();
            taskNotificationIds.put(title, notificationId);
        } else {
            notificationId = taskNotificationIds.get(title);
        }
        if (!notificationBuilders.containsKey(notificationId)) {
            NotificationCompat.Builder builder = createNotificationBuilder(title);
            notificationBuilders.put(notificationId, builder);
        }
        return notificationId;
    }

    /**
     * Looks the row up by name and URL first. For names ending in ".m3u8" it then tries the same
     * name ending in ".mp4" ("a.m3u8" → "a.mp4", matching completeTask's rename), and finally the
     * URL alone. An empty title goes straight to the URL lookup.
     */
    private DownloadV2Bean findTask(String url, String title) {
        DownloadDao downloadDao = new DownloadDao(null);
        DownloadV2Bean bean = !TextUtils.isEmpty(title) ? downloadDao.findByNameAndUrl(url, title) : null;
        if (bean == null && !TextUtils.isEmpty(title) && title.endsWith(".m3u8")) {
            // Cuts the five characters ".m3u8" before appending ".mp4".
            String altTitle = title.substring(0, title.length() - 5) + ".mp4";
            bean = downloadDao.findByNameAndUrl(url, altTitle);
        }
        if (bean == null) {
            bean = downloadDao.findByUrl(url);
        }
        return bean;
    }

    /**
     * Post-increment returns the current value, so the first id is 1000 and the next is 1001.
     */
    private int newNotificationId() {
        return nextNotificationId++;
    }

    /**
     * Creates the maps before any command can use them and registers both channels. On API 26 and
     * above the service goes foreground immediately with id 1 on "CHANNEL_ID".
     */
    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilders = new HashMap<>();
        notifications = new HashMap<>();
        this.taskNotificationIds = new HashMap<>();
        createNotificationChannel2();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel("CHANNEL_ID", "CHANNEL_NAME",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(notificationChannel);
        }

        Intent downloadCheckIntent = new Intent(getApplicationContext(), Downloadedv2Activity.class);
        PendingIntent pendingDownloadCheckIntent = PendingIntent.getActivity(this, 0,
                downloadCheckIntent,
                PendingIntent.FLAG_IMMUTABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            foregroundNotification = new Notification.Builder(this, "CHANNEL_ID")
                    .setSmallIcon(R.mipmap.icon_app)
                    .setContentTitle(getString(R.string.download_service))
                    .setContentText(getString(R.string.download_service2))
                    .setContentIntent(pendingDownloadCheckIntent)
                    .build();
            startForegroundSafely(1, foregroundNotification);
        }
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        // Drops every pending callback and message posted to the handler field.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String json = intent.getStringExtra("url");
            DownloadV2Bean findTask = BrowserConfig.getInstance().getGson().fromJson(json, DownloadV2Bean.class);
            int type = intent.getIntExtra("type", -1);
            if (type == 3) {
                refreshNotification(getNotificationId(findTask));
                configureDownloader();
            } else {
                if (type == 4) {
                    //检查恢复任务
                    resumeUnfinishedTasks();
                } else if (type == 5) {
                    refreshNotification(getNotificationId(findTask));
                    String name = findTask.getFileName();
                    com.liulishuo.okdownload.DownloadTask downloadTask = AriaDownloadUtil.downloadTask.get(name);
                    if (downloadTask != null) {
                        downloadTask.enqueue(createDownloadListener(findTask));
                    } else {
                        startDownload(json, findTask, 1);
                    }

                } else if (type == 6) {
                    int notificationId = getNotificationId(findTask);
                    refreshNotification(notificationId);
                    startAsyncDownload(json, findTask, notificationId);
                } else {
                    startDownload(json, findTask, type);
                }
            }

        } else {
            //检查恢复任务
            resumeUnfinishedTasks();
        }
        return START_STICKY;
    }

    private void startAsyncDownload(String fileBeanString, DownloadV2Bean findTask,
                                    int notificationId) {

        // Any non-null result from TaskChecker.check stops here before the AsyncTask starts.
        if (TaskChecker.check(findTask, new TaskChecker.Callback() {
        }) != null) {
            return;
        }
        new RestartDownloadTask(notificationId).execute(fileBeanString);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The configuration is rebuilt on each call, with the cache root in the public download
     * directory, 5000 ms timeouts, three concurrent downloads and m3u8 merging. The global
     * listener is reinstalled every time.
     */
    private void configureDownloader() {
        l4.VideoDownloadConfig config = new VideoDownloadManager.Build(this)
                .setCacheRoot(FileUtils.getDownloadDirectory())
                .setTimeOut(5000, 5000)
                .setConcurrentCount(3)
                .setIgnoreCertErrors(true)
                .setShouldM3U8Merged(true)
                .buildConfig();

        VideoDownloadManager.getInstance().initConfig(config);
        VideoDownloadManager.getInstance().setGlobalDownloadListener(downloadCallback);
    }

    /**
     * Returns false for an empty string, so "1024" is accepted and "1.5MB" or "" are not.
     * updateProgress uses it so only raw numbers overwrite the total size.
     */
    private boolean isAllDigits(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;

    }

    /**
     * Returns early when no row matches or the row is paused. Progress 100 is neither stored nor
     * posted here, so the final state comes from completeTask. Every other call sets status
     * "running" and sends the uuid text as the event message.
     */
    public void updateProgress(final String url, final String name, final int progress, String uuid,
                               String allSize, String size) {
        DownloadDao downloadDao = new DownloadDao(null);
        final DownloadV2Bean bean = downloadDao.findByNameAndUrl(url, name);
        if (bean == null || "taskStop".equals(bean.getStatus())) {
            return;
        }
        try {
            if (taskNotificationIds.containsKey(name)) {
                updateNotificationProgress(taskNotificationIds.get(name), progress);
            }

        } catch (Exception e) {
        }
        if (progress < 100) {
            bean.setProgress("" + progress);
        }
        // A formatted size such as "12.3MB" is skipped, leaving the stored total unchanged.
        if (isAllDigits(allSize)) {
            bean.setTotalSize(allSize);
        }
        if (!TextUtils.isEmpty(size)) {
            bean.setSize(size);
        }
        bean.setStatus("running");
        getTaskDao().update(bean);
        if (progress != 100) {
            PicInputEvent picInputEvent = new PicInputEvent(bean.getId(), url, progress);
            picInputEvent.setMessage(uuid);
            picInputEvent.setTotalSize(allSize);
            picInputEvent.setSize(size);
            EventBus.getDefault().postSticky(picInputEvent);
            // The snackbar update is posted through the application's handler, and its errors are
            // ignored.
            BaseApplication.getAppContext().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        SnackBarManager.getInstance().updateProgress(DownloadService.this, "" + progress);
                    } catch (Exception e) {
                    }
                }
            });

        }

    }

    /**
     * On the async path: onPreExecute shows the notification, and doInBackground's result picks
     * the final progress of 100 or -1. onPostExecute and onCancelled both then remove the
     * notification, which may stop the service.
     */
    private class RestartDownloadTask extends AsyncTask<String, Integer, Boolean> {
        private final int notificationId;

        public RestartDownloadTask(int notificationId) {
            this.notificationId = notificationId;
        }

        private void showNotification(int notificationId) {
            DownloadService.this.refreshNotification(notificationId);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            String fileBeanString = strings[0];
            try {
                DownloadV2Bean findTask = BrowserConfig.getInstance().getGson().fromJson(fileBeanString, DownloadV2Bean.class);

                BrowserConfig.getInstance().getCurrentTab();
                findTask.getUrl();
                // 始终以失败结束
                throw null;
            } catch (Exception e) {
                // Any exception, including a JSON parse failure, is reported as false.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                updateNotificationProgress(notificationId, 100);
            } else {
                updateNotificationProgress(notificationId, -1);
            }
            cancelNotification(notificationId);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int progress = values[0];
            updateNotificationProgress(notificationId, progress);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            updateNotificationProgress(notificationId, -1);
            cancelNotification(notificationId);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                showNotification(notificationId);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Returns a new DownloadTaskListener bound to this service and the row on every call.
     * RestartTaskRunnable uses it to re-enqueue a task.
     */
    public DownloadListener3 createDownloadListener(DownloadV2Bean findTask) {
        return new DownloadTaskListener(this, findTask);
    }

    /**
     * Creates the DAO lazily with this service as context and reuses it for all updates; lookups
     * elsewhere create separate DownloadDao(null) instances.
     */
    public DownloadDao getTaskDao() {
        if (taskDao == null) {
            taskDao = new DownloadDao(this);
        }
        return taskDao;
    }

    HashMap<String, Long> lastUpdateTimes = new HashMap<>();
    HashMap<String, Long> lastNotifyTimes = new HashMap<>();
    /**
     * Created with the service, so it is bound to the thread that constructs the service;
     * onDestroy clears it.
     */
    Handler handler = new Handler();
    /**
     * Hosts that startDownload limits to a single connection.
     */
    HashSet<String> singleThreadKeys = new HashSet<>();
    /**
     * okdownload task ids that RestartTaskRunnable checks to skip a restart.
     */
    HashSet<Integer> skippedIds = new HashSet<>();

    @Override
    public void onTimeout(int startId) {
        try {
            for (Map.Entry<String, Integer> entry : taskNotificationIds.entrySet()) {
                cancelNotification(entry.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
