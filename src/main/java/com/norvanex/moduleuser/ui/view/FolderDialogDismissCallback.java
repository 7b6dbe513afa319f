/*
 * When the layer finishes dismissing, reloads the current folder of FolderBookmarkView first and
 * then asks BookmarkSyncHelper to sync if stale. The dismissing phase is ignored.
 */
package com.norvanex.moduleuser.ui.view;

import com.norvanex.moduleuser.utils.BookmarkSyncHelper;

class FolderDialogDismissCallback implements per.goweii.anylayer.Layer.OnDismissListener {
    final FolderBookmarkView folderView;

    FolderDialogDismissCallback(FolderBookmarkView folderView) {
        this.folderView = folderView;
    }

    @Override
    public void onDismissing(per.goweii.anylayer.Layer layer) {

    }

    @Override
    public void onDismissed(per.goweii.anylayer.Layer layer) {
        folderView.reloadCurrentFolder();
        // The cast needs mContext to be an AppCompatActivity; any other context throws
        // ClassCastException.
        BookmarkSyncHelper.syncIfStale((androidx.appcompat.app.AppCompatActivity) folderView.mContext, false, null,
                folderView);
    }
}
