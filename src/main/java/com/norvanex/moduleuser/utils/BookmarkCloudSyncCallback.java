/*
 * Handles the server's reply to a bookmark download, which is hex-encoded DES ciphertext. The
 * reply is decrypted, parsed with Gson into a list of BookGeckoBean and written into local
 * bookmarks. DeviceUtils.isEnabled() picks the write path: an inline merge that reports through
 * BookmarkProgressListener, or BookmarkSyncHelper.saveBookmarksAndRun with a completion lambda.
 * The listener reads this object's callback, activity and onDone fields through its outer
 * reference. Both paths end the sync through BookmarkSyncHelper.finishSync.
 */
package com.norvanex.moduleuser.utils;

import android.app.Activity;

import com.example.moduledatabase.sql.model.BookGeckoBean;
import com.google.gson.reflect.TypeToken;
import com.norvanex.modulebase.R;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.ViewHelper;

import java.util.ArrayList;

import app.prefs.BookmarkPrefs;

import app.util.BrowserConfig;
import app.util.DeviceUtils;
import app.util.DesCipher;

class BookmarkCloudSyncCallback implements CloudApiClient.ApiCallback {
    final UserMsgBean user;
    final Activity activity;
    final BookmarkSyncHelper.SyncCallback callback;
    final Runnable onDone;

    BookmarkCloudSyncCallback(UserMsgBean user, Activity activity, BookmarkSyncHelper.SyncCallback callback, Runnable onDone) {
        this.user = user;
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
        String result = (String) data;
        try {
            try {
                // The primary key seed is tried first. Any exception retries with the backup seed,
                // and a second failure falls to the outer catch, which logs it and still ends the
                // sync.
                result = new DesCipher(user.getKeySeed() + "msjs").decryptHex(result);
            } catch (Exception e) {
                result = new DesCipher(user.getBackupKeySeed() + "msjs").decryptHex(result);
            }

            ArrayList<BookGeckoBean> webSites = BrowserConfig.getInstance()
                    .getGson().fromJson(result, new TypeToken<ArrayList<BookGeckoBean>>() {
                    }.getType());

            // An empty reply list ends the sync with nothing written.
            if (webSites.size() == 0) {
                BookmarkSyncHelper.finishSync(activity,callback);
                return;
            }

            if (!DeviceUtils.isEnabled()) {
                // A one-element array lets the listener update the time of its last onDone
                // refresh. Starting at 0 lets the first qualifying progress event refresh at once.
                long[] timestamps = {0};
                BookmarkUtils.mergeBookmarks(webSites, "0", null, null,
                        new BookmarkProgressListener(this, timestamps));

                // The pref defaults to true. When it is set, lastUploadedHash is cleared before
                // download is called again.
                if (BookmarkPrefs.getBoolean("UPDATEBOOKMARKV6", true)) {
                    BookmarkSyncHelper.lastUploadedHash = "";
                    BookmarkSyncHelper.download(activity, false, null, callback);
                }
                if (onDone != null) activity.runOnUiThread(onDone);
            } else {
                BookmarkSyncHelper.saveBookmarksAndRun(activity, webSites, onDone, callback, () -> {
                    if (BookmarkPrefs.getBoolean("UPDATEBOOKMARKV6", true)) {
                        BookmarkSyncHelper.lastUploadedHash = "";
                        BookmarkSyncHelper.download(activity, false, null, callback);
                    }
                    BookmarkSyncHelper.finishSync(activity,callback);
                });
                // Returning here skips the finishSync below, because the completion lambda already
                // calls it.
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        BookmarkSyncHelper.finishSync(activity,callback);
    }

    @Override
    public void onFailureMessage(String failureMessage) {
        ViewHelper.apply(this, failureMessage);
    }
}
