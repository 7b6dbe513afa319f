/*
 * Background step of a restore. It sets BrowserSettings.homeCacheKey to false before importing the
 * chosen keys from the backup path held by ShowRestoreSheetRunnable. It then posts
 * DismissTipRunnable to the UI thread.
 */
package browser.ui.activities.settle;

import java.util.HashSet;

import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;

class SaveSelectionTask implements Runnable {

    final SelectionCallback selectionCallback;
    final HashSet selected;

    SaveSelectionTask(final SelectionCallback selectionCallback, final HashSet selected) {
        this.selectionCallback = selectionCallback;
        this.selected = selected;
    }

    @Override
    public void run() {
        MmkvPrefs.putBoolean(BrowserSettings.homeCacheKey, false);
        ShowRestoreSheetRunnable restoreSheet = selectionCallback.restoreSheet;
        restoreSheet.owner.importFromSet(selected, restoreSheet.path);
        restoreSheet.owner.runOnUiThread(new DismissTipRunnable(this));
    }
}
