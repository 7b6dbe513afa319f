/*
 * Dismisses the activity's progress dialog and opens a BackupSelectDialog that lists the given
 * options for restoring from path. Its owner and path fields are read later by SelectionCallback
 * and SaveSelectionTask, which reach the activity and the backup file through this object rather
 * than holding their own copies.
 */
package browser.ui.activities.settle;

import android.graphics.Color;

import app.dialog.BackupSelectDialog;

import com.norvanex.modulemain.R;

import java.util.ArrayList;

class ShowRestoreSheetRunnable implements Runnable {

    final BackupSettleActivity owner;
    final ArrayList options;
    final String path;

    ShowRestoreSheetRunnable(final BackupSettleActivity owner, final ArrayList options, final String path) {
        this.owner = owner;
        this.options = options;
        this.path = path;
    }

    @Override
    public void run() {
        owner.dismissProgress();
        BackupSelectDialog dialog = new BackupSelectDialog(owner);
        dialog.setTexts(
                        owner.getString(R.string.input_data),
                        owner.getString(R.string.please_select_reback),
                        owner.getString(R.string.backup_sheet_multi_select),
                        owner.getString(R.string.backup_sheet_restore_note),
                        owner.getString(R.string.backup_sheet_start_restore))
                .setIconStyle(R.drawable.ic_backup_restore,
                        R.drawable.bg_circle_blue_50,
                        Color.parseColor("#3B82F6"),
                        Color.parseColor("#0A84FF"))
                .setOptions(options)
                .setConfirmListener(new SelectionCallback(this))
                .show();
    }
}
