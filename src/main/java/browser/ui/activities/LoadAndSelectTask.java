/*
 * Reloads the download list for a newly chosen category on a worker thread, then posts
 * SelectTypeTask to highlight that category's label.
 */
package browser.ui.activities;

class LoadAndSelectTask implements Runnable {
        final DownloadedActivity activity;
        final int position;

        LoadAndSelectTask(final DownloadedActivity activity, final int position) {
            this.activity = activity;
            this.position = position;
        }

        @Override
        public void run() {
            try {
                this.activity.reloadList();
                // Highlighting waits until reloadList has returned, and any exception is logged.
                this.activity.runOnUiThread(new SelectTypeTask(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
}
