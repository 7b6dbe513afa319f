/*
 * Passes every merge progress step to the sync callback, and also runs onDone on the UI thread,
 * throttled by the timestamp array it shares with its creator.
 */
package com.norvanex.moduleuser.utils;

import app.callback.GeckoBookmarkSource;

class BookmarkProgressListener implements GeckoBookmarkSource {
    final BookmarkCloudSyncCallback outer;
    final long[] timestamps;

    BookmarkProgressListener(final BookmarkCloudSyncCallback outer, final long[] timestamps) {
        this.outer = outer;
        this.timestamps = timestamps;
    }

    @Override
    public void onProgress(int current, int total) {
        if (outer.callback != null) {
            outer.callback.onSyncProgress(current, total);
        }
        long now = System.currentTimeMillis();
        // Refreshes only on multiples of 10 that are at least 2000 ms apart. With the last refresh
        // at 5000 ms, step 10 at 6000 ms is skipped and step 20 at 7100 ms runs.
        if (current % 10 == 0 && now - timestamps[0] >= 2000) {
            if (outer.onDone != null) {
                // The stored time moves only when onDone exists, so without it nothing is
                // throttled or run.
                timestamps[0] = now;
                outer.activity.runOnUiThread(outer.onDone);
            }
        }
    }
}
