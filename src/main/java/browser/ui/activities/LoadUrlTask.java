/*
 * Resets per-page state when a page starts loading, and first redirects some addresses. It clears
 * the status text, page counter, ad count, page records and tracker. With popup blocking on,
 * greasyfork.org and update.greasyfork.org addresses are handed to the three rewrite tasks on the
 * UI thread, and the method returns. A url equal to mLastUrl also returns early. Otherwise a Gitee
 * .zip link is also sent to the downloader, and the rest sends message 7, drops cached page data,
 * clears resource lists and, unless tracking is disabled, the plugin list, pending job and page
 * URLs, then updates the safety icon.
 */
package browser.ui.activities;

import android.os.Message;
import android.text.TextUtils;

import com.norvanex.modulebase.globalvariable.ReplaceRules;
import com.norvanex.modulefunc.utils.SnackBarManager;
import com.norvanex.modulewebbase.utils.SearchEngineManager;

import app.util.BrowserConfig;
import app.util.UrlUtils;
import custom.PrivacyBackupHelper;

import java.util.ArrayList;

class LoadUrlTask implements Runnable {
    final HomeActivity homeActivity;
    final String url;

    LoadUrlTask(final HomeActivity activity, final String url) {
        this.homeActivity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        homeActivity.setStatusText("");
        homeActivity.mPageCounter = 0;
        if (homeActivity.webTab != null) {
            homeActivity.webTab.cleatAdNum();
        }
        homeActivity.onPageUrlStart(url);
        try {
            homeActivity.mPageRecords.clear();
        } catch (Exception ignored) {
        }
        homeActivity.getPageTracker().reset();
        try {
            // The tip click counter is bumped only for addresses starting with http, and a failure
            // there is swallowed so the reset goes on.
            if (url.startsWith("http")) {
                try {
                    SnackBarManager.getInstance().countTipClick();
                } catch (Exception ignored) {
                }
            }
            homeActivity.mHost = UrlUtils.getHost2(url);
            String h = ReplaceRules.greasyHost;
            // Greasy Fork addresses are rewritten to the configured replacement host
            if (BrowserConfig.getInstance().isPopupBlocked()) {
                if (TextUtils.equals(homeActivity.mHost, "greasyfork.org")) {
                    homeActivity.runOnUiThread(new GreasyForkHostReplaceTask(this, h));
                    return;
                } else if (TextUtils.equals(homeActivity.mHost, "update.greasyfork.org")) {
                    if (!TextUtils.equals("http://update.greasyfork.org/", url)
                            && !TextUtils.equals("https://update.greasyfork.org/", url)) {
                        homeActivity.runOnUiThread(new UpdateGreasyForkHostReplaceTask(this, h));
                        return;
                    } else {
                        homeActivity.runOnUiThread(new HttpsLoadTask(this, h));
                        return;
                    }
                }
            }
            // A new url stores currentUrl into mLastUrl. A url equal to mLastUrl, which SetUrlTask
            // sets, returns here, so the Gitee check, the resets below and the safety icon update
            // are all skipped for it.
            if (!TextUtils.equals(url, homeActivity.mLastUrl)) {
                homeActivity.mLastUrl = homeActivity.currentUrl;
            } else {
                return;
            }
            if (url.startsWith("https://gitee.com/")) {
                if (url.endsWith(".zip")) {
                    homeActivity.runOnUiThread(new GiteeZipDownloadTask(this));
                }
            }
        } catch (Exception ignored) {
        }
        try {
            // The handler gets what 7 with obj 0 before the cached page data is dropped.
            Message ms = new Message();
            ms.what = 7;
            ms.obj = 0;
            homeActivity.mHandler.sendMessage(ms);
            homeActivity.mPageCache = null;
            // The static sResourceItems is cleared only when the instance list is non-null, and
            // together with it.
            if (homeActivity.mResourceItems != null) {
                HomeActivity.sResourceItems.clear();
                homeActivity.mResourceItems.clear();
            }
            // When PrivacyBackupHelper reports tracking disabled, the plugin menu, pending job and
            // page URL list keep their contents across loads.
            if (!PrivacyBackupHelper.disableTracking()) {
                if (homeActivity.plugMenuList != null) {
                    homeActivity.plugMenuList.clear();
                }
                if (homeActivity.mPendingJob != null) {
                    homeActivity.mPendingJob.cancel();
                    homeActivity.mPendingJob = null;
                }
                ArrayList<String> list = homeActivity.mPageUrls;
                if (list != null) {
                    list.clear();
                }
            }
            homeActivity.mPageExtra = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs for each load that did not return early, even after an exception in the reset block
        // above.
        SearchEngineManager.getInstance(homeActivity.context).updateSafeIcon(url);
    }
}
