/*
 * Dialog button listener that asks the current tab of the browser activity held by
 * handler.safeUtil to clear data for a host.
 */
package com.norvanex.modulefunc.safe;

import android.view.View;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;

import browser.api.BrowserActivity;

class ClearDataClickListener implements OnDialogButtonClickListener {
    final ActionHandler handler;
    
    ClearDataClickListener(ActionHandler handler) {
        this.handler = handler;
    }

    @Override
    public boolean onClick(BaseDialog baseDialog, View v) {
        // Any failure, including a context that is not a BrowserActivity, is swallowed so the
        // click still returns normally.
        try {
            ((BrowserActivity) handler.safeUtil.mContext).getCurrentTab().clearDataFromHost("");
        } catch (Exception ignore) {
        }
        return false;
    }
}
