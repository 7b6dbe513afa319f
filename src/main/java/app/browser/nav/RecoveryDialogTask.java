/*
 * Runs on the UI thread to show a snackbar offering to restore the previous session from
 * savedJson. One action restores through RetryClickListener and the other opens settings through
 * RecoveryHelpListener. Both listeners reach the activity, callback and tab manager through the
 * RestoreTask held in task.
 */
package app.browser.nav;

import com.example.modulewebExposed.R;
import com.norvanex.modulefunc.utils.SnackBarManager;

class RecoveryDialogTask implements Runnable {
    final RestoreTask task;
    final String savedJson;

    RecoveryDialogTask(final RestoreTask task, final String savedJson) {
        this.task = task;
        this.savedJson = savedJson;
    }

    @Override
    public void run() {
        SnackBarManager.getInstance().showNow(
                task.activity,
                null,
                null,
                task.activity.getString(R.string.last_no_error),
                task.activity.getString(R.string.revovery),
                new RetryClickListener(this),
                null,
                new RecoveryHelpListener(this),
                false);
        //5s后消失
        SnackBarManager.getInstance().hideDelayed(5000);
    }
}
