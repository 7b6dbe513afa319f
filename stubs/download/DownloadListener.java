// Stand-in for jeffmony VideoDownloader's DownloadListener (com.jeffmony.downloader.listener): the
// task events the manager (l4.VideoDownloadManager) reports.
package download;

import p4.VideoTaskItem;

public interface DownloadListener {
    /** Task added, nothing done yet. */
    void onDownloadDefault(VideoTaskItem task);

    /** Download failed. */
    void onDownloadError(VideoTaskItem task);

    /** Paused. */
    void onDownloadPause(VideoTaskItem task);

    /** Waiting for a free slot. */
    void onDownloadPending(VideoTaskItem task);

    /** Preparing (playlist being read). */
    void onDownloadPrepare(VideoTaskItem task);

    /** Progress: percent in getPercent(), speed text in getSpeedString(), size in getDownloadSizeString(). */
    void onDownloadProgress(VideoTaskItem task);

    /** Started. */
    void onDownloadStart(VideoTaskItem task);

    /** Finished: the output file is getFilePath(). */
    void onDownloadSuccess(VideoTaskItem task);

    /** An error outside any one task. */
    void onError(Exception e);

    /** Task deleted. */
    void onDownloadDelete(VideoTaskItem task);

    /** Merging segments, progress 0..100. */
    void onDownloadMerge(VideoTaskItem task, float progress);
}
