/*
 * Picks a status bar style when a custom background is set, then posts NavBarColorTask to the UI
 * thread; without a background it posts StatusIconColorTask instead. The three skip flags are read
 * by those two tasks.
 */
package browser.ui.activities;

import android.text.TextUtils;

import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;

import tabs.BottomViewInterface;

class StatusBarUpdateTask implements Runnable {
    final BottomViewInterface bottomView;
    final CompatStatusBarActivity activity;
    final boolean skipStyle;
    final boolean skipNavBar;
    final boolean skipStatusBar;

    StatusBarUpdateTask(final CompatStatusBarActivity compatActivity, final boolean skip,  BottomViewInterface bar, boolean skipNavBar, boolean skipStatusBar) {
        this.activity = compatActivity;
        this.skipStyle=skip;
        this.bottomView = bar;
        this.skipNavBar = skipNavBar;
        this.skipStatusBar = skipStatusBar;
    }

    @Override
    public void run() {
        try {
            if (!TextUtils.isEmpty(BrowserSettings.getBg())) {
                String homeBgTopV = BookmarkPrefs.getString("HOMEBGTOPV", "");
                // If either stored value is missing, the style is set to 1 and neither task is
                // posted.
                if (TextUtils.isEmpty(homeBgTopV)) {
                    activity.statusBarStyle = 1;
                    return;
                }
                // A non-numeric string throws here; the catch prints the error and no task is
                // posted.
                double home_topv = Double.parseDouble(homeBgTopV);
                String homeBgV = BookmarkPrefs.getString("HOMEBGV", "");
                if (TextUtils.isEmpty(homeBgV)) {
                    activity.statusBarStyle = 1;
                    return;
                }
                double home_v = Double.parseDouble(homeBgV);
                // Each value is compared with 192. Both at or above gives style 1, only HOMEBGV
                // gives 2, neither gives 3, and only HOMEBGTOPV gives 4. Example: HOMEBGV "200"
                // and HOMEBGTOPV "100" give 2.
                if (home_v>= 192.0 && home_topv>= 192.0) {
                    activity.statusBarStyle = 1;
                } else if (home_v >= 192.0 && home_topv < 192.0) {
                    activity.statusBarStyle = 2;
                } else if (home_v < 192.0 && home_topv < 192.0) {
                    activity.statusBarStyle = 3;
                } else {
                    activity.statusBarStyle = 4;
                }
                this.activity.runOnUiThread(new NavBarColorTask(this));
                return;
            }
            this.activity.runOnUiThread(new StatusIconColorTask(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
