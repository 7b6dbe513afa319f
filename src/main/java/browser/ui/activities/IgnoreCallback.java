/*
 * Handles a ready session value: it saves the value under the USERPREFERENCE_DESTORY_IGNORE
 * preference and stores the ignore count plus one. It then sets bottom-bar item 35 active when
 * isOpenIncognitog() is above zero and notifies the activity on the UI thread.
 */
package browser.ui.activities;

import com.norvanex.modulefunc.activitys.BaseApplication;

import app.prefs.BookmarkPrefs;
import app.prefs.MmkvPrefs;

import app.browser.nav.TabManagerImpl;

class IgnoreCallback implements TabManagerImpl.SessionCallback {
    final HomeActivity homeActivity;
    final int ignoreCount;

    IgnoreCallback(final HomeActivity activity, final int count) {
        homeActivity = activity;
        ignoreCount = count;
    }

    @Override
    public void onSessionReady(String value) {
        BookmarkPrefs.setString("USERPREFERENCE_DESTORY_IGNORE", value);
        // The stored count grows by one, so 2 becomes 3, while onIgnoreChanged still receives the
        // old value 2.
        MmkvPrefs.putInt("ignore", ignoreCount + 1);

        if (homeActivity.bottomBar != null) {
            homeActivity.bottomBar.setActive(35, BaseApplication.getAppContext().isOpenIncognitog() > 0);
        }

        homeActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                homeActivity.onIgnoreChanged(ignoreCount);
            }
        });
    }
}
