/*
 * Reopens an update.greasyfork.org address with that host replaced by "update." plus the
 * configured host, keeping scheme and path.
 */
package browser.ui.activities;

class UpdateGreasyForkHostReplaceTask implements Runnable {
    final LoadUrlTask task;
    final String host;

    UpdateGreasyForkHostReplaceTask(final LoadUrlTask task, final String host) {
        this.task = task;
        this.host = host;
    }

    @Override
    public void run() {
        task.homeActivity.openUrl(task.url.replace("://update.greasyfork.org", "://update." + host));
    }
}
