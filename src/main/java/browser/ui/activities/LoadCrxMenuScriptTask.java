package browser.ui.activities;

class LoadCrxMenuScriptTask implements Runnable {
    final PlugMenuItemRunnable menuTask;

    LoadCrxMenuScriptTask(final PlugMenuItemRunnable menuTask) {
        this.menuTask = menuTask;
    }

    @Override
    public void run() {
        menuTask.activity.currentTab.loadJs("javascript:" + menuTask.activity.pendingMenus.get(menuTask.menuId).toScript());
    }
}
