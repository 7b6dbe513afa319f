package com.norvanex.luntan.adapter;

import android.view.View;

/**
 * Click on a topic tab: the tab becomes the only selected one (TopicLoader rebuilds the list) and
 * the adapter's listener gets the position.
 */
class TopicClickListener implements View.OnClickListener {
    final TopicAdapter adapter;
    final int position;

    TopicClickListener(TopicAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        new Thread(new TopicLoader(this)).start();
        if (adapter.listener != null) {
            adapter.listener.onItemClick(position);
        }
    }
}
