/*
 * Builds the About settings list on a pool thread, then on the UI thread attaches an app-icon and
 * version header and installs the item click handler. Which rows appear depends on DeviceUtils
 * checks: the donate and ITEM_ID_ICP rows appear only when isOverseas returns false, and the
 * open-source row appears only when showsOpenSource or usesNativePages holds. A click is
 * dispatched on the row's id to launch pages, open the system app settings, show licences or copy
 * text. After most clicks onInitialized runs again, which rebuilds the rows and resets the
 * header's version text. The header view is created once and added to the list only while it has
 * no parent.
 */
package browser.ui.activities.settle;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import browser.ui.activities.settle.base.SimpleListv2Activity;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.v3.FullScreenDialog;
import com.norvanex.modulebase.adapters.SettleAdapter;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulefunc.syswebview.SysWebView;
import com.norvanex.modulemain.R;

import custom.PrivacyBackupHelper;

import app.urls.ApiUrls;
import app.util.ActivityLauncher;
import app.util.AppUtils;
import app.util.DeviceUtils;

import java.util.ArrayList;

/**
 * settleBeans, context, listView, header and refresh() are not declared here, so they come from
 * SimpleListv2Activity. This class fills settleBeans and attaches the header and the click
 * listener.
 */
public class AboutSettleActivity extends SimpleListv2Activity {
    /**
     * Each ITEM_ID_* value tags one clickable row and is matched against bean.getPos() in the
     * click switch. The values must stay distinct, because duplicate case labels do not compile,
     * and none may be -1.
     */
    private static final int ITEM_ID_FEEDBACK = 114;
    private static final int ITEM_ID_DONATE = 338;
    private static final int ITEM_ID_OPEN_SOURCE = 471;
    private static final int ITEM_ID_PERMISSION_DENY = 505;
    private static final int ITEM_ID_PRIVACY = 22;
    private static final int ITEM_ID_SERVICE = 23;
    private static final int ITEM_ID_UPDATE_LOG = 24;
    private static final int ITEM_ID_ICP = 400;
    /**
     * Created once by initHeaderView, whichever of onCreate or the UI step of onInitialized
     * reaches it first, and reused on every rebuild.
     */
    private View headerView;
    /**
     * Cache for getVersionName. It starts empty so that the first call queries the package
     * manager.
     */
    private String versionName = "";

