/*
 * Click handler on the recovery snackbar that opens the web-settle activity, using the activity
 * held by the RestoreTask behind the dialog.
 */
package app.browser.nav;

import android.view.View;

import app.util.ActivityLauncher;

class RecoveryHelpListener implements View.OnClickListener {
    final RecoveryDialogTask dialog;

    RecoveryHelpListener(final RecoveryDialogTask dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        ActivityLauncher.startWebSettleActivity(dialog.task.activity);
    }
}
