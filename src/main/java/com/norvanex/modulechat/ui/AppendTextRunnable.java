/*
 * Appends one streamed text chunk to the answer with the listener's message id; StreamListener
 * posts it via runOnUiThread.
 */
package com.norvanex.modulechat.ui;

class AppendTextRunnable implements Runnable {
    private final StreamListener listener;
    private final String text;

    AppendTextRunnable(final StreamListener listener, final String text) {
        this.listener = listener;
        this.text = text;
    }

    @Override
    public void run() {
        listener.activity.appendAnswer(text, listener.messageId);
    }
}
