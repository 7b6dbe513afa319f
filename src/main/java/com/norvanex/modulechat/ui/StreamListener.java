/*
 * Server-sent-event listener for one streamed answer, keyed by its message id. Each event's JSON
 * is parsed and its text delta posted to the UI thread for appending; close and failure post their
 * own runnables, and close also saves chat history and checks the last message.
 */
package com.norvanex.modulechat.ui;

import android.text.TextUtils;

import com.norvanex.modulechat.beans.ResultBean;

import app.util.BrowserConfig;

import okhttp3.Response;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;

class StreamListener extends EventSourceListener {
    final ChatActivity activity;
    final long messageId;

    StreamListener(final ChatActivity activity, final long messageId) {
        this.activity = activity;
        this.messageId = messageId;
    }

    @Override
    public void onOpen(EventSource eventSource, Response response) {
        super.onOpen(eventSource, response);
    }

    @Override
    public void onEvent(EventSource eventSource, String id, String type,
            String data) {
        try {
            // A malformed payload, empty choices or null delta throws here and is only logged; the
            // stream is not cancelled.
            ResultBean result = BrowserConfig.getInstance().getGson().fromJson(data, ResultBean.class);
            String text = result.getChoices().get(0).getDelta().getContent();

            // Null or empty deltas post nothing.
            if (!TextUtils.isEmpty(text))
                activity.runOnUiThread(new AppendTextRunnable(this, text));
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onEvent(eventSource, id, type, data);
    }

    @Override
    public void onClosed(EventSource eventSource) {
        activity.runOnUiThread(new CloseRunnable(this));
        // These run on the callback thread right away, without waiting for the posted
        // CloseRunnable.
        activity.saveChatHistory(activity.messages);
        activity.checkLastMessage();
        super.onClosed(eventSource);
    }

    @Override
    public void onFailure(EventSource eventSource, Throwable t, Response response) {
        activity.runOnUiThread(new FailureRunnable(this));
        super.onFailure(eventSource, t, response);
    }
}
