/*
 * Handles the reply to the SMS send request from owner.sendSmsCode, showing each result as a toast
 * on the UI thread of owner.mContext.
 */
package browser.utils;

import android.app.Activity;

import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.ViewHelper;
import com.norvanex.modulemain.R;

import app.util.ToastUtils;

class SendSmsCodeCallback implements CloudApiClient.ApiCallback {
    final LoginScreenUtil owner;

    SendSmsCodeCallback(final LoginScreenUtil outer) {
        owner = outer;
    }

    @Override
    public void onFailure2() {
         ((Activity) owner.mContext).runOnUiThread(() -> ToastUtils.showShortToast(owner.mContext, owner.mContext.getString(R.string.send_code_error)));
    }

    @Override
    public void onSuccess(Object data) {
         ((Activity) owner.mContext).runOnUiThread(() -> {
                // The success data is shown as the toast text, so it must be a String, or the cast
                // throws.
                ToastUtils.showShortToast(owner.mContext, (String) data);
                // The code button text changes only on success; on failure it is left as it was.
                owner.tvGetCode.setText(R.string.code_get_right);
        });
    }

    @Override
    public void onFailureMessage(String errorMessage) {
        ViewHelper.apply(this, errorMessage);
    }
}
