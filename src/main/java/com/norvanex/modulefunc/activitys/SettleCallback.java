/*
 * Rebuilds the owning activity's settings list when a password-access request succeeds. It hands
 * any failure message to ViewHelper and does nothing on the second failure path.
 */
package com.norvanex.modulefunc.activitys;

import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.ViewHelper;

class SettleCallback implements CloudApiClient.ApiCallback {
    final SettleItemClickListener listener;

    SettleCallback(final SettleItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object text) {
        listener.activity.refreshSettleList();
    }

    @Override
    public void onFailureMessage(String errorMessage) {
        ViewHelper.apply(this, errorMessage);
    }

    @Override
    public void onFailure2() {
    }
}
