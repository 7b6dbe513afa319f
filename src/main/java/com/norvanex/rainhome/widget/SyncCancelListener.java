package com.norvanex.rainhome.widget;

import android.view.View;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;

import com.geek.thread.GeekThreadPools;

/**
 * "Keep local" in the cloud-config question: the local layout is uploaded over the cloud copy.
 * The upload retries with sleeps, so it runs on the pool, never on the main thread.
 */
class SyncCancelListener implements OnDialogButtonClickListener {
  final RainHomeView homeView;
  final String content;
  final String iconJson;

  SyncCancelListener(RainHomeView homeView, String content, String iconJson) {
    this.homeView = homeView;
    this.content = content;
    this.iconJson = iconJson;
  }

  @Override
  public boolean onClick(BaseDialog dialog, View view) {
    GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
      @Override
      public void run() {
        RainHomeView.doPerformUploadSync(homeView, content, iconJson);
      }
    });
    return false;
  }
}
