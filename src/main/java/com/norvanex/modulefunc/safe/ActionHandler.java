/*
 * Turns a tapped toolbox entry into a browser action on the current tab. The adapter passes the
 * entry's pos code to onActionClick, which switches on it to copy text, open a lookup page for the
 * host, clear site data, save, translate, share or pin the page, or show permission and
 * certificate screens. Every case reads shared state through the SafeUtil given at construction:
 * its context, current tab, popup slot and dismiss call. The pos codes match the icon codes in
 * SafeActionAdapter, and codes with no case, such as 7, 14, 15, 18 and 20, do nothing.
 */
package com.norvanex.modulefunc.safe;

import android.app.Activity;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.example.moduledatabase.sql.model.LauncherIconTitleBean;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulecommon.views.IconEditDialog;
import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.DownloadUtils;
import com.norvanex.modulefunc.utils.SnackBarManager;

import custom.PrivacyBackupHelper;

import app.browser.AiHostActivity;

import app.core.CoreType;

import browser.api.BrowserActivity;
import browser.api.WebTab;

import java.net.URLEncoder;

import app.clipboard.CertificateDialog;

import app.util.AppUtils;
import app.util.DeviceUtils;
import app.util.ScreenUtils;
import app.util.ToastUtils;
import app.util.UrlUtils;

import app.search.ShortLinkGenerator;

/**
 * Keeps no state of its own besides the SafeUtil reference, so one instance can serve every click
 * from the adapter.
 */
class ActionHandler implements SafeActionAdapter.ActionListener {
    final SafeUtil safeUtil;

    ActionHandler(SafeUtil safeUtil) {
        this.safeUtil = safeUtil;
    }

