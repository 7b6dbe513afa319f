/*
 * Only forwards the work: when run on the thread pool, it submits a DownloadedDeleteFilesWorker,
 * which reads the selection, the stored-record count and the DAO kept here.
 */
package browser.ui.activities;

import app.database.dao.DownloadDao;

import com.geek.thread.GeekThreadPools;

class DownloadedDeleteLaunchTask implements Runnable {
    final DownloadedDeleteClickListener listener;
    final int count;
    final DownloadDao downloadDao;

    DownloadedDeleteLaunchTask(final DownloadedDeleteClickListener listener, final int count, final DownloadDao downloadDao) {
        this.listener = listener;
        this.count = count;
        this.downloadDao = downloadDao;
    }

    @Override
    public void run() {
        GeekThreadPools.executeWithGeekThreadPool(new DownloadedDeleteFilesWorker(this));
    }
}
