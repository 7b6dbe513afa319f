package com.norvanex.modulefunc.utils;

import android.text.TextUtils;

import app.util.ToastUtils;

/**
 * Default body of UserUtils.UserInfoListener.onMessage for listeners with nothing of their own to
 * do: a non-empty server message is shown as a toast.
 */
public final class UserInfoListenerDefaults {

    private UserInfoListenerDefaults() {
    }

    public static void onMessage(UserUtils.UserInfoListener listener, String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showGlobalToast(message);
        }
    }
}
