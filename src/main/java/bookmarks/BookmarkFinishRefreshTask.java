/*
 * Reloads the fragment's bookmarks after the clear-cloud path. It reaches the fragment through the
 * chain of action callback, UI task, merge task and fetch callback.
 */
package bookmarks;

class BookmarkFinishRefreshTask implements Runnable {
                final BookmarkMergeActionCallback actionCallback;

                BookmarkFinishRefreshTask( BookmarkMergeActionCallback actionCallback) {
                    this.actionCallback = actionCallback;
                }

                @Override
                public void run() {
                    actionCallback.uiTask.mergeTask.fetchCallback.fragment.reloadBookmarks();
                }
            }
