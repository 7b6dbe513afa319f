/*
 * On the UI thread it makes the background view visible and, when the picked Uri resolves to a
 * file, dispatches that file as a local background with no URL and the flag false. Any exception
 * is printed and otherwise ignored.
 */
package com.norvanex.rainhome.widget;

import android.net.Uri;
import android.view.View;

import java.io.File;

import app.background.BackgroundCodec;

class ShowProgressTask implements Runnable {
  final Uri uri;
  final HomeListener listener;

  ShowProgressTask(HomeListener listener, Uri uri) {
    this.listener = listener;
    this.uri = uri;
  }

  @Override
  public void run() {
    try {
      if (RainHomeView.getIvBackground(this.listener.homeView) != null) {
        RainHomeView.getIvBackground(this.listener.homeView).setVisibility(View.VISIBLE);
        File resolveFile = BackgroundCodec.resolveFile(this.uri);
        if (resolveFile != null) {
           // A null URL is passed here because the picked image has no remote URL until the upload
           // returns.
           RainHomeView.doDispatchLocalBackgroundResult(this.listener.homeView, null, resolveFile, false);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
