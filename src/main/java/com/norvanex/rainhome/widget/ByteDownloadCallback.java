/*
 * Receives downloaded image bytes for a background URL and, on a pool thread, saves them and then
 * dispatches the file with the flag true. A failure in either step, or one reported by the loader,
 * goes to onError. That method posts a check to the main thread and may fall back to the default
 * background.
 */
package com.norvanex.rainhome.widget;

import android.text.TextUtils;

import com.geek.thread.GeekThreadPools;

import java.io.File;

import app.background.HomeRemote;

class ByteDownloadCallback implements HomeRemote.ImageCallback {
  final File file;
  final String url;
  final RainHomeView homeView;

  ByteDownloadCallback(RainHomeView homeView, File file, String url) {
    this.homeView = homeView;
    this.file = file;
    this.url = url;
  }

  @Override
  public void onLoaded(final byte[] imageBytes) {
    GeekThreadPools.executeWithGeekThreadPool(() -> {
        try {
          RainHomeView.doSaveDecodedBackgroundAsPng(this.homeView, this.file, imageBytes);
          RainHomeView.doDispatchLocalBackgroundResult(this.homeView, this.url, this.file, true);
        } catch (Exception exc) {
          onError(exc);
        }
      });
  }

  @Override
  public void onError(Exception exc) {
    RainHomeView.getMainHandler(this.homeView).post(() -> {
        // This runs on the main thread. The default background is shown only if this URL is still
        // the current background URL and no custom background is visible. An error from an older
        // request therefore leaves a newer background in place.
        if (TextUtils.equals(this.url, RainHomeView.getCurrentBackgroundUrl(this.homeView)) && !RainHomeView.isCustomBackgroundVisible(this.homeView)) {
          RainHomeView.doShowDefaultBackground(this.homeView);
        }
      });
  }
}
