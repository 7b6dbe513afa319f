package browser.ui.activities;

import android.view.View;

import com.norvanex.modulebase.events.DownloadEvent;

/**
 * Builds a download event from the stored URL and file name when the snackbar action is tapped.
 */
class DownloadClickListener implements View.OnClickListener {
    final DownloadConfirmTask task;

    DownloadClickListener(final DownloadConfirmTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View view) {
        // The name the page gave (worked out from its content-disposition), not rebuilt from the URL.
        DownloadEvent md = new DownloadEvent();
        md.setUrl(task.url);
        md.setFileName(task.fileName);
        task.homeActivity.onDownloadEvent(md);
    }
}
