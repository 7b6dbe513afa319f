/*
 * Pool-thread step after a handler-driven merge: it reloads the fragment's bookmarks, then posts
 * the success toast to the UI thread.
 */
package bookmarks;

class DownloadFinishTask implements Runnable {
        final BookmarkDownloadTask downloadTask;

        DownloadFinishTask( BookmarkDownloadTask downloadTask) {
            this.downloadTask = downloadTask;
        }

        @Override
        public void run() {
            downloadTask.callback.fragment.reloadBookmarks();
            downloadTask.callback.fragment.getActivity().runOnUiThread(
                    new DownloadSuccessToast(this));
        }
    }
