/*
 * Refreshes the bookmark layer once a merge sync started by SyncListener.onMerge completes.
 */
package app.bookmark;

class RefreshRunnable implements Runnable {
    private final SyncListener syncListener;
    RefreshRunnable(SyncListener syncListener) { this.syncListener = syncListener; }
    @Override public void run() { syncListener.layer.refreshAfterSync(); }

}
