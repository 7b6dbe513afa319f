package com.norvanex.modulechat.ui;

import android.view.View;


/**
 * Posted when the stream closes: marks the last answer finished and gives the input back.
 */
class CloseRunnable implements Runnable {
    private final StreamListener listener;

    CloseRunnable(final StreamListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.showKeyboardView.setVisibility(View.GONE);
        listener.activity.send.setVisibility(View.VISIBLE);
        listener.activity.edittext.setEnabled(true);
        try {
            int i = listener.activity.messages.size() - 1;
            listener.activity.messages.get(i).setFinished(true);
            listener.activity.messageAdapter.notifyItemChanged(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
