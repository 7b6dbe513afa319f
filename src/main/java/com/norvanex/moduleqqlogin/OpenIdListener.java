package com.norvanex.moduleqqlogin;

import org.json.JSONObject;

/**
 * The QQ login listener: a non-empty login reply is handed to handleQqLoginResult of the activity
 * on its UI thread.
 */
class OpenIdListener extends LoginBaseActivity.LoginListener {
  final LoginBaseActivity activity;

  OpenIdListener(final LoginBaseActivity activity) {
    activity.super();
    this.activity = activity;
  }

  @Override
  protected void onLoginJson(JSONObject jsonResponse) {
    activity.runOnUiThread(new AccessTokenRunnable(this, jsonResponse));
  }
}
