/*
 * Reads the indicator preference and, only when it is off, hands a hide task to the menu
 * activity's UI thread.
 */
package browser.view;

import android.app.Activity;

import com.example.moduledatabase.prefs.PreferenceStore;

class IndicatorUpdater implements Runnable {
    final DelayedMenuRefresh refresh;

    IndicatorUpdater(final DelayedMenuRefresh refresh) {
        this.refresh = refresh;
    }

    @Override
    public void run() {
        // Defaults to true, so a missing key leaves the indicator alone.
        boolean isShow = PreferenceStore.getBoolean("INDICATORSHOW", true);
        if (!isShow) {
            ((Activity) refresh.loader.menu.mContext).runOnUiThread(new IndicatorHideTask(this));
            return;
        }
    }
}
