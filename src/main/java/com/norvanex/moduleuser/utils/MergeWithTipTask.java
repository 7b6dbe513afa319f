/*
 * Merges an imported tree in one pool task started by BookmarkUtils.mergeBookmarksWithTip. It
 * counts folders and URL bookmarks, calls BookmarkDao.importTree under "0" with those lists, then
 * counts again. The formatted difference goes to ShowMergeTipRunnable through the application
 * handler. A failure at any step shows book_error and no tip is posted.
 */
package com.norvanex.moduleuser.utils;

import android.content.Context;

import com.example.moduledatabase.sql.model.NewBookmarkBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;

import java.util.ArrayList;

import app.util.ToastUtils;

import dao.BookmarkDao;

class MergeWithTipTask implements java.lang.Runnable {

    final Context context;
    final java.util.ArrayList bookmarks;
    final String title;

    MergeWithTipTask(java.util.ArrayList list, Context c, String s) {
        bookmarks = list;
        context = c;
        title = s;
    }

    public void run() {
        try {
            ArrayList<NewBookmarkBean> oldFolders = BookmarkDao.listFolders();
            ArrayList<NewBookmarkBean> oldUrlBookmarks = BookmarkDao.listUrlBookmarks();
            int oldFolderCount = oldFolders.size();
            int oldUrlCount = oldUrlBookmarks.size();

            BookmarkDao.importTree(bookmarks, "0", true, oldFolders, oldUrlBookmarks);

            ArrayList<NewBookmarkBean> newFolders = BookmarkDao.listFolders();
            ArrayList<NewBookmarkBean> newUrlBookmarks = BookmarkDao.listUrlBookmarks();
            int newFolderCount = newFolders.size();
            int newUrlCount = newUrlBookmarks.size();

            // combine_tip takes the URL difference first and the folder difference second: 50
            // bookmarks and 8 folders before, and 62 and 9 after, give 12 and 1.
            String tip = String.format(context.getString(R.string.combine_tip),
                    newUrlCount - oldUrlCount,
                    newFolderCount - oldFolderCount);
            BaseApplication.getAppContext().getHandler().post(new ShowMergeTipRunnable(this, tip));
        } catch (Exception e) {
            ToastUtils.showGlobalToast(context.getString(R.string.book_error));
            e.printStackTrace();
        }
    }
}
