package browser.ui.activities.settle;

/**
 * UI step of the converted font's download: the tip shows how far it is.
 */
class DownloadProgressRunnable implements Runnable {
    final FontDownloadListener downloadListener;
    final int progress;

    DownloadProgressRunnable(final FontDownloadListener downloadListener, final int progress) {
        this.downloadListener = downloadListener;
        this.progress = progress;
    }

    @Override
    public void run() {
        downloadListener.task.dialog.setMessage(progress + "%");
    }
}
