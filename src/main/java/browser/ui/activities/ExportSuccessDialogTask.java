/*
 * UI-thread step after an export. It shows a message containing the exported path, and its open
 * button hands that path to OpenExportedFileListener.
 */
package browser.ui.activities;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.moduleuser.R;

class ExportSuccessDialogTask implements Runnable {
    final ExportFileTask exportTask;
    final String path;

    ExportSuccessDialogTask(final ExportFileTask exportTask, final String path) {
        this.exportTask = exportTask;
        this.path = path;
    }

    @Override
    public void run() {
        // The context is cast to AppCompatActivity, the type MessageDialog.show takes here.
        MessageDialog.show((AppCompatActivity) exportTask.activity.context,
                        exportTask.activity.context.getString(R.string.tip), exportTask.activity.getString(R.string.out_put_success) + path)
                .setOnOkButtonClickListener(new OpenExportedFileListener(this))
                .setOkButton(R.string.open)
                .setCancelButton(R.string.cancel);
    }
}
