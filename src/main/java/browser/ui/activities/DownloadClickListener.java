package browser.ui.activities;

import android.view.View;

import com.norvanex.modulebase.events.DownloadEvent;

import app.util.FileUtils;

/**
 * Builds a download event from the stored URL and MIME type when the snackbar action is tapped.
 */
class DownloadClickListener implements View.OnClickListener {
    final DownloadConfirmTask task;

    DownloadClickListener(final DownloadConfirmTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View view) {
        // No content-disposition is given, so the name comes from the URL and MIME type only.
        String fileName = FileUtils.resolveFileName(task.url, null, task.mimeType);
        DownloadEvent md = new DownloadEvent();
        md.setUrl(task.url);
        md.setFileName(fileName);
        task.homeActivity.onDownloadEvent(md);
    }
}
