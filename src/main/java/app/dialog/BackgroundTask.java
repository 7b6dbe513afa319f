package app.dialog;

import app.browser.nav.NavigationHelper;

/**
 * Runnable that asks NavigationHelper to update. The dialog it holds is not used in run().
 */
class BackgroundTask implements Runnable {
    final CleanCacheDialog dialog;

    BackgroundTask(final CleanCacheDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        NavigationHelper.getInstance().update();
    }
}
