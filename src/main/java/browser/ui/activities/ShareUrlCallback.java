/*
 * Handles the URL upload result from the share menu. Each callback moves to the UI thread,
 * dismisses the tip dialog, and then shows a QR code for a returned link or a failure toast.
 */
package browser.ui.activities;

import android.text.TextUtils;

import com.kongzue.dialog.v3.TipDialog;
import com.norvanex.modulefunc.safe.SafeUtil;
import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulemain.R;

import app.util.ToastUtils;

class ShareUrlCallback implements CloudApiClient.ApiCallback {
    final ShareItemListener listener;

    ShareUrlCallback(final ShareItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object result) {
        listener.homeActivity.runOnUiThread(() -> {
            TipDialog.dismiss();
            // A result that is not a String, or is an empty String, falls through to the generic
            // failure toast.
            if (result instanceof String) {
                String url = (String) result;
                if (!TextUtils.isEmpty(url)) {
                    SafeUtil.showQrCodeDialog(listener.homeActivity, url);
                    return;
                }
            }
            ToastUtils.showToastResource(R.string.fail);
        });
    }

    @Override
    public void onFailure2() {
        listener.homeActivity.runOnUiThread(() -> {
            TipDialog.dismiss();
            ToastUtils.showToastResource(R.string.fail);
        });
    }

    @Override
    public void onFailureMessage(String message) {
        listener.homeActivity.runOnUiThread(() -> {
            TipDialog.dismiss();
            // A null or empty message, or the literal "empty", gets the generic failure text. Any
            // other message is shown to the user as is.
            if (TextUtils.isEmpty(message) || "empty".equals(message)) {
                ToastUtils.showToastResource(R.string.fail);
                return;
            }
            ToastUtils.showToastText(message);
        });
    }
}
