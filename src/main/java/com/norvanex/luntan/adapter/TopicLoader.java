package com.norvanex.luntan.adapter;

import android.os.Handler;
import android.os.Looper;

import com.norvanex.luntan.beans.Login;

import java.util.ArrayList;

/**
 * Builds the topic list with only the clicked tab selected, off the UI thread, and hands it to
 * TopicUpdateTask on the UI thread.
 */
class TopicLoader implements Runnable {
    final TopicClickListener clickListener;

    TopicLoader(TopicClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        ArrayList<Login.DataDTO.TopicDTO> items = new ArrayList<>();
        for (int i = 0; i < clickListener.adapter.topics.size(); i++) {
            Login.DataDTO.TopicDTO topic = clickListener.adapter.topics.get(i);
            topic.setSelected(i == clickListener.position);
            items.add(topic);
        }
        new Handler(Looper.getMainLooper()).post(new TopicUpdateTask(this, items));
    }
}
