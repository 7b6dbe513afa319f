/*
 * Progress listener for the handler-driven merge; it discards every progress report, so no count
 * is shown.
 */
package bookmarks;

import app.callback.GeckoBookmarkSource;

class DownloadProgressListener
        implements GeckoBookmarkSource {
        final BookmarkDownloadTask task;

        DownloadProgressListener( BookmarkDownloadTask task) {
            this.task = task;
        }

        @Override
        public void onProgress(int downloaded, int total) {
        }
    }
