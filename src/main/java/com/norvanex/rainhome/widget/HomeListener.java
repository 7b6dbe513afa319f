/*
 * Applies settings panel changes to the shared state of a RainHomeView through its static
 * accessors. Each handler first stores the new value, then refreshes whatever depends on it, and
 * ends with doUploadData so the change is saved and synced. The icon handlers push all four icon
 * values (size, radius, text color and outer opacity) to the adapter together. Picking a wallpaper
 * starts a local preview on the UI thread and uploads the image, and ImageUploadCallback finishes
 * the job.
 */
package com.norvanex.rainhome.widget;

import android.app.Activity;
import android.net.Uri;

import com.norvanex.rainhome.beans.HomeItem;

import app.background.HomeRemote;
import app.home.settings.HomeSettingsPanel;

class HomeListener implements HomeSettingsPanel.HomeSettingsListener {
  final RainHomeView homeView;

  HomeListener(RainHomeView homeView) {
    this.homeView = homeView;
  }

  @Override
  public void onSizeChanged(int newSize) {
    RainHomeView.setCurrentIconSize(this.homeView, newSize);
    // The span count is recomputed after the size is stored, because it depends on the new icon
    // size.
    RainHomeView.doUpdateSpanCount(this.homeView);
    // The adapter may not exist yet. In that case only the stored values change, and they are used
    // whenever the adapter is next given an icon config.
    if (RainHomeView.getAdapter(this.homeView) != null) {
      RainHomeView.getAdapter(this.homeView).updateIconConfig(RainHomeView.getCurrentIconSize(this.homeView), RainHomeView.getCurrentIconRadius(this.homeView), RainHomeView.getIconTextColor(this.homeView), RainHomeView.getCurrentOuterBackgroundOpacity(this.homeView));
    }
    RainHomeView.doUploadData(this.homeView);
  }

  @Override
  public void onRadiusChanged(int newRadius) {
    RainHomeView.setCurrentIconRadius(this.homeView, newRadius);
    if (RainHomeView.getAdapter(this.homeView) != null) {
      RainHomeView.getAdapter(this.homeView).updateIconConfig(RainHomeView.getCurrentIconSize(this.homeView), RainHomeView.getCurrentIconRadius(this.homeView), RainHomeView.getIconTextColor(this.homeView), RainHomeView.getCurrentOuterBackgroundOpacity(this.homeView));
    }
    RainHomeView.doUploadData(this.homeView);
  }

  @Override
  public void onColorChanged(String newColor) {
    RainHomeView.setIconTextColor(this.homeView, newColor);
    if (RainHomeView.getAdapter(this.homeView) != null) {
      RainHomeView.getAdapter(this.homeView).updateIconConfig(RainHomeView.getCurrentIconSize(this.homeView), RainHomeView.getCurrentIconRadius(this.homeView), RainHomeView.getIconTextColor(this.homeView), RainHomeView.getCurrentOuterBackgroundOpacity(this.homeView));
    }
    RainHomeView.doUploadData(this.homeView);
  }

  @Override
  public void onWallpaperSet(String imgUrl) {
    // The URL is stored before the image is applied and the theme color updated, so the later
    // upload saves the new URL.
    RainHomeView.doSetBackgroundUrl(this.homeView, imgUrl);
    RainHomeView.doApplyBackgroundImage(this.homeView, imgUrl);
    RainHomeView.doUpdateThemeColor(this.homeView);
    RainHomeView.doUploadData(this.homeView);
  }

  @Override
  public void onWallpaperPicked(Uri uri) {
    ((Activity) this.homeView.getContext()).runOnUiThread(new ShowProgressTask(this, uri));
    // The upload runs alongside the preview task. ImageUploadCallback later sets the returned URL
    // as the background and uploads the data.
    HomeRemote.uploadBackground(this.homeView.getContext(), uri, RainHomeView.getServiceApi(this.homeView), RainHomeView.getUsername(this.homeView), new ImageUploadCallback(this, uri));
  }

  @Override
  public void onOpacityChanged(int newOpacity) {
    // The opacity is clamped before it is stored, so the adapter and the upload see the same
    // value.
    RainHomeView.setCurrentOuterBackgroundOpacity(this.homeView, RainHomeView.doClampPercentage(this.homeView, newOpacity));
    if (RainHomeView.getAdapter(this.homeView) != null) {
      RainHomeView.getAdapter(this.homeView).updateIconConfig(RainHomeView.getCurrentIconSize(this.homeView), RainHomeView.getCurrentIconRadius(this.homeView), RainHomeView.getIconTextColor(this.homeView), RainHomeView.getCurrentOuterBackgroundOpacity(this.homeView));
    }
    RainHomeView.doUploadData(this.homeView);
  }

  @Override
  public void onItemAdded(HomeItem homeItem) {
    // A copy of the item is added, not the panel's object. If the copy comes back null, nothing is
    // added or uploaded.
    HomeItem copyHomeItem = RainHomeView.doCopyHomeItem(this.homeView, homeItem);
    if (copyHomeItem == null) {
      return;
    }

    RainHomeView.getDataList(this.homeView).add(copyHomeItem);
    if (RainHomeView.getAdapter(this.homeView) != null) {
      // The item was appended, so its index is the new size minus one. For example, with 5 items
      // the new one sits at index 5.
      RainHomeView.getAdapter(this.homeView).notifyItemInserted(RainHomeView.getDataList(this.homeView).size() - 1);
    }
    RainHomeView.doUploadData(this.homeView);
  }

  @Override
  public void onItemRemoved(HomeItem homeItem) {
    // The first attempt removes by equality. If no equal item is found, the loop falls back to
    // removing the first item whose title matches.
    if (!RainHomeView.getDataList(this.homeView).remove(homeItem)) {
      for (int i = 0; i < RainHomeView.getDataList(this.homeView).size(); i++) {
        HomeItem item = RainHomeView.getDataList(this.homeView).get(i);
        if (item.getTitle() != null && item.getTitle().equals(homeItem.getTitle())) {
          RainHomeView.getDataList(this.homeView).remove(i);
          RainHomeView.getAdapter(this.homeView).notifyItemRemoved(i);
          // This path stops the search here, so the removal by title is uploaded below.
          break;
        }
      }
    } else {
      // remove(Object) does not report the index it removed, so the whole adapter is refreshed.
      RainHomeView.getAdapter(this.homeView).notifyDataSetChanged();
    }
    RainHomeView.doUploadData(this.homeView);
  }
}
