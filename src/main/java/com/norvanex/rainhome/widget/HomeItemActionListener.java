/*
 * Reacts to the icon edit dialog for the item at a fixed list position by refreshing or removing
 * that row and then calling the view's upload.
 */
package com.norvanex.rainhome.widget;

import com.norvanex.rainhome.beans.HomeItem;

class HomeItemActionListener implements IconEditDialog.OnIconEditListener {
  final int position;
  final RainHomeView homeView;

  HomeItemActionListener(RainHomeView homeView, int position) {
    this.homeView = homeView;
    this.position = position;
  }

  @Override
  public void onSave(HomeItem homeItem) {
    RainHomeView.getAdapter(this.homeView).notifyItemChanged(this.position);
    RainHomeView.doUploadData(this.homeView);
  }

  @Override
  public void onDelete(HomeItem homeItem) {
    // The removal is by index, so position must still point at the edited item. The adapter is
    // then told about the same index, which keeps the list and the adapter in step.
    RainHomeView.getDataList(this.homeView).remove(this.position);
    RainHomeView.getAdapter(this.homeView).notifyItemRemoved(this.position);
    RainHomeView.doUploadData(this.homeView);
  }
}
