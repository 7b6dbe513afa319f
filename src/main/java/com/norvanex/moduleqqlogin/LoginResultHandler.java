/*
 * Handles the what=1 message sent after a successful server login. It stores the static openId and
 * the activity's avatarUrl in preferences, calls onLoginSaved and sets the activity result to
 * Constants.LOGINRESULT; other message codes are ignored.
 */
package com.norvanex.moduleqqlogin;

import android.os.Handler;
import android.os.Message;

import com.norvanex.modulebase.globalvariable.Constants;

import app.prefs.BookmarkPrefs;

class LoginResultHandler extends Handler {
    final LoginBaseActivity activity;

    LoginResultHandler(final LoginBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what != 1) {
            return;
        }
        BookmarkPrefs.setString("openid", LoginBaseActivity.openId);
        BookmarkPrefs.setString("openimg", activity.avatarUrl);
        activity.onLoginSaved();
        activity.setResult(Constants.LOGINRESULT);
    }
}
