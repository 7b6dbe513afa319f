/*
 * Handles the OkHttp result of an avatar upload, turning every outcome into a toast and a
 * TipDialog dismissal posted to the activity's UI thread. A successful response body is parsed
 * with Gson into an UploadBean, and its URL goes to the activity's updateUserInfo with type 0.
 * Non-2xx responses, empty bodies, missing URLs and parse errors each stop early with their own
 * message.
 */
package com.norvanex.moduleuser.ui.activitys;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.kongzue.dialog.v3.TipDialog;
import com.norvanex.modulebase.events.UploadBean;
import com.norvanex.moduleuser.R;

import java.io.IOException;

import app.util.ToastUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class AvatarUploadCallback implements Callback {
    final LoginActivity activity;

    AvatarUploadCallback(final LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.runOnUiThread(() -> {
            String defaultMessage = activity.getString(R.string.avatar_upload_failed);
            // The raw exception text picks the message: "connect timeout" gives network_timeout,
            // "Unable to resolve host ..." gives network_connection_failed, other text is inserted
            // into upload_failed_with_message, and a null message falls back to the default.
            String errorMessage = e.getMessage() != null ?
                    (e.getMessage().contains("timeout") ? activity.getString(R.string.network_timeout) :
                            e.getMessage().contains("Unable to resolve host") ? activity.getString(R.string.network_connection_failed) :
                                    activity.getString(R.string.upload_failed_with_message, e.getMessage())) :
                    defaultMessage;
            ToastUtils.show(errorMessage);
            TipDialog.dismiss();
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            // A non-2xx status returns before the body is read, so no parse is attempted.
            if (!response.isSuccessful()) {
                activity.runOnUiThread(() -> {
                    ToastUtils.show(activity.getString(R.string.server_response_error));
                    TipDialog.dismiss();
                });
                return;
            }

            // Reads the whole body as a string, which can be consumed only once; an exception here
            // lands in the catch below.
            String UploadBack = response.body().string();
            if (TextUtils.isEmpty(UploadBack)) {
                activity.runOnUiThread(() -> {
                    ToastUtils.show(activity.getString(R.string.server_empty_response));
                    TipDialog.dismiss();
                });
                return;
            }

            Gson gson = new Gson();
            UploadBean uploadBean = gson.fromJson(UploadBack, UploadBean.class);

            // Gson returns null for an empty or literal null JSON, and a body without a url field
            // leaves getUrl empty; both are treated as bad server data.
            if (uploadBean == null || TextUtils.isEmpty(uploadBean.getUrl())) {
                activity.runOnUiThread(() -> {
                    ToastUtils.show(activity.getString(R.string.upload_failed_server_data_error));
                    TipDialog.dismiss();
                });
                return;
            }

            // Runs on the callback thread rather than inside runOnUiThread, and before the success
            // toast is posted.
            activity.updateUserInfo(0, uploadBean.getUrl());
            activity.runOnUiThread(() -> {
                ToastUtils.show(activity.getString(R.string.avatar_upload_success));
                TipDialog.dismiss();
            });

        } catch (Exception e) {
            // Any exception, such as malformed JSON from Gson, ends here with the generic
            // parse-failure message.
            activity.runOnUiThread(() -> {
                ToastUtils.show(activity.getString(R.string.data_parse_failed));
                TipDialog.dismiss();
            });
        }
    }
}
