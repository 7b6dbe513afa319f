/*
 * Handles the reply to a send-code request from BindPhoneDialog, switching to the UI thread and
 * doing nothing if the dialog has been dismissed. Success marks a code as sent, shows the server's
 * text and starts the countdown; failure shows an error and re-enables the button.
 */
package app.bookmark;

import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.ViewHelper;
import com.norvanex.moduleuser.R;

import app.util.ToastUtils;

class SendCodeCallback implements CloudApiClient.ApiCallback {
    final BindPhoneDialog dialog;

    SendCodeCallback(final BindPhoneDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(Object result) {
        dialog.runOnUi(() -> {
            if (!dialog.attached) return; // 检查Dialog是否仍然附加
            dialog.sending = false;
            dialog.codeSent = true;
            ToastUtils.showShortToast(dialog.context, (String) result);
            dialog.startCountdown();
        });
    }

    @Override
    public void onFailure() {
        dialog.runOnUi(() -> {
            if (!dialog.attached) return; // 检查Dialog是否仍然附加
            // Clearing sending lets the user retry at once; no countdown starts.
            dialog.sending = false;
            ToastUtils.showShortToast(dialog.context, dialog.context.getString(R.string.send_code_error));
            dialog.resetCodeButton();
        });
    }

    @Override
    public void onFailureMessage(String message) {
        ViewHelper.apply(this, message);
    }
}
