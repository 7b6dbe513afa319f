/*
 * Negative button of the element-blocking confirmation; it only dismisses the dialog, so no rule
 * is added.
 */
package browser.ui.activities;

import android.content.DialogInterface;

class BlockDialogCancelListener implements android.content.DialogInterface.OnClickListener {
    final DomBlockDialogTask dialogTask;

    BlockDialogCancelListener(final DomBlockDialogTask dialogTask) {
        this.dialogTask = dialogTask;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
