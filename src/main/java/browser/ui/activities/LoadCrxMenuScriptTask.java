/*
 * Runs, in the current tab, the function text of the plug menu entry at menuTask.index, prefixed
 * with javascript:.
 */
package browser.ui.activities;

class LoadCrxMenuScriptTask implements Runnable {
    final PlugMenuItemRunnable menuTask;

    LoadCrxMenuScriptTask(final PlugMenuItemRunnable menuTask) {
        this.menuTask = menuTask;
    }

    @Override
    public void run() {
        menuTask.homeActivity.webTab.loadJs("javascript:" + menuTask.homeActivity.plugMenuList.get(menuTask.index).getFun());
    }
}