    @Override
    public void onActionClick(int pos) {
        // With no current tab in SafeUtil every action is skipped, including the cases that later
        // read the tab again from the activity.
        WebTab tab = safeUtil.getCurrentTab();
        if (tab == null) return;
        // pos is the code stored in the entry bean, not the row index, so reordering the list does
        // not change which action runs.
        switch (pos) {
            case 0: // copy title
                AppUtils.copyText(safeUtil.mContext, tab.getTitle(), safeUtil.mContext.getString(R.string.copysuccess));
                break;
            case 1: // copy url
                AppUtils.copyText(safeUtil.mContext, tab.getUrl(), safeUtil.mContext.getString(R.string.copysuccess));
                break;
            case 2: // safety scan
                // The four lookup cases differ only in the base address passed to shareHost.
                safeUtil.shareHost("https://mtool.chinaz.com/Tool/WebScan?host=");
                break;
            case 3: // whois
                safeUtil.shareHost("https://mwhois.chinaz.com/");
                break;
            case 4: // icp record
                safeUtil.shareHost("https://micp.chinaz.com/");
                break;
            case 5: // ip lookup
                safeUtil.shareHost("https://mip.chinaz.com/?query=");
                break;
            case 6: // clear site data
                // Nothing is cleared here; clearing waits for the user to confirm the dialog,
                // whose ClearDataClickListener holds a reference back to this handler.
                AppUtils.showMessage(
                        safeUtil.mContext,
                        -1,
                        R.string.tip,
                        R.string.resure_clearn,
                        new ClearDataClickListener(this)
                );
                break;
            case 8: // save page offline
                try {

                    // The sheet closes before saving, and the tab is read again from the activity;
                    // if the context is not a BrowserActivity the cast throws and the catch below
                    // swallows it.
                    safeUtil.dismiss();
                    tab = ((BrowserActivity) safeUtil.mContext).getCurrentTab();
                    // Both engine-backed cores hand saving to the host activity; any other core
                    // downloads the page URL itself as an .mht file.
                    if (tab.getCoreTag() == CoreType.GECKOVIEW.getState()) {
                        ((AiHostActivity) safeUtil.mContext).saveOfflinePage();
                    } else if (tab.getCoreTag() == CoreType.CHROMEVIEW.getState()) {
                        ((AiHostActivity) safeUtil.mContext).saveOfflinePage();
                    } else {
                        // Spaces are stripped from the title to build the file name, so a title of
                        // "My Page" gives MyPage.mht.
                        String title = tab.getTitle().replace(" ", "");
                        String url = tab.getUrl();
                        String fileName = title.replace(" ", "");
                        // Without download permission nothing is queued and no tip is shown.
                        if (DownloadUtils.checkDownloadPermission(safeUtil.mContext)) {
                            DownloadUtils.startDownload(url, fileName + ".mht", new SaveArchiveListener(this, tab, fileName));

                            // The folder tip is shown right after the download is queued, not when
                            // it finishes.
                            String savePath = app.util.FileUtils.getDownloadPath();
                            SnackBarManager.getInstance().showDownloadTip(savePath, safeUtil.mContext);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 9: // translate page
                try {
                    tab = ((BrowserActivity) safeUtil.mContext).getCurrentTab();
                    // The page URL is percent-encoded and placed in the query of an external
                    // translation page; the event is posted sticky, so a subscriber that registers
                    // later still receives the request to open it in a new tab.
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, "http://fanyi.baidu.com/transpage?query=" + URLEncoder.encode(tab.getUrl()) + "&source=url&ie=utf8&from=auto&to=zh&render=1"));
                    // The sheet only closes after the post succeeds; if the cast or encoding
                    // throws, the empty catch leaves it open.
                    safeUtil.dismiss();
                } catch (Exception e) {
                }
                break;

            case 10: // qr code

                try {
                    tab = ((BrowserActivity) safeUtil.mContext).getCurrentTab();
                    if (tab != null && !TextUtils.isEmpty(tab.getUrl())) {
                        // The loading dialog appears before the asynchronous upload starts, and
                        // nothing in this method hides it again.
                        WaitDialog.show((AppCompatActivity) safeUtil.mContext, safeUtil.mContext.getString(R.string.loading));
                        CloudApiClient.getInstance().uploadTextForUrl(tab.getUrl(), new ExportResultListener(this));
                    } else {
                        // A tab with an empty URL gets a toast instead of an upload.
                        ToastUtils.showToastResource(R.string.nourltip);
                    }
                } catch (Exception e) {
                }

                break;

            case 11: // short link
                try {
                    WebTab Tab = ((BrowserActivity) safeUtil.mContext).getCurrentTab();
                    ShortLinkGenerator.createShortLink(safeUtil.mContext, Tab.getUrl());
                    safeUtil.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 12: // launcher shortcut
                try {
                    LauncherIconBean launcherIconBean = new LauncherIconBean();
                    // Cases 12 and 21 build the same bean: a fixed id, mode 1, the page title and
                    // URL, an icon URL derived from the page URL, and white title text.
                    launcherIconBean.setId(99999);
                    launcherIconBean.setUrl(tab.getUrl());
                    LauncherIconTitleBean titleBean = new LauncherIconTitleBean();
                    titleBean.setTitle(tab.getTitle());
                    titleBean.setMode(1);
                    titleBean.setImg(UrlUtils.getIconUrl(tab.getUrl()));
                    titleBean.setColorbg(0);
                    titleBean.setColortitle(safeUtil.mContext.getResources().getColor(R.color.white));
                    launcherIconBean.setTitle(titleBean);

                    // The capture is taken while the sheet is still open, because dismiss only
                    // runs after the dialog is created.
                    ScreenUtils.captureScreen((Activity) safeUtil.mContext);
                    // The dialog is stored in SafeUtil's popupView field so it stays reachable
                    // after this method returns.
                    safeUtil.popupView = new IconEditDialog((Activity) safeUtil.mContext, launcherIconBean, null, new ShortcutCreateListener(this));
                    safeUtil.popupView.show4();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The sheet closes whether or not building the dialog threw.
                safeUtil.dismiss();
                break;

            case 19: // copy cookie
                // When no cookie is found for the current URL and the page is still loading, the
                // user is told to wait and nothing is copied.
                String cookie = tab.getCookie(tab.getUrl());
                if (TextUtils.isEmpty(cookie)) {
                    if (tab.isLoading()) {
                        ToastUtils.showToastText(safeUtil.mContext.getString(R.string.wait_page_load));
                        return;
                    }
                    ToastUtils.showToastText(safeUtil.mContext.getString(R.string.cookie_fail));
                }
                safeUtil.copyToClipboard(cookie);
                break;
            case 13: // script editor
                // Posts a plain, non-sticky event with a fixed code and leaves the sheet open.
                org.greenrobot.eventbus.EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "45"));
                break;
            case 16: // site permissions
                // The permission screen opens only when the context is an AiHostActivity, but the
                // sheet closes in either case.
                if (safeUtil.mContext instanceof AiHostActivity)
                    ((AiHostActivity) safeUtil.mContext).openPermissionSettings();
                safeUtil.dismiss();
                break;
            case 17: // certificate info
                // When DeviceUtils.isEnabled() is true, the certificate dialog opens only if the
                // cached value under "CertificateChainHelper" equals the string "false"; otherwise
                // this case ends without showing anything.
                if (DeviceUtils.isEnabled()) {
                    if (TextUtils.equals(PrivacyBackupHelper.getCachedValue("CertificateChainHelper", safeUtil.mContext), "false")) {
                        CertificateDialog.showCertificateInfo(safeUtil.mContext, ((BrowserActivity) safeUtil.mContext).getCurrentTab());
                        return;
                    }
                } else {
                    CertificateDialog.showCertificateInfo(safeUtil.mContext, ((BrowserActivity) safeUtil.mContext).getCurrentTab());
                }
                break;
            case 21: // pwa
                // When DeviceUtils.isEnabled() is true, the host activity adds the page to the
                // home screen directly; otherwise the same icon editor flow as case 12 runs.
                if (DeviceUtils.isEnabled()) {
                    ((AiHostActivity) safeUtil.mContext).addToHomeScreen();
                    safeUtil.dismiss();
                } else {
                    try {
                        LauncherIconBean launcherIconBean = new LauncherIconBean();
                        launcherIconBean.setId(99999);
                        launcherIconBean.setUrl(tab.getUrl());
                        LauncherIconTitleBean titleBean = new LauncherIconTitleBean();
                        titleBean.setTitle(tab.getTitle());
                        titleBean.setMode(1);
                        titleBean.setImg(UrlUtils.getIconUrl(tab.getUrl()));
                        titleBean.setColorbg(0);
                        titleBean.setColortitle(safeUtil.mContext.getResources().getColor(R.color.white));
                        launcherIconBean.setTitle(titleBean);

                        ScreenUtils.captureScreen((Activity) safeUtil.mContext);

                        safeUtil.popupView = new IconEditDialog((Activity) safeUtil.mContext, launcherIconBean, null, new ShortcutCreateListener(this));
                        safeUtil.popupView.show4();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The sheet closes after either branch, even if building the icon dialog threw.
                safeUtil.dismiss();
                break;

        }
    }
}
