/*
 * Runs on the UI thread after a local export succeeds. It dismisses the progress dialog, then asks
 * FileUtils for folder permission using a fixed request code.
 */
package browser.ui.activities.settle;

import app.util.FileUtils;

class ExportDoneRunnable implements Runnable {

    final ExportTask exportTask;

    ExportDoneRunnable(final ExportTask exportTask) {
        this.exportTask = exportTask;
    }

    @Override
    public void run() {
        exportTask.callback.owner.dismissProgress();
        FileUtils.requestFolderPermission(848461, exportTask.callback.owner.context);
    }
}
