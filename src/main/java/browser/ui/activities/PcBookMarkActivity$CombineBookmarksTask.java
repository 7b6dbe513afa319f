package browser.ui.activities;

import com.example.moduledatabase.sql.model.NewBookmarkBean;

import java.util.ArrayList;

import dao.BookmarkDao;

class PcBookMarkActivity$CombineBookmarksTask implements Runnable {
    final PcBookMarkActivity activity;
    final ArrayList bookmarks;

    PcBookMarkActivity$CombineBookmarksTask(final PcBookMarkActivity activity, final ArrayList bookmarks) {
        this.activity = activity;
        this.bookmarks = bookmarks;
    }

    @Override
    public void run() {
        // The counts before the import are taken on a pool thread and later serve as the baseline
        // for the added-item tip.
        ArrayList<NewBookmarkBean> folders = BookmarkDao.listFolders();
        ArrayList<NewBookmarkBean> urlBookmarks = BookmarkDao.listUrlBookmarks();
        int folderCount = folders.size();
        int urlCount = urlBookmarks.size();
        activity.runOnUiThread(new PcBookMarkActivity$CombineBookmarksTask$MergeBookmarksTask(this, folders, urlBookmarks, urlCount, folderCount));
    }
}
