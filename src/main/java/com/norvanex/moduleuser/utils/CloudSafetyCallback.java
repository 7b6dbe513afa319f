/*
 * Answers the three choices of the bookmark delete-safety dialog, using the cloud response and
 * sync state captured when the dialog was built. Keeping local data and syncing both go to
 * BookmarkCloudSync.resolveSafetyEvent and differ only in one boolean. Ignoring updates and saves
 * the sync state here, then posts a result through the same runnable and callback.
 */
package com.norvanex.moduleuser.utils;

import android.app.Activity;

import app.bookmark.BookmarkSyncDialog2;

import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.beans.BookmarkCloudSyncBean;

class CloudSafetyCallback implements BookmarkSyncDialog2.DeleteSafeListener {
    /**
     * The runnable and callback are passed unchanged to every BookmarkCloudSync call below.
     */
    final Activity activity;
    final BookmarkCloudSyncBean.CloudResponse response;
    final BookmarkCloudSyncBean.SyncState state;
    final Runnable runnable;
    final BookmarkSyncHelper.SyncCallback callback;

    CloudSafetyCallback(Activity activity, BookmarkCloudSyncBean.CloudResponse response, BookmarkCloudSyncBean.SyncState state, Runnable runnable, BookmarkSyncHelper.SyncCallback callback) {
        this.activity = activity;
        this.response = response;
        this.state = state;
        this.runnable = runnable;
        this.callback = callback;
    }

    @Override
    public void onKeepLocal() {
        // Passes true as the keep-local flag; onSync passes false for the same call.
        BookmarkCloudSync.resolveSafetyEvent(this.activity, this.response, this.state, true, this.runnable, this.callback);
    }

    @Override
    public void onIgnore() {
        // Records this event's revision as ignored and keeps the event as pending, so both survive
        // in the saved state.
        this.state.ignoredSafetyRevision = this.response.safety.revision;
        this.state.pendingSafety = this.response.safety;
        BookmarkCloudSync.saveSyncState(this.state);
        // Reports false with the "delete ignored" message.
        BookmarkCloudSync.postResult(this.activity, this.runnable, this.callback, false, this.activity.getString(R.string.bookmark_sync_delete_ignored));
    }

    @Override
    public void onSync() {
        BookmarkCloudSync.resolveSafetyEvent(this.activity, this.response, this.state, false, this.runnable, this.callback);
    }
}
