/*
 * Progress listener for the inline merge. Each call posts one counter update to the UI thread, and
 * the downloaded and total arguments are not read.
 */
package bookmarks;

import app.callback.GeckoBookmarkSource;

class DownloadProgressCallback
            implements GeckoBookmarkSource {
        final BookmarkSyncCallback callback;

        DownloadProgressCallback( BookmarkSyncCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onProgress(int downloaded, int total) {
            callback.fragment.getActivity().runOnUiThread(
                    new DownloadProgressMessageUpdate(this));
        }
    }
