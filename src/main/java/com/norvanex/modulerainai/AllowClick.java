/*
 * Dialog button listener with the same approve action as AllowButtonClick, used for the OK button
 * of the three-button alert dialog in ChromeClient.onJsAlert. It resolves the alert through onRun
 * and returns false, so the dialog closes normally.
 */
package com.norvanex.modulerainai;

import android.view.View;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;

import browser.api.JsResult2;

class AllowClick implements OnDialogButtonClickListener {
    final ChromeClient chromeClient;
    final JsResult2 result;

    AllowClick(final ChromeClient chromeClient, final JsResult2 result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }

    @Override
    public boolean onClick(BaseDialog baseDialog, View v) {
        result.onRun();
        return false;
    }
}
