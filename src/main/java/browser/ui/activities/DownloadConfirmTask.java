package browser.ui.activities;

import com.norvanex.modulebase.events.PowerBean;
import com.norvanex.modulefunc.utils.SnackBarManager;
import com.norvanex.modulemain.R;

import app.permissions.PermissionManager;
import app.util.UrlUtils;

/**
 * Shows a snackbar asking whether to download; the download starts only if the user taps its
 * action. A site's stored 下载文件 choice (网页设置) answers instead: deny drops it, allow goes on.
 */
class DownloadConfirmTask implements Runnable {
    final HomeActivity homeActivity;
    final String url;
    final String mimeType;
    final String fileName;

    DownloadConfirmTask(final HomeActivity activity, final String url, final String mimeType, final String fileName) {
        this.homeActivity = activity;
        this.url = url;
        this.mimeType = mimeType;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        PowerBean.Status status = PermissionManager.getOrCreateBean(UrlUtils.getHost2(homeActivity.currentUrl)).getDownload();
        if (status != PowerBean.Status.ask) {
            if (status == PowerBean.Status.allow) new DownloadClickListener(this).onClick(null);
            return;
        }
        // The snackbar is tied to the current page URL, not to the download URL.
        SnackBarManager.getInstance().show(homeActivity.context,
         homeActivity.currentUrl,
         homeActivity.getResources().getString(R.string.HomeActivity_if_candownload),
         homeActivity.getResources().getString(R.string.open),
         new DownloadClickListener(this));
    }
}
