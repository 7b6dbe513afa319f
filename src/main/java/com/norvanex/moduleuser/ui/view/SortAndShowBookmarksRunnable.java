/*
 * Loads all folders from BookmarkDao, sorts them newest first by group-modified date, and posts a
 * BookmarkMenuRunnable to the UI thread to draw them as tags. The ids from
 * dialog.collectDescendantIds for "-2" are the ones to skip, and the encryption setting decides
 * whether the add-password tag appears.
 */
package com.norvanex.moduleuser.ui.view;

import android.app.Activity;
import android.view.ViewGroup;

import com.example.moduledatabase.sql.model.NewBookmarkBean;

import java.util.ArrayList;
import java.util.HashSet;

import dao.BookmarkDao;
import app.prefs.BookmarkPrefs;

class SortAndShowBookmarksRunnable implements Runnable {

    SortAndShowBookmarksRunnable(final BookmarkEditDialog dialog, final ViewGroup container) {
        this.dialog = dialog;
        this.container = container;
    }

    final BookmarkEditDialog dialog;
    final ViewGroup container;

    @Override
    public void run() {
        ArrayList lists = BookmarkDao.listFolders();
        boolean encryptionEnabled = BookmarkPrefs.isBookmarkEncryptEnabled();
        HashSet<String> descendantIds = dialog.collectDescendantIds(lists, "-2");
        int i = lists.size();
        // This is a bubble sort in which each pass swaps neighbours when the first has the smaller
        // date. For example, [1,3,2] becomes [3,1,2] and then [3,2,1] on the first pass.
        for (int j = 0; j < i - 1; j++) {
            for (int k = 0; k < i - 1 - j; k++) {
                if (((NewBookmarkBean) lists.get(k)).getDateGroupModified() < ((NewBookmarkBean) lists.get(k + 1)).getDateGroupModified()) {
                    NewBookmarkBean temp = (NewBookmarkBean) lists.get(k);
                    lists.set(k, lists.get(k + 1));
                    lists.set(k + 1, temp);
                }
            }
        }
        ((Activity) dialog.mContext).runOnUiThread(
                new BookmarkMenuRunnable(this, lists, descendantIds, encryptionEnabled));
    }
}