    /**
     * 初始化列表项
     */
    @Override
    protected void onInitialized() {
        // Each call rebuilds the whole list on a pool thread. An existing settleBeans is cleared
        // and reused rather than replaced.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {

            @Override
            public void run() {
                if (settleBeans == null) {
                    settleBeans = new ArrayList<>();
                } else {
                    settleBeans.clear();
                }

                // Title and section-split rows use -1, which no case in the click switch matches.
                // Clicking them therefore only triggers the rebuild.
                settleBeans.add(new SettleActivityBean(
                    -1,
                    getString(R.string.about_us),
                    SettleAdapter.ItemType.MAINTITLE,
                    null
                ));

                settleBeans.add(new SettleActivityBean(ITEM_ID_PRIVACY,
                    context.getResources()
                        .getString(R.string.yinsi), SettleAdapter.ItemType.BUTTOM, ""));
                settleBeans.add(new SettleActivityBean(ITEM_ID_SERVICE,
                    context.getResources()
                        .getString(R.string.service_xy), SettleAdapter.ItemType.BUTTOM, ""));

                settleBeans.add(new SettleActivityBean(-1,
                    getString(R.string.about_feedback_support),
                    SettleAdapter.ItemType.SBLIT, ""));

                // The donate row is left out when isOverseas returns true. The same check gates
                // the ITEM_ID_ICP row further down.
                if (!DeviceUtils.isOverseas(context)) {
                    settleBeans.add(new SettleActivityBean(ITEM_ID_DONATE,
                        context.getResources()
                            .getString(R.string.donate),
                        SettleAdapter.ItemType.BUTTOM,
                        ""));
                }

                settleBeans.add(new SettleActivityBean(ITEM_ID_FEEDBACK,
                    getString(R.string.contact_us),
                    SettleAdapter.ItemType.BUTTOM,
                    ""));
                // The label of this row varies: version_label when isVersionLabelOnly holds,
                // otherwise about_feedback_support when overseas, otherwise comments. In all three
                // branches its value is the version name v.
                String v = getVersionName();
                if (DeviceUtils.isVersionLabelOnly(context)) {
                    settleBeans.add(new SettleActivityBean(ITEM_ID_UPDATE_LOG,
                        getString(R.string.version_label),
                        SettleAdapter.ItemType.SELECT, v));
                } else {
                    if (DeviceUtils.isOverseas(context)){
                        settleBeans.add(new SettleActivityBean(ITEM_ID_UPDATE_LOG,
                                context.getResources().getString(R.string.about_feedback_support),
                                SettleAdapter.ItemType.SELECT, v));
                    }else {
                        settleBeans.add(new SettleActivityBean(ITEM_ID_UPDATE_LOG,
                                context.getResources().getString(R.string.comments),
                                SettleAdapter.ItemType.SELECT, v));
                    }
                }
                settleBeans.add(new SettleActivityBean(-1,
                    getString(R.string.about_system_info),
                    SettleAdapter.ItemType.SBLIT, ""));

                if (!DeviceUtils.isOverseas(context)) {
                    // The small intro is chosen by checking usesIcpFive, then usesIcpThree, and
                    // otherwise falling back to the remaining resource. The ITEM_ID_ICP click case
                    // repeats this order, so the copied text matches what the row shows.
                    SettleActivityBean bean = new SettleActivityBean(ITEM_ID_ICP,
                            getString(R.string.beian_number),
                            SettleAdapter.ItemType.SELECT, "");
                    if (DeviceUtils.usesIcpFive(context)) {
                        bean.setSmallIntro(R.string.icp_2022027117_5a);
                    } else if (DeviceUtils.usesIcpThree(context)) {
                        bean.setSmallIntro(R.string.icp_2022027117_3a);
                    } else {
                        bean.setSmallIntro(R.string.icp_2022027117_4a);
                    }
                    settleBeans.add(bean);
                }
                // The row is added when either flag holds. The click case then picks its action by
                // usesNativePages alone.
                if (DeviceUtils.showsOpenSource() || DeviceUtils.usesNativePages()) {
                    settleBeans.add(new SettleActivityBean(ITEM_ID_OPEN_SOURCE,
                            getString(R.string.open_source),
                            SettleAdapter.ItemType.BUTTOM,
                            ""));
                }
                settleBeans.add(new SettleActivityBean(ITEM_ID_PERMISSION_DENY,
                    getString(R.string.permission_deny),
                    SettleAdapter.ItemType.BUTTOM,
                    ""));
                // View work is posted to the UI thread. refresh() is called only after settleBeans
                // has been fully rebuilt.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                        // The null check lets this step create the header if onCreate has not done
                        // so yet. The version text is then set again on every rebuild.
                        if (headerView == null) {
                            initHeaderView();
                        }
                        TextView versionTextView = headerView.findViewById(R.id.tv_app_version);
                        versionTextView.setText(getVersionText());
                        // getParent() is null until the list holds the header, which stops a
                        // rebuild from adding it a second time.
                        if (headerView.getParent() == null) {
                            listView.addHeaderView(headerView);
                        }
                        // A new listener replaces the previous one on every rebuild.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                                SettleActivityBean bean;
                                // A header row gives a null item from the wrapping adapter, and a
                                // non-bean item would fail the cast. Either case ends the click
                                // without a rebuild.
                                try {
                                    bean = (SettleActivityBean) adapterView.getAdapter().getItem(i);
                                    if (bean == null) {
                                        return;
                                    }
                                } catch (Exception e) {
                                    return;
                                }

                                switch (bean.getPos()) {
                                    case ITEM_ID_FEEDBACK:
                                        ActivityLauncher.startLightApp(context,
                                            ApiUrls.getClubUrl() + "archives/90/");
                                        break;

                                    case ITEM_ID_PERMISSION_DENY:
                                        // Opens this app's system details page. Uri.fromParts
                                        // builds a package URI from getPackageName().
                                        Intent intent =
                                            new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                        break;

                                    case ITEM_ID_DONATE:
                                        ActivityLauncher.startVipActivity(context);
                                        break;

                                    case ITEM_ID_OPEN_SOURCE:
                                        // When usesNativePages holds, the work goes to
                                        // PrivacyBackupHelper.syncState with the key
                                        // open_source_licenses. Otherwise a full-screen dialog
                                        // loads the licence page bundled in assets into a
                                        // SysWebView, and the cast requires context to be an
                                        // AppCompatActivity.
                                        if (DeviceUtils.usesNativePages()) {
                                            PrivacyBackupHelper.syncState("open_source_licenses",
                                                    context);
                                        } else {
                                            FullScreenDialog.show((AppCompatActivity) context,
                                                R.layout.layout_full_webview,
                                                new FullScreenDialog.OnBindView() {
                                                    @Override
                                                    public void onBind(FullScreenDialog dialog,
                                                        View rootView) {
                                                        SysWebView webView =
                                                            rootView.findViewById(R.id.webView);
                                                        webView.loadUrl(
                                                            "file:///android_asset/open_source_licenses.html");
                                                    }
                                                }).setOkButton(R.string.close)
                                                    .setTitle(getString(R.string.open_source));
                                        }

                                        break;

                                    case ITEM_ID_ICP:
                                        // hintRes follows the same order as the row's small intro,
                                        // so the text copied to the clipboard is the text that was
                                        // displayed before the external page opens.
                                        int hintRes = R.string.icp_2022027117_5a;
                                        if (DeviceUtils.usesIcpFive(context)) {
                                            hintRes = R.string.icp_2022027117_5a;
                                        } else if (DeviceUtils.usesIcpThree(context)) {
                                            hintRes = R.string.icp_2022027117_3a;
                                        } else {
                                            hintRes = R.string.icp_2022027117_4a;
                                        }
                                        //复制到粘贴板
                                        AppUtils.copyText(context,
                                            context.getResources().getString(hintRes),
                                            context.getResources().getString(R.string.copyok));
                                        ActivityLauncher.startLightSysAppByUrl(context,
                                            "https://beian.miit.gov.cn/");
                                        break;

                                    case ITEM_ID_PRIVACY:
                                        ActivityLauncher.startLightAppActivity(context,
                                            PrivacyBackupHelper.getPrivacyUrl(), bean.getName());
                                        break;

                                    case ITEM_ID_SERVICE:
                                        ActivityLauncher.startLightAppActivity(context,
                                                PrivacyBackupHelper.getServiceUrl(), bean.getName());
                                        break;

                                    case ITEM_ID_UPDATE_LOG:
                                        // Under isVersionLabelOnly the click does nothing and also
                                        // skips the rebuild. The usesNativePages branch likewise
                                        // returns after syncState, so the url from getAboutPageUrl
                                        // is used only on the last path.
                                        if (DeviceUtils.isVersionLabelOnly(context)) {
                                            return;
                                        }
                                        String url = PrivacyBackupHelper.getAboutPageUrl();
                                        if (DeviceUtils.usesNativePages()) {
                                            PrivacyBackupHelper.syncState("updateLog", context);
                                            return;
                                        }
                                        ActivityLauncher.startLightSysApp(context, url, bean.getName());
                                        break;
                                }
                                // Reached after every break and for unmatched ids such as -1. It
                                // reruns the full build, so the flag-dependent rows and the
                                // version text are recomputed.
                                onInitialized();
                            }
                        });
                    }
                });
            }
        });
    }

    private String getVersionName() {
        // An empty or null value means the name has not been fetched yet or the lookup failed, so
        // a failed lookup is retried on the next call. The result can still be empty or null.
        if (TextUtils.isEmpty(versionName)) {
            try {
                versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return versionName;
    }

    private String getVersionText() {
        // If the lookup fails, the format string receives an empty string in place of the version.
        return getString(R.string.version_name_format, getVersionName());
    }

    /**
     * Inflates against listView only for its layout params, with attachToRoot false, because
     * addHeaderView attaches the view later. An icon lookup failure is logged and leaves the icon
     * as inflated.
     */
    private void initHeaderView() {
        if (headerView != null) {
            return;
        }
        headerView = getLayoutInflater().inflate(R.layout.view_settle_about_header, listView, false);

        ImageView iconView = headerView.findViewById(R.id.iv_app_icon);
        TextView versionView = headerView.findViewById(R.id.tv_app_version);

        try {
            iconView.setImageDrawable(getPackageManager().getApplicationIcon(getPackageName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        versionView.setText(getVersionText());
    }

    /**
     * Runs after super.onCreate, since header and listView are inherited fields that are used
     * right away here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        header.setTitle(R.string.about_us);
        initHeaderView();
    }

}
