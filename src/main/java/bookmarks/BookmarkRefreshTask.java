/*
 * Pool-thread task for the cloud-to-local choice. It calls uploadBookmarks on the fragment with
 * the hash and key kept in the originating merge task.
 */
package bookmarks;

class BookmarkRefreshTask implements Runnable {
                final BookmarkMergeActionCallback actionCallback;

                BookmarkRefreshTask( BookmarkMergeActionCallback actionCallback) {
                    this.actionCallback = actionCallback;
                }

                @Override
                public void run() {
                    BookmarkMergeTask task = actionCallback.uiTask.mergeTask;
                    task.fetchCallback.fragment.uploadBookmarks(task.hash, task.key);
                }
            }
