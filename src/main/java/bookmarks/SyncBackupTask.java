/*
 * Pool-thread step that snapshots the folder and URL bookmark counts before cleanup. It passes
 * them to a UI-thread task, which keeps them as the baseline for the summary.
 */
package bookmarks;

import android.app.Activity;

import com.example.moduledatabase.sql.model.NewBookmarkBean;

import java.util.ArrayList;

import dao.BookmarkDao;

class SyncBackupTask implements Runnable {
            final SyncBackupClickListener clickListener;

            SyncBackupTask(
                    SyncBackupClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void run() {
                ArrayList<NewBookmarkBean> folders = BookmarkDao.listFolders();
                ArrayList<NewBookmarkBean> urls = BookmarkDao.listUrlBookmarks();
                // Only the sizes are kept; the lists themselves are not passed on.
                int folderCount = folders.size();
                int urlCount = urls.size();
                ((Activity) clickListener.menuListener.fragment.context)
                        .runOnUiThread(
                                new SyncBackupUiTask(this, folderCount, urlCount));
            }
        }
