/*
 * Last step of the duplicate cleanup, run on a pool thread. It counts folders and URL bookmarks
 * again, posts the tip dismissal to the UI thread, and toasts the differences from the counts
 * taken before cleanup. It then reloads the folder view.
 */
package bookmarks;

import android.app.Activity;

import com.example.moduledatabase.sql.model.NewBookmarkBean;
import com.norvanex.moduleuser.R;

import java.util.ArrayList;

import dao.BookmarkDao;
import app.util.ToastUtils;

class SyncBackupSummaryTask implements Runnable {
                    final SyncBackupUiTask uiTask;

                    SyncBackupSummaryTask(SyncBackupUiTask uiTask) {
                        this.uiTask = uiTask;
                    }

                    @Override
                    public void run() {
                        ArrayList<NewBookmarkBean> folders = BookmarkDao.listFolders();
                        ArrayList<NewBookmarkBean> urls = BookmarkDao.listUrlBookmarks();
                        int currentFolders = folders.size();
                        int currentUrls = urls.size();
                        ((Activity) uiTask.backupTask.clickListener.menuListener.fragment.context)
                                .runOnUiThread(new SyncBackupDismissTask(this));
                        // Each difference is the current count minus the earlier count, so
                        // removals show as negatives: 12 URLs before and 9 after shows -3.
                        ToastUtils.show(
                                uiTask.backupTask.clickListener.menuListener.fragment
                                        .getString(R.string.conbin_doc)
                                + (currentFolders - uiTask.folderCount)
                                + uiTask.backupTask.clickListener.menuListener.fragment
                                        .getString(R.string.delete_same_url)
                                + (currentUrls - uiTask.urlCount));
                        // loadFolder(true) is called on this pool thread, not on the UI thread.
                        uiTask.backupTask.clickListener.menuListener.fragment
                                .loadFolder(true);
                    }
                }
