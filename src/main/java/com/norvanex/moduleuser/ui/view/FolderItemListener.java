/*
 * Handles taps on FolderBookmarkView's list. Folder taps go to the view's listener rather than
 * being opened here. Bookmark taps post a sticky HomeActivityEvent and ask the listener to
 * dismiss. Long presses show the bookmark menu, with a path callback that navigates the view. Star
 * taps toggle and refilter. Drag handles start a drag through mTouchHelper, and selection changes
 * refresh the edit-mode UI.
 */
package com.norvanex.moduleuser.ui.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.bookmark.BookmarkAdapter;

import app.prefs.BookmarkPrefs;
import com.example.moduledatabase.sql.model.NewBookmarkBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.moduleuser.utils.BookmarkMenuHelper;

import java.util.Locale;

class FolderItemListener implements BookmarkAdapter.BookmarkItemCallback {
    final FolderBookmarkView folderView;

    FolderItemListener(FolderBookmarkView folderView) {
        this.folderView = folderView;
    }

    @Override
    public void onFolderClick(NewBookmarkBean bean) {
        // With no listener set, folder taps are ignored.
        if (folderView.mListener != null) {
            folderView.mListener.onFolderOpenRequest(bean);
        }
    }

    @Override
    public void onBookmarkClick(NewBookmarkBean bean) {
                try {
                    // javascript URLs always post TOURLDECTIP. Other URLs post TOURLADDTAB only
                    // when BOOKOPENTYPE is true.
                    boolean setting = BookmarkPrefs.getBoolean("BOOKOPENTYPE", false);
                    String url = bean.getUrl();
                    if (url.toLowerCase(Locale.ROOT).startsWith("javascript")) {
                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(
                                new HomeActivityEvent(HomeActivityEvent.Type.TOURLDECTIP, url));
                    } else {
                        if (setting) {
                            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, url));
                        } else {
                            org.greenrobot.eventbus.EventBus.getDefault().postSticky(
                                    new HomeActivityEvent(HomeActivityEvent.Type.TOURLDECTIP, url));
                        }
                    }
                } catch (Exception e) {
                    // A null URL lands here. No event is posted, but the dismiss below still runs.
                    e.printStackTrace();
                }
                if (folderView.mListener != null) {
                    folderView.mListener.dismiss();
                }
    }

    @Override
    public void onItemLongClick(View anchorView, NewBookmarkBean bean) {
        // There is no cloud branch here: every long press opens this menu. The path callback
        // ignores the bean and navigates by path alone.
        BookmarkMenuHelper.showBookmarkMenuWithPath(folderView, folderView.getContext(), bean,
                new FolderActionListener(this), false,
                () -> {
                    if (folderView.mListener != null) {
                        folderView.mListener.dismiss();
                    }
                },
                (b, path) -> folderView.navigateToBookmarkFolderPath(path));
    }

    @Override
    public void onStarClick(NewBookmarkBean bean) {
                android.content.Context ctx = folderView.getContext();
                if (ctx == null) return;
                BookmarkAdapter.toggleStar(ctx, bean);
                folderView.applyStarFilter();
                folderView.updateStarFabVisibility();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder) {
        int pos = holder.getAdapterPosition();
        // A holder with NO_POSITION (-1) is no longer bound to an adapter row, so no drag is
        // started for it.
        if (pos == RecyclerView.NO_POSITION) return;
        folderView.mTouchHelper.startDrag(holder);
    }

    @Override
    public void onDragEnd(RecyclerView.ViewHolder holder) {
        // 收藏夹页不需要此操作
    }

    @Override
    public void onSelectionChanged(int position) {
        folderView.updateEditModeUI();
    }
}
