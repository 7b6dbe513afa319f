/*
 * Receives the restore sheet's confirmation. It collects the keys of options whose isSelected() is
 * true, shows a wait dialog and runs SaveSelectionTask off the UI thread with that set. An empty
 * selection still goes ahead, with an empty set.
 */
package browser.ui.activities.settle;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.BackupSelectDialog;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.v3.WaitDialog;

import java.util.HashSet;
import java.util.List;

class SelectionCallback implements BackupSelectDialog.ConfirmListener {

    final ShowRestoreSheetRunnable restoreSheet;

    SelectionCallback(final ShowRestoreSheetRunnable restoreSheet) {
        this.restoreSheet = restoreSheet;
    }

    @Override
    public void onConfirm(List<BackupSelectDialog.BackupOption> selectedOptions) {
        HashSet selected = new HashSet<>();
        for (BackupSelectDialog.BackupOption option : selectedOptions) {
            if (option.isSelected()) {
                selected.add(option.getKey());
            }
        }
        // The cast requires the activity's context to be an AppCompatActivity.
        WaitDialog.show((AppCompatActivity) restoreSheet.owner.context,
                "wait...");
        GeekThreadPools.executeWithGeekThreadPool(new SaveSelectionTask(this, selected));
    }
}
