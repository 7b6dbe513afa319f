/*
 * Filters the settings on the calling thread, then posts the results to the UI thread, tagged with
 * the generation number captured when the task was created.
 */
package browser.ui.activities;

import java.util.List;

class SearchTask implements Runnable {
    final SettingsActivity activity;
    final String query;
    final int generation;

    SearchTask(final SettingsActivity activity, final String query, final int generation) {
        this.activity = activity;
        this.query = query;
        this.generation = generation;
    }

    @Override
    public void run() {
        List results = activity.filterSearchResults(query);
        activity.runOnUiThread(new SearchResultsApplier(this, results));
    }
}
