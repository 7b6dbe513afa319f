/*
 * Sends bookmark menu actions from the desktop bookmark list back to its DesktopBookmarkView,
 * reached through the owning BookmarkItemListener. Delete runs asynchronously, refresh redraws the
 * visible level, and preview opens the URL in a light app.
 */
package com.norvanex.moduleuser.ui.view;

import com.example.moduledatabase.sql.model.NewBookmarkBean;
import com.norvanex.moduleuser.utils.BookmarkMenuHelper;
import com.norvanex.moduleuser.utils.BookmarkUtils;

import app.util.ActivityLauncher;

class BookmarkActionListener implements BookmarkMenuHelper.BookmarkActionCallback {
    final BookmarkItemListener itemListener;

    BookmarkActionListener(BookmarkItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public void onDelete(NewBookmarkBean bean) {
        itemListener.bookmarkView.deleteBookmarkAsync(bean);
    }

    @Override
    public void onRefresh(NewBookmarkBean bean) {
        // With more than one entry on mFolderStack, the top folder's children are sorted again and
        // shown. Otherwise loadInitialData rebuilds the list from the start.
        if (itemListener.bookmarkView.mFolderStack.size() > 1) {
            itemListener.bookmarkView.setAdapterData(new java.util.ArrayList<>(BookmarkUtils.sortBookmarks(itemListener.bookmarkView.mFolderStack.peek().getChildren())));
        } else {
            itemListener.bookmarkView.loadInitialData();
        }
    }

    @Override
    public void onPreview(String url) {
        ActivityLauncher.startLightApp(itemListener.bookmarkView.mContext, url);
    }
}
