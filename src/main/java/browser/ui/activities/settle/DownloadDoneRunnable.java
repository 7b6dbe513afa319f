/*
 * Runs on the UI thread after the converted font has downloaded. It closes the loading dialog,
 * reloads the activity's settings and shows the success dialog.
 */
package browser.ui.activities.settle;

class DownloadDoneRunnable implements Runnable {
    final FontDownloadListener downloadListener;

    DownloadDoneRunnable(final FontDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    public void run() {
        downloadListener.task.dialog.doDismiss();
        downloadListener.task.listener.activity.reloadSettings();
        downloadListener.task.listener.activity.showChangeSuccessDialog();
    }
}
