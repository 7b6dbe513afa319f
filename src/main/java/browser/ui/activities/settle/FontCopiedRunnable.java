package browser.ui.activities.settle;

/**
 * UI step once the chosen font is copied into place: the list shows the new font while the
 * conversion for pages runs on.
 */
class FontCopiedRunnable implements Runnable {
    final FontUploadTask task;

    FontCopiedRunnable(final FontUploadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.listener.activity.reloadSettings();
    }
}
