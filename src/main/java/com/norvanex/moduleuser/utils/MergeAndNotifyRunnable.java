/*
 * Second step of the background merge, posted through the application handler by
 * MergeInBackgroundRunnable. It calls BookmarkDao.importTree under "0" with the snapshot lists,
 * then queues CountMergeResultRunnable on the pool. If the import fails it shows book_error and
 * returns without counting.
 */
package com.norvanex.moduleuser.utils;

import com.geek.thread.GeekThreadPools;
import com.norvanex.moduleuser.R;

import app.util.ToastUtils;

import dao.BookmarkDao;

class MergeAndNotifyRunnable implements java.lang.Runnable {

    final MergeInBackgroundRunnable mergeRunnable;

    final java.util.ArrayList oldUrlBookmarks;
    /**
     * Sizes taken before the import; CountMergeResultRunnable subtracts them from the sizes it
     * reads afterwards.
     */
    final int oldUrlCount;
    final java.util.ArrayList oldFolders;
    final int oldFolderCount;

    MergeAndNotifyRunnable(MergeInBackgroundRunnable owner, java.util.ArrayList folders, java.util.ArrayList urlBookmarks, int urlCount, int folderCount) {
        mergeRunnable = owner;
        oldFolders = folders;
        oldUrlBookmarks = urlBookmarks;
        oldUrlCount = urlCount;
        oldFolderCount = folderCount;

    }

    public void run() {
        try {
            BookmarkDao.importTree(mergeRunnable.bookmarks, "0", true, oldFolders, oldUrlBookmarks);
        } catch (Exception e) {
            ToastUtils.showGlobalToast(mergeRunnable.context.getString(R.string.book_error));
            e.printStackTrace();
            return;
        }

        GeekThreadPools.executeWithGeekThreadPool(new CountMergeResultRunnable(this));
    }
}
