/*
 * Receives a decoded background for a URL and, on a pool thread, saves the bytes from getBytes2()
 * and then dispatches the file with the flag false. Both the success path and every failure path
 * remove the URL from the view's refreshing set.
 */
package com.norvanex.rainhome.widget;

import com.geek.thread.GeekThreadPools;

import java.io.File;

import app.background.BackgroundCodec;
import app.background.HomeRemote;

class FileCacheCallback implements HomeRemote.ConfigCallback {
  final File file;
  final String key;
  final RainHomeView homeView;
  final String url;

  FileCacheCallback(RainHomeView homeView, File file, String url, String key) {
    this.homeView = homeView;
    this.file = file;
    this.url = url;
    this.key = key;
  }

  @Override
  public void onLoaded(final BackgroundCodec.DecodedBackground decodedBackground) {
    GeekThreadPools.executeWithGeekThreadPool(() -> {
        try {
          RainHomeView.doSaveDecodedBackgroundAsPng(this.homeView, this.file, decodedBackground.getBytes2());
          RainHomeView.doDispatchLocalBackgroundResult(this.homeView, this.url, this.file, false);
        } catch (Exception exc) {
          onError(exc);
        } finally {
           // This runs after success and also after a caught failure. On failure, onError has
           // already removed the URL once, and this removes it a second time.
           RainHomeView.getRefreshingBackgroundUrls(this.homeView).remove(this.url);
        }
      });
  }

  @Override
  public void onError(Exception exc) {
    RainHomeView.getRefreshingBackgroundUrls(this.homeView).remove(this.url);
  }
}
