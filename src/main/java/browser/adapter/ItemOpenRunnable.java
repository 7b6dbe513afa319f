/*
 * When run, passes the task's first and second values to the owning adapter's handleItem and does
 * nothing else.
 */
package browser.adapter;

class ItemOpenRunnable implements Runnable {
    final DownloadListAdapter.ItemOpenTask owner;

    ItemOpenRunnable(final DownloadListAdapter.ItemOpenTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        DownloadListAdapter.ItemOpenTask task = this.owner;
        task.adapter.handleItem(task.first, task.second);
    }
}
