/*
 * Receives downloaded image bytes for a background URL and, on a pool thread, passes them to the
 * view's save helper and then to its dispatch helper with the flag false. Whether the work
 * succeeds or fails, the URL is taken out of the view's refreshing set, so a later refresh of the
 * same URL is not blocked.
 */
package com.norvanex.rainhome.widget;

import com.geek.thread.GeekThreadPools;

import java.io.File;

import app.background.HomeRemote;

class ByteCacheCallback implements HomeRemote.ImageCallback {
  final File file;
  final String key;
  final RainHomeView homeView;
  final String url;

  ByteCacheCallback(RainHomeView homeView, File file, String url, String key) {
    this.homeView = homeView;
    this.file = file;
    this.url = url;
    this.key = key;
  }

  @Override
  public void onLoaded(final byte[] imageBytes) {
    GeekThreadPools.executeWithGeekThreadPool(() -> {
        try {
          // If saving throws, dispatch is skipped. The catch routes the failure to onError, and
          // the finally block still clears the URL.
          RainHomeView.doSaveDecodedBackgroundAsPng(this.homeView, this.file, imageBytes);
          RainHomeView.doDispatchLocalBackgroundResult(this.homeView, this.url, this.file, false);
        } catch (Exception exc) {
          onError(exc);
        } finally {
           RainHomeView.getRefreshingBackgroundUrls(this.homeView).remove(this.url);
        }
      });
  }

  @Override
  public void onError(Exception exc) {
    RainHomeView.getRefreshingBackgroundUrls(this.homeView).remove(this.url);
  }
}
