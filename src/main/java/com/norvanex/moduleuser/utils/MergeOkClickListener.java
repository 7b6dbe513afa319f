/*
 * Handles the OK button of the merge prompt by importing the prompt's bookmark list. The work goes
 * either to the caller's thread or to a thread pool, as the existing comment describes. It relies
 * on MergeConfirmRunnable for the bookmarks and host context, and on helper runnables that receive
 * this listener.
 */
package com.norvanex.moduleuser.utils;

import android.view.View;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;

import app.util.DeviceUtils;
import app.util.ToastUtils;

import dao.BookmarkDao;

class MergeOkClickListener implements OnDialogButtonClickListener {
    /**
     * Source of the bookmark list and context. Helper runnables reach them through this field.
     */
    final MergeConfirmRunnable runnable;

    MergeOkClickListener(final MergeConfirmRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public boolean onClick(BaseDialog baseDialog, View v) {
        // The kernel build imports right here and reports on the main handler; others hand the
        // import to the thread pool
        if (DeviceUtils.isEnabled()) {
            try {
                // Imports the whole tree with "0", false and two nulls. The success runnable is
                // posted only if the call doesn't throw.
                BookmarkDao.importTree(runnable.bookmarks, "0", false, null, null);
                BaseApplication.getAppContext().getHandler().post(new ShowImportSuccessRunnable(this));
            } catch (Exception e) {
                // Any exception ends in an error toast and a printed stack trace, and no success
                // message is shown.
                ToastUtils.showGlobalToast(runnable.hostContext.getString(R.string.book_error));
                e.printStackTrace();
            }
        } else {
            // The background runnable receives this listener and so reaches the same bookmarks and
            // context.
            GeekThreadPools.executeWithGeekThreadPool(new ImportInBackgroundRunnable(this));
        }
        return false;
    }
}
