/*
 * First step of the background merge, run on the pool by BookmarkUtils.mergeBookmarksInBackground.
 * It reads the current folders and URL bookmarks with their sizes and posts MergeAndNotifyRunnable
 * through the application handler with these snapshots. The later steps read bookmarks, context
 * and title back from this object. A failed read shows book_error and the chain stops here.
 */
package com.norvanex.moduleuser.utils;

import android.content.Context;

import com.example.moduledatabase.sql.model.NewBookmarkBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;

import java.util.ArrayList;

import app.util.ToastUtils;

import dao.BookmarkDao;

class MergeInBackgroundRunnable implements java.lang.Runnable {

    final java.util.ArrayList bookmarks;
    final Context context;
    final String title;

    MergeInBackgroundRunnable(java.util.ArrayList list, Context c, String s) {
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

            BaseApplication.getAppContext().getHandler().post(new MergeAndNotifyRunnable(this, oldFolders, oldUrlBookmarks, oldUrlCount, oldFolderCount));
        } catch (Exception e) {
            ToastUtils.showGlobalToast(context.getString(R.string.book_error));
            e.printStackTrace();
        }
    }
}
