/*
 * Runs on the UI thread when the upload or download step throws; it closes the loading dialog and
 * shows the same success dialog.
 */
package browser.ui.activities.settle;

class DownloadFailRunnable implements Runnable {
    final FontUploadTask task;

    DownloadFailRunnable(final FontUploadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.dialog.doDismiss();
        task.listener.activity.showChangeSuccessDialog();
    }
}
