package app.bookmark;

import com.norvanex.moduleuser.utils.BookmarkSyncHelper;

import per.goweii.anylayer.c_2;

/**
 * Runs when the bookmark edit layer closes: redraws the current view, then pushes the change to
 * the cloud with no completion callback.
 */
class SaveResultListener implements c_2.p_2 {
    private final UrlInputListener urlListener;
    SaveResultListener(UrlInputListener urlListener) { this.urlListener = urlListener; }
    @Override public void a(c_2 layer) {}
    @Override public void b(c_2 layer) {
        urlListener.menuListener.layer.refreshCurrent();
        BookmarkSyncHelper.syncToCloud(urlListener.menuListener.layer.getActivity(), false, null,
                urlListener.menuListener.layer.currentFolderView());
    }

}
