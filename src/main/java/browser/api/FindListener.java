/*
 * Receives find-in-page progress: current match, total matches, and whether counting is done.
 */
package browser.api;

public interface FindListener {

    void onFindResultReceived(int activeMatchOrdinal, int matchCount, boolean isDoneCounting);
}
