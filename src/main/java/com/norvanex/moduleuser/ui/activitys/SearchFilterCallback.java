/*
 * Filters the sources loaded by DingyueManager down to those whose title or introduction contains
 * the keyword, then hands the matches to FilterResultRunnable on the UI thread, which also starts
 * the web search.
 */
package com.norvanex.moduleuser.ui.activitys;

import com.example.moduledatabase.sql.model.DingyueBean;

import dingyue.DingyueManager;

import java.util.ArrayList;

class SearchFilterCallback implements DingyueManager.OnLoadListener {
    final SearchDingyueActivity activity;
    final String keyword;

    @Override
    public void onLoaded(ArrayList<DingyueBean> dingyueBeans) {
        ArrayList<DingyueBean> filtered = new ArrayList<>();
        for (int i = 0; i < dingyueBeans.size(); i++) {
            // Matching is a case-sensitive substring test; an empty keyword matches every entry.
            if (dingyueBeans.get(i).getIntroduction().contains(keyword) || dingyueBeans.get(i).getTitle().contains(keyword))
                filtered.add(dingyueBeans.get(i));
        }
        activity.runOnUiThread(new FilterResultRunnable(this, filtered));
    }

    SearchFilterCallback(SearchDingyueActivity dingyueactivity, String keyword) {
        this.activity = dingyueactivity;
        this.keyword = keyword;
    }
}
