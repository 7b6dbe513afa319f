package browser.ui.activities.settle;

import java.util.TimerTask;

import browser.view.SelectHorzView;

/**
 * One tick of the home-mode preview strip: while the user is not touching it, the strip drifts
 * one step sideways and turns back at either end.
 */
class IconsTimerTask extends TimerTask {
    final HomeSettleActivity activity;
    final SelectHorzView rv;
    private int step = 1;

    IconsTimerTask(final HomeSettleActivity activity, final SelectHorzView rv) {
        this.activity = activity;
        this.rv = rv;
    }

    @Override
    public void run() {
        if (activity.touching) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!rv.canScrollHorizontally(step)) {
                    step = -step;
                }
                rv.scrollBy(step, 0);
            }
        });
    }
}
