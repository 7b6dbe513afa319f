/*
 * Replaces the topics of the adapter reached through loader.clickListener with the given items,
 * then notifies that adapter to rebind every row.
 */
package com.norvanex.luntan.adapter;

import java.util.ArrayList;

class TopicUpdateTask implements Runnable {
    final TopicLoader loader;
    final ArrayList items;

    TopicUpdateTask(TopicLoader topicLoader, ArrayList items) {
        this.loader = topicLoader;
        this.items = items;
    }

    @Override
    public void run() {
        loader.clickListener.adapter.topics.clear();
        loader.clickListener.adapter.topics.addAll(items);
        loader.clickListener.adapter.notifyDataSetChanged();
    }
}
