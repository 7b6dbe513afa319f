/*
 * Second attempt scheduled by ShowRetryRunnable; it calls display with the same captured
 * arguments, skipping both the visibility check and the suppressed flag.
 */
package com.norvanex.modulefunc.utils;

class RetryRunnable implements Runnable {
    final ShowRetryRunnable showRetry;

    RetryRunnable(final ShowRetryRunnable outer) {
        showRetry = outer;
    }

    @Override
    public void run() {
        showRetry.manager.display(showRetry.context, showRetry.url, showRetry.packageName, showRetry.message, showRetry.actionText, showRetry.action1Listener
                , showRetry.action2Listener, showRetry.moreListener, showRetry.animate);
    }
}
