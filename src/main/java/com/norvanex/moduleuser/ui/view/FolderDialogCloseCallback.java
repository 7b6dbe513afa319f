/*
 * Runs only after the layer has fully dismissed: it reloads the folder view's current folder and
 * then calls BookmarkSyncHelper.syncIfStale. onDismissing does nothing.
 */
package com.norvanex.moduleuser.ui.view;

import com.norvanex.moduleuser.utils.BookmarkSyncHelper;

class FolderDialogCloseCallback implements per.goweii.anylayer.Layer.OnDismissListener {
    final FolderBookmarkView folderView;

    FolderDialogCloseCallback(FolderBookmarkView folderView) {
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
