/*
 * Adds the save task's new bookmark through BookmarkDao on the UI thread, with the dialog's URL
 * and folder, then shows a success toast.
 */
package com.norvanex.moduleuser.ui.view;

import com.norvanex.moduleuser.R;

import dao.BookmarkDao;
import app.prefs.BookmarkPrefs;
import app.util.ToastUtils;

class AddBookmarkSuccessRunnable implements Runnable {

    AddBookmarkSuccessRunnable(final SaveBookmarkTask saveBookmarkTask) {
        this.task = saveBookmarkTask;
    }

    final SaveBookmarkTask task;

    @Override
    public void run() {
        // The "USERPREFERENCE_CBTOTOP" preference only changes the fourth argument, which is 0
        // when set and -1 otherwise.
        if (BookmarkPrefs.getBoolean("USERPREFERENCE_CBTOTOP", false)) {
            BookmarkDao.insertBookmark(task.title,
                    task.listener.dialog.url, task.listener.dialog.folderId, 0, "");
        } else {
            BookmarkDao.insertBookmark(task.title,
                    task.listener.dialog.url, task.listener.dialog.folderId, -1, "");
        }
        ToastUtils.showGlobalToast(task.listener.dialog.mContext.getString(R.string.add_bookmark_success));
    }
}
