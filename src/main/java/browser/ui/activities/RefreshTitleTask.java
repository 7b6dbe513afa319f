/*
 * Pushes the stored title and URL from a SetUrlTask into the address bar on the UI thread.
 */
package browser.ui.activities;

class RefreshTitleTask implements Runnable {
    final SetUrlTask task;

    RefreshTitleTask(final SetUrlTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.homeActivity.updateAddressBar(task.title, task.url);
    }
}
