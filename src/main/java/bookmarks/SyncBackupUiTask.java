/*
 * Holds the pre-cleanup counts, runs removeDuplicates on the UI thread, then sends the recount and
 * summary to a pool thread.
 */
package bookmarks;

import com.geek.thread.GeekThreadPools;

import dao.BookmarkDao;

class SyncBackupUiTask implements Runnable {
                final SyncBackupTask backupTask;
                final int folderCount;
                final int urlCount;

                SyncBackupUiTask(SyncBackupTask backupTask,
                        int folderCount, int urlCount) {
                    this.backupTask = backupTask;
                    this.folderCount = folderCount;
                    this.urlCount = urlCount;
                }

                @Override
                public void run() {
                    // Duplicates are removed before the summary task is queued, so its recount
                    // sees the cleaned data.
                    BookmarkDao.removeDuplicates();
                    GeekThreadPools.executeWithGeekThreadPool(
                            new SyncBackupSummaryTask(this));
                }
            }
