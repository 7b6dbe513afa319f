/*
 * Open button of the export-success message. It passes the exported path and the activity context
 * to FileUtils.openFile, then returns false like the other dialog button handlers here.
 */
package browser.ui.activities;

import android.view.View;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;

import app.util.FileUtils;

class OpenExportedFileListener implements com.kongzue.dialog.interfaces.OnDialogButtonClickListener {
    final ExportSuccessDialogTask successTask;

    OpenExportedFileListener(final ExportSuccessDialogTask successTask) {
        this.successTask = successTask;
    }

    @Override
    public boolean onClick(BaseDialog baseDialog, View v) {
        FileUtils.openFile(successTask.path, successTask.exportTask.activity.context);
        return false;
    }
}
