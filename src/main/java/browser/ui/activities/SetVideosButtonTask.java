/*
 * Turns the SniffVideoPanel sniff toggle off and makes the bottom bar's first button the videos
 * button; PowerCheckTask posts it when the toolbar path does not apply.
 */
package browser.ui.activities;

import android.app.Activity;

import app.search.results.SniffVideoPanel;

import com.norvanex.modulecolorful.MainCtrolView.BottomView.BaseBottom;

class SetVideosButtonTask implements Runnable {
    final PowerCheckTask owner;

    SetVideosButtonTask(final PowerCheckTask a) {
        owner = a;
    }

    @Override
    public void run() {
        SniffVideoPanel.getInstance((Activity) owner.owner.homeActivity.context).setSniffToggled(false);
        owner.owner.homeActivity.bottomBar.setFirstButtonVisibility(BaseBottom.FirstButtonType.VIDEOS);
    }
}
