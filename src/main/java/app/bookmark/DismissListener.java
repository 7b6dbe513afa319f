package app.bookmark;

import com.norvanex.moduleuser.utils.BookmarkSyncHelper;

import per.goweii.anylayer.Layer;

/**
 * Runs when the layer is dismissed: redraws, then syncs to the cloud in the background.
 */
class DismissListener implements Layer.p_2 {
    private final BookmarkLayer layer;
    DismissListener(BookmarkLayer layer) { this.layer = layer; }
    @Override public void a(Layer anyLayer) {}
    @Override
    public void b(Layer anyLayer) {
        layer.refreshCurrent();
        BookmarkSyncHelper.syncIfStale(layer.getActivity(), false, null, layer.getCurrentSyncCallback());
    }

}
