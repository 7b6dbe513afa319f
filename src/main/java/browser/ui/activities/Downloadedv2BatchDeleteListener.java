/*
 * Carries out a multi-select delete chosen in DeleteDownloadDialog. Both branches run on the
 * thread pool, removing each selected bean's database row and downloader task, then return through
 * runOnUi to leave selection mode and reload the list. onDeleteBoth also deletes the stored files
 * and shows a wait dialog while it works, while onDeleteRecord leaves the files on disk and shows
 * none.
 */
package browser.ui.activities;

import androidx.appcompat.app.AppCompatActivity;

import app.database.dao.DownloadDao;
import app.dialog.DeleteDownloadDialog;
import l4.DownloaderManager;
import app.util.WebUtils;

import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulemain.R;

import java.io.File;
import java.util.List;

class Downloadedv2BatchDeleteListener implements DeleteDownloadDialog.DeleteListener {
    final Downloadedv2Activity activity;
    final List<DownloadV2Bean> files;

    Downloadedv2BatchDeleteListener(final Downloadedv2Activity activity, final List<DownloadV2Bean> files) {
        this.activity = activity;
        this.files = files;
    }

    @Override
    public void onDeleteBoth() {
        WaitDialog.show((AppCompatActivity) activity.context, R.string.deleteHc);
        Downloadedv2BatchDeleteListener listener = this;
        GeekThreadPools.executeWithGeekThreadPool(() -> {
            // There is no try here, so an exception from any bean ends the task before the UI
            // callback is posted; later beans stay, and the wait dialog is not dismissed.
            for (DownloadV2Bean bean : files) {
                DownloadDao.deleteById(bean.getId());
                DownloaderManager.getInstance().removeTask(bean.getTaskKey(), false);
                WebUtils.deleteStorageDirectory(new File(bean.getSavePath(), bean.getFileName()));
            }
            listener.activity.runOnUi(() -> {
                // Closes the wait dialog opened at the start of onDeleteBoth.
                TipDialog.dismiss();
                listener.activity.exitSelectionMode();
                listener.activity.loadDownloads();
            });
        });
    }

    @Override
    public void onDeleteRecord() {
        Downloadedv2BatchDeleteListener listener = this;
        GeekThreadPools.executeWithGeekThreadPool(() -> {
            for (DownloadV2Bean bean : files) {
                DownloadDao.deleteById(bean.getId());
                DownloaderManager.getInstance().removeTask(bean.getTaskKey(), false);
            }
            listener.activity.runOnUi(() -> {
                listener.activity.exitSelectionMode();
                listener.activity.loadDownloads();
            });
        });
    }
}
