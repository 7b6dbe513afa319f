/*
 * Dialog button handler that deletes every history entry of one date group. It collects the child
 * ids from the panel's current group list, matching the group by name, or from the group object
 * itself if that match yields none. The ids are passed to HistoryUtils.deleteHistory, whose
 * completion callback shows a toast and reloads the panel on the UI thread.
 */
package app.bookmark;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.norvanex.modulebase.beans.HistoryChildBean;
import com.norvanex.modulebase.beans.HistoryGroupBean;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.utils.HistoryUtils;

import java.util.HashSet;

import app.util.ToastUtils;

class DeleteGroupClickListener implements OnDialogButtonClickListener {
    final HistoryPanel panel;
    final HistoryGroupBean group;

    DeleteGroupClickListener(final HistoryPanel panel, final HistoryGroupBean group) {
        this.panel = panel;
        this.group = group;
    }

    @Override
    public boolean onClick(BaseDialog baseDialog, View v) {
        // Prefers the panel's current copy of the group, since its child list may differ from the
        // bean the dialog was opened with. Only the first group whose name matches is used.
        HashSet<Long> ids = new HashSet<>();
        if (panel.groupBeans != null) {
            for (HistoryGroupBean b : panel.groupBeans) {
                if (b != null && TextUtils.equals(b.getName(), group.getName()) && b.getChildList() != null) {
                    for (HistoryChildBean c : b.getChildList()) ids.add(c.getId());
                    break;
                }
            }
        }
        // Falls back to the group's own children when the panel has no list, no group with that
        // name, or a match whose children add no ids.
        if (ids.isEmpty() && group.getChildList() != null) {
            for (HistoryChildBean c : group.getChildList()) ids.add(c.getId());
        }
        // With nothing to delete, no delete call is made and no toast is shown.
        if (ids.isEmpty()) return false;
        HistoryUtils.deleteHistory(ids, () -> {
            // The activity is checked again inside the callback because deletion completes later.
            // If the activity is null by then, the toast and reload are skipped.
            Activity activity = panel.getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    ToastUtils.showGlobalToast(activity.getString(R.string.delete_success));
                    panel.reload();
                });
            }
        });
        return false;
    }
}
