/*
 * Callback handed a list of DownloadTask objects through onTasksChanged.
 */
package download;

import java.util.List;

import task.DownloadTask;

public interface TaskListCallback {
    void onTasksChanged(List<DownloadTask> tasks);
}
