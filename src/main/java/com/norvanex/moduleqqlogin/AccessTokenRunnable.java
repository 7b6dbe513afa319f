/*
 * Runnable that hands its stored JSON object to handleQqLoginResult on the activity held by the
 * given OpenIdListener, on whichever thread runs it.
 */
package com.norvanex.moduleqqlogin;

import org.json.JSONObject;

class AccessTokenRunnable implements Runnable {
  final OpenIdListener listener;

  final JSONObject jsonObject;

  AccessTokenRunnable(final OpenIdListener listener, final JSONObject jsonObject) {
    this.listener = listener;
    this.jsonObject = jsonObject;
  }

  @Override
  public void run() {
    this.listener.activity.handleQqLoginResult(this.jsonObject);
  }
}
