package app.bookmark;

import com.norvanex.moduleuser.utils.BookmarkSyncHelper;

import per.goweii.anylayer.c_2;

/**
 * Runs when the layer is dismissed: redraws, then syncs to the cloud in the background.
 */
class DismissListener implements c_2.p_2 {
    private final BookmarkLayer layer;
    DismissListener(BookmarkLayer layer) { this.layer = layer; }
    @Override public void a(c_2 anyLayer) {}
    @Override
    public void b(c_2 anyLayer) {
        layer.refreshCurrent();
        BookmarkSyncHelper.syncToCloud(layer.getActivity(), false, null, layer.currentFolderView());
    }

}
