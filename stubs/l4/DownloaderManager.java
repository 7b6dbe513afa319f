// Stand-in for jeffmony VideoDownloader's VideoDownloadManager under the readable name some callers
// import (other callers use l4.VideoDownloadManager): the same manager, tasks keyed by their url.
package l4;

public class DownloaderManager {
    private static final DownloaderManager INSTANCE = new DownloaderManager();

    public static DownloaderManager getInstance() {
        return INSTANCE;
    }

    /** Drops the task with this key (its url), and its cached files when deleteSourceFile is set. */
    public void removeTask(String taskKey, boolean deleteSourceFile) {
        VideoDownloadManager.getInstance().deleteVideoTask(taskKey, deleteSourceFile);
    }

    /** The same as removeTask. */
    public void deleteTask(String taskKey, boolean deleteSourceFile) {
        VideoDownloadManager.getInstance().deleteVideoTask(taskKey, deleteSourceFile);
    }
}
