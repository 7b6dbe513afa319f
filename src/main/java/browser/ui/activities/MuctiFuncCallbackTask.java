package browser.ui.activities;

/**
 * UI-thread step once the mobile address answered: the tab loads it.
 */
class MuctiFuncCallbackTask implements Runnable {
    final MuctiFuncCallback callback;

    MuctiFuncCallbackTask(final MuctiFuncCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.webTab.loadUrl(callback.url);
    }
}
