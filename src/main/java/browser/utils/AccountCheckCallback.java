/*
 * Turns the reply of a CloudApiClient request into the next login step. Both outcomes run on the
 * UI thread of owner.mContext and close the pending TipDialog first. Failure offers registration,
 * and success moves on to the password step.
 */
package browser.utils;

import android.app.Activity;
import android.view.View;

import com.kongzue.dialog.v3.TipDialog;
import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.ViewHelper;
import com.norvanex.modulemain.R;

class AccountCheckCallback implements CloudApiClient.ApiCallback {
    final LoginScreenUtil owner;

    AccountCheckCallback(final LoginScreenUtil outer) {
        owner = outer;
    }

    @Override
    public void onFailure2() {
         ((Activity) owner.mContext).runOnUiThread(() -> {
                TipDialog.dismiss();
                // isRegister stays true until success here, or until the layer is dismissed and
                // resets it.
                owner.isRegister = true;
                owner.tvError.setVisibility(View.VISIBLE);
                owner.tvError.setText(R.string.go_register);
                // The error text also becomes the link into step 3.
                owner.tvError.setOnClickListener(v -> owner.showStep(3));
        });
    }

    @Override
    public void onSuccess(Object data) {
         ((Activity) owner.mContext).runOnUiThread(() -> {
                TipDialog.dismiss();
                owner.isRegister = false;
                owner.showStep(2);
        });
    }

    @Override
    public void onFailureMessage(String errorMessage) {
        ViewHelper.apply(this, errorMessage);
    }
}
