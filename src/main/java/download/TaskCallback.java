/*
 * Callback that receives a single DownloadTask.
 */
package download;

import task.DownloadTask;

public interface TaskCallback {
    void onTask(DownloadTask task);
}
