package com.norvanex.modulechat.ui;

import android.view.View;

import com.norvanex.modulechat.R;
import com.norvanex.modulechat.beans.ChatMessage;

class ErrorRunnable implements Runnable {
    private final StreamRunnableHolder holder;

    ErrorRunnable(final StreamRunnableHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        try {
            holder.activity.appendAnswer(holder.activity.getString(R.string.ai_error), holder.messageId);
            // Takes the last message as the one being answered; an empty list throws and is
            // swallowed by the catch below.
            int i = holder.activity.messages.size() - 1;
            ((ChatMessage) holder.activity.messages.get(i)).setFinished(true);
            holder.activity.messageAdapter.m(i);
            holder.activity.chatRecycler.A1(i);
            // Restores the input controls so the user can send again after the error.
            holder.activity.bottomBar.setVisibility(View.GONE);
            holder.activity.sendButton.setVisibility(View.VISIBLE);
            holder.activity.inputEdit.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
