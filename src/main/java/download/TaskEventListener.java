package download;

import result.TaskResult;
import task.DownloadTask;

/**
 * Lifecycle events of a task; failures carry only the throwable.
 */
public interface TaskEventListener {
    void onStart(DownloadTask task);
    /** A file that is not a playlist: its final address and length are set on the task. */
    void onSuccess(DownloadTask task);
    void onFail(Throwable e);
    void onCrash(Throwable e);
    void onEnd(DownloadTask task);
    void onResult(DownloadTask task, TaskResult result);
}
