/*
 * Maps the sync dialog's answers to a numeric option for PasswordCloudSync.resolveEnableChoice:
 * local overwrite gives 0, cloud apply 1 and ignore 2, each passed with the captured choices list,
 * response, state and callback. Cancel skips that routine and reports false through notifyResult.
 */
package com.norvanex.modulefunc.utils;

import android.app.Activity;

import com.norvanex.modulefunc.beans.PasswordCloudSyncBean;

import java.util.ArrayList;

class SyncOptionListener implements PasswordSyncDialog.PasswordSyncListener {
        final Activity activity;
        /**
         * Raw list that this listener never reads or changes; it is only handed on to
         * resolveEnableChoice.
         */
        final ArrayList choices;
        final PasswordCloudSyncBean.CloudResponse response;
        final PasswordCloudSyncBean.SyncState state;
        final PasswordCloudSync.ResultCallback callback;

        SyncOptionListener(Activity activity, ArrayList choices, PasswordCloudSyncBean.CloudResponse response, PasswordCloudSyncBean.SyncState state, PasswordCloudSync.ResultCallback callback) {
            this.activity = activity;
            this.choices = choices;
            this.response = response;
            this.state = state;
            this.callback = callback;
        }

        @Override
        public void onCloudApply() {
            PasswordCloudSync.resolveEnableChoice(activity, 1, choices, response, state, callback);
        }

        @Override
        public void onIgnore() {
            PasswordCloudSync.resolveEnableChoice(activity, 2, choices, response, state, callback);
        }

        @Override
        public void onLocalOverwrite() {
            PasswordCloudSync.resolveEnableChoice(activity, 0, choices, response, state, callback);
        }

        @Override
        public void onCancel() {
            // Unlike the other three answers, cancelling resolves no option, so the captured
            // choices and state are not passed on.
            PasswordCloudSync.notifyResult(callback, false);
        }
    }
