/*
 * Runs on a pool thread to decide whether the local bookmarks differ from the cloud copy. It joins
 * every URL bookmark, sorted by folder, as "url;" and takes the MD5 of that string. A forced sync
 * uploads at once with the given hash and key. Otherwise a dialog task is posted to the UI thread,
 * but only when the MD5 differs from the given hash.
 */
package bookmarks;

import android.app.Activity;
import android.text.TextUtils;

import com.example.moduledatabase.sql.model.NewBookmarkBean;
import com.norvanex.moduleuser.utils.BookmarkUtils;

import java.util.List;

import dao.BookmarkDao;
import app.util.HashUtils;

class BookmarkMergeTask implements Runnable {
        final BookmarkFetchCallback fetchCallback;
        final String hash;
        final String key;
        final boolean yunEnabled;

        BookmarkMergeTask( BookmarkFetchCallback fetchCallback, String hash, String key, boolean yunEnabled) {
            this.fetchCallback = fetchCallback;
            this.hash = hash;
            this.key = key;
            this.yunEnabled = yunEnabled;
        }

        @Override
        public void run() {
            try {
                List<NewBookmarkBean> urlBookmarks = BookmarkUtils.sortByFolder(BookmarkDao.listUrlBookmarks());
                StringBuilder urls = new StringBuilder();
                for (NewBookmarkBean bean : urlBookmarks) {
                    urls.append(bean.getUrl()).append(";");
                }
                // Example: URLs a and b give the string "a;b;", so a change in order or content
                // changes the digest.
                String computedHash = HashUtils.md5(urls.toString());
                if (fetchCallback.force) {
                    fetchCallback.fragment.uploadBookmarks(hash, key);
                    return;
                }
                // Equal digests mean nothing happens: no upload and no dialog.
                if (!TextUtils.equals(computedHash, hash)) {
                    ((Activity) fetchCallback.fragment.context).runOnUiThread(new BookmarkMergeUiTask(this));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
