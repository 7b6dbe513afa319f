/*
 * Imports the tree from the listener's runnable under parent "0", passing false and null lists
 * where the merge tasks pass true and their snapshots. It then posts
 * ShowImportSuccessAfterSaveRunnable through the application handler; on failure it shows
 * book_error instead.
 */
package com.norvanex.moduleuser.utils;

import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;

import app.util.ToastUtils;

import dao.BookmarkDao;

class ImportInBackgroundRunnable implements java.lang.Runnable {

    final MergeOkClickListener okListener;

    ImportInBackgroundRunnable(MergeOkClickListener mo) {
        okListener = mo;

    }

    public void run() {
        try {
            BookmarkDao.importTree(okListener.runnable.bookmarks, "0", false, null, null);

            BaseApplication.getAppContext().getHandler().post(new ShowImportSuccessAfterSaveRunnable(this));
        } catch (Exception e) {
            ToastUtils.showGlobalToast(okListener.runnable.hostContext.getString(R.string.book_error));
            e.printStackTrace();
        }
    }
}
