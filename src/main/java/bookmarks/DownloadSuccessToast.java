/*
 * Final UI-thread step of the handler-driven download. It dismisses the tip dialog and shows the
 * download-success string, reaching the fragment's context through the finish and download tasks.
 */
package bookmarks;

import com.kongzue.dialog.v3.TipDialog;
import com.norvanex.moduleuser.R;

import app.util.ToastUtils;

class DownloadSuccessToast implements Runnable {
            final DownloadFinishTask finishTask;

            DownloadSuccessToast( DownloadFinishTask finishTask) {
                this.finishTask = finishTask;
            }

            @Override
            public void run() {
                TipDialog.dismiss();
                ToastUtils.show(finishTask.downloadTask.callback.fragment.context
                        .getString(R.string.doanloadsuccess));
            }
        }
