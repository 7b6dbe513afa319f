/*
 * UI-thread task that dismisses the current tip dialog when loading the list of cloud backups
 * fails.
 */
package bookmarks;

import com.kongzue.dialog.v3.TipDialog;

class BookmarkYunDismissTask implements Runnable {
            final BookmarkYunLoadCallback callback;

            BookmarkYunDismissTask(BookmarkYunLoadCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                TipDialog.dismiss();
            }
        }
