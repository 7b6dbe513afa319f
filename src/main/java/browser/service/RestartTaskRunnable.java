/*
 * Restarts an okdownload task: unless its id is in the service's skippedIds, it cancels the task
 * and enqueues it again with a fresh listener that the service builds for the same row.
 */
package browser.service;

import com.liulishuo.okdownload.DownloadTask;

class RestartTaskRunnable implements Runnable {
    private final DownloadTaskListener downloadTaskListener;
    private final DownloadTask downloadTask;

    RestartTaskRunnable(DownloadTaskListener downloadTaskListener, DownloadTask downloadTask) {

        this.downloadTaskListener = downloadTaskListener;
        this.downloadTask = downloadTask;
    }

    @Override
    public void run() {
        if (downloadTaskListener.downloadService.skippedIds.contains(downloadTask.getId())) {
            return;
        }
        downloadTask.cancel();
        downloadTask.enqueue(downloadTaskListener.downloadService.createDownloadListener(downloadTaskListener.downloadBean));
    }
}
