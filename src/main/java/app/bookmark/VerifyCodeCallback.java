/*
 * Handles the reply to a code verification from BindPhoneDialog on the UI thread and ignores it
 * once the dialog is dismissed. A result of 0 stores the phone on the user, notifies the listener
 * and closes the dialog; 1 closes it with a different toast.
 */
package app.bookmark;

import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.ViewHelper;
import com.norvanex.moduleuser.R;

import app.util.ToastUtils;

class VerifyCodeCallback implements CloudApiClient.ApiCallback {
    final String phone;
    private final BindPhoneDialog dialog;

    VerifyCodeCallback(BindPhoneDialog dialog, String phone) {
        this.dialog = dialog;
        this.phone = phone;
    }

    @Override
    public void onSuccess(Object result) {
        dialog.runOnUi(() -> {
            if (!dialog.attached) return; // 检查Dialog是否仍然附加
            int code = (int) result;
            // Any other code leaves the dialog open with no message.
            if (code == 0) {
                // The stored phone is the one captured at tap time, not whatever the input field
                // holds now.
                dialog.user.setPhone(phone);
                if (dialog.listener != null) {
                    dialog.listener.onBound(phone);
                }
                dialog.dismiss();
                ToastUtils.showShortToast(dialog.context, dialog.context.getString(R.string.bind_success));
            } else if (code == 1) {
                dialog.dismiss();
                ToastUtils.showShortToast(dialog.context, dialog.context.getString(R.string.phone_be_binded));
            }
        });
    }

    @Override
    public void onFailure() {
        dialog.runOnUi(() -> {
            if (!dialog.attached) return; // 检查Dialog是否仍然附加
            ToastUtils.showShortToastResource(dialog.context, R.string.code_error);
        });
    }

    @Override
    public void onFailureMessage(String message) {
        ViewHelper.apply(this, message);
    }
}
