/*
 * Finds the AI message whose time equals the holder's message id, replaces its content with the
 * error string and re-enables input. When no AI message matches, pending callbacks and messages on
 * the activity's message handler are cleared instead.
 */
package com.norvanex.modulechat.ui;

import android.view.View;

import com.norvanex.modulechat.R;
import com.norvanex.modulechat.beans.ChatMessage;

class MarkErrorRunnable implements Runnable {
    private final MessageErrorHolder holder;

    MarkErrorRunnable(final MessageErrorHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        try {
            // i tracks the adapter position of item, since the for-each loop has no index.
            int i = 0;
            for (Object item : holder.activity.messages) {
                ChatMessage c = (ChatMessage) item;
                if (c.isAi()) {
                    if (c.getTime() == holder.messageId) {
                        c.setContent(holder.activity.activityContext.getString(R.string.ai_error));
                        holder.activity.messageAdapter.notifyItemChanged(i);
                        holder.activity.showKeyboardView.setVisibility(View.GONE);
                        holder.activity.send.setVisibility(View.VISIBLE);
                        holder.activity.edittext.setEnabled(true);
                        // Breaking here skips the last-item check, so a match never clears the
                        // handler.
                        break;
                    }
                }
                // No matching message up to the last one: drop pending callbacks
                if (i == holder.activity.messages.size() - 1)
                    holder.activity.messageHandler.removeCallbacksAndMessages(null);
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
