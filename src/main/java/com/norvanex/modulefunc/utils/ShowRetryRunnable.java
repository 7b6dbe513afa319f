/*
 * Carries the arguments of one showNow request and runs on the UI thread. If a tip is already
 * visible, it hides it and schedules a RetryRunnable 50 ms later on the application handler.
 * Otherwise it calls display directly.
 */
package com.norvanex.modulefunc.utils;

import android.content.Context;
import android.view.View;

import com.norvanex.modulebase.R;
import com.norvanex.modulefunc.activitys.BaseApplication;

class ShowRetryRunnable implements Runnable {
    final SnackBarManager manager;
    final Context context;
    final String url, packageName, message, actionText;
    final View.OnClickListener action1Listener, action2Listener, moreListener;
    final boolean animate;

    ShowRetryRunnable(final SnackBarManager manager, final Context context, final String url, final String packageName
            , final String message, final String actionText, final View.OnClickListener action1Listener
            , final View.OnClickListener action2Listener
            , final View.OnClickListener moreListener, boolean animate) {
        this.manager = manager;
        this.context = context;
        this.url = url;
        this.packageName = packageName;
        this.message = message;
        this.actionText = actionText;
        this.action1Listener = action1Listener;
        this.action2Listener = action2Listener;
        this.moreListener = moreListener;
        this.animate = animate;
    }

    @Override
    public void run() {
        try {
            // On the very first show snackBar is null, so this throws, and the empty catch falls
            // through to display.
            manager.tipView = manager.snackBar.findViewById(R.id.sc_tip);
            if (manager.tipView.getVisibility() == View.VISIBLE) {
                manager.hide();
                // The delay lets the posted hide run and remove the old bar before the new message
                // is displayed.
                BaseApplication.getAppContext().getHandler().postDelayed(new RetryRunnable(this), 50);
                return;
            }
        } catch (Exception e) {
        }
        // Failures in display are printed, not rethrown.
        try {
            manager.display(context, url, packageName, message, actionText, action1Listener
                    , action2Listener, moreListener, animate);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
