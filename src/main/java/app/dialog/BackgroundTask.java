package app.dialog;

import custom.CookieHelper;

/**
 * Runnable that removes all cookies. The dialog it holds is not used in run().
 */
class BackgroundTask implements Runnable {
    final CleanCacheDialog dialog;

    BackgroundTask(final CleanCacheDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        CookieHelper.getInstance().clearCookies(null);
    }
}
