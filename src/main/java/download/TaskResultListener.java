/*
 * Reports a task outcome: a TaskResult on success, or a Throwable on error.
 */
package download;

import result.TaskResult;
import task.DownloadTask;

public interface TaskResultListener {
    void onSuccess(DownloadTask task, TaskResult result);
    void onError(DownloadTask task, Throwable e);
}
