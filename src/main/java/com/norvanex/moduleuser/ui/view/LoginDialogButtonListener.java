/*
 * Handles the button of the need-login prompt shown by SaveBookmarkClickListener. It posts a
 * DIRECTLOGIN HomeActivityEvent on the default EventBus for a subscriber to start login.
 */
package com.norvanex.moduleuser.ui.view;

import android.view.View;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.norvanex.modulebase.events.HomeActivityEvent;

import org.greenrobot.eventbus.EventBus;

class LoginDialogButtonListener implements OnDialogButtonClickListener {

    LoginDialogButtonListener(final SaveBookmarkClickListener saveListener) {
        this.listener = saveListener;
    }

    final SaveBookmarkClickListener listener;

    @Override
    public boolean onClick(BaseDialog dialog, View view) {
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIRECTLOGIN));
        // Returning false lets the dialog close as usual after the click.
        return false;
    }
}
