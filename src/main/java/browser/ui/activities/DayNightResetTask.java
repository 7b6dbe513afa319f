/*
 * Turns night mode off for the activity's web tab, then calls animVisiable with 0 on that tab.
 */
package browser.ui.activities;

class DayNightResetTask implements Runnable {
    final HomeActivityProgressTask owner;

    DayNightResetTask(final HomeActivityProgressTask t) {
        owner = t;
    }

    @Override
    public void run() {
        owner.homeActivity.webTab.setDayOrNight(false);
        owner.homeActivity.webTab.animVisiable(0);
    }
}
