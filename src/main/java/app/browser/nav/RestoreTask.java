/*
 * Background job queued by every openStartup call that reads the saved session JSON under
 * destoryurlv2 and acts on the launch mode. Mode 0 shows the recovery snackbar on the UI thread;
 * mode 1 restores directly with hasHost true only when a startup url was given; mode 3 restores
 * with hasHost true. Other modes do nothing with the saved state.
 */
package app.browser.nav;

import android.app.Activity;
import android.text.TextUtils;

import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;

import browser.api.WebTab;

class RestoreTask implements Runnable {
    final TabManagerImpl owner;
    final Activity activity;
    final WebTab.TabCallback callback;
    final String url;

    RestoreTask(final TabManagerImpl owner, final Activity activity,
                final WebTab.TabCallback callback, final String url) {
        this.owner = owner;
        this.activity = activity;
        this.callback = callback;
        this.url = url;
    }

    @Override
    public void run() {
        String state = MmkvPrefs.getString("destoryurlv2", "");
        int restoreMode = BrowserSettings.getLaunchMode();
        if (!TextUtils.isEmpty(state)) {
            if (restoreMode == 0) {
                // Stamping lastSaveTime lets a later empty saveSession clear the stored session
                // once three seconds have passed; modes 1 and 3 leave it at 0.
                owner.lastSaveTime = System.currentTimeMillis();
                activity.runOnUiThread(new RecoveryDialogTask(this, state));
            } else if (restoreMode == 1) {
                owner.restoreFromCache(state, callback, activity, !TextUtils.isEmpty(url));
            } else if (restoreMode == 3) {
                owner.restoreFromCache(state, callback, activity, true);
            }
        } else {
            owner.lastSaveTime = System.currentTimeMillis();
        }
    }
}
