/*
 * Runs on the UI thread after the worker's deletions: drops the deleted entries from the adapter's
 * list, redraws it, closes the tip dialog, leaves edit mode and updates the empty-state view.
 */
package browser.ui.activities;

import com.kongzue.dialog.v3.TipDialog;

class DownloadedDeleteRefreshTask implements Runnable {
    final DownloadedDeleteFilesWorker worker;

    DownloadedDeleteRefreshTask(final DownloadedDeleteFilesWorker worker) {
        this.worker = worker;
    }

    @Override
    public void run() {
        worker.launchTask.listener.activity.adapter.getDownloads().removeAll(worker.launchTask.listener.files);
        worker.launchTask.listener.activity.adapter.notifyDataSetChanged();
        TipDialog.dismiss();
        worker.launchTask.listener.activity.exitEditMode();
        worker.launchTask.listener.activity.refreshEmptyState(true);
    }
}
