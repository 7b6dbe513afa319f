/*
 * Turns the SniffVideoPanel sniff toggle on and shows the activity's toolbar; PowerCheckTask posts
 * it when the newest item reports video.
 */
package browser.ui.activities;

import android.app.Activity;

import app.search.results.SniffVideoPanel;

class ShowTopBarTask implements Runnable {
    final PowerCheckTask owner;

    ShowTopBarTask(final PowerCheckTask a) {
        owner = a;
    }

    @Override
    public void run() {
        SniffVideoPanel.getInstance((Activity) owner.owner.homeActivity.context).setSniffToggled(true);
        owner.owner.homeActivity.showToolbar();
    }
}
