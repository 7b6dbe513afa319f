/*
 * Dialog button listener that rejects a pending JavaScript confirm by calling JsResult2.cancel.
 * ChromeClient.onJsConfirm wires it to the cancel button, and that dialog's dismiss listener also
 * cancels the same result.
 */
package com.norvanex.modulerainai;

import android.view.View;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;

import browser.api.JsResult2;

class CancelButtonClick implements OnDialogButtonClickListener {
    final ChromeClient chromeClient;
    final JsResult2 result;

    CancelButtonClick(final ChromeClient chromeClient, final JsResult2 result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }

    @Override
    public boolean onClick(BaseDialog baseDialog, View v) {
        result.cancel();
        return false;
    }
}
