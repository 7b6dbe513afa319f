/*
 * Handles the result of loading the home data and maps it onto the view. On success it hides the
 * error panel, sets the background, applies icon settings with their fallbacks, sets the engine
 * list and the selected engine, and parses the item content. On error it either uploads again, for
 * "pending_sync", or enters offline mode, and it shows the error panel only when no items are
 * present. View changes are posted to the main handler.
 */
package com.norvanex.rainhome.widget;

import android.text.TextUtils;
import android.view.View;

import com.norvanex.rainhome.beans.HomeData;
import com.norvanex.rainhome.beans.HomeItem;
import com.norvanex.rainhome.beans.IconConfig;

import java.util.List;

import app.background.BackgroundCodec;
import app.background.HomeRemote;
import app.background.KvStore;

class HomeLoadCallback implements HomeRemote.HomeDataCallback {
  final RainHomeView homeView;

  HomeLoadCallback(RainHomeView homeView) {
    this.homeView = homeView;
  }

  @Override
  public void onError(Exception exc) {
    // A "pending_sync" message triggers an upload of the current data instead of offline handling
    // or the error panel.
    if (exc != null && "pending_sync".equals(exc.getMessage())) {
      RainHomeView.doUploadData(this.homeView);
    } else {
      RainHomeView.getMainHandler(this.homeView).post(() -> RainHomeView.doEnterOfflineMode(this.homeView, exc));
      // Offline mode is always posted, but the error panel appears only when the list is null or
      // empty. This way items that are already loaded stay in view.
      if (RainHomeView.getDataList(this.homeView) != null && RainHomeView.getDataList(this.homeView).size() != 0) {
        return;
      }

      RainHomeView.getMainHandler(this.homeView).post(() -> {
        if (RainHomeView.getLlErrorPanel(this.homeView) != null) {
          RainHomeView.getLlErrorPanel(this.homeView).setVisibility(View.VISIBLE);
          RainHomeView.getTvErrorMessage(this.homeView).setText("原子主页加载失败，错误码: " + (exc != null ? exc.getMessage() : "Unknown"));
        }
      });
    }
  }

  @Override
  public void onLoaded(HomeData homeData) {
    // The error panel is hidden even when homeData is null.
    RainHomeView.getMainHandler(this.homeView).post(() -> {
      if (RainHomeView.getLlErrorPanel(this.homeView) != null) {
        RainHomeView.getLlErrorPanel(this.homeView).setVisibility(View.GONE);
      }
    });
    if (homeData != null) {
      try {
        // backgroundv2 is passed ahead of background.
        String imageUrl = BackgroundCodec.firstNonEmpty(homeData.getBackgroundv2(), homeData.getBackground());
        RainHomeView.doSetBackgroundUrl(this.homeView, imageUrl);
        RainHomeView.doApplyBackgroundImage(this.homeView, imageUrl);
        if (homeData.getIconConfig() != null) {
          IconConfig iconConfig = homeData.getIconConfig();
          if (iconConfig.getSize() != null) {
            // A size that is not a number throws here, and the outer catch then skips everything
            // after this point, including the engines and the content.
            RainHomeView.setCurrentIconSize(this.homeView, Integer.parseInt(iconConfig.getSize()));
          }
          if (iconConfig.getBorderRadius() != null) {
             try {
                RainHomeView.setCurrentIconRadius(this.homeView, Integer.parseInt(iconConfig.getBorderRadius()));
             } catch (NumberFormatException e) {
                // Unlike size, a border radius that is not a number falls back to 12 and loading
                // carries on.
                RainHomeView.setCurrentIconRadius(this.homeView, 12);
             }
          }
          // The current size is written to the key-value store whenever an icon config exists,
          // even if it carries no size.
          KvStore.putInt("ICONSIZE", RainHomeView.getCurrentIconSize(this.homeView));
          if (iconConfig.getTextColor() != null) {
            RainHomeView.setIconTextColor(this.homeView, iconConfig.getTextColor());
          }
          // An empty or unparsable opacity falls back to 93. Any other value goes through the
          // clamp first.
          if (!TextUtils.isEmpty(iconConfig.getBackgroundOpacity())) {
            try {
              RainHomeView.setCurrentOuterBackgroundOpacity(this.homeView, RainHomeView.doClampPercentage(this.homeView, Integer.parseInt(iconConfig.getBackgroundOpacity())));
            } catch (NumberFormatException unused2) {
              RainHomeView.setCurrentOuterBackgroundOpacity(this.homeView, 93);
            }
          } else {
            RainHomeView.setCurrentOuterBackgroundOpacity(this.homeView, 93);
          }
        }
        RainHomeView.setEngineList(this.homeView, homeData.getEngine());
        RainHomeView.setSelectedEngine(this.homeView, homeData.getSelectedengine());
        String content = homeData.getContent();
        // Null or empty content leaves the current item list as it is.
        if (content != null && !content.isEmpty()) {
          List<HomeItem> items = RainHomeView.doParseHomeItems(this.homeView, content);
          RainHomeView.doApplyHomeData(this.homeView, items);
        }
      } catch (Exception unused3) {
      }
    }
  }
}
