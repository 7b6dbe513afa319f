/*
 * Refreshes the bookmark layer after SyncListener.onCloudToLocal has pulled bookmarks from the
 * cloud.
 */
package app.bookmark;

class ReloadRunnable implements Runnable {
    private final SyncListener syncListener;
    ReloadRunnable(SyncListener syncListener) { this.syncListener = syncListener; }
    @Override public void run() { syncListener.layer.refreshAfterSync(); }

}
