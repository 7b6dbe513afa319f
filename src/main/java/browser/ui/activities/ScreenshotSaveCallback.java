/*
 * Copies a captured long screenshot into a mutable ARGB_8888 bitmap, saves it through the activity
 * and shares the file by its name and path. A null capture or a failed copy does nothing.
 */
package browser.ui.activities;

import android.graphics.Bitmap;

import java.io.File;

import app.util.FileOpener;
import browser.api.WebTab;

class ScreenshotSaveCallback implements WebTab.BitmapCallback {
    final ShareItemListener listener;

    ScreenshotSaveCallback(final ShareItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBitmapCaptured(Bitmap bitmap) {
        if (bitmap != null) {
            // The save uses the copy, not the bitmap the tab handed over, so that bitmap is never
            // written from here.
            Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            if (copy != null) {
                String path = listener.homeActivity.saveBitmap(copy);
                File file = new File(path);
                new FileOpener(listener.homeActivity.context).shareFile(file.getName(), file.getPath());
            }
        }
    }
}
