/*
 * Final background step of the background merge. It rereads folders and URL bookmarks from
 * BookmarkDao and subtracts the counts that MergeAndNotifyRunnable saved before the import. The
 * combine_tip format gets the URL difference first and the folder difference second; with 120
 * bookmarks before and 135 after, the first argument is 15. The text is posted through the
 * application handler to ShowBackgroundMergeTipRunnable.
 */
package com.norvanex.moduleuser.utils;

import com.example.moduledatabase.sql.model.NewBookmarkBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;

import java.util.ArrayList;

import dao.BookmarkDao;

class CountMergeResultRunnable implements java.lang.Runnable {

    final MergeAndNotifyRunnable notifyRunnable;

    CountMergeResultRunnable(MergeAndNotifyRunnable ma) {
        notifyRunnable = ma;
    }

    public void run() {
        ArrayList<NewBookmarkBean> newFolders = BookmarkDao.listFolders();
        ArrayList<NewBookmarkBean> newUrlBookmarks = BookmarkDao.listUrlBookmarks();
        int newFolderCount = newFolders.size();
        int newUrlCount = newUrlBookmarks.size();

        String tip = String.format(notifyRunnable.mergeRunnable.context.getString(R.string.combine_tip),
                newUrlCount - notifyRunnable.oldUrlCount,
                newFolderCount - notifyRunnable.oldFolderCount);
        BaseApplication.getAppContext().getHandler().post(new ShowBackgroundMergeTipRunnable(this, tip));
    }
}
