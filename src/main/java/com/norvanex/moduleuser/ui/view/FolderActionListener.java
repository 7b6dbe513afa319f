/*
 * Sends bookmark menu actions from the folder bookmark list back to FolderBookmarkView through
 * FolderItemListener. Delete runs asynchronously, refresh reloads the current folder, and preview
 * opens the URL in a light app.
 */
package com.norvanex.moduleuser.ui.view;

import com.example.moduledatabase.sql.model.NewBookmarkBean;
import com.norvanex.moduleuser.utils.BookmarkMenuHelper;

import app.util.ActivityLauncher;

class FolderActionListener implements BookmarkMenuHelper.BookmarkActionCallback {
    final FolderItemListener itemListener;

    FolderActionListener(FolderItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public void onDelete(NewBookmarkBean bean) {
        itemListener.folderView.deleteBookmarkAsync(bean);
    }

    @Override
    public void onRefresh(NewBookmarkBean bean) {
        itemListener.folderView.reloadCurrentFolder();
    }

    @Override
    public void onPreview(String url) {
        ActivityLauncher.startLightApp(itemListener.folderView.mContext, url);
    }
}
