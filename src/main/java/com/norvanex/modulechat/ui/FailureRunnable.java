/*
 * Handles a failed stream on the UI thread: restores the input controls, then flags the last
 * message failed and finished and refreshes its row.
 */
package com.norvanex.modulechat.ui;

import android.view.View;


class FailureRunnable implements Runnable {
    private final StreamListener listener;

    FailureRunnable(final StreamListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Controls are restored before the try so they come back even if the message list is empty
        // and the update below throws.
        listener.activity.showKeyboardView.setVisibility(View.GONE);
        listener.activity.send.setVisibility(View.VISIBLE);
        listener.activity.edittext.setEnabled(true);
        try {
            int i = listener.activity.messages.size() - 1;
            listener.activity.messages.get(i).setFailed(true);
            listener.activity.messages.get(i).setFinished(true);
            listener.activity.messageAdapter.notifyItemChanged(i);
            listener.activity.chatRecycler.smoothScrollToPosition(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
