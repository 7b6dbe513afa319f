/*
 * Checks the SMS code and, on success, chains a second request. The String returned by the check
 * is stored in owner.mSign and passed with accountName to CloudApiClient.loginBySms, whose reply
 * SmsLoginCallback handles. A failed check shows a code-error toast.
 */
package browser.utils;

import android.app.Activity;

import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.ViewHelper;
import com.norvanex.modulemain.R;

import app.util.ToastUtils;

class SmsCodeCheckCallback implements CloudApiClient.ApiCallback {
    final LoginScreenUtil owner;
    final String accountName;

    SmsCodeCheckCallback(final LoginScreenUtil owner, final String accountName) {
        this.owner = owner;
        this.accountName = accountName;
    }

    @Override
    public void onFailure2() {
         ((Activity) owner.mContext).runOnUiThread(() -> ToastUtils.showShortToast(owner.mContext, owner.mContext.getString(R.string.code_error)));
    }

    @Override
    public void onSuccess(Object data) {
        // The value is stored on the owner so SmsLoginCallback can hand it to onLoginSuccess. No
        // UI is touched here, so no runOnUiThread call is made.
        owner.mSign = (String) data;
        // Login with SMS code
        CloudApiClient.getInstance().loginBySms(accountName, owner.mSign, new SmsLoginCallback(this));
    }

    @Override
    public void onFailureMessage(String errorMessage) {
        ViewHelper.apply(this, errorMessage);
    }
}
