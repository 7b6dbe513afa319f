/*
 * Restore action of the recovery snackbar: queues a background restore of the saved JSON with
 * hasHost false, then posts ReloadRunnable 500 ms later to refresh the browser's tabs.
 */
package app.browser.nav;

import android.view.View;

import com.norvanex.modulefunc.activitys.BaseApplication;

class RetryClickListener implements View.OnClickListener {
    final RecoveryDialogTask dialog;

    RetryClickListener(final RecoveryDialogTask dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.task.owner.restoreFromCache(
                dialog.savedJson,
                dialog.task.callback,
                dialog.task.activity,
                false);
        //强制刷新
        BaseApplication.getAppContext().getHandler().postDelayed(
                new ReloadRunnable(this), 500);
    }
}
