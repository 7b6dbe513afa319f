/*
 * Answers the first-sync dialog by starting a new sync in the chosen direction. Each direction
 * builds a fresh SyncRequest that copies the activity, done callback and result callback from the
 * original request, passes true, and sets REPLACE_CLOUD, CLOUD_TO_LOCAL or INITIAL_MERGE.
 * Cancelling skips the sync and posts a result with the cancelled message.
 */
package com.norvanex.moduleuser.utils;

import app.bookmark.BookmarkSyncDialog2;

import com.norvanex.moduleuser.R;

class FirstSyncCallback implements BookmarkSyncDialog2.FirstSyncListener {
    final int localNodeCount;
    final int cloudNodeCount;
    final BookmarkCloudSync.SyncRequest request;

    FirstSyncCallback(int localNodeCount, int cloudNodeCount, BookmarkCloudSync.SyncRequest request) {
        this.localNodeCount = localNodeCount;
        this.cloudNodeCount = cloudNodeCount;
        this.request = request;
    }

    @Override
    public void onLocalToCloud() {
        // Local bookmarks overwrite the cloud copy.
        BookmarkCloudSync.requestSync(new BookmarkCloudSync.SyncRequest(this.request.activity, true, BookmarkCloudSync.SyncMode.REPLACE_CLOUD, this.request.doneCallback, this.request.callback));
    }

    @Override
    public void onCloudToLocal() {
        BookmarkCloudSync.requestSync(new BookmarkCloudSync.SyncRequest(this.request.activity, true, BookmarkCloudSync.SyncMode.CLOUD_TO_LOCAL, this.request.doneCallback, this.request.callback));
    }

    @Override
    public void onMerge() {
        BookmarkCloudSync.requestSync(new BookmarkCloudSync.SyncRequest(this.request.activity, true, BookmarkCloudSync.SyncMode.INITIAL_MERGE, this.request.doneCallback, this.request.callback));
    }

    @Override
    public void onCancel() {
        // Passes null where the other paths give a done runnable, so only the result callback
        // hears of the cancel.
        BookmarkCloudSync.postResult(this.request.activity, null, this.request.callback, false, BookmarkCloudSync.resolveString(this.request.activity, R.string.bookmark_sync_first_sync_cancelled));
    }
}
