package app.download;

import android.content.Context;
import android.content.Intent;

import browser.ui.activities.DownloadedActivity;

/**
 * Opens the download manager screen, as the "downloads" home icon does.
 */
public class DownloadManagerHelper {

    private static final DownloadManagerHelper INSTANCE = new DownloadManagerHelper();

    public static DownloadManagerHelper getInstance() {
        return INSTANCE;
    }

    public void open(Context context) {
        context.startActivity(new Intent(context, DownloadedActivity.class));
    }
}
