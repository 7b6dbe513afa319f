/*
 * Runs bookmark cloud sync for the signed-in user. Each public entry point hands off to
 * BookmarkCloudSync when that reports support, and otherwise runs a flow against CloudApiClient.
 * syncIfStale gets the server's stored hash and backup URL, then ChangeCheckTask hashes the local
 * URLs on a pool thread and picks one of three paths: merge the backup, auto-merge when the
 * difference is small, or show a conflict dialog. download serializes and encrypts the local tree
 * and uploads it as a file, and pullBookmarks lets the user pick a backup that replaces local
 * bookmarks. The static syncInProgress flag admits one flow at a time, and lastUploadedHash lets
 * an upload of unchanged bookmarks be skipped.
 */
package com.norvanex.moduleuser.utils;

import android.app.Activity;
import android.text.TextUtils;

import app.bookmark.BookmarkSyncDialog;
import app.bookmark.BookmarkSyncDialog2;

import com.example.moduledatabase.sql.model.BookGeckoBean;
import com.example.moduledatabase.sql.model.NewBookmarkBean;
import com.geek.thread.GeekThreadPools;
import com.google.gson.reflect.TypeToken;
import com.norvanex.modulebase.R;
import com.norvanex.modulebase.beans.BookmarkYunBean;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.ViewHelper;
import com.norvanex.modulefunc.utils.DeviceCredentialUtils;

import dao.BookmarkDao;
import app.callback.GeckoBookmarkSource;
import app.menu.UserSession;
import app.prefs.BookmarkPrefs;
import app.util.BrowserConfig;
import app.util.DesCipher;
import app.util.FileUtils;
import app.util.HashUtils;
import app.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 书签云同步
 */

public class BookmarkSyncHelper {

    /**
     * Listener for the UI. onSyncStart fires before network work begins. Most flows end with
     * onSyncFinished, which comes after onSyncSuccess or onSyncFailed when either of those is
     * sent.
     */
    public interface SyncCallback {
        void onSyncStart(String message);

        /**
         * Forwarded on every merge tick from SyncProgressListener or DownloadProgressListener,
         * with no throttling. It runs on whatever thread mergeBookmarks runs on, which can be a
         * pool thread or a network-callback thread.
         */
        void onSyncProgress(int current, int total);

        void onSyncSuccess(String message);

        void onSyncFailed(String message);

        void onSyncFinished();
    }

    /**
     * Single-flight gate shared by every flow here. upload, download, syncIfStale, pullBookmarks
     * and the backup picker set it on the calling thread. finishSync, failSync, finishAndRun,
     * showConflictDialog and the success handlers clear it inside runOnUiThread blocks. Flows that
     * return early for a missing user do so before setting it.
     */
    static boolean syncInProgress = false;

    /**
     * 暂存上次上传的书签内容 hash，空则视为无上传
     */
    static String lastUploadedHash = "";

    /**
     * Shown instead of starting a flow while syncInProgress is true. No SyncCallback method is
     * called in that case.
     */
    private static void showSyncInProgress(Activity activity) {
        ToastUtils.showGlobalToast(activity.getString(R.string.bookmark_sync_in_progress));
    }

    private static void notifySyncStart(Activity activity, SyncCallback callback, int messageResId) {
        if (callback != null) {
            callback.onSyncStart(activity.getString(messageResId));
        }
    }

    /**
     * Ends a flow quietly, with no toast and no onSyncFailed. Because the flag is cleared inside
     * the posted block, a new flow started before that block runs is still rejected as in
     * progress.
     */
    static void finishSync(Activity activity, SyncCallback callback) {
        activity.runOnUiThread(() -> {
            syncInProgress = false;
            if (callback != null) {
                callback.onSyncFinished();
            }
        });
    }

    /**
     * Ends a flow as failed. The order is: clear the flag, send onSyncFailed, show the toast, then
     * send onSyncFinished, all on the UI thread.
     */
    static void failSync(Activity activity, SyncCallback callback, int messageResId) {
        activity.runOnUiThread(() -> {
            syncInProgress = false;
            String message = activity.getString(messageResId);
            if (callback != null) {
                callback.onSyncFailed(message);
            }
            ToastUtils.showGlobalToast(message);
            if (callback != null) {
                callback.onSyncFinished();
            }
        });
    }

