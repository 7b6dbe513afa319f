package browser.service;

import t4.c_2;

/**
 * Restarts a download task with a fresh listener for the same bean.
 */
class RestartTaskRunnable implements Runnable {
    private final DownloadTaskListener downloadTaskListener;
    private final c_2 downloadTask;

    RestartTaskRunnable(DownloadTaskListener downloadTaskListener, c_2 downloadTask) {

        this.downloadTaskListener = downloadTaskListener;
        this.downloadTask = downloadTask;
    }

    @Override
    public void run() {
        // IDs in skippedIds are never restarted.
        if (downloadTaskListener.service.skippedIds.contains(downloadTask.getId())) {
            return;
        }
        // Only then is the task restarted and a new listener attached.
        downloadTask.c();
        downloadTask.e(downloadTaskListener.service.createDownloadListener(downloadTaskListener.bean));
    }
}
