/*
 * Callbacks for one item of a DownloadGroup, selected by index: errors, stops and byte progress.
 */
package download;

import task.DownloadGroup;

public interface TaskStateListener {
    void onTaskError(DownloadGroup group, int index, Exception e);
    void onTaskStopped(DownloadGroup group, int index);
    void onTaskProgress(DownloadGroup group, int index, long bytes);
}
