/*
 * Acts on its action code. Code 2 makes the bottom bar's first button the books button, and code 1
 * refreshes currentUrl from the web tab and hands off to PowerCheckTask on a pool thread. Any
 * other code does nothing.
 */
package browser.ui.activities;

import com.geek.thread.GeekThreadPools;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.BaseBottom;

import java.util.ArrayList;

class UrlRefreshTask implements Runnable {
    final HomeActivity homeActivity;
    final int action;
    final ArrayList items;

    UrlRefreshTask(final HomeActivity activity, final int i, final ArrayList list) {
        homeActivity = activity;
        action = i;
        items = list;
    }

    @Override
    public void run() {
        if (action != 1) {
            if (action == 2) {
                homeActivity.bottomBar.setFirstButtonVisibility(BaseBottom.FirstButtonType.BOOKS);
            }
            return;
        }

        try {
            // If getUrl fails, the previous currentUrl is kept and the power check still runs with
            // it.
            homeActivity.currentUrl = homeActivity.webTab.getUrl();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        GeekThreadPools.executeWithGeekThreadPool(new PowerCheckTask(this));
    }
}
