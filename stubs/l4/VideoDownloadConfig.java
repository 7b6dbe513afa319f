// Stand-in for jeffmony VideoDownloader's VideoDownloadConfig: cache folder, timeouts, parallel
// task count and flags, built by l4.VideoDownloadManager.Build.
package l4;

public class VideoDownloadConfig {
    final String cacheRoot;
    final int readTimeout;
    final int connTimeout;
    final int concurrentCount;
    final boolean ignoreCertErrors;
    final boolean shouldM3U8Merged;

    VideoDownloadConfig(String cacheRoot, int readTimeout, int connTimeout, int concurrentCount,
        boolean ignoreCertErrors, boolean shouldM3U8Merged) {
        this.cacheRoot = cacheRoot;
        this.readTimeout = readTimeout;
        this.connTimeout = connTimeout;
        this.concurrentCount = concurrentCount;
        this.ignoreCertErrors = ignoreCertErrors;
        this.shouldM3U8Merged = shouldM3U8Merged;
    }
}
