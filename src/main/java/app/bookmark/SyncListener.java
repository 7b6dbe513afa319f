/*
 * Maps each option of the sync dialog to a BookmarkSyncHelper or BookmarkCloudSync call on the
 * layer's activity. Each call gets the layer's current sync callback. For most options, a
 * completion runnable comes back through this object to refresh the layer. Toggling the sync
 * service instead handles the result inline, broadcasting a sync event and updating the badge of
 * the topmost folder view.
 */
package app.bookmark;

import android.view.View;

import com.norvanex.modulebase.events.SyncBookmarkEvent;
import com.norvanex.moduleuser.ui.view.FolderBookmarkView;
import com.norvanex.moduleuser.utils.BookmarkCloudSync;
import com.norvanex.moduleuser.utils.BookmarkSyncHelper;

import org.greenrobot.eventbus.EventBus;

class SyncListener implements BookmarkSyncDialog2.SyncOptionListener {
    /**
     * Package-visible so the completion runnables can reach the layer.
     */
    final BookmarkLayer layer;
    SyncListener(BookmarkLayer layer) { this.layer = layer; }

    @Override
    public void onLocalToCloud() {
        // The local-to-cloud option calls download with true. Completion runs UploadDoneRunnable,
        // which posts a SyncBookmarkEvent and refreshes.
        BookmarkSyncHelper.download(layer.getActivity(), true,
                new UploadDoneRunnable(this), layer.getCurrentSyncCallback());
    }
    @Override
    public void onCloudToLocal() {
        BookmarkSyncHelper.pullBookmarks(layer.getActivity(),
                new ReloadRunnable(this), layer.getCurrentSyncCallback());
    }
    @Override
    public void onClearCloud() {
        // The clear-cloud option goes through checkPermissionThenUpload, and SyncDoneRunnable
        // follows on completion.
        BookmarkSyncHelper.checkPermissionThenUpload(layer.getActivity(),
                new SyncDoneRunnable(this), layer.getCurrentSyncCallback());
    }
    @Override
    public void onMerge() {
        // Passes true where the dismiss listeners pass false, together with a refresh runnable.
        BookmarkSyncHelper.syncIfStale(layer.getActivity(), true,
                new RefreshRunnable(this), layer.getCurrentSyncCallback());
    }
    @Override
    public void onToggleSync(boolean enable) {
        // The result value is not inspected. The event, refresh and badge update run whatever the
        // toggle outcome was.
        BookmarkCloudSync.setServiceEnabled(layer.getActivity(), enable, result -> {
            EventBus.getDefault().post(new SyncBookmarkEvent(3));
            layer.refreshCurrent();
            // Refresh the sync badge of the folder view on top of the stack
            if (!layer.layerStack.isEmpty()) {
                // The last element of layerStack is the view currently on top. An empty stack is
                // skipped to avoid an index error.
                View top = layer.layerStack.get(layer.layerStack.size() - 1);
                if (top instanceof FolderBookmarkView) {
                    ((FolderBookmarkView) top).refreshSyncStatus();
                }
            }
        });
    }
}
