package com.norvanex.modulewebbase;

import android.view.View;

import com.kongzue.dialog.v3.Notification;

/**
 * "Got it" on a page alert shown as a notification: answers the page's dialog and closes the
 * notification.
 */
class ReplyClickListener implements View.OnClickListener {
    final NotificationBinder binder;
    final Notification notification;

    ReplyClickListener(final NotificationBinder binder, final Notification notification) {
        this.binder = binder;
        this.notification = notification;
    }

    @Override
    public void onClick(View v) {
        notification.dismiss();
        binder.prompt.onReady();
    }
}
