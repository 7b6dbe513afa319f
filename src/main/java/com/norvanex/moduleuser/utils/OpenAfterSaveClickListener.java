/*
 * Open action for the snackbar built by ShowImportSuccessAfterSaveRunnable; a click posts a
 * NEWINTENT HomeActivityEvent carrying "openBooki" to the default EventBus.
 */
package com.norvanex.moduleuser.utils;

import com.norvanex.modulebase.events.HomeActivityEvent;

import org.greenrobot.eventbus.EventBus;

class OpenAfterSaveClickListener implements android.view.View.OnClickListener {

    final ShowImportSuccessAfterSaveRunnable successRunnable;

    OpenAfterSaveClickListener(ShowImportSuccessAfterSaveRunnable si) {
        successRunnable = si;

    }

    public void onClick(android.view.View v) {
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.NEWINTENT, "openBooki"));
    }
}
