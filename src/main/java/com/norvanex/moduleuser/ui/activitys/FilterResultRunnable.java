/*
 * Runs on the UI thread after a local keyword filter: it appends the matches to the activity's
 * list, refreshes the adapter, then starts the web search for the same keyword.
 */
package com.norvanex.moduleuser.ui.activitys;

import java.util.ArrayList;

class FilterResultRunnable implements Runnable {
    final SearchFilterCallback callback;
    final ArrayList list;

    @Override
    public void run() {
        callback.activity.dingyueList.addAll(list);
        callback.activity.adapter.notifyDataSetChanged();
        callback.activity.searchBaidu(callback.keyword);
    }

    FilterResultRunnable(SearchFilterCallback searchFilterCallback, ArrayList arrayList) {
        this.callback = searchFilterCallback;
        this.list = arrayList;
    }
}
