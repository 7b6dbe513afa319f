/*
 * After the delay set by CoreChangeCheckTask, passes the checked host and the current web tab's
 * key to BrowserConfig.putResponseHeader.
 */
package browser.ui.activities;

import app.util.BrowserConfig;

class CoreRestoreTask implements Runnable {
    final CoreChangeCheckTask owner;
    final String coreName;

    CoreRestoreTask(final CoreChangeCheckTask e, final String s) {
        owner = e;
        coreName = s;
    }

    @Override
    public void run() {
        BrowserConfig.getInstance().putResponseHeader(coreName, owner.owner.homeActivity.webTab.getKey());
    }
}
