/*
 * Hands a Gitee .zip address to the activity's downloader with blank name, type and size fields,
 * swallowing any exception thrown.
 */
package browser.ui.activities;

class GiteeZipDownloadTask implements Runnable {
    final LoadUrlTask task;

    GiteeZipDownloadTask(final LoadUrlTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.homeActivity.downloadFile(task.url, "", "", "", -1L, "", "", false);
        } catch (Exception ignored) {
        }
    }
}
