/*
 * Merges a downloaded bookmark list into the root folder "0" on the calling thread, then hands a
 * follow-up to the thread pool that reloads the list and shows a toast.
 */
package bookmarks;

import com.geek.thread.GeekThreadPools;
import com.norvanex.moduleuser.utils.BookmarkUtils;

import java.util.ArrayList;

class BookmarkDownloadTask implements Runnable {
        final BookmarkSyncCallback callback;
        final ArrayList list;

        BookmarkDownloadTask( BookmarkSyncCallback callback, ArrayList list) {
            this.callback = callback;
            this.list = list;
        }

        @Override
        public void run() {
            BookmarkUtils.mergeBookmarks(list, "0", null, null,
                    new DownloadProgressListener(this));
            // The finish task is queued only after mergeBookmarks has returned, so its reload
            // comes after the merge call.
            GeekThreadPools.executeWithGeekThreadPool(new DownloadFinishTask(this));
        }
    }
