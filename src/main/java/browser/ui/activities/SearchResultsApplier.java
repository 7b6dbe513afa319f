/*
 * Runs on the UI thread and applies a SearchTask's results to its SettingsActivity.
 */
package browser.ui.activities;

import browser.utils.SettingsSearchUtil;

import java.util.ArrayList;
import java.util.List;

class SearchResultsApplier implements Runnable {
    final SearchTask task;
    final List results;

    SearchResultsApplier(final SearchTask task, final List results) {
        this.task = task;
        this.results = results;
    }

    @Override
    public void run() {
        // Results are discarded if a newer search has changed searchGeneration or the activity is
        // finishing.
        if (task.generation != task.activity.searchGeneration || task.activity.isFinishing()) return;
        task.activity.searchActive = true;
        task.activity.searchResults = results;
        ArrayList mapped = new ArrayList<>();
        // Each result is unwrapped to its bean before the list is shown.
        for (SettingsSearchUtil.SearchResultBean result : (List<SettingsSearchUtil.SearchResultBean>) results) mapped.add(result.bean);
        task.activity.updateSettleList(mapped);
        task.activity.refreshSearchUi();
    }
}
