/*
 * Replaces the loading tip with a dialog that lists cloud backups. Picking an item calls
 * downloadYunBookmark on the fragment with the chosen bean, and its position is ignored.
 */
package bookmarks;

import com.kongzue.dialog.v3.TipDialog;

import java.util.ArrayList;

import app.bookmark.BookmarkSyncDialog;

class BookmarkYunSelectTask implements Runnable {
            final BookmarkYunLoadCallback callback;
            final ArrayList list;

            BookmarkYunSelectTask(
                    BookmarkYunLoadCallback callback, ArrayList list) {
                this.callback = callback;
                this.list = list;
            }

            @Override
            public void run() {
                TipDialog.dismiss();
                BookmarkSyncDialog dialog = new BookmarkSyncDialog(
                        callback.fragment.context, list,
                        (bean, position) -> {
                            callback.fragment.downloadYunBookmark(bean);
                        });
                dialog.show();
            }
        }
