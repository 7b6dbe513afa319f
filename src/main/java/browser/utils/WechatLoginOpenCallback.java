/*
 * Handles the reply that gives the address of the app to open for key registration. On success it
 * copies "reg:" plus owner.mWxLoginKey to the clipboard, then starts an Intent for the returned
 * URI. Any failure while copying or launching shows a long toast instead.
 */
package browser.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.ViewHelper;
import com.norvanex.modulemain.R;

import app.util.AppUtils;
import app.util.ToastUtils;

class WechatLoginOpenCallback implements CloudApiClient.ApiCallback {
    final LoginScreenUtil owner;

    WechatLoginOpenCallback(final LoginScreenUtil outer) {
        owner = outer;
    }

    @Override
    public void onFailure2() {
    }

    @Override
    public void onSuccess(Object data) {
         ((Activity) owner.mContext).runOnUiThread(() -> {
                try {
                    AppUtils.copyText(owner.mContext, "reg:" + owner.mWxLoginKey, owner.mContext.getString(R.string.login_code_copied_send_to_official));
                    Intent intent = new Intent();
                    // The Intent carries only data and no action, and the returned value must be a
                    // String URI. When no activity matches, startActivity throws and the catch
                    // shows the toast.
                    intent.setData(Uri.parse((String) data));
                    owner.mContext.startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.showLongToast(owner.mContext, owner.mContext.getString(R.string.wechat_open_failed));
                }
        });
    }

    @Override
    public void onFailureMessage(String errorMessage) {
        ViewHelper.apply(this, errorMessage);
    }
}
