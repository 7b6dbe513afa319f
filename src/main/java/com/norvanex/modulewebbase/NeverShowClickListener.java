/*
 * Handles the never-show button of a page-message notification: it stores an ALERT deny record
 * (value 1) for the binder's host and tab title, then closes the notification and cancels the
 * pending prompt.
 */
package com.norvanex.modulewebbase;

import android.view.View;

import com.kongzue.dialog.v3.Notification;

import app.permissions.PermissionManager;

class NeverShowClickListener implements View.OnClickListener {
    final NotificationBinder binder;
    final Notification notification;

    NeverShowClickListener(final NotificationBinder binder, final Notification notification) {
        this.binder = binder;
        this.notification = notification;
    }

    @Override
    public void onClick(View v) {
        PermissionManager.upsertRecord(binder.host, binder.tab.getTitle(), "ALERT", 1);
        notification.dismiss();
        binder.prompt.cancel();
    }
}
