// Stand-in for the membership screen (com.norvanex.modulecommon.activitys.VipActivity), which
// answers from the maker's billing service: it shows that the user is not a member and lets none
// of what its callers ask for through (adding a home-screen icon, casting, watching together).
package com.norvanex.modulecommon.activitys;

import android.os.Bundle;

import com.norvanex.modulebase.adapters.SettleAdapter;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulemain.R;

import java.util.ArrayList;

import browser.ui.activities.settle.base.SimpleListv2Activity;

public class VipActivity extends SimpleListv2Activity {
    /** The watch-together link its share dialog makes (TogetherShareDialog). */
    public String togetherUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        header.setTitle(R.string.become_vip);
    }

    @Override
    protected void onInitialized() {
        settleBeans = new ArrayList<>();
        settleBeans.add(new SettleActivityBean(-2, getString(R.string.you_are_not_vip), SettleAdapter.ItemType.SELECT, ""));
        refresh();
    }
}
