/*
 * Deletes one download picked from DeleteDownloadDialog; both choices share deleteDownload and
 * differ only in whether the saved file is removed too.
 */
package browser.ui.activities;

import app.database.dao.DownloadDao;
import app.dialog.DeleteDownloadDialog;
import l4.DownloaderManager;
import app.util.WebUtils;

import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.geek.thread.GeekThreadPools;

import java.io.File;

class Downloadedv2DeleteChoiceListener implements DeleteDownloadDialog.DeleteListener {
    final Downloadedv2Activity activity;
    final DownloadV2Bean bean;

    Downloadedv2DeleteChoiceListener(final Downloadedv2Activity activity, final DownloadV2Bean bean) {
        this.activity = activity;
        this.bean = bean;
    }

    /**
     * On the thread pool, drops the record by id, removes the downloader task, deletes the file at
     * savePath/fileName when deleteFile is true, and calls loadDownloads from that pool thread
     * rather than through runOnUi.
     */
    private void deleteDownload(DownloadV2Bean task, boolean deleteFile) {
        Downloadedv2DeleteChoiceListener listener = this;
        GeekThreadPools.executeWithGeekThreadPool(() -> {
            DownloadDao.deleteById(task.getId());
            DownloaderManager.getInstance().removeTask(task.getTaskKey(), false);
            if (deleteFile) {
                WebUtils.deleteStorageDirectory(new File(task.getSavePath(), task.getFileName()));
            }
            listener.activity.loadDownloads();
        });
    }

    @Override
    public void onDeleteBoth() {
        deleteDownload(bean, true);
    }

    @Override
    public void onDeleteRecord() {
        deleteDownload(bean, false);
    }
}
