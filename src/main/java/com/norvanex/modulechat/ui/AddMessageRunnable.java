/*
 * Runnable that starts streaming a reply, passing the holder's request messages and message id to
 * the activity.
 */
package com.norvanex.modulechat.ui;

class AddMessageRunnable implements Runnable {
    private final StreamRunnableHolder holder;

    AddMessageRunnable(final StreamRunnableHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.activity.startStreaming(holder.requestMessages, holder.messageId);
    }
}
