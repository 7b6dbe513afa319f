/*
 * Open action for the import-success snackbar from ShowImportSuccessRunnable; a click posts a
 * NEWINTENT HomeActivityEvent with "openBooki" to the default EventBus.
 */
package com.norvanex.moduleuser.utils;

import com.norvanex.modulebase.events.HomeActivityEvent;

import org.greenrobot.eventbus.EventBus;

class OpenImportedClickListener implements android.view.View.OnClickListener {

    final ShowImportSuccessRunnable successRunnable;

    OpenImportedClickListener(ShowImportSuccessRunnable si) {
        successRunnable = si;

    }

    public void onClick(android.view.View v) {
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.NEWINTENT, "openBooki"));
    }
}
