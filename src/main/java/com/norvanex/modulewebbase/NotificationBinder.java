/*
 * Wires the three buttons of the custom notification layout used for page messages on tablets.
 * Each button gets its own listener holding this binder and the notification, so the listener
 * reaches the host, tab and pending prompt through the binder's fields. The never-show listener,
 * for example, uses host and tab title for its record and cancels prompt.
 */
package com.norvanex.modulewebbase;

import android.view.View;
import android.widget.TextView;

import com.kongzue.dialog.v3.Notification;

import browser.api.CancellableAction;
import browser.api.WebTab;

class NotificationBinder implements Notification.OnBindView {
    final WebPermissionPrompter prompter;
    final CancellableAction prompt;
    final String host;
    final WebTab tab;

    NotificationBinder(final WebPermissionPrompter prompter, final CancellableAction prompt, final String host, final WebTab tab) {
        this.prompter = prompter;
        this.prompt = prompt;
        this.host = host;
        this.tab = tab;
    }

    @Override
    public void onBind(Notification notification, View v) {
        TextView gotIt = (TextView) v.findViewById(R.id.btn_reply);
        TextView close = (TextView) v.findViewById(R.id.dismiss);
        TextView neverShow = (TextView) v.findViewById(R.id.neverShow);
        gotIt.setOnClickListener(new ReplyClickListener(this, notification));
        neverShow.setOnClickListener(new NeverShowClickListener(this, notification));
        close.setOnClickListener(new DismissClickListener(this, notification));
    }
}
