/*
 * On the delete button's click, counts every stored download record, shows a wait dialog and hands
 * the work to DownloadedDeleteLaunchTask on the thread pool. That task starts
 * DownloadedDeleteFilesWorker, which later posts DownloadedDeleteRefreshTask back to the UI
 * thread.
 */
package browser.ui.activities;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.database.dao.DownloadDao;

import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulemain.R;

import java.util.List;

class DownloadedDeleteClickListener implements OnDialogButtonClickListener {
    final DownloadedActivity activity;
    final List<DownloadV2Bean> files;

    DownloadedDeleteClickListener(final DownloadedActivity activity, final List<DownloadV2Bean> files) {
        this.activity = activity;
        this.files = files;
    }

    @Override
    public boolean onClick(BaseDialog dialog, View view) {
        DownloadDao downloadDao = new DownloadDao(activity.context3);
        // Counted before any delete runs; the worker compares it with the selection size to decide
        // whether to clear the whole table.
        int size = downloadDao.getAll().size();
        WaitDialog.show((AppCompatActivity) activity.context3, R.string.deleteHc).setCancelable(true);
        TipDialog.dismiss(5000);
        GeekThreadPools.executeWithGeekThreadPool(new DownloadedDeleteLaunchTask(this, size, downloadDao));
        return false;
    }
}
