/*
 * Open action for the snackbar from ShowMergeTipRunnable; a click posts a NEWINTENT
 * HomeActivityEvent with "openBooki" to the default EventBus.
 */
package com.norvanex.moduleuser.utils;

import com.norvanex.modulebase.events.HomeActivityEvent;

import org.greenrobot.eventbus.EventBus;

class OpenBookmarksClickListener implements android.view.View.OnClickListener {

    final ShowMergeTipRunnable tipRunnable;

    OpenBookmarksClickListener(ShowMergeTipRunnable smt) {
        tipRunnable = smt;
    }

    public void onClick(android.view.View v) {
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.NEWINTENT, "openBooki"));
    }
}
