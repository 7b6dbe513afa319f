/*
 * Download callbacks: progress, a detailed variant with parsed and downloaded counts, failure,
 * finish, messages and timeout.
 */
package download;

public interface ProgressListener {
    void onProgress(float progress, long loaded, long total, float speed);
    void onFailure(Throwable e);
    void onFinish();
    void onMessage(String message);
    void onDetailedProgress(float percent, long loaded, int parsed, int downloaded, float speed);
    void onTimeout(long timeout);
}
