// Stand-in for jeffmony VideoDownloader's IDownloadInfosCallback: receives the manager's list of
// known tasks.
package download;

import java.util.List;

import p4.VideoTaskItem;

public interface IDownloadInfosCallback {
    void onDownloadInfos(List<VideoTaskItem> tasks);
}
