/*
 * Posted to the UI thread once a restore import finishes. It calls TipDialog.dismiss(), then
 * reaches back through the task chain to call showChangeSuccessDialog on the activity.
 */
package browser.ui.activities.settle;

import com.kongzue.dialog.v3.TipDialog;

class DismissTipRunnable implements Runnable {

    final SaveSelectionTask saveTask;

    DismissTipRunnable(final SaveSelectionTask saveTask) {
        this.saveTask = saveTask;
    }

    @Override
    public void run() {
        TipDialog.dismiss();
        saveTask.selectionCallback.restoreSheet.owner.showChangeSuccessDialog();
    }
}
