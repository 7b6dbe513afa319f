/*
 * Finishes SMS login. On success it dismisses the layer and passes owner.mSign to onLoginSuccess
 * on the UI thread, reaching the owner through the SmsCodeCheckCallback that created it.
 */
package browser.utils;

import android.app.Activity;

import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.ViewHelper;

class SmsLoginCallback implements CloudApiClient.ApiCallback {
    final SmsCodeCheckCallback outer;

    SmsLoginCallback(final SmsCodeCheckCallback callback) {
        outer = callback;
    }

    /**
     * onFailure2 has no body, so this outcome changes no view.
     */
    @Override
    public void onFailure2() {
    }

    @Override
    public void onSuccess(Object data) {
         ((Activity) outer.owner.mContext).runOnUiThread(() -> {
                if (outer.owner.mLoginLayer != null) outer.owner.mLoginLayer.dismiss();
                if (outer.owner.mCb != null) outer.owner.mCb.onLoginSuccess(outer.owner.mSign);
        });
    }

    @Override
    public void onFailureMessage(String errorMessage) {
        ViewHelper.apply(this, errorMessage);
    }
}
