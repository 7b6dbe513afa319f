// Stand-in for jeffmony VideoDownloader's VideoDownloadConfig, under the obfuscated name the
// callers import: cache folder, timeouts, parallel task count and flags, built by l4.h_2.f_2.
package l4;

public class a_2 {
    final String cacheRoot;
    final int readTimeout;
    final int connTimeout;
    final int concurrentCount;
    final boolean ignoreCertErrors;
    final boolean shouldM3U8Merged;

    a_2(String cacheRoot, int readTimeout, int connTimeout, int concurrentCount,
        boolean ignoreCertErrors, boolean shouldM3U8Merged) {
        this.cacheRoot = cacheRoot;
        this.readTimeout = readTimeout;
        this.connTimeout = connTimeout;
        this.concurrentCount = concurrentCount;
        this.ignoreCertErrors = ignoreCertErrors;
        this.shouldM3U8Merged = shouldM3U8Merged;
    }
}
