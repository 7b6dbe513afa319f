/*
 * Receives the download callbacks for the converted font and moves each one onto the activity's UI
 * thread. Success runs DownloadDoneRunnable, progress goes to DownloadProgressRunnable with its
 * value, and start does nothing.
 */
package browser.ui.activities.settle;

import browser.utils.DownloadSimpleUtil;

class FontDownloadListener implements DownloadSimpleUtil.OnDownloadListener {
    final FontUploadTask task;

    FontDownloadListener(final FontUploadTask task) {
        this.task = task;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess() {
        task.listener.activity.runOnUiThread(new DownloadDoneRunnable(this));
    }

    @Override
    public void onProgress(int progress) {
        task.listener.activity.runOnUiThread(new DownloadProgressRunnable(this, progress));
    }
}
