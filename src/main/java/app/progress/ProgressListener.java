/*
 * Callback for a new progress value and for changes to its min–max range.
 */
package app.progress;

public interface ProgressListener {
    void onProgress(int progress);

    void onRangeChanged(int min, int max);
}
