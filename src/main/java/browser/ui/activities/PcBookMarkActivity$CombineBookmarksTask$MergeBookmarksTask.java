package browser.ui.activities;

import com.geek.thread.GeekThreadPools;

import java.util.ArrayList;

import dao.BookmarkDao;

class PcBookMarkActivity$CombineBookmarksTask$MergeBookmarksTask implements Runnable {
    /**
     * The counts are the totals from before the import; the tip task subtracts them from the new
     * totals.
     */
    final PcBookMarkActivity$CombineBookmarksTask listener;
    final ArrayList folders;
    final ArrayList urlBookmarks;
    final int urlCount;
    final int folderCount;

    PcBookMarkActivity$CombineBookmarksTask$MergeBookmarksTask(final PcBookMarkActivity$CombineBookmarksTask listener, final ArrayList folders, final ArrayList urlBookmarks, final int urlCount, final int folderCount) {
        this.listener = listener;
        this.folders = folders;
        this.urlBookmarks = urlBookmarks;
        this.urlCount = urlCount;
        this.folderCount = folderCount;
    }

    @Override
    public void run() {
        PcBookMarkActivity$CombineBookmarksTask combineTask = listener;
        // Imports under parent "0", and the lists taken before the import are passed in; this runs
        // on the UI thread, since it was posted there.
        BookmarkDao.importTree(combineTask.activity.toGeckoBeans(combineTask.bookmarks), "0", true, folders, urlBookmarks);
        // Recounting moves back to a pool thread.
        GeekThreadPools.executeWithGeekThreadPool(new PcBookMarkActivity$CombineBookmarksTask$MergeBookmarksTask$ShowCombineTipTask(this));
    }
}
