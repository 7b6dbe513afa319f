/*
 * Stops the current load and reopens the address with "://greasyfork.org" replaced by the
 * configured host, keeping the scheme and path.
 */
package browser.ui.activities;

class GreasyForkHostReplaceTask implements Runnable {
    final LoadUrlTask task;
    final String host;

    GreasyForkHostReplaceTask(final LoadUrlTask task, final String host) {
        this.task = task;
        this.host = host;
    }

    @Override
    public void run() {
        task.homeActivity.webTab.stopLoading();
        task.homeActivity.openUrl(task.url.replace("://greasyfork.org", "://" + host));
    }
}
