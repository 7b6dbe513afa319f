/*
 * After a logo upload succeeds, it stores the returned URL as the item's logo source on the main
 * thread, refreshes the adapter, dismisses the tip dialog and uploads the home data. On failure it
 * dismisses the dialog and shows a toast.
 */
package com.norvanex.rainhome.widget;

import android.widget.Toast;

import com.kongzue.dialog.v3.TipDialog;
import com.norvanex.rainhome.beans.HomeItem;
import com.norvanex.rainhome.beans.HomeItemExtra;

import app.background.HomeRemote;

class LogoUploadCallback implements HomeRemote.UploadCallback {
  final HomeItem item;
  final RainHomeView homeView;

  LogoUploadCallback(RainHomeView homeView, HomeItem homeItem) {
    this.homeView = homeView;
    this.item = homeItem;
  }

  @Override
  public void onSuccess(String logoUrl) {
    RainHomeView.getMainHandler(this.homeView).post(() -> {
      // An item with no extra gets a new one, so setting the logo cannot hit a null.
      if (this.item.getExtra() == null) {
        this.item.setExtra(new HomeItemExtra());
      }
      this.item.getExtra().setLogoSrc(logoUrl);
      if (RainHomeView.getAdapter(this.homeView) != null) {
        RainHomeView.getAdapter(this.homeView).notifyDataSetChanged();
      }
      TipDialog.dismiss();
      // The upload follows the change to the item, so it includes the new logo URL.
      RainHomeView.doUploadData(this.homeView);
    });
  }

  @Override
  public void onError(Exception exc) {
    RainHomeView.getMainHandler(this.homeView)
        .post(() -> {
           TipDialog.dismiss();
           Toast.makeText(homeView.getContext(), "Upload Failed: " + exc.getMessage(), Toast.LENGTH_SHORT).show();
        });
  }
}
