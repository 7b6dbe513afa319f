/*
 * UI-thread task that dismisses the tip dialog when a backup download fails or contains no
 * bookmarks.
 */
package bookmarks;

import com.kongzue.dialog.v3.TipDialog;

class SyncDismissDialogTask implements Runnable {
            final BookmarkSyncCallback callback;

            SyncDismissDialogTask( BookmarkSyncCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                TipDialog.dismiss();
            }
        }
