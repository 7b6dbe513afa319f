/*
 * Runs on a pool thread after UrlRefreshTask has refreshed the URL, and picks one UI update. The
 * toolbar path needs all of these: instead-mode on, a non-deny notification status for the host,
 * auto small mode not 2, at least one item, no float view, and the newest item reporting video.
 * When they all hold, ShowTopBarTask is posted; otherwise SetVideosButtonTask is.
 */
package browser.ui.activities;

import com.norvanex.modulebase.events.PowerBean;
import com.norvanex.modulebase.events.UpdateInputEvent;
import com.norvanex.modulefunc.utils.SettingsCache;

import app.util.UrlUtils;

import app.permissions.PermissionManager;

class PowerCheckTask implements Runnable {
    final UrlRefreshTask owner;

    PowerCheckTask(final UrlRefreshTask v) {
        owner = v;
    }

    @Override
    public void run() {
        boolean isInstead = SettingsCache.getInstance().isInsteadMode();
        PowerBean.Status status = PowerBean.Status.deny;
        boolean hasVideo = false;

        // A lookup exception leaves hasVideo false, which leads to the videos-button path.
        try {
            status = PermissionManager.getNotificationStatus(UrlUtils.getHost2(owner.homeActivity.currentUrl));
            if (status != PowerBean.Status.deny) {
                hasVideo = true;
            }
            if (SettingsCache.getInstance().getAutoSmallMode() == 2) {
                hasVideo = false;
            }
        } catch (Exception ignored) {
        }

        if (isInstead && hasVideo && owner.items.size() > 0 && owner.homeActivity.floatView == null) {
            UpdateInputEvent latestEvent = (UpdateInputEvent) owner.items.get(owner.items.size() - 1);
            if (latestEvent.hasVideo()) {
                owner.homeActivity.runOnUiThread(new ShowTopBarTask(this));
                return;
            }
        }
        
        owner.homeActivity.runOnUiThread(new SetVideosButtonTask(this));
    }
}
