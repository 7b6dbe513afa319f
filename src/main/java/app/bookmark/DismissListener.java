/*
 * When the bookmark layer closes, it refreshes the current view and asks the sync helper to sync
 * if the data is stale.
 */
package app.bookmark;

import com.norvanex.moduleuser.utils.BookmarkSyncHelper;

import per.goweii.anylayer.Layer;

class DismissListener implements Layer.OnDismissListener {
    private final BookmarkLayer layer;
    DismissListener(BookmarkLayer layer) { this.layer = layer; }
    /**
     * Nothing needs to happen while the layer is still animating out.
     */
    @Override public void onDismissing(Layer anyLayer) {}
    @Override
    public void onDismissed(Layer anyLayer) {
        layer.refreshCurrent();
        // The false flag and null runnable match the call in SaveResultListener. Only the layer's
        // current callback receives the outcome.
        BookmarkSyncHelper.syncIfStale(layer.getActivity(), false, null, layer.getCurrentSyncCallback());
    }

}
