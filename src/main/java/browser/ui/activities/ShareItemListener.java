/*
 * Runs the share dialog choices by item position. Item 0 shares the current URL, or the app name
 * and link on the home page. Item 1 captures and shares a screenshot. Item 2 shares the app link.
 * Item 3 copies the URL and title. Item 4 uploads the URL and shows the result through
 * ShareUrlCallback.
 */
package browser.ui.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.v3.ShareDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulemain.R;

import java.io.File;

import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.ClipboardHelper;
import app.util.FileOpener;
import app.util.ToastUtils;

class ShareItemListener implements ShareHelper.ShareItemListener {
    final HomeActivity homeActivity;

    ShareItemListener(final HomeActivity activity) {
        this.homeActivity = activity;
    }

    @Override
    public void onItemClick(int pos, ShareDialog.Item item) {
        // The switch uses item.getPos(), not the pos argument. A position outside 0 to 4 does
        // nothing.
        switch (item.getPos()) {
            case 0:
                if (homeActivity.webTab != null) {
                    // On the bundled home page the app name and app URL are shared instead of the
                    // asset address.
                    if (TextUtils.equals(homeActivity.webTab.getUrl(), "file:///android_asset/pages/homepage.html")) {
                        AppUtils.shareText((Activity) homeActivity.context,
                         homeActivity.context.getResources().getString(R.string.app_name_my),
                         homeActivity.context.getResources().getString(R.string.mapp_url));
                    } else {
                        AppUtils.shareText((Activity) homeActivity.context, "", homeActivity.webTab.getUrl());
                    }
                }
                break;
            // Like the other cases, this one ignores the click when no tab is set.
            case 1:
                if (homeActivity.webTab == null) {
                    break;
                }
                // Web pages get the long capture, other non-home tabs get a single capture with
                // index 1, and the home page shares a bundled drawable.
                if (homeActivity.webTab.checkIsWeb()) {
                    homeActivity.webTab.captureLongBitmapAsync(new ScreenshotSaveCallback(this));
                } else if (!homeActivity.webTab.checkIsHomePage()) {
                    homeActivity.webTab.captureBitmap(new BitmapSaveCallback(this), 1);
                } else {
                    // minulayout is used in day mode with incognito value 0; night mode or any
                    // other incognito value picks normallayout.
                    Bitmap bitmap = BitmapUtils.drawableToBitmap(homeActivity.context.getResources().getDrawable(!BaseApplication.getAppContext().isNightMode() && BaseApplication.getAppContext().isOpenIncognitog() == 0 ? R.drawable.minulayout : R.drawable.normallayout));
                    if (bitmap != null) {
                        String path = homeActivity.saveBitmap(bitmap);
                        File file = new File(path);
                        new FileOpener(homeActivity.context).shareFile(file.getName(), file.getPath());
                    }
                }
                break;
            // Needs no tab, so it works even when webTab is null.
            case 2:
                AppUtils.shareText((Activity) homeActivity.context,
                 homeActivity.context.getResources().getString(R.string.share_ss),
                 homeActivity.context.getResources().getString(R.string.mapp_url));
                break;
            case 3:
                if (homeActivity.webTab != null) {
                    String tip = homeActivity.webTab.getUrl();
                    if (!TextUtils.isEmpty(tip)) {
                        ClipboardHelper.copyText(homeActivity.context, tip + " 【" + homeActivity.webTab.getTitle() + "】");
                        ToastUtils.showToastResource(R.string.copyok);
                    }
                }
                break;
            case 4:
                // Only URLs starting with http are uploaded. A missing tab, an empty URL or
                // another scheme shows the no-URL toast.
                if (homeActivity.webTab != null && !TextUtils.isEmpty(homeActivity.webTab.getUrl())
                        && homeActivity.webTab.getUrl().startsWith("http")) {
                    WaitDialog.show((AppCompatActivity) homeActivity.context, homeActivity.getString(R.string.loading));
                    // The wait dialog stays up until ShareUrlCallback dismisses it on success or
                    // failure.
                    CloudApiClient.getInstance().uploadTextForUrl(homeActivity.webTab.getUrl(),
                            new ShareUrlCallback(this));
                } else {
                    ToastUtils.showToastResource(R.string.nourltip);
                }
                break;
        }
    }
}
