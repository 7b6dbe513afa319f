/*
 * Reports the result of an upload of the home data with a short toast, showing the error message
 * on failure, and posts each toast to the main handler.
 */
package com.norvanex.rainhome.widget;

import android.widget.Toast;

import com.norvanex.rainhome.beans.HomeData;

import app.background.HomeRemote;

class HomeSyncCallback implements HomeRemote.HomeDataCallback {
  final RainHomeView homeView;

  HomeSyncCallback(RainHomeView homeView) {
    this.homeView = homeView;
  }

  @Override
  public void onError(Exception exc) {
    RainHomeView.getMainHandler(this.homeView)
        .post(() -> Toast.makeText(this.homeView.getContext(), "上传失败: " + exc.getMessage(), Toast.LENGTH_SHORT).show());
  }

  @Override
  public void onLoaded(HomeData homeData) {
    RainHomeView.getMainHandler(this.homeView)
        .post(() -> Toast.makeText(this.homeView.getContext(), "上传成功", Toast.LENGTH_SHORT).show());
  }
}
