/*
 * Receives DownloadActionDialog callbacks for one item: a delete request reopens the activity's
 * item menu for that bean, and a rename only triggers a redraw and a list refresh on the UI
 * thread.
 */
package browser.ui.activities;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.DownloadActionDialog;

import com.example.moduledatabase.sql.model.DownloadV2Bean;

class Downloadedv2ItemActionListener implements DownloadActionDialog.DownloadActionListener {
    final Downloadedv2Activity activity;

    Downloadedv2ItemActionListener(final Downloadedv2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDelete(DownloadV2Bean bean) {
        activity.showItemMenu(bean);
    }

    @Override
    public void onRename(DownloadV2Bean bean, String name) {
        Downloadedv2ItemActionListener listener = this;
        activity.runOnUiThread(() -> {
            RecyclerView.Adapter currentAdapter = listener.activity.adapter;
            if (currentAdapter != null) {
                currentAdapter.notifyDataSetChanged();
            }
            listener.activity.refreshList();
        });
    }
}
