/*
 * Pushes the owning task's progress value into the activity's progress bar, and does nothing when
 * the bar is null.
 */
package browser.ui.activities;

import com.norvanex.modulebase.views.progress.AnimatedProgressBar;

class ProgressUpdateTask implements Runnable {
    final HomeActivityProgressTask owner;

    ProgressUpdateTask(final HomeActivityProgressTask t) {
        owner = t;
    }

    @Override
    public void run() {
        AnimatedProgressBar progressBar = owner.homeActivity.progressBar;
        if (progressBar != null) {
            progressBar.setProgress(owner.progress);
        }
    }
}
