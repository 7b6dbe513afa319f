/*
 * Handles confirmation of the backup selection dialog for export. When uploading, it shows the
 * transfer dialog at the preparing stage with zero progress and sizes. Otherwise it shows a tip
 * dialog that does not auto-dismiss. Either way, the work then moves to ExportTask on the thread
 * pool.
 */
package browser.ui.activities.settle;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.BackupSelectDialog;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.v3.TipDialog;
import com.norvanex.modulemain.R;

import java.util.List;

class ExportCallback implements BackupSelectDialog.ConfirmListener {

    final BackupSettleActivity owner;
    final boolean upload;

    ExportCallback(final BackupSettleActivity owner, final boolean upload) {
        this.owner = owner;
        this.upload = upload;
    }

    @Override
    public void onConfirm(List<BackupSelectDialog.BackupOption> selectedOptions) {
        if (upload) {
            owner.showTransferDialog(true, owner.getString(R.string.webdav_transfer_upload_title), owner.getString(R.string.webdav_transfer_stage_preparing), 0, 0L, 0L);
        } else {
            // The tip dialog is stored in owner.progressDialog, the activity field that
            // dismissProgress and the other steps share.
            owner.progressDialog = TipDialog.build((AppCompatActivity) owner.context)
                .setMessage(owner.getString(R.string.backup_sheet_start_export));
            owner.progressDialog.showNoAutoDismiss();
        }
        GeekThreadPools.executeWithGeekThreadPool(
                new ExportTask(this));
    }
}
