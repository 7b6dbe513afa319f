/*
 * Click handler for phone binding that opens BindPhoneDialog only when the current user has no
 * phone on record, then shows the newly bound number masked by the activity's maskPhone.
 */
package com.norvanex.moduleuser.ui.activitys;

import android.text.TextUtils;
import android.view.View;

import com.norvanex.moduleuser.R;

import app.util.ToastUtils;

import app.bookmark.BindPhoneDialog;

class BindClickListener implements View.OnClickListener {
    final LoginActivity activity;

    BindClickListener(final LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A null userMsg and an empty phone both fall through to the dialog.
        if (activity.userMsg != null && !TextUtils.isEmpty(activity.userMsg.getPhone())) {
            ToastUtils.show(activity.getString(R.string.have_bind) + activity.userMsg.getPhone());
            return;
        }
        new BindPhoneDialog(activity.context, activity.userMsg).setListener(x -> {
            activity.phoneStatusView.setText(activity.maskPhone(x));
        }).show();
    }
}
