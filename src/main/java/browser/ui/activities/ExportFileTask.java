/*
 * Background step of the bookmark export. It copies the export file into the directory the user
 * picked, builds a readable path, and then posts ExportSuccessDialogTask to the UI thread.
 */
package browser.ui.activities;

import android.content.Intent;
import android.net.Uri;

import app.bookmark.BookmarkLayer;
import app.util.FileUtils;

import java.io.File;

class ExportFileTask implements Runnable {
    final HomeActivity activity;
    final Intent intent;

    ExportFileTask(final HomeActivity activity, final Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        Uri uri = this.intent.getData();
        File file = new File(BookmarkLayer.exportPath);
        FileUtils.copyUriToFile(uri, file, activity.context, file.getName(), null);
        // The tree URI path is mapped onto the storage root: /tree/primary:Download becomes
        // root/Download, and then the file name is appended.
        String exportPath = uri.getPath().replace(
            "/tree/primary:", FileUtils.getStorageRoot() + "/") + "/" + file.getName();
        activity.runOnUiThread(new ExportSuccessDialogTask(this, exportPath));
    }
}
