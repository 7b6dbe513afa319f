/*
 * Runs on the UI thread after a hash mismatch. If cloud sync was not yet enabled, it sets the flag
 * and uploads directly. Otherwise it shows the sync options dialog, wired to
 * BookmarkMergeActionCallback.
 */
package bookmarks;

import app.bookmark.BookmarkSyncDialog2;
import app.prefs.BookmarkPrefs;

class BookmarkMergeUiTask implements Runnable {
            final BookmarkMergeTask mergeTask;

            BookmarkMergeUiTask( BookmarkMergeTask mergeTask) {
                this.mergeTask = mergeTask;
            }

            @Override
            public void run() {
                if (!mergeTask.yunEnabled) {
                    // The flag is set before uploading, so the next fetch reads sync as enabled.
                    BookmarkPrefs.setBoolean("BOOKMARKYUNED", true);
                    mergeTask.fetchCallback.fragment.uploadBookmarks(
                            mergeTask.hash, mergeTask.key);
                    return;
                }
                BookmarkSyncDialog2 dialog =
                        new BookmarkSyncDialog2(mergeTask.fetchCallback.fragment.context);
                dialog.setOptionListener(
                        new BookmarkMergeActionCallback(this)).show3();
            }
        }
