package com.norvanex.moduleuser.utils;

import com.geek.thread.GeekThreadPools;
import com.norvanex.moduleuser.R;

import app.util.ToastUtils;

import dao.BookmarkDao;

/**
 * Runs importTree on the main handler using the snapshots as caches. Counting the result is then
 * sent back to the thread pool.
 */
class MergeAndNotifyRunnable implements java.lang.Runnable {

    final MergeInBackgroundRunnable this$0;

    final java.util.ArrayList val$oldUrlBookmarks;
    final int val$oldUrlCount;
    final java.util.ArrayList val$oldFolders;
    final int val$oldFolderCount;

    /**
     * The argument order is old folders, old URL bookmarks, URL count, folder count.
     */
    MergeAndNotifyRunnable(MergeInBackgroundRunnable mi, java.util.ArrayList arraylist, java.util.ArrayList arraylist1, int i, int j) {
        this$0 = mi;
        val$oldFolders = arraylist;
        val$oldUrlBookmarks = arraylist1;
        val$oldUrlCount = i;
        val$oldFolderCount = j;

    }

    public void run() {
        try {
            BookmarkDao.importTree(this$0.val$bookmarks, "0", true, val$oldFolders, val$oldUrlBookmarks);
        } catch (Exception e) {
            ToastUtils.showGlobalToast(this$0.val$context.getString(R.string.book_error));
            e.printStackTrace();
            return;
        }

        GeekThreadPools.executeWithGeekThreadPool(new CountMergeResultRunnable(this));
    }
}
