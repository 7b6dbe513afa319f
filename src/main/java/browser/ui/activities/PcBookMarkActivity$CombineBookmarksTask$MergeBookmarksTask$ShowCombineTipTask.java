package browser.ui.activities;

import com.example.moduledatabase.sql.model.NewBookmarkBean;
import com.norvanex.modulemain.R;

import java.util.ArrayList;

import dao.BookmarkDao;

class PcBookMarkActivity$CombineBookmarksTask$MergeBookmarksTask$ShowCombineTipTask implements Runnable {
    final PcBookMarkActivity$CombineBookmarksTask$MergeBookmarksTask mergeTask;

    PcBookMarkActivity$CombineBookmarksTask$MergeBookmarksTask$ShowCombineTipTask(final PcBookMarkActivity$CombineBookmarksTask$MergeBookmarksTask mergeTask) {
        this.mergeTask = mergeTask;
    }

    @Override
    public void run() {
        // Runs after the import, so these counts include the merged entries.
        ArrayList<NewBookmarkBean> folders = BookmarkDao.listFolders();
        ArrayList<NewBookmarkBean> urlBookmarks = BookmarkDao.listUrlBookmarks();
        int folderCount = folders.size();
        int urlCount = urlBookmarks.size();
        // counts added by the merge
        String message = String.format(mergeTask.listener.activity.getString(R.string.combine_tip),
                Integer.valueOf(urlCount - mergeTask.urlCount), Integer.valueOf(folderCount - mergeTask.folderCount));
        mergeTask.listener.activity.runOnUiThread(new PcBookMarkActivity$CombineBookmarksTask$MergeBookmarksTask$ShowCombineTipTask$TipDialogTask(this, message));
    }
}
