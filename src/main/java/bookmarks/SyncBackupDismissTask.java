/*
 * UI-thread task that the cleanup summary posts to dismiss the tip dialog once the recount is
 * done.
 */
package bookmarks;

import com.kongzue.dialog.v3.TipDialog;

class SyncBackupDismissTask implements Runnable {
                        final SyncBackupSummaryTask summaryTask;

                        SyncBackupDismissTask(
                                SyncBackupSummaryTask summaryTask) {
                            this.summaryTask = summaryTask;
                        }

                        @Override
                        public void run() {
                            TipDialog.dismiss();
                        }
                    }
