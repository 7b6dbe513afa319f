/*
 * Handles clicks on the password settings list. Each click is dispatched by the clicked row's
 * code: it toggles the save preference, switches lists, drives cloud sync, backups and pending
 * deletions, or starts export, import or subclass hooks. Most paths end by rebuilding the list, so
 * the row text follows the new state.
 */
package com.norvanex.modulefunc.activitys;

import android.app.Activity;
import android.app.KeyguardManager;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.utils.PasswordCloudSync;

import app.prefs.BookmarkPrefs;

import app.util.FileUtils;

class SettleItemClickListener implements AdapterView.OnItemClickListener {
    final BasePasswordBackActivity activity;

    SettleItemClickListener(final BasePasswordBackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is valid only while settleItems matches the adapter's list, and the row
        // code, not the position, selects the action.
        int type = activity.settleItems.get(position).getPos();
        if (type == 0) {
            boolean saveEnable = BookmarkPrefs.getBoolean("SAVEPW", true);
            // Flips the stored value, and the missing-key default true means the first click turns
            // saving off.
            BookmarkPrefs.setBoolean("SAVEPW", !saveEnable);
            activity.refreshSettleList();
        } else if (type == 1) {
            activity.switchTopList(1);
        } else if (type == 2) {
            activity.switchTopList(2);
        } else if (type == 7) {
            // 同步密码开关（切换）
            if (PasswordCloudSync.isSyncEnabled()) {
                PasswordCloudSync.confirmDisable(activity,
                        changed -> activity.refreshSettleList());
            } else {
                PasswordCloudSync.enableSync(activity,
                        changed -> activity.refreshSettleList());
            }
        } else if (type == 8) {
            // 密码云备份浏览
            PasswordCloudSync.showBackups(activity, changed -> activity.refreshSettleList());
        } else if (type == 9) {
            PasswordCloudSync.refreshSafetyEvent(activity, changed -> activity.refreshSettleList());
        } else if (type == 3) {
            activity.requestPasswordAccess((Activity) activity.context, new SettleCallback(this));
        } else if (type == 5) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Fetched lazily because requestDeviceCredential needs it. On API 22 and below
                    // this row does nothing.
                    if (activity.keyguardManager == null)
                        activity.keyguardManager = activity.getSystemService(KeyguardManager.class);
                    // Request code 1102 identifies the export confirmation when the result returns
                    // to the activity.
                    activity.requestDeviceCredential(1102);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type == 6) {
            // Opens a chooser for a CSV file to import.
            FileUtils.openFileChooser((Activity) activity.context, null, activity.getString(R.string.permission_csv));
        } else if (type == 4) {
            activity.onExtraAction();
        }
    }
}
