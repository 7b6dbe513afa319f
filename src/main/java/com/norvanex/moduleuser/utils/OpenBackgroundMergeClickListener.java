/*
 * Open action for the snackbar from ShowBackgroundMergeTipRunnable; a click posts the same
 * NEWINTENT "openBooki" HomeActivityEvent to the default EventBus as the other open listeners.
 */
package com.norvanex.moduleuser.utils;

import com.norvanex.modulebase.events.HomeActivityEvent;

import org.greenrobot.eventbus.EventBus;

class OpenBackgroundMergeClickListener implements android.view.View.OnClickListener {

    final ShowBackgroundMergeTipRunnable tipRunnable;

    OpenBackgroundMergeClickListener(ShowBackgroundMergeTipRunnable smtr) {
        tipRunnable = smtr;

    }

    public void onClick(android.view.View v) {
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.NEWINTENT, "openBooki"));
    }
}
