/*
 * Receives the outcome of a cloud export call on the UI thread of the activity held by
 * handler.safeUtil and closes the TipDialog. A returned non-empty string opens the QR code dialog
 * and closes safeUtil; any other result shows a failure toast.
 */
package com.norvanex.modulefunc.safe;

import android.app.Activity;
import android.text.TextUtils;

import com.kongzue.dialog.v3.TipDialog;
import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.utils.CloudApiClient;

import app.util.ToastUtils;

class ExportResultListener implements CloudApiClient.ApiCallback {
    final ActionHandler handler;
    
    ExportResultListener(ActionHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(Object result) {
        ((Activity) handler.safeUtil.mContext).runOnUiThread(() -> {
            TipDialog.dismiss();
            // Any result that is not a non-empty String, such as null or another object type,
            // leaves handled false and ends in the generic failure toast.
            boolean handled = false;
            if (result instanceof String) {
                String qrCodeUrl = (String) result;
                if (!TextUtils.isEmpty(qrCodeUrl)) {
                    handled = true;
                    SafeUtil.showQrCodeDialog((Activity) handler.safeUtil.mContext, qrCodeUrl);
                    handler.safeUtil.dismiss();
                }
            }
            if (!handled) {
                ToastUtils.showToastResource(R.string.fail);
            }
        });
    }

    @Override
    public void onFailure2() {
        ((Activity) handler.safeUtil.mContext).runOnUiThread(() -> {
            TipDialog.dismiss();
            ToastUtils.showToastResource(R.string.fail);
        });
    }

    @Override
    public void onFailureMessage(String msg) {
        ((Activity) handler.safeUtil.mContext).runOnUiThread(() -> {
            TipDialog.dismiss();
            // A server message is shown as is unless it is null, empty or the literal "empty",
            // which fall back to the generic failure text.
            if (TextUtils.isEmpty(msg) || "empty".equals(msg)) {
                ToastUtils.showToastResource(R.string.fail);
            } else {
                ToastUtils.showToastText(msg);
            }
        });
    }
}
