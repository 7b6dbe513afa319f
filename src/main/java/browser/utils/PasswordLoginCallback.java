/*
 * Handles the reply to owner.loginWithPassword on the UI thread of owner.mContext, closing the
 * pending TipDialog first. Any onFailure2 is shown as a wrong-password warning.
 */
package browser.utils;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.v3.TipDialog;
import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.ViewHelper;
import com.norvanex.modulemain.R;

class PasswordLoginCallback implements CloudApiClient.ApiCallback {
    final LoginScreenUtil owner;

    PasswordLoginCallback(final LoginScreenUtil outer) {
        owner = outer;
    }

    @Override
    public void onFailure2() {
         ((Activity) owner.mContext).runOnUiThread(() -> {
                TipDialog.dismiss();
                TipDialog.show((AppCompatActivity) owner.mContext, owner.mContext.getString(R.string.pw_wrong), TipDialog.TYPE.WARNING);
        });
    }

    @Override
    public void onSuccess(Object data) {
         ((Activity) owner.mContext).runOnUiThread(() -> {
                TipDialog.dismiss();
                // Success is reported before the layer is dismissed, which is the reverse of
                // SmsLoginCallback and LoginKeyPollCallback.
                if (owner.mCb != null) owner.mCb.onLoginSuccess("");
                if (owner.mLoginLayer != null) {
                    owner.mLoginLayer.dismiss();
                }
        });
    }

    @Override
    public void onFailureMessage(String errorMessage) {
        ViewHelper.apply(this, errorMessage);
    }
}
