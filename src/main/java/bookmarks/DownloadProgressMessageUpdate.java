/*
 * UI-thread step that increments the fragment's pendingScroll counter and writes it into the tip
 * dialog.
 */
package bookmarks;

class DownloadProgressMessageUpdate implements Runnable {
        final DownloadProgressCallback progressCallback;

        DownloadProgressMessageUpdate(
                DownloadProgressCallback progressCallback) {
            this.progressCallback = progressCallback;
        }

        @Override
        public void run() {
            BookmarkSyncCallback callback = progressCallback.callback;
            callback.fragment.pendingScroll++;
            // With a known total, the text reads, for example, "download..3/10"; when total is
            // zero or less, only the count shows, as in "download..3".
            if (callback.total > 0) {
                callback.dialog.setMessage("download.."
                        + progressCallback.callback.fragment.pendingScroll
                        + "/" + progressCallback.callback.total);
            } else {
                callback.dialog.setMessage("download.."
                        + progressCallback.callback.fragment.pendingScroll);
            }
        }
    }
