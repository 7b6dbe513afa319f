/*
 * Shows the error string as the answer text, marks the last message finished and restores the
 * input controls so the user can send again.
 */
package com.norvanex.modulechat.ui;

import android.view.View;

import com.norvanex.modulechat.R;

class ErrorRunnable implements Runnable {
    private final StreamRunnableHolder holder;

    ErrorRunnable(final StreamRunnableHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        try {
            holder.activity.appendAnswer(holder.activity.getString(R.string.ai_error), holder.messageId);
            // Takes the last entry as the current answer; an empty list gives -1, get throws and
            // the catch skips the UI reset.
            int i = holder.activity.messages.size() - 1;
            holder.activity.messages.get(i).setFinished(true);
            holder.activity.messageAdapter.notifyItemChanged(i);
            holder.activity.chatRecycler.smoothScrollToPosition(i);
            holder.activity.showKeyboardView.setVisibility(View.GONE);
            holder.activity.send.setVisibility(View.VISIBLE);
            holder.activity.edittext.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
