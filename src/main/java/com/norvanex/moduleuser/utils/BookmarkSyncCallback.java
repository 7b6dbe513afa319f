/*
 * Handles the server's answer to a bookmark hash check: a '#'-separated string of a local hash, a
 * server hash and a server time in seconds. It records the server hash in
 * BookmarkSyncHelper.lastUploadedHash. It then either ends the sync, calls download directly, or
 * hands both hashes to ChangeCheckTask on the thread pool. The manual flag decides whether a
 * non-hash reply is shown as a toast and whether the direct-download shortcut may be taken.
 */
package com.norvanex.moduleuser.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.example.moduledatabase.sql.model.BookGeckoBean;
import com.geek.thread.GeekThreadPools;
import com.norvanex.modulebase.R;
import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.ViewHelper;

import java.util.ArrayList;

import dao.BookmarkDao;
import app.prefs.BookmarkPrefs;

import app.util.ToastUtils;

class BookmarkSyncCallback implements CloudApiClient.ApiCallback {
    final boolean manual;
    final Activity activity;
    final BookmarkSyncHelper.SyncCallback callback;
    final Runnable onDone;

    BookmarkSyncCallback(boolean manual, Activity activity, BookmarkSyncHelper.SyncCallback callback, Runnable onDone) {
        this.manual = manual;
        this.activity = activity;
        this.callback = callback;
        this.onDone = onDone;
    }

    @Override
    public void onFailure2() {
        BookmarkSyncHelper.failSync(activity, callback, R.string.bookmark_sync_server_busy);
    }

    @Override
    public void onSuccess(Object data) {
        try {
            String result = (String) data;

            // A reply without '#' is treated as a message rather than as hashes, and only manual
            // syncs show it.
            if (TextUtils.isEmpty(result) || !result.contains("#")) {
                if (manual && !TextUtils.isEmpty(result)) {
                    ToastUtils.showGlobalToast(result);
                }
                BookmarkSyncHelper.finishSync(activity,callback);
                return;
            }

            String[] parts = result.split("#");
            String localHash = parts[0];
            String serverHash = parts[1];
            String serverTime = parts[2];
            BookmarkSyncHelper.lastUploadedHash = serverHash;

            boolean yun = BookmarkPrefs.getBoolean("BOOKMARKYUNED", false);

            long updateTime = Long.parseLong(BookmarkPrefs.getString("BOOKMARKLOCALUPDATETIME", "0"));
            // The server time is in seconds and the local time in milliseconds, so "1700000000"
            // becomes 1700000000000 before the comparison.
            long serverTimeMillis = Long.parseLong(serverTime) * 1000L;

            ArrayList<BookGeckoBean> localBookmarks = BookmarkDao.loadTreeBeans("0");

            // 本地有数据 + 开启了云同步 + 有变更
            if (!manual && yun && localBookmarks != null && localBookmarks.size() > 0 && updateTime > serverTimeMillis) {
                // The in-progress flag is cleared before download is called, and onDone is passed
                // on to it.
                BookmarkSyncHelper.syncInProgress = false;
                BookmarkSyncHelper.download(activity, false, onDone, callback);
                return;
            }

            GeekThreadPools.executeWithGeekThreadPool(new ChangeCheckTask(BookmarkSyncCallback.this, serverHash, localHash));

        } catch (Exception e) {
            // Parsing failures, such as a non-numeric time, clear the in-progress flag and notify
            // the callback directly.
            BookmarkSyncHelper.syncInProgress = false;
            if (callback != null) callback.onSyncFinished();
            e.printStackTrace();
        }
    }

    @Override
    public void onFailureMessage(String failureMessage) {
        ViewHelper.apply(this, failureMessage);
    }
}
