/*
 * Routes each of the three answers of a password conflict dialog to a static routine of
 * PasswordCloudSync, passing along the activity, cloud response, sync state and callback captured
 * at construction. The state object is shared with those routines rather than copied, so the
 * change onIgnore makes to it is seen by every other holder.
 */
package com.norvanex.modulefunc.utils;

import android.app.Activity;

import com.norvanex.modulefunc.beans.PasswordCloudSyncBean;

class SafetySyncListener implements PasswordSyncDialog.PasswordConflictListener {
        final Activity activity;
        final PasswordCloudSyncBean.CloudResponse response;
        final PasswordCloudSyncBean.SyncState state;
        final PasswordCloudSync.ResultCallback callback;

        SafetySyncListener(Activity activity, PasswordCloudSyncBean.CloudResponse response, PasswordCloudSyncBean.SyncState state, PasswordCloudSync.ResultCallback callback) {
            this.activity = activity;
            this.response = response;
            this.state = state;
            this.callback = callback;
        }

        @Override
        public void onCloudApply() {
            PasswordCloudSync.uploadLocalOverCloud(activity, response, state, callback);
        }

        @Override
        public void onIgnore() {
            // Remember the cloud's safety value so it is not offered again, then report no sync.
            PasswordCloudSyncBean.SyncState syncState = this.state;
            // The field is set on the shared state before saving, so the saved state carries the
            // cloud's safety value.
            syncState.pendingSafety = response.safety;
            PasswordCloudSync.saveState(syncState);
            PasswordCloudSync.notifyResult(callback, false);
        }

        @Override
        public void onLocalOverwrite() {
            PasswordCloudSync.applyCloudSafety(activity, response, state, callback);
        }
    }
