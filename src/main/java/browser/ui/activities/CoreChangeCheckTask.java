/*
 * Decides whether the current host needs a core change. The check runs only when ad blocking or
 * debug mode is on. It then requires the host to be flagged by a "corev2"+host preference or to
 * equal the cached base URL host. On a match it schedules a CoreRestoreTask and posts a sticky
 * CHANGECORE event with the current URL, and every exception is swallowed.
 */
package browser.ui.activities;

import android.text.TextUtils;

import app.prefs.BookmarkPrefs;

import app.util.DeviceUtils;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.SettingsCache;

import custom.PrivacyBackupHelper;

import org.greenrobot.eventbus.EventBus;

class CoreChangeCheckTask implements Runnable {
    final HomeActivityProgressTask owner;

    CoreChangeCheckTask(final HomeActivityProgressTask t) {
        owner = t;
    }

    @Override
    public void run() {
        try {
            if (!PrivacyBackupHelper.isAdBlockEnabled() && !DeviceUtils.isDebugMode()) {
                return;
            }
            String coreName = owner.homeActivity.getCurrentHost();
            // A null or empty host ends the check before any preference lookup.
            if (TextUtils.isEmpty(coreName)) {
                return;
            }
            
            if (BookmarkPrefs.getBoolean("corev2" + coreName, false) || TextUtils.equals(SettingsCache.getInstance().getBaseUrlHost(), coreName)) {
                try {
                    // The restore is posted with an 800 ms delay. A failure to post it is ignored,
                    // so the event below is still sent.
                    BaseApplication.getAppContext().getHandler().postDelayed(new CoreRestoreTask(this, coreName), 800L);
                } catch (Exception ignored) {
                }
                EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.CHANGECORE, "9999", owner.homeActivity.currentUrl));
            }
        } catch (Exception ignored) {
        }
    }
}
