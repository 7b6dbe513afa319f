/*
 * Runs when the bookmark edit dialog opened by UrlInputListener closes. It refreshes the layer's
 * current view, then triggers a sync only if the data is stale.
 */
package app.bookmark;

import com.norvanex.moduleuser.utils.BookmarkSyncHelper;

import per.goweii.anylayer.Layer;

class SaveResultListener implements Layer.OnDismissListener {
    private final UrlInputListener urlListener;
    SaveResultListener(UrlInputListener urlListener) { this.urlListener = urlListener; }
    @Override public void onDismissing(Layer layer) {}
    @Override public void onDismissed(Layer layer) {
        // The chain UrlInputListener → MenuListener → layer reaches the same BookmarkLayer that
        // opened the toolbox.
        urlListener.menuListener.layer.refreshCurrent();
        // The same refresh-then-sync pair as DismissListener, so a saved bookmark shows up before
        // any sync result arrives.
        BookmarkSyncHelper.syncIfStale(urlListener.menuListener.layer.getActivity(), false, null,
                urlListener.menuListener.layer.getCurrentSyncCallback());
    }

}
