/*
 * Handles the cloud reply that describes the stored bookmark backup and decides whether to sync
 * straight away or compare hashes first. A reply shaped like a#b#c is split on '#': the second
 * field becomes the fragment's lastUploadHash, and the third is a timestamp in seconds. If the
 * sync is not forced, sync permission is set, the local root folder has entries and the local
 * update time is later than the remote one, syncBookmarks runs at once. Otherwise a
 * BookmarkMergeTask on the pool compares hashes. onFailure2 falls back to fetching the bookmark
 * list.
 */
package bookmarks;

import android.text.TextUtils;

import com.example.moduledatabase.sql.model.BookGeckoBean;
import com.geek.thread.GeekThreadPools;
import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.ViewHelper;

import java.util.ArrayList;

import dao.BookmarkDao;
import app.prefs.BookmarkPrefs;
import app.util.DeviceUtils;
import app.util.ToastUtils;

class BookmarkFetchCallback implements CloudApiClient.ApiCallback {
        final boolean force;
        final BookmarkListFragment fragment;

        BookmarkFetchCallback(final BookmarkListFragment fragment, boolean b) {
            this.fragment = fragment;
            this.force = b;
        }

        @Override
        public void onFailure2() {
            // When DeviceUtils.isEnabled() is true, the fallback list fetch is skipped entirely.
            if (DeviceUtils.isEnabled())
                return;

            CloudApiClient.getInstance().fetchBookmarks(fragment.userMsg,
                    new BookmarkListParseCallback(this));
        }
        @Override
        public void onSuccess ( Object result ) {
            try {
                String data = (String) result;
                // A reply without '#' is treated as a message, not a record, and it is shown as a
                // toast only on a forced sync.
                if (TextUtils.isEmpty(data) || !data.contains("#")) {
                    if (force && !TextUtils.isEmpty(data)) {
                        ToastUtils.show(data);
                    }
                    return;
                }
                // With fewer than three fields, the index reads throw, the empty catch below
                // swallows the error, and nothing further happens.
                String[] parts = data.split("#");
                String remoteHash = parts[0];
                String remoteEncryptedHash = parts[1];
                String remoteTimestamp = parts[2];
                BookmarkListFragment frag = fragment;
                frag.lastUploadHash = remoteEncryptedHash;
                boolean ymPermission = BookmarkPrefs.getBoolean("BOOKMARKYUNED", false);
                long localTime = Long.parseLong(BookmarkPrefs.getString("BOOKMARKLOCALUPDATETIME", "0"));
                // The remote time is in seconds and the local time in milliseconds, so a remote
                // value of 1500 becomes 1500000 before the comparison.
                long remoteTime = Long.parseLong(remoteTimestamp) * 1000L;
                ArrayList<BookGeckoBean> localResults = BookmarkDao.loadTreeBeans("0");
                // Example: not forced, permission true, 5 local root items, local 2000000 ms
                // against remote 1500000 ms gives true, so syncBookmarks runs without a hash
                // check.
                boolean remoteIsNewer = !force
                        && ymPermission
                        && localResults != null
                        && localResults.size() > 0
                        && localTime > remoteTime;
                if (remoteIsNewer) {
                    frag.syncBookmarks();
                } else {
                    // The second field goes in as the hash to compare and the first as the key;
                    // both are later passed to uploadBookmarks.
                    Runnable mergeTask = new BookmarkMergeTask(this, remoteEncryptedHash, remoteHash, ymPermission);
                    GeekThreadPools.executeWithGeekThreadPool(mergeTask);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onFailureMessage ( String message ) {
            ViewHelper.apply(this, message);
        }
    }
