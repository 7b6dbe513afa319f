package com.norvanex.modulechat.ui;

import com.norvanex.modulechat.beans.ChatMessage;
import com.norvanex.modulechat.beans.ContentBean;
import com.norvanex.modulecommon.ApiClient;

import java.util.ArrayList;

/**
 * Result of the key check sent before an answer: "1" lets the answer stream, anything else shows
 * the error string in its place.
 */
class StreamRunnableHolder implements ApiClient.StringCallback {
    final ChatActivity activity;
    final ChatMessage answer;
    final ArrayList<ContentBean> requestMessages;
    final long messageId;

    StreamRunnableHolder(ChatActivity activity, ChatMessage answer, ArrayList<ContentBean> requestMessages, long messageId) {
        this.activity = activity;
        this.answer = answer;
        this.requestMessages = requestMessages;
        this.messageId = messageId;
    }

    @Override
    public void onResult(String result) {
        if ("1".equals(result)) {
            activity.runOnUiThread(new AddMessageRunnable(this));
        } else {
            activity.runOnUiThread(new ErrorRunnable(this));
        }
    }
}