    /**
     * onSyncFinished fires and the flag is cleared before r runs. This lets r start a new flow, as
     * saveLocalBookmarks does by chaining download.
     */
    private static void finishAndRun(Activity activity, Runnable r, SyncCallback callback) {
        activity.runOnUiThread(() -> {
            syncInProgress = false;
            if (callback != null) {
                callback.onSyncFinished();
            }
            if (r != null) {
                r.run();
            }
        });
    }

    /**
     * Named wrapper around finishAndRun, used by the upload and merge paths to end a flow and then
     * run its follow-up.
     */
    static void completeSync(Activity activity, Runnable runnable, SyncCallback callback) {
        finishAndRun(activity, runnable, callback);
    }

    /**
     * Decrypts with a key built from the primary URL and retries with one built from the fallback
     * URL. It returns null when both decrypts fail or when Gson throws. Callers treat null as an
     * unreadable backup.
     */
    private static ArrayList<BookGeckoBean> parseBookmarks(UserMsgBean bean, String encrypted) {
        String json;
        try {
            json = new DesCipher(bean.getPrimaryUrl() + "msjs").decryptHex(encrypted);
        } catch (Exception e1) {
            try {
                json = new DesCipher(bean.getFallbackUrl() + "msjs").decryptHex(encrypted);
            } catch (Exception e2) {
                e2.printStackTrace();
                return null;
            }
        }
        try {
            return BrowserConfig.getInstance().getGson()
                    .fromJson(json, new TypeToken<ArrayList<BookGeckoBean>>() {
                    }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Walks the tree recursively. An entry with an empty URL is treated as a folder and its
     * children are searched; an entry with a URL is added and its children are not visited.
     * Example: folder F holding x and y, followed by z, yields {x, y, z}, and duplicates collapse
     * in the set.
     */
    private static void collectUrls(List<BookGeckoBean> list, Set<String> out) {
        if (list == null) return;
        for (BookGeckoBean bean : list) {
            if (bean == null) continue;
            if (TextUtils.isEmpty(bean.getUrl())) {
                collectUrls(bean.getChildren(), out);
            } else {
                out.add(bean.getUrl());
            }
        }
    }

    /**
     * Merges list under parent "0", posts runnable to the UI thread, then runs after on the same
     * thread as the merge. When DeviceUtils.isEnabled() is true the whole task, merge included, is
     * posted to the UI thread; otherwise it runs on the caller's thread. If the merge throws,
     * after is skipped and the flow ends through finishSync.
     */
    static void saveBookmarksAndRun(Activity activity, ArrayList<BookGeckoBean> list, Runnable runnable, SyncCallback callback, Runnable after) {
        // One-element array used as a mutable timestamp, shared with the progress listener across
        // ticks to throttle UI refreshes.
        final long[] lastUpdate = new long[]{0};
        Runnable task = () -> {
            try {
                BookmarkUtils.mergeBookmarks(list, "0", null, null, new SyncProgressListener(callback, lastUpdate, runnable, activity));
                if (runnable != null) {
                    activity.runOnUiThread(runnable);
                }
                if (after != null) {
                    after.run();
                }
            } catch (Exception e) {
                e.printStackTrace();
                finishSync(activity, callback);
            }
        };
        if (app.util.DeviceUtils.isEnabled()) {
            activity.runOnUiThread(task);
        } else {
            task.run();
        }
    }

    /**
     * Downloads the backup at backupUrl and hands it to DownloadCallback, which decrypts it and
     * merges it into local bookmarks rather than uploading anything.
     */
    static void pushBookmarks(Activity activity, String bookmarkSum, String backupUrl, Runnable runnable, SyncCallback callback) {
        UserMsgBean bean = UserSession.getCurrentUser();
        // This timestamp is what syncIfStale compares against for its 60-second throttle, so it is
        // refreshed before the network call.
        BookmarkPrefs.setString("LASTUPLOADBOOKTIMEv2", System.currentTimeMillis() + "");
        CloudApiClient.getInstance().fetchUrlContent(backupUrl, new DownloadCallback(bean, activity, callback, runnable));
    }

    /**
     * Fetches the remote backup and decides between a silent merge and asking the user. A missing
     * user ends the flow through finishSync without any message.
     */
    static void checkAndMerge(Activity activity, String bookmarkSum, String backupUrl, Set<String> localUrls, Runnable runnable, SyncCallback callback) {
        UserMsgBean bean = UserSession.getCurrentUser();
        if (bean == null) {
            finishSync(activity, callback);
            return;
        }
        CloudApiClient.getInstance().fetchUrlContent(backupUrl, new CloudApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                String encrypted = (String) object;
                ArrayList<BookGeckoBean> remoteList = parseBookmarks(bean, encrypted);
                // An undecryptable or unparsable backup leads to the conflict dialog, so the user
                // can choose a direction, rather than ending as a failure.
                if (remoteList == null) {
                    showConflictDialog(activity, bookmarkSum, backupUrl, runnable, callback);
                    return;
                }
                Set<String> remoteUrls = new HashSet<>();
                collectUrls(remoteList, remoteUrls);
                // addCount counts remote URLs missing locally. hasLocalOnly records whether any
                // local URL is absent remotely.
                int addCount = 0;
                for (String u : remoteUrls) {
                    if (!localUrls.contains(u)) addCount++;
                }
                boolean hasLocalOnly = false;
                for (String l : localUrls) {
                    if (!remoteUrls.contains(l)) {
                        hasLocalOnly = true;
                        break;
                    }
                }
                // Example: local {a, b} and remote {a, b, c} gives addCount 1 and no local-only
                // URLs, so the backup is merged. Local {a, b, d} has d only locally, so the dialog
                // is shown. A remote holding 11 new URLs also leads to the dialog.
                boolean shouldMerge = addCount <= 10 && !hasLocalOnly;
                if (shouldMerge) {
                    saveLocalBookmarks(activity, remoteList, runnable, callback);
                } else {
                    showConflictDialog(activity, bookmarkSum, backupUrl, runnable, callback);
                }
            }

            @Override
            public void onFailureMessage(String errorMessage) {
                // This handler passes the message to ViewHelper.apply and does not itself clear
                // syncInProgress or call the SyncCallback.
                ViewHelper.apply(this, errorMessage);
            }

            @Override
            public void onFailure2() {
                failSync(activity, callback, R.string.bookmark_sync_server_busy);
            }
        });
    }

    /**
     * 将云端书签合并到本地，需要时再把结果上传
     */
    private static void saveLocalBookmarks(Activity activity, ArrayList<BookGeckoBean> list, Runnable runnable, SyncCallback callback) {
        // Stamps the time first, so the syncIfStale throttle counts from this merge even when the
        // list turns out to be empty.
        BookmarkPrefs.setString("LASTUPLOADBOOKTIMEv2", System.currentTimeMillis() + "");
        // A null or empty remote list ends the flow quietly, with nothing merged.
        if (list != null && list.size() != 0) {
            if (app.util.DeviceUtils.isEnabled()) {
                saveBookmarksAndRun(activity, list, runnable, callback, () -> {
                    // When UPDATEBOOKMARKV6 is on (it defaults to true), clearing lastUploadedHash
                    // stops UploadTask from skipping the upload as unchanged. download then runs
                    // through completeSync, after the flag has been cleared, so it is not rejected
                    // as in progress.
                    if (BookmarkPrefs.getBoolean("UPDATEBOOKMARKV6", true)) {
                        lastUploadedHash = "";
                        completeSync(activity, () -> download(activity, false, null, callback), callback);
                    } else {
                        finishSync(activity, callback);
                    }
                });
                return;
            }
            // When DeviceUtils.isEnabled() is false, the merge runs inline on the network-callback
            // thread, and the same follow-up as above runs afterwards.
            long[] lastUpdate = new long[]{0};
            BookmarkUtils.mergeBookmarks(list, "0", null, null, new SyncProgressListener(callback, lastUpdate, runnable, activity));
            if (runnable != null) {
                activity.runOnUiThread(runnable);
            }
            if (BookmarkPrefs.getBoolean("UPDATEBOOKMARKV6", true)) {
                lastUploadedHash = "";
                completeSync(activity, () -> download(activity, false, null, callback), callback);
            } else {
                finishSync(activity, callback);
            }
            return;
        }
        finishSync(activity, callback);
    }

    /**
     * Handles the submitKey response, which is expected to be a Map holding the server's
     * "bookmarkSum" and "backupUrl" strings. The comparison work moves to a pool thread because it
     * reads and hashes the whole bookmark table.
     */
    private static class BookmarkSyncCallback implements CloudApiClient.ApiCallback {
        private final boolean forceSync;
        private final Activity activity;
        private final SyncCallback callback;
        private final Runnable runnable;

        public BookmarkSyncCallback(boolean sync, Activity activity, SyncCallback callback, Runnable runnable) {
            this.forceSync = sync;
            this.activity = activity;
            this.callback = callback;
            this.runnable = runnable;

        }

        @Override
        public void onSuccess(Object object) {
            Map data = (Map) object;
            String bookmarkSum = (String) data.get("bookmarkSum");
            String backupUrl = (String) data.get("backupUrl");
            GeekThreadPools.executeWithGeekThreadPool(new ChangeCheckTask(this, bookmarkSum, backupUrl));
        }

        @Override
        public void onFailure2() {
            failSync(activity, callback, R.string.bookmark_sync_server_busy);
        }

        @Override
        public void onFailureMessage(String errorMessage) {
            ViewHelper.apply(this, errorMessage);
        }
    }

    /**
     * Throttles the caller's refresh runnable: it is posted only on ticks where current is a
     * multiple of 10 and at least 2000 ms have passed since the last post. Since lastUpdate starts
     * at 0, the first qualifying tick always posts. After that, tick 20 posts only if 2 s have
     * passed since the post at tick 10.
     */
    static class SyncProgressListener implements GeckoBookmarkSource {
        private final SyncCallback callback;
        private final long[] lastUpdate;
        private final Runnable runnable;
        private final Activity activity;

        SyncProgressListener(SyncCallback callback, long[] lastUpdate, Runnable runnable, Activity activity) {
            this.callback = callback;
            this.lastUpdate = lastUpdate;
            this.runnable = runnable;
            this.activity = activity;
        }

        @Override
        public void onProgress(int current, int total) {
            if (callback != null) {
                callback.onSyncProgress(current, total);
            }
            long now = System.currentTimeMillis();
            if (current % 10 == 0 && now - lastUpdate[0] >= 2000 && runnable != null) {
                lastUpdate[0] = now;
                activity.runOnUiThread(runnable);
            }
        }
    }

    /**
     * Same throttling rule as SyncProgressListener, but it reads the callback, runnable and
     * activity from its owning DownloadCallback.
     */
    private static class DownloadProgressListener implements GeckoBookmarkSource {
        private final DownloadCallback owner;
        private final long[] lastUpdate;

        DownloadProgressListener(DownloadCallback owner, long[] lastUpdate) {
            this.owner = owner;
            this.lastUpdate = lastUpdate;
        }

        @Override
        public void onProgress(int current, int total) {
            if (owner.callback != null) {
                owner.callback.onSyncProgress(current, total);
            }
            long now = System.currentTimeMillis();
            if (current % 10 == 0 && now - lastUpdate[0] >= 2000 && owner.runnable != null) {
                lastUpdate[0] = now;
                owner.activity.runOnUiThread(owner.runnable);
            }
        }
    }

    /**
     * Decrypts a downloaded backup with the primary key, falling back to the fallback key, parses
     * it and merges it under root "0", then reports the download-success string. fetchRemote
     * extends it to replace local bookmarks instead of merging into them.
     */
    private static class DownloadCallback implements CloudApiClient.ApiCallback {
        private final UserMsgBean bean;
        private final Activity activity;
        private final SyncCallback callback;
        private final Runnable runnable;

        DownloadCallback(UserMsgBean b, Activity a, SyncCallback cb, Runnable r) {
            bean = b;
            activity = a;
            callback = cb;
            runnable = r;
        }

        @Override
        public void onSuccess(Object object) {
            String encrypted = (String) object;
            String json;
            try {
                json = new DesCipher(bean.getPrimaryUrl() + "msjs").decryptHex(encrypted);
            } catch (Exception e1) {
                try {
                    json = new DesCipher(bean.getFallbackUrl() + "msjs").decryptHex(encrypted);
                } catch (Exception e2) {
                    e2.printStackTrace();
                    finishSync(activity, callback);
                    return;
                }
            }
            try {
                ArrayList<BookGeckoBean> list = BrowserConfig.getInstance().getGson()
                        .fromJson(json, new TypeToken<ArrayList<BookGeckoBean>>() {
                        }.getType());
                // An empty backup ends the flow quietly. A null parse result throws at size() and
                // ends in the catch below through finishSync.
                if (list.size() == 0) {
                    finishSync(activity, callback);
                    return;
                }
                // The success callbacks run in after, so they fire only once the merge on the UI
                // thread has completed.
                if (app.util.DeviceUtils.isEnabled()) {
                    saveBookmarksAndRun(activity, list, runnable, callback, () -> activity.runOnUiThread(() -> {
                        syncInProgress = false;
                        if (callback != null) {
                            callback.onSyncSuccess(activity.getString(com.norvanex.moduleuser.R.string.doanloadsuccess));
                            callback.onSyncFinished();
                        }
                    }));
                } else {
                    // Merge on the network-callback thread, then post the refresh runnable and the
                    // success notices in that order.
                    long[] lastUpdate = new long[]{0};
                    app.util.DeviceUtils.isEnabled();
                    BookmarkUtils.mergeBookmarks(list, "0", null, null, new DownloadProgressListener(this, lastUpdate));
                    if (runnable != null) {
                        activity.runOnUiThread(runnable);
                    }
                    activity.runOnUiThread(() -> {
                        syncInProgress = false;
                        if (callback != null) {
                            callback.onSyncSuccess(activity.getString(com.norvanex.moduleuser.R.string.doanloadsuccess));
                            callback.onSyncFinished();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                finishSync(activity, callback);
            }
        }

        @Override
        public void onFailureMessage(String errorMessage) {
            ViewHelper.apply(this, errorMessage);
        }

        @Override
        public void onFailure2() {
            failSync(activity, callback, R.string.bookmark_sync_server_busy);
        }
    }

    /**
     * Decides on a pool thread what a sync should do: a forced sync always merges the backup, a
     * local hash equal to the server's ends the flow, and any other result goes to checkAndMerge.
     * Any exception ends the flow through finishSync.
     */
    private static class ChangeCheckTask implements Runnable {
        private final BookmarkSyncCallback owner;
        private final String bookmarkSum;
        private final String backupUrl;

        ChangeCheckTask(BookmarkSyncCallback owner, String localSum, String remoteUrl) {
            this.owner = owner;
            this.bookmarkSum = localSum;
            this.backupUrl = remoteUrl;
        }

        @Override
        public void run() {
            try {
                // The hash joins URLs in folder-sorted order with a trailing ";" each, so a and b
                // give md5("a;b;"). This must match how UploadTask builds the bookmarkSum it
                // sends, or every check would see a change.
                ArrayList<NewBookmarkBean> newBookmarks = BookmarkDao.listUrlBookmarks();
                List<NewBookmarkBean> sorted = BookmarkUtils.sortByFolder(newBookmarks);
                StringBuilder sb = new StringBuilder();
                for (NewBookmarkBean b : sorted) {
                    sb.append(b.getUrl()).append(";");
                }
                String newBookmarkSum = HashUtils.md5(sb.toString());
                if (owner.forceSync) {
                    pushBookmarks(owner.activity, bookmarkSum, backupUrl, owner.runnable, owner.callback);
                } else if (!TextUtils.equals(newBookmarkSum, bookmarkSum)) {
                    // The URL set uses the unsorted list and leaves out null entries and empty
                    // URLs, because only membership matters here.
                    Set<String> localUrls = new HashSet<>();
                    for (NewBookmarkBean b : newBookmarks) {
                        if (b != null && !TextUtils.isEmpty(b.getUrl())) {
                            localUrls.add(b.getUrl());
                        }
                    }
                    checkAndMerge(owner.activity, bookmarkSum, backupUrl, localUrls, owner.runnable, owner.callback);
                } else {
                    finishSync(owner.activity, owner.callback);
                }
            } catch (Exception e) {
                e.printStackTrace();
                finishSync(owner.activity, owner.callback);
            }
        }
    }

    /**
     * When BookmarkCloudSync is supported this clears the cloud bookmarks. Otherwise it calls
     * validateKey, and on success marks BOOKMARKYUNED false, stamps the time and clears
     * lastUploadedHash so the next upload is not skipped. On the UI thread it then runs runnable,
     * shows a toast and notifies success. A non-String result falls back to the clear-cloud title
     * string.
     */
    private static void upload(Activity activity, Runnable runnable, SyncCallback callback) {
        if (BookmarkCloudSync.isSupported()) {
            BookmarkCloudSync.clearCloudBookmarks(activity, runnable, callback);
            return;
        }
        if (syncInProgress) {
            showSyncInProgress(activity);
            return;
        }
        UserMsgBean bean = UserSession.getCurrentUser();
        if (bean == null)
            return;
        syncInProgress = true;
        notifySyncStart(activity, callback, R.string.bookmark_sync_loading);
        CloudApiClient.getInstance().validateKey(bean, new CloudApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                String message = object instanceof String ? (String) object : activity.getString(R.string.bookmark_sync_clear_cloud_title);
                BookmarkPrefs.setString("LASTUPLOADBOOKTIMEv2", System.currentTimeMillis() + "");
                BookmarkPrefs.setBoolean("BOOKMARKYUNED", false);
                lastUploadedHash = "";
                activity.runOnUiThread(() -> {
                    syncInProgress = false;
                    if (runnable != null) {
                        runnable.run();
                    }
                    ToastUtils.showGlobalToast(message);
                    if (callback != null) {
                        callback.onSyncSuccess(message);
                        callback.onSyncFinished();
                    }
                });
            }

            @Override
            public void onFailureMessage(String errorMessage) {
                ViewHelper.apply(this, errorMessage);
            }

            @Override
            public void onFailure2() {
                failSync(activity, callback, R.string.bookmark_sync_server_busy);
            }
        });
    }

    /**
     * Uploads the local tree rooted at "0". An empty tree completes without uploading. The tree
     * JSON is encrypted with the primary-URL key only, written to a timestamped .txt file in the
     * download directory, and sent with its hash and bookmark count. Any Throwable ends the flow
     * through finishSync.
     */
    private static class UploadTask implements Runnable {
        private final Activity activity;
        private final Runnable runnable;
        private final SyncCallback callback;
        private final boolean force;
        private final UserMsgBean bean;

        UploadTask(Activity a, Runnable r, SyncCallback cb, boolean f, UserMsgBean b) {
            activity = a;
            runnable = r;
            callback = cb;
            force = f;
            bean = b;
        }

        @Override
        public void run() {
            try {
                ArrayList<BookGeckoBean> list = BookmarkDao.loadTreeBeans("0");
                if (list.size() == 0) {
                    completeSync(activity, runnable, callback);
                    return;
                }
                ArrayList<NewBookmarkBean> rawBookmarks = BookmarkDao.listUrlBookmarks();
                String jsonString = BrowserConfig.getInstance().getGson().toJson(list);
                // The count sent is the number of flat URL bookmarks, not the number of tree
                // nodes, so folders are excluded.
                int bookcount = rawBookmarks.size();
                List<NewBookmarkBean> sorted = BookmarkUtils.sortByFolder(rawBookmarks);
                StringBuilder sb = new StringBuilder();
                for (NewBookmarkBean b : sorted) {
                    sb.append(b.getUrl()).append(";");
                }
                String bookmarkSum = HashUtils.md5(sb.toString());
                // An unchanged hash skips the upload unless force is set. Example: two uploads
                // with no edits in between send only once, but download(…, true, …) from the
                // conflict dialog always sends.
                if (TextUtils.equals(lastUploadedHash, bookmarkSum) && !force) {
                    completeSync(activity, runnable, callback);
                    return;
                }
                lastUploadedHash = bookmarkSum;
                String path = FileUtils.getDownloadDir() + "/" + System.currentTimeMillis() + ".txt";
                String encrypt = new DesCipher(bean.getPrimaryUrl() + "msjs").encryptToHex(jsonString);
                FileUtils.writeText(new java.io.File(path), encrypt);
                CloudApiClient.getInstance().uploadBackupFile(bean, bookmarkSum, bookcount, path, new UploadCallback(this));
            } catch (Throwable th) {
                finishSync(activity, callback);
                th.printStackTrace();
            }
        }
    }

    /**
     * A successful upload ends the flow and runs the owner's runnable through completeSync. A
     * failure goes to failSync with the server-busy message.
     */
    private static class UploadCallback implements CloudApiClient.ApiCallback {
        private final UploadTask owner;

        UploadCallback(UploadTask owner) {
            this.owner = owner;
        }

        @Override
        public void onSuccess(Object object) {
            completeSync(owner.activity, owner.runnable, owner.callback);
        }

        @Override
        public void onFailureMessage(String errorMessage) {
            ViewHelper.apply(this, errorMessage);
        }

        @Override
        public void onFailure2() {
            failSync(owner.activity, owner.callback, R.string.bookmark_sync_server_busy);
        }
    }

    /**
     * Clears the flag and sends onSyncFinished before showing the dialog, so any choice the user
     * makes can start a new flow without being rejected as in progress.
     */
    private static void showConflictDialog(Activity activity, String bookmarkSum, String backupUrl, Runnable runnable, SyncCallback callback) {
        activity.runOnUiThread(() -> {
            syncInProgress = false;
            if (callback != null) {
                callback.onSyncFinished();
            }
            new BookmarkSyncDialog2(activity).setOptionListener(new ConflictDialogCallback(activity, runnable, callback, bookmarkSum, backupUrl)).show3();
        });
    }

    /**
     * Maps the dialog choices onto flows. LocalToCloud uploads with force, CloudToLocal opens the
     * backup picker, ClearCloud asks for credentials and then clears, ToggleSync switches the
     * service, and Merge merges the backup into local bookmarks.
     */
    private static class ConflictDialogCallback implements BookmarkSyncDialog2.SyncOptionListener {
        private final Activity activity;
        private final Runnable runnable;
        private final SyncCallback callback;
        private final String bookmarkSum;
        private final String backupUrl;

        ConflictDialogCallback(Activity a, Runnable r, SyncCallback cb, String b, String u) {
            activity = a;
            runnable = r;
            callback = cb;
            bookmarkSum = b;
            backupUrl = u;
        }

        @Override
        public void onLocalToCloud() {
            download(activity, true, runnable, callback);
        }

        @Override
        public void onCloudToLocal() {
            pullBookmarks(activity, runnable, callback);
        }

        @Override
        public void onClearCloud() {
            checkPermissionThenUpload(activity, runnable, callback);
        }

        @Override
        public void onToggleSync(boolean enabled) {
            BookmarkCloudSync.setServiceEnabled(activity, enabled, null);
        }

        @Override
        public void onMerge() {
            pushBookmarks(activity, bookmarkSum, backupUrl, runnable, callback);
        }
    }

    /**
     * The credential check runs before any flow starts, so a denial sends only onSyncFinished and
     * leaves syncInProgress untouched.
     */
    public static void checkPermissionThenUpload(Activity activity, Runnable runnable, SyncCallback callback) {
        DeviceCredentialUtils.verifyDeviceCredential(activity, (allowed) -> {
            if (allowed) {
                upload(activity, runnable, callback);
            } else {
                if (callback != null) {
                    callback.onSyncFinished();
                }
            }
        });
    }

    /**
     * Uploads local bookmarks, or replaces the cloud with local copies when BookmarkCloudSync is
     * supported. In the upload path, isFirst becomes UploadTask's force flag and bypasses the
     * unchanged-hash skip. When UserPreference_cbtonet is off (it defaults to on), nothing happens
     * and no callback fires.
     */
    public static void download(Activity activity, boolean isFirst, Runnable runnable, SyncCallback callback) {
        if (BookmarkCloudSync.isSupported()) {
            BookmarkCloudSync.replaceCloudWithLocal(activity, runnable, callback);
            return;
        }
        if (BookmarkPrefs
                .getBoolean("UserPreference_cbtonet", true)) {
            if (syncInProgress) {
                showSyncInProgress(activity);
                return;
            }
            UserMsgBean bean = UserSession.getCurrentUser();
            if (bean == null) {
                return;
            }
            syncInProgress = true;
            notifySyncStart(activity, callback, R.string.bookmark_sync_loading);
            BookmarkPrefs
                    .setString("LASTUPLOADBOOKTIMEv2", System.currentTimeMillis() + "");
            GeekThreadPools.executeWithGeekThreadPool(
                    new UploadTask(activity, runnable, callback, isFirst, bean));
        }
    }

    /**
     * Entry point for a sync check. Unless force is set, it does nothing when the last sync
     * timestamp is under 60 s old. Example: a stamp from 30 s ago returns silently, while one from
     * 90 s ago proceeds to submitKey.
     */
    public static void syncIfStale(Activity activity, boolean force, Runnable runnable, SyncCallback callback) {
        if (BookmarkCloudSync.isSupported()) {
            BookmarkCloudSync.syncNow(activity, force, runnable, callback);
            return;
        }
        if (BookmarkPrefs
                .getBoolean("UserPreference_cbtonet", true)) {
            if (syncInProgress) {
                showSyncInProgress(activity);
                return;
            }
            UserMsgBean bean = UserSession.getCurrentUser();
            if (bean == null) {
                return;
            }
            // The timestamp is stored as a string through setString, so it is parsed back here,
            // with "0" when it has never been set.
            long last = Long.parseLong(BookmarkPrefs
                    .getString("LASTUPLOADBOOKTIMEv2", "0"));
            if (!force && System.currentTimeMillis() - last < 60 * 1000) {
                return;
            }
            syncInProgress = true;
            notifySyncStart(activity, callback, R.string.bookmark_sync_loading);
            CloudApiClient.getInstance().submitKey(bean, new BookmarkSyncCallback(force, activity, callback, runnable));
        }
    }

    /**
     * Replaces rather than merges. It first parses the backup to confirm it is non-empty, and only
     * then wipes the local store with deleteAll. super.onSuccess then decrypts the same data again
     * and merges it into the empty store. When DeviceUtils.isEnabled() is true, the wipe and the
     * merge run together on the UI thread.
     */
    private static void fetchRemote(Activity activity, int revision, String fileUrl, Runnable runnable, SyncCallback callback) {
        UserMsgBean bean = UserSession.getCurrentUser();
        BookmarkPrefs
                .setString("LASTUPLOADBOOKTIMEv2", System.currentTimeMillis() + "");
        CloudApiClient.getInstance().fetchUrlContent(fileUrl, new DownloadCallback(bean, activity, callback, runnable) {
            @Override
            public void onSuccess(Object object) {
                ArrayList<BookGeckoBean> list = parseBookmarks(bean, (String) object);
                if (list == null || list.size() == 0) {
                    finishSync(activity, callback);
                    return;
                }
                if (app.util.DeviceUtils.isEnabled()) {
                    activity.runOnUiThread(() -> {
                        BookmarkDao.deleteAll();
                        super.onSuccess(object);
                    });
                } else {
                    BookmarkDao.deleteAll();
                    super.onSuccess(object);
                }
            }
        });
    }

    /**
     * Sends the downloading start message, then waits 600 ms on a pool thread before fetching the
     * chosen backup. If the wait is interrupted, it only logs and the fetch does not run.
     */
    private static void applyRemoteBookmarks(Activity activity, BookmarkYunBean bookmarkYunBean, Runnable runnable, SyncCallback callback) {
        notifySyncStart(activity, callback, R.string.bookmark_sync_downloading);
        GeekThreadPools.executeWithGeekThreadPool(() -> {
            try {
                java.lang.Thread.sleep(600);
                fetchRemote(activity, bookmarkYunBean.getRevision(), bookmarkYunBean.getFileUrl(), runnable, callback);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Lists the cloud backups and shows a picker. The flag is cleared and onSyncFinished is sent
     * before the dialog opens, so the flow counts as ended while the user chooses.
     */
    public static void pullBookmarks(Activity activity, Runnable runnable, SyncCallback callback) {
        if (BookmarkCloudSync.isSupported()) {
            BookmarkCloudSync.restoreFromBackup(activity, runnable, callback);
            return;
        }
        if (syncInProgress) {
            showSyncInProgress(activity);
            return;
        }
        UserMsgBean bean = UserSession.getCurrentUser();
        if (bean == null){
            return;
        }
        syncInProgress = true;
        notifySyncStart(activity, callback, R.string.bookmark_sync_loading);
        CloudApiClient.getInstance().fetchCloudBookmarks(bean, new CloudApiClient.ApiCallback() {
            @Override
            public void onFailure2() {
                failSync(activity, callback, R.string.bookmark_sync_server_busy);
            }

            @Override
            public void onSuccess(Object object) {
                try {
                    ArrayList<BookmarkYunBean> list = (ArrayList) object;
                    activity.runOnUiThread(() -> {
                        syncInProgress = false;
                        if (callback != null) {
                            callback.onSyncFinished();
                        }
                        // The selection handler checks the flag again, since another flow may have
                        // started while the dialog was open. It then claims the flag itself before
                        // applying the chosen backup.
                        BookmarkSyncDialog dialog = new BookmarkSyncDialog(activity, list, (selected, which) -> {
                            if (syncInProgress) {
                                showSyncInProgress(activity);
                                return;
                            }
                            syncInProgress = true;
                            applyRemoteBookmarks(activity, selected, runnable, callback);
                        });
                        dialog.show();
                    });
                } catch (Exception e) {
                    // Reached when building the list or posting fails. The flag is cleared here
                    // directly on the callback thread, not through runOnUiThread.
                    syncInProgress = false;
                    if (callback != null) {
                        callback.onSyncFinished();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailureMessage(String m) {
                ViewHelper.apply(this, m);
            }

        });
    }
}
