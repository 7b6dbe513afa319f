/*
 * Base class with one method per DownloadTask event, plus an error and a speed callback. Every
 * body executes throw null, which raises NullPointerException. A subclass must therefore override
 * each callback it can receive.
 */
package download;

import task.DownloadTask;

public class TaskAdapter {
    public void onAdded(DownloadTask task) {
        throw null;
    }

    public void onPaused(DownloadTask task) {
        throw null;
    }

    public void onResumed(DownloadTask task) {
        throw null;
    }

    public void onStarted(DownloadTask task) {
        throw null;
    }

    public void onCompleted(DownloadTask task) {
        throw null;
    }

    public void onCancelled(DownloadTask task) {
        throw null;
    }

    public void onWaiting(DownloadTask task) {
        throw null;
    }

    public void onRemoved(DownloadTask task) {
        throw null;
    }

    public void onError(Exception exception) {
        throw null;
    }

    public void onReset(DownloadTask task) {
        throw null;
    }

    public void onSpeedChanged(DownloadTask task, float speedBPS) {
        throw null;
    }
}
