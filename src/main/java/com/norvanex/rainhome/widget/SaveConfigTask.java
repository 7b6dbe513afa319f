/*
 * Builds the current home state and sends it out. It serializes the item list to JSON and builds
 * an IconConfig from the view's icon values. It saves both, with the background URL and the
 * selected engine, into the local HomeDataStore. Then it decides between a confirm dialog and a
 * direct upload. All of this runs while holding the view's monitor, so two runs of the task do not
 * overlap.
 */
package com.norvanex.rainhome.widget;

import android.util.Base64;

import com.norvanex.rainhome.beans.HomeData;
import com.norvanex.rainhome.beans.IconConfig;

import java.nio.charset.StandardCharsets;

import app.background.HomeDataStore;
import app.background.HomeRemote;

class SaveConfigTask implements Runnable {
  final RainHomeView homeView;

  SaveConfigTask(RainHomeView homeView) {
    this.homeView = homeView;
  }

  @Override
  public void run() {
    // Other code that synchronizes on the same view waits until this whole save and check has
    // finished.
    synchronized (this.homeView) {
      String jsonContent = RainHomeView.doHomeItemListToJson(this.homeView, RainHomeView.getDataList(this.homeView));

      IconConfig iconConfig = new IconConfig();
      iconConfig.setSize(String.valueOf(RainHomeView.getCurrentIconSize(this.homeView)));
      iconConfig.setBorderRadius(String.valueOf(RainHomeView.getCurrentIconRadius(this.homeView)));
      iconConfig.setTextColor(RainHomeView.getIconTextColor(this.homeView));
      iconConfig.setBackgroundOpacity(String.valueOf(RainHomeView.getCurrentOuterBackgroundOpacity(this.homeView)));

      String configStr = RainHomeView.doIconConfigToJson(this.homeView, iconConfig);

      try {
        // The stored record is loaded and changed in place, so any fields not set below keep their
        // old values. If nothing is stored, a new record is created.
        HomeData homeData = HomeDataStore.load();
        if (homeData == null) {
          homeData = new HomeData();
        }
        homeData.setContent(jsonContent);
        homeData.setIconConfig(iconConfig);
        homeData.setBackground(RainHomeView.getCurrentBackgroundUrl(this.homeView));
        // background and backgroundv2 are both given the current URL.
        homeData.setBackgroundv2(RainHomeView.getCurrentBackgroundUrl(this.homeView));
        homeData.setSelectedengine(RainHomeView.getSelectedEngine(this.homeView));
        // A failure to save locally is ignored, and the upload steps below still run.
        HomeDataStore.save(homeData);
      } catch (Exception unused) {
      }

      // The upload uses the Base64 of the UTF-8 JSON item list, not the raw JSON.
      String base64Content = Base64.encodeToString(jsonContent.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
      // When there is no stored record or md5, an empty string is sent to the update check.
      String existingMd5 = "";
      try {
        HomeData homeData = HomeDataStore.load();
        if (homeData != null && homeData.getMd5() != null) {
          existingMd5 = homeData.getMd5();
        }
      } catch (Exception unused) {
      }

      try {
        boolean needsUpdate = HomeRemote.checkUpdate(RainHomeView.getServiceApi(this.homeView), RainHomeView.getUsername(this.homeView), RainHomeView.getCk(this.homeView), RainHomeView.getDevid(this.homeView), existingMd5);
        // When the check returns true, the user confirms on the main thread before anything is
        // uploaded. Otherwise the upload runs right away on this thread.
        if (needsUpdate) {
          RainHomeView.getMainHandler(this.homeView).post(() -> {
             RainHomeView.doShowUpdateConfirmDialog(this.homeView, base64Content, configStr);
          });
        } else {
           RainHomeView.doPerformUploadSync(this.homeView, base64Content, configStr);
        }
      } catch (Exception e) {
         // A failed check also leads straight to the upload, so an error in the check never stops
         // the data from being sent.
         RainHomeView.doPerformUploadSync(this.homeView, base64Content, configStr);
      }
    }
  }
}
