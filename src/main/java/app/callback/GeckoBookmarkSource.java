package app.callback;

/**
 * Progress of a bookmark import or sync: called after each bookmark is written.
 */
public interface GeckoBookmarkSource {
    void onProgress(int current, int total);
}
