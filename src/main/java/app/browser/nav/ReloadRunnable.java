/*
 * Posted 500 ms after a restore click; casts the restore task's activity to BrowserActivity and
 * refreshes its tabs.
 */
package app.browser.nav;

import browser.api.BrowserActivity;

class ReloadRunnable implements Runnable {
    final RetryClickListener listener;

    ReloadRunnable(final RetryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ((BrowserActivity) listener.dialog.task.activity).refreshTabs();
    }
}
