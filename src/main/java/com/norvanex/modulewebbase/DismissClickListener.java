package com.norvanex.modulewebbase;

import android.view.View;

import com.kongzue.dialog.v3.Notification;

/**
 * "Close" on a page alert shown as a notification: cancels the page's dialog and closes the
 * notification.
 */
class DismissClickListener implements View.OnClickListener {
    final NotificationBinder binder;
    final Notification notification;

    DismissClickListener(final NotificationBinder binder, final Notification notification) {
        this.binder = binder;
        this.notification = notification;
    }

    @Override
    public void onClick(View v) {
        notification.dismiss();
        binder.prompt.cancel();
    }
}
