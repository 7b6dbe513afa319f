package app.download;

import android.content.Context;
import android.content.Intent;

import com.norvanex.moduletraslate.ui.Translate;

/**
 * Opens the translator screen, as the home page's translate icon (code "2") does; the older home
 * (BaseHome) makes the same call through IntentUtil.TranslateApp.
 */
public class DownloadManagerHelper {

    private static final DownloadManagerHelper INSTANCE = new DownloadManagerHelper();

    public static DownloadManagerHelper getInstance() {
        return INSTANCE;
    }

    public void open(Context context) {
        context.startActivity(new Intent(context, Translate.class));
    }
}
