/*
 * Dialog button handler that clears all history in one of two stores, chosen by panel.webTab:
 * HistoryUtils when it is true, HistoryHelper otherwise. Either store calls the Runnable when it
 * finishes, and the Runnable moves to the UI thread to show the "cleared" toast and reload the
 * panel.
 */
package app.bookmark;

import android.view.View;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.utils.HistoryHelper;
import com.norvanex.moduleuser.utils.HistoryUtils;

import app.util.ToastUtils;

class ClearHistoryClickListener implements OnDialogButtonClickListener {
    final HistoryPanel panel;

    ClearHistoryClickListener(final HistoryPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onClick(BaseDialog baseDialog, View v) {
        Runnable run = () -> panel.getActivity().runOnUiThread(() -> {
            ToastUtils.showGlobalToast(panel.getActivity().getString(R.string.cleared));
            panel.reload();
        });
        if (panel.webTab) HistoryUtils.clearAllHistory(run);
        else HistoryHelper.clearHistory(run);
        return false;
    }
}
