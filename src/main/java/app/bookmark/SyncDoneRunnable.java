/*
 * Completion step for SyncListener.onClearCloud. It broadcasts a SyncBookmarkEvent with code 3,
 * then refreshes the current bookmark view.
 */
package app.bookmark;

import com.norvanex.modulebase.events.SyncBookmarkEvent;

import org.greenrobot.eventbus.EventBus;

class SyncDoneRunnable implements Runnable {
    private final SyncListener syncListener;
    SyncDoneRunnable(SyncListener syncListener) { this.syncListener = syncListener; }
    @Override public void run() {
        // The event goes out before the local refresh, so other subscribers hear of the change
        // first.
        EventBus.getDefault().post(new SyncBookmarkEvent(3));
        syncListener.layer.refreshCurrent();
    }

}
