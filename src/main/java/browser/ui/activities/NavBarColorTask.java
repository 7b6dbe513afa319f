/*
 * Runs on the UI thread after StatusBarUpdateTask has chosen a style for a custom background.
 * Unless skipStyle is set, it applies that style, and in day mode on a device with a navigation
 * bar it paints the navigation bar with the stored HOMEBGVCOLOR value.
 */
package browser.ui.activities;

import android.app.Activity;

import app.prefs.BookmarkPrefs;

import browser.view.ScreenUtil;

import com.norvanex.modulefunc.activitys.BaseApplication;

class NavBarColorTask implements Runnable {
    NavBarColorTask(final StatusBarUpdateTask statusBarUpdateTask) {
        this.statusBarTask = statusBarUpdateTask;
    }

    @Override
    public void run() {
        try {
            if (!this.statusBarTask.skipStyle) {
                this.statusBarTask.activity.applyStatusBarStyle(statusBarTask.bottomView);
                if (!BaseApplication.getAppContext().isNightMode() && ScreenUtil.hasNavigationBar(statusBarTask.activity)) {
                    int homeBgv = BookmarkPrefs.getInt("HOMEBGVCOLOR", -1);
                    // -1 is the default when no color is stored, so nothing is painted in that
                    // case.
                    if (homeBgv != -1 && !this.statusBarTask.skipNavBar) {
                        ((Activity) statusBarTask.activity.context).getWindow().setNavigationBarColor(homeBgv);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    final StatusBarUpdateTask statusBarTask;
}
