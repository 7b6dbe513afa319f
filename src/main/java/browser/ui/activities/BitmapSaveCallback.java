package browser.ui.activities;

import android.graphics.Bitmap;

import java.io.File;

import app.util.FileOpener;
import browser.api.WebTab;

/**
 * Same save and share flow as ScreenshotSaveCallback, for the indexed capture; the extra index
 * argument is ignored.
 */
class BitmapSaveCallback implements WebTab.IndexedBitmapCallback {
    final ShareItemListener listener;

    BitmapSaveCallback(final ShareItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBitmapCaptured(Bitmap bitmap, Object index) {
        if (bitmap != null) {
            // A null copy means nothing is saved or shared.
            Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            if (copy != null) {
                String path = listener.homeActivity.saveBitmap(copy);
                File file = new File(path);
                new FileOpener(listener.homeActivity.context).shareFile(file.getName(), file.getPath());
            }
        }
    }
}
