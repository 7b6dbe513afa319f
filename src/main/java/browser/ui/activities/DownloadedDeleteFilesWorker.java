/*
 * Runs on the thread pool and removes each selected download: its database row, its downloader
 * task and, unless the name ends in .m3u8, its file or directory. It then posts the UI refresh and
 * may clear the whole table.
 */
package browser.ui.activities;

import app.database.dao.DownloadDao;
import l4.DownloaderManager;
import app.util.WebUtils;

import com.example.moduledatabase.sql.model.DownloadV2Bean;

import java.io.File;

class DownloadedDeleteFilesWorker implements Runnable {
    final DownloadedDeleteLaunchTask launchTask;

    DownloadedDeleteFilesWorker(final DownloadedDeleteLaunchTask launchTask) {
        this.launchTask = launchTask;
    }

    @Override
    public void run() {
        for (DownloadV2Bean bean : launchTask.listener.files) {
            // Each entry has its own try, so a failure on one is printed and the loop goes on to
            // the next.
            try {
                DownloadDao.deleteById(bean.getId());
                DownloaderManager.getInstance().removeTask(bean.getTaskKey(), false);
                File file = new File(bean.getSavePath() + File.separator + bean.getFileName());
                // m3u8 entries keep their file on disk
                if (file.getName().endsWith(".m3u8")) {
                    continue;
                }
                WebUtils.deleteStorageDirectory(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        launchTask.listener.activity.runOnUiThread(new DownloadedDeleteRefreshTask(this));
        try {
            int size = launchTask.listener.files.size();
            DownloadedDeleteLaunchTask task = launchTask;
            // every stored record was selected: clear the whole table
            if (size == task.count) {
                task.downloadDao.deleteAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
