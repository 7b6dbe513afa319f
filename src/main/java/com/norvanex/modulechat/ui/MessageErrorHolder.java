package com.norvanex.modulechat.ui;

import com.norvanex.modulecommon.ApiClient;

/**
 * Result of the check of a finished answer: "1" keeps it, anything else replaces it with the error
 * string.
 */
class MessageErrorHolder implements ApiClient.StringCallback {
    final ChatActivity activity;
    final long messageId;

    MessageErrorHolder(ChatActivity activity, long messageId) {
        this.activity = activity;
        this.messageId = messageId;
    }

    @Override
    public void onResult(String result) {
        if (!"1".equals(result)) {
            activity.runOnUiThread(new MarkErrorRunnable(this));
        }
    }
}
