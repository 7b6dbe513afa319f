/*
 * Carries out the option picked in the sync dialog, reaching the fragment through the UI task,
 * merge task and fetch callback. Local-to-cloud runs syncBookmarks, and cloud-to-local calls
 * uploadBookmarks on a pool thread with the stored hash and key. Clear-cloud goes through the
 * permission-checked upload with a reload follow-up, merge calls onSyncClick, and the toggle
 * passes its flag to the cloud sync service.
 */
package bookmarks;

import android.app.Activity;

import com.geek.thread.GeekThreadPools;
import com.norvanex.moduleuser.utils.BookmarkCloudSync;
import com.norvanex.moduleuser.utils.BookmarkSyncHelper;

import app.bookmark.BookmarkSyncDialog2;

class BookmarkMergeActionCallback implements BookmarkSyncDialog2.SyncOptionListener {
                final BookmarkMergeUiTask uiTask;

                BookmarkMergeActionCallback( BookmarkMergeUiTask uiTask) {
                    this.uiTask = uiTask;
                }

                @Override
                public void onLocalToCloud() {
                    uiTask.mergeTask.fetchCallback.fragment.syncBookmarks();
                }

                @Override
                public void onCloudToLocal() {
                    // uploadBookmarks runs on a pool thread instead of the dialog's UI thread.
                    GeekThreadPools.executeWithGeekThreadPool(
                            new BookmarkRefreshTask(this));
                }

                @Override
                public void onClearCloud() {
                    // The fragment context is cast to Activity, so it must be one; the finish task
                    // passed here reloads the bookmarks.
                    BookmarkSyncHelper.checkPermissionThenUpload(
                            (Activity) uiTask.mergeTask.fetchCallback.fragment.context,
                            new BookmarkFinishRefreshTask(this), null);
                }

                @Override
                public void onMerge() {
                    uiTask.mergeTask.fetchCallback.fragment.onSyncClick();
                }

                @Override
                public void onToggleSync(boolean enabled) {
                    BookmarkCloudSync.setServiceEnabled(
                            (Activity) uiTask.mergeTask.fetchCallback.fragment.context,
                            enabled, null);
                }
            }
