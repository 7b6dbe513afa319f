/*
 * Handles the result of a bind request through CloudApiClient. On success it copies "bind:"
 * followed by the activity's bindCode to the clipboard, then opens the returned URL with an
 * ACTION_VIEW intent; failure messages go to the interface's default handling.
 */
package com.norvanex.moduleuser.ui.activitys;

import android.content.Intent;
import android.net.Uri;

import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.moduleuser.R;

import app.util.AppUtils;
import app.util.ToastUtils;

class WeChatBindCallback implements CloudApiClient.ApiCallback {
    final LoginActivity activity;

    WeChatBindCallback(final LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(Object url) {
        // Clipboard and intent work is posted to the UI thread.
        activity.runOnUiThread(() -> {
            try {
                // Copy bind code
                AppUtils.copyText(activity.context,
                        "bind:" + activity.bindCode,
                        activity.getString(R.string.bind_code_copied_send_to_official));

                // Open WeChat Official Account
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The result is cast to String, so a non-String result throws here and is reported
                // by the catch below.
                intent.setData(Uri.parse((String) url));
                activity.context.startActivity(intent);
            } catch (Exception e) {
                // This catch also covers the case where no app can handle the URL, so the user
                // sees this message.
                ToastUtils.showWithContext(activity.context, activity.getString(R.string.wechat_open_failed));
            }
        });
    }

    @Override
    public void onFailureMessage(String result) {
        CloudApiClient.ApiCallback.super.onFailureMessage(result);
    }
}
