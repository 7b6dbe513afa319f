package com.norvanex.moduleuser.utils;

import com.norvanex.modulebase.events.HomeActivityEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Open action for the merge tip. It posts a NEWINTENT event with "openBooki".
 */
class OpenBookmarksClickListener implements android.view.View.OnClickListener {

    final ShowMergeTipRunnable this$1;

    OpenBookmarksClickListener(ShowMergeTipRunnable smt) {
        this$1 = smt;
    }

    public void onClick(android.view.View v) {
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.NEWINTENT, "openBooki"));
    }
}
