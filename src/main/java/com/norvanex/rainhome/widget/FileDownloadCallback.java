/*
 * Receives a decoded background for a URL and, on a pool thread, saves the getBytes2() bytes and
 * then dispatches the file with the flag true. Failures from the loader or from these two steps go
 * to onError.
 */
package com.norvanex.rainhome.widget;

import android.text.TextUtils;

import com.geek.thread.GeekThreadPools;

import java.io.File;

import app.background.BackgroundCodec;
import app.background.HomeRemote;

class FileDownloadCallback implements HomeRemote.ConfigCallback {
  final File file;
  final String url;
  final RainHomeView homeView;

  FileDownloadCallback(RainHomeView homeView, File file, String url) {
    this.homeView = homeView;
    this.file = file;
    this.url = url;
  }

  @Override
  public void onLoaded(final BackgroundCodec.DecodedBackground decodedBackground) {
    GeekThreadPools.executeWithGeekThreadPool(() -> {
        try {
          RainHomeView.doSaveDecodedBackgroundAsPng(this.homeView, this.file, decodedBackground.getBytes2());
          RainHomeView.doDispatchLocalBackgroundResult(this.homeView, this.url, this.file, true);
        } catch (Exception exc) {
          onError(exc);
        }
      });
  }

  @Override
  public void onError(Exception exc) {
    // The check is posted to the main handler so the view state is read and changed there. The
    // default background is shown only when this URL is still the current one and no custom
    // background is shown, so a failure from a superseded URL does nothing.
    RainHomeView.getMainHandler(this.homeView).post(() -> {
        if (TextUtils.equals(this.url, RainHomeView.getCurrentBackgroundUrl(this.homeView)) && !RainHomeView.isCustomBackgroundVisible(this.homeView)) {
           RainHomeView.doShowDefaultBackground(this.homeView);
        }
      });
  }
}
