/*
 * Finishes a wallpaper upload begun by HomeListener. On a pool thread it caches the picked Uri
 * under the returned URL. It then posts to the main thread, sets and applies that URL, updates the
 * theme color, dismisses the tip dialog and uploads the data. On error it dismisses the dialog and
 * shows a toast.
 */
package com.norvanex.rainhome.widget;

import android.net.Uri;
import android.widget.Toast;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.v3.TipDialog;

import app.background.HomeRemote;

class ImageUploadCallback implements HomeRemote.UploadCallback {
  final Uri uri;
  final HomeListener listener;

  ImageUploadCallback(HomeListener listener, Uri uri) {
    this.listener = listener;
    this.uri = uri;
  }

  @Override
  public void onSuccess(final String imageUrl) {
    GeekThreadPools.executeWithGeekThreadPool(() -> {
        // Caching happens before the UI step is posted, so the cached file exists when the URL is
        // applied.
        RainHomeView.doCacheBackgroundFromUri(this.listener.homeView, imageUrl, this.uri);
        RainHomeView.getMainHandler(this.listener.homeView).post(() -> {
          RainHomeView.doSetBackgroundUrl(this.listener.homeView, imageUrl);
          RainHomeView.doApplyBackgroundImage(this.listener.homeView, imageUrl);
          RainHomeView.doUpdateThemeColor(this.listener.homeView);
          TipDialog.dismiss();
          // The upload comes last so that the saved data carries the new background URL.
          RainHomeView.doUploadData(this.listener.homeView);
        });
      });
  }

  @Override
  public void onError(Exception exc) {
    RainHomeView.getMainHandler(this.listener.homeView)
        .post(() -> {
          TipDialog.dismiss();
          Toast.makeText(this.listener.homeView.getContext(), "Upload Failed: " + exc.getMessage(), Toast.LENGTH_SHORT).show();
        });
  }
}
