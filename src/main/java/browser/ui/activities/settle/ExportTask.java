/*
 * Background step of an export. It stores the path from exportAllData in owner.outputPath. An
 * empty or null path calls dismissOnUi. Otherwise the file is uploaded to WebDAV on this same
 * worker thread, or ExportDoneRunnable is posted to the UI thread.
 */
package browser.ui.activities.settle;

import android.text.TextUtils;

class ExportTask implements Runnable {

    final ExportCallback callback;

    ExportTask(final ExportCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.owner.outputPath = callback.owner.exportAllData();
        if (TextUtils.isEmpty(callback.owner.outputPath)) {
            callback.owner.dismissOnUi();
        } else {
            if (callback.upload) {
                callback.owner.uploadToWebDav(callback.owner.outputPath);
            } else {
                callback.owner.runOnUiThread(new ExportDoneRunnable(this));
            }
        }
    }
}
