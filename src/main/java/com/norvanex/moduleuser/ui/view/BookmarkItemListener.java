/*
 * Handles taps on the desktop bookmark list for DesktopBookmarkView. A folder tap pushes onto the
 * view's folder and scroll stacks and shows that folder's sorted children. A bookmark tap posts a
 * sticky HomeActivityEvent with the URL, then dismisses through mBackListener. A star tap toggles
 * the star and refilters. A long press opens the cloud menu or the local bookmark menu. Drag and
 * selection callbacks do nothing.
 */
package com.norvanex.moduleuser.ui.view;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.bookmark.BookmarkAdapter;

import app.prefs.BookmarkPrefs;
import com.example.moduledatabase.sql.model.NewBookmarkBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.moduleuser.utils.BookmarkMenuHelper;
import com.norvanex.moduleuser.utils.BookmarkUtils;

import java.util.Locale;

class BookmarkItemListener implements BookmarkAdapter.BookmarkItemCallback {
    final DesktopBookmarkView bookmarkView;

    BookmarkItemListener(DesktopBookmarkView bookmarkView) {
        this.bookmarkView = bookmarkView;
    }

    @Override
    public void onFolderClick(NewBookmarkBean bean) {
        // 文件夹点击：无论是否在编辑模式都进入
        bookmarkView.saveCurrentFolderScrollState();
        bookmarkView.requestScrollRestore(0, 0);
        // Each folder push is paired with a fresh ScrollState push, so mScrollStateStack stays the
        // same depth as mFolderStack.
        bookmarkView.mFolderStack.push(bean);
        bookmarkView.mScrollStateStack.push(new DesktopBookmarkView.ScrollState());
        // 进入子文件夹时退出星标筛选
        if (bookmarkView.mStarFilterOn) {
            bookmarkView.mStarFilterOn = false;
            bookmarkView.updateFabUi();
        }
        bookmarkView.setAdapterData(new java.util.ArrayList<>(BookmarkUtils.sortBookmarks(bean.getChildren())));
        bookmarkView.refreshSwipeDirection();
        bookmarkView.updateBreadcrumb();
        bookmarkView.notifyPageStateChanged();
    }

    @Override
    public void onBookmarkClick(NewBookmarkBean bean) {
                try {
                    // BOOKOPENTYPE defaults to false. When true, ordinary URLs post TOURLADDTAB;
                    // otherwise they post TOURLDECTIP.
                    boolean setting = BookmarkPrefs.getBoolean("BOOKOPENTYPE", false);
                    String url = bean.getUrl();
                    // Case-insensitive check with Locale.ROOT, so "JavaScript:void(0)" also
                    // matches. Such URLs always post TOURLDECTIP, whatever the setting.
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
                    // A null URL throws at toLowerCase and is caught here. No event is posted, but
                    // the dismiss below still runs.
                    e.printStackTrace();
                }
                if (bookmarkView.mBackListener != null) {
                    bookmarkView.mBackListener.onDismiss();
                }
    }

    @Override
    public void onStarClick(NewBookmarkBean bean) {
                android.content.Context ctx = bookmarkView.getContext();
                if (ctx == null) return;
                BookmarkAdapter.toggleStar(ctx, bean);
                bookmarkView.applyStarFilter();
                bookmarkView.updateStarFabVisibility();
    }

    @Override
    public void onItemLongClick(View anchorView, NewBookmarkBean bean) {
        if (bookmarkView.isCurrentCloudDevice()) {
            // The cloud id is preferred, and the local id is used only when yunid is empty. The
            // two fixed desktop root ids get no menu at all.
            String bookmarkId = TextUtils.isEmpty(bean.getYunid()) ? bean.getId() : bean.getYunid();
            if (TextUtils.equals(bookmarkId, "desktop:toolbar")
                    || TextUtils.equals(bookmarkId, "desktop:other")) {
                return;
            }
            bookmarkView.showCloudBookmarkMenu(bean);
            return;
        }
        // Local bookmarks use the shared menu. Its actions come back through a
        // BookmarkActionListener bound to this listener, and the closing callback dismisses
        // through mBackListener when one is set.
        BookmarkMenuHelper.showBookmarkMenu(bookmarkView, bookmarkView.getContext(), bean,
                new BookmarkActionListener(this), true,
                () -> {
                    if (bookmarkView.mBackListener != null) {
                        bookmarkView.mBackListener.onDismiss();
                    }
                });
    }

    @Override
    public void onDragEnd(RecyclerView.ViewHolder holder) {
        // 桌面书签视图不支持拖拽排序
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder) {
        // 桌面书签视图不支持拖拽
    }

    @Override
    public void onSelectionChanged(int position) {
        // 桌面书签视图不支持选择模式
    }
}
