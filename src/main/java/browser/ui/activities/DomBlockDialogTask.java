/*
 * Shows a confirmation dialog that names the selector the user picked to block. Confirm passes it
 * to BlockDialogConfirmListener to add as a rule; cancel only dismisses.
 */
package browser.ui.activities;

import android.app.AlertDialog;

import com.norvanex.modulemain.R;

class DomBlockDialogTask implements Runnable {
    final HomeActivity activity;
    final String selector;

    DomBlockDialogTask(final HomeActivity activity, final String selector) {
        this.activity = activity;
        this.selector = selector;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(activity.context)
                .setTitle(R.string.domblock)
                .setMessage(activity.getString(R.string.areyoublock) + selector + "？")
                .setPositiveButton(
                        activity.getResources().getString(R.string.sure), new BlockDialogConfirmListener(this))
                .setNegativeButton(activity.getResources().getString(R.string.cancel),
                        new BlockDialogCancelListener(this)).show();
    }
}
