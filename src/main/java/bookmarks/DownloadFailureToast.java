/*
 * UI-thread task that dismisses the tip dialog and shows the R.string.doanloadsuccess text.
 * BookmarkSyncCallback posts it after the inline merge and on decrypt or parse errors.
 */
package bookmarks;

import com.kongzue.dialog.v3.TipDialog;
import com.norvanex.moduleuser.R;

import app.util.ToastUtils;

class DownloadFailureToast implements Runnable {
        final BookmarkSyncCallback callback;

        DownloadFailureToast( BookmarkSyncCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            TipDialog.dismiss();
            ToastUtils.show(callback.fragment.context
                    .getString(R.string.doanloadsuccess));
        }
    }
