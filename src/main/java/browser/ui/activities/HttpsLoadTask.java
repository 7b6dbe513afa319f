package browser.ui.activities;

/**
 * Opens the bare replacement host over https, with no path.
 */
class HttpsLoadTask implements Runnable {
    final LoadUrlTask task;
    final String host;

    HttpsLoadTask(final LoadUrlTask task, final String host) {
        this.task = task;
        this.host = host;
    }

    @Override
    public void run() {
        task.homeActivity.openUrl("https://" + host);
    }
}
