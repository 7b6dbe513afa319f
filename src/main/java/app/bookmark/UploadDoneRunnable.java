/*
 * Completion step for SyncListener.onLocalToCloud. It broadcasts a SyncBookmarkEvent with code 3,
 * then refreshes the current bookmark view.
 */
package app.bookmark;

import com.norvanex.modulebase.events.SyncBookmarkEvent;

import org.greenrobot.eventbus.EventBus;

class UploadDoneRunnable implements Runnable {
    private final SyncListener syncListener;
    UploadDoneRunnable(SyncListener syncListener) { this.syncListener = syncListener; }
    @Override public void run() {
        // Posting before refreshCurrent mirrors SyncDoneRunnable. Other subscribers see the event
        // before the layer redraws.
        EventBus.getDefault().post(new SyncBookmarkEvent(3));
        syncListener.layer.refreshCurrent();
    }

}
